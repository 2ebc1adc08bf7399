/*
 * Downloads an APK off the UI thread for the settings screen. doInBackground casts its arguments
 * to String[] and passes them to downloadApk. downloadApk makes sure the storage directory exists
 * and hands the first URL to FileDownloader. The outcome comes back as a Message whose arg1 holds
 * the downloader's return value, and onDownloadFinished reports failure with a toast.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import java.io.File;
import java.io.IOException;

import valmefen.babystory.activity.TabSetting;

public class DownloadApkTask extends AsyncTask{
	final TabSetting tabSetting;
	DownloadApkTask(TabSetting t){
		tabSetting=t;
	}
	protected Message downloadApk(String... params) {
        String apkUrl = params[0];
        //下载到SD卡  
        File updateDir = new File(AppHelper.storageDir);
        if(!updateDir.exists()){
        	updateDir.mkdir();
        }      
        AppHelper.dismissProgressDialog();
        FileDownloader loader=new FileDownloader();
        Message msg=new Message();  
        msg.arg2=200;
		try {
			// If download throws, arg1 keeps the default 0 of a new Message, so an IOException
			// ends in the network-error toast.
			msg.arg1=loader.download(tabSetting, apkUrl, "babystory/",this.tabSetting.getResources().getString(R.string.app_name)+".apk", this.tabSetting.getResources().getString(R.string.app_name));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return msg;
	}

	protected void onDownloadFinished(Message result) {
        if(this.isCancelled()){
        	AppHelper.logDebug("" + this.toString() + " had call cancel.");
        	return;
        }
        AppHelper.dismissProgressDialog();
        // Any value other than 1 counts as failure; a cancelled task returns above this point and
        // shows nothing.
        if(result.arg1!=1){
        	AppHelper.showToast(tabSetting, R.string.error_NetWorkErr, Toast.LENGTH_LONG);
        }
	}

    @Override
    protected Object doInBackground(Object... params) {
        return downloadApk((String[])params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object o) {

        onDownloadFinished((Message)o);
    }
}
