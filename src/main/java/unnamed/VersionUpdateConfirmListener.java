/*
 * Confirm button handler for the update dialog. With mounted storage, it closes the dialog and
 * starts DownloadApkTask on the Download URL from the update JSON. Without storage, it shows a
 * toast; for a forced update it also closes the dialog and stops the app's services.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;
import com.mobclick.android.MobclickAgent;

import org.json.simple.JSONObject;

class VersionUpdateConfirmListener implements DialogInterface.OnClickListener {
    final VersionCheckTask task;
    private final JSONObject updateInfo;
    private final boolean forced;

    VersionUpdateConfirmListener(VersionCheckTask checkTask, JSONObject json, boolean force_update) {
        task = checkTask;
        updateInfo = json;
        forced = force_update;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //先检查SDcard是否可用
        if(AppHelper.isStorageMounted()){
            dialogInterface.dismiss();
            //启动线程去下载
            DownloadApkTask dlTask=new DownloadApkTask(task.tabSetting);
            if(dlTask==null)return;
            // The URL is passed as a one-element String array, matching downloadApk's use of
            // params[0].
            dlTask.execute(new String[] { (String) updateInfo.get("Download") });
        }else{
            Toast.makeText(task.activity, R.string.error_SDCardInvalid, Toast.LENGTH_LONG).show();
            if(forced) {
                dialogInterface.dismiss();
                AppHelper.stopAppServices(task.activity);
            }
        }

        // The confirm analytics event is sent on every click, whether or not the download started.
        MobclickAgent.onEvent(task.activity, "Confirmupdate", "Confirmupdate");
    }
}
