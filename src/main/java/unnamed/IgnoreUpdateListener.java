/*
 * Handles the ignore button of the optional update dialog. It stores the offered VersionCode under
 * the IgnoreUpdate preference, closes the dialog and tells the user to wait for the next version.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import org.json.simple.JSONObject;

class IgnoreUpdateListener implements DialogInterface.OnClickListener {

	final UpdateCheckTask task;
	private final JSONObject info;
	
	IgnoreUpdateListener(UpdateCheckTask task, JSONObject info) {
		this.task = task;
		this.info = info;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(task.activity).edit();
		// VersionCode must be present and read as an integer, or this throws before anything is
		// saved or dismissed.
		editor.putInt("IgnoreUpdate", Integer.parseInt(info.get("VersionCode")
				.toString()));
		editor.commit();
		dialog.dismiss();
		Toast.makeText(task.activity, R.string.Setting_version_waitnext,
				Toast.LENGTH_LONG).show();
	}
}
