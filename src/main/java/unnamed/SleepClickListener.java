/*
 * Lets a tap on the radio that is already selected close the sleep dialog. Such a tap causes no
 * check change, so it never reaches SleepCheckListener.
 */
package unnamed;

import android.view.View;
import android.widget.RadioButton;

class SleepClickListener implements View.OnClickListener {

	final SleepDialog dialog;
	
	SleepClickListener(SleepDialog dialog) {
		this.dialog = dialog;
	}

	
	@Override
	public void onClick(View v) {
		// 点击已经选中的radio时关闭选择框
		if (((RadioButton) v).isChecked()) {
			dialog.cancel();
		}
	}
}
