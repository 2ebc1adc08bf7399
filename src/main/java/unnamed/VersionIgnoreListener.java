/*
 * Ignore button handler for the update dialog. It stores the offered VersionCode under the
 * IgnoreUpdate key in the default shared preferences, closes the dialog and shows the
 * wait-for-next-version toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import org.json.simple.JSONObject;

class VersionIgnoreListener implements DialogInterface.OnClickListener {
    final VersionCheckTask task;
    private final JSONObject updateInfo;

    VersionIgnoreListener(VersionCheckTask checkTask, JSONObject json) {
        task = checkTask;
        updateInfo = json;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //保存忽略的版本号
        SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(task.activity);
        SharedPreferences.Editor mEditor = settings.edit();
        // VersionCode is parsed from its string form, so a non-numeric value throws before
        // anything is saved. commit writes synchronously, before the dialog closes.
        mEditor.putInt("IgnoreUpdate", Integer.parseInt(updateInfo.get("VersionCode").toString()));
        mEditor.commit();
        dialogInterface.dismiss();
        Toast.makeText(task.activity, R.string.Setting_version_waitnext, Toast.LENGTH_LONG).show();
    }
}
