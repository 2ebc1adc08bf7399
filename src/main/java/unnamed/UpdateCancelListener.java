/*
 * When the update dialog is cancelled, a forced update dismisses it and stops the app's services;
 * an optional update just lets it close.
 */
package unnamed;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnCancelListener {

	final UpdateCheckTask task;
	private final boolean forced;
	
	UpdateCancelListener(UpdateCheckTask task,boolean forced) {
		this.task = task;
		this.forced = forced;
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		if (forced) {
			dialog.dismiss();
			AppHelper.stopAppServices(task.activity);
		}
	}


}
