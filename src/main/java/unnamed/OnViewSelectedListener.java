/*
 * Callback that receives the selected view and its position.
 */
package unnamed;

import android.view.View;

public interface OnViewSelectedListener {


    void onItemSelected(View selectedView, int viewPos);

}
