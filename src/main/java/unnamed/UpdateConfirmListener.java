/*
 * Handles the update-now button. With storage mounted, it closes the dialog and starts an
 * ApkDownloadTask for the Download URL from the update info. Without storage, it shows an error
 * and, for a forced update, also stops the app's services. A Confirmupdate analytics event is sent
 * in both cases.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;
import com.mobclick.android.MobclickAgent;

import org.json.simple.JSONObject;

class UpdateConfirmListener implements android.content.DialogInterface.OnClickListener {
	

	final UpdateCheckTask task;
	private final JSONObject info;
	private final boolean forced;
	
	
	UpdateConfirmListener(UpdateCheckTask task, JSONObject info, boolean forced) {
		this.task = task;
		this.info = info;
		this.forced = forced;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (AppHelper.isStorageMounted()) {
			dialog.dismiss();
			ApkDownloadTask downloadApkTask = new ApkDownloadTask(task.tabs);
			if (downloadApkTask == null) {
				return;
			}
			// The URL is passed as args[0], which is where ApkDownloadTask.downloadApk reads it.
			downloadApkTask.execute(new String[] { (String) info
					.get("Download") });
		} else {
			Toast.makeText(task.activity, R.string.error_SDCardInvalid,
					Toast.LENGTH_LONG).show();
			if (forced) {
				dialog.dismiss();
				AppHelper.stopAppServices(task.activity);
			}
		}
		MobclickAgent.onEvent(task.activity, "Confirmupdate", "Confirmupdate");
	}
}
