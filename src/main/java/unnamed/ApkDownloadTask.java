/*
 * Downloads the app's APK in the background and reports the result on the UI thread.
 * doInBackground passes the URL to downloadApk, which stores FileDownloader's status in the arg1
 * of a Message. onPostExecute hands that Message to onApkDownloaded, which shows a network-error
 * toast for any status other than 1.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import java.io.File;
import java.io.IOException;

import valmefen.babystory.activity.MainTabs;

public class ApkDownloadTask extends AsyncTask<String, Void, Message> {

	final MainTabs tabs;
    ApkDownloadTask(MainTabs tabs) {
        this.tabs = tabs;
    }

	/**
	 * Expects the download URL as args[0]. mkdir creates only the last directory level of
	 * storageDir.
	 */
	protected Message downloadApk(String... args) {
        String url = args[0];
		File d = new File(AppHelper.storageDir);
		if (!d.exists()) {
			d.mkdir();
		}
		
		AppHelper.dismissProgressDialog();
		FileDownloader helper = new FileDownloader();
		Message msg = new Message();
		msg.arg2 = 200;
		try {
			// If download throws IOException, arg1 keeps its default of 0, and onApkDownloaded
			// treats that as a failure.
			msg.arg1 = helper.download(tabs, url, "babystory/", tabs
					.getResources().getString(R.string.app_name)
					+ ".apk", tabs.getResources().getString(R.string.app_name));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return msg;
	}
	
	
	protected void onApkDownloaded(Message result) {
		if (isCancelled()) {
			AppHelper.logDebug(toString() + " had call cancel.");
		} else {
			int status = result.arg1;
			AppHelper.dismissProgressDialog();
			if (status != 1) {
				AppHelper.showToast(tabs, R.string.error_NetWorkErr, Toast.LENGTH_LONG);
			}
		}
	}
	
	
	@Override
	protected Message doInBackground(String... args) {
		return downloadApk(args);
	}
	
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}


	@Override
	protected void onPostExecute(Message result) {
		onApkDownloaded(result);
	}

}
