/*
 * Dialog button handler that finishes the WebBrower activity, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import valmefen.babystory.activity.WebBrower;

public class WebBrowserCloseListener implements DialogInterface.OnClickListener {
    final WebBrower activity;

    public WebBrowserCloseListener(WebBrower activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
