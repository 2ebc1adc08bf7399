/*
 * Dialog button handler that leaves the app for the launcher by starting the home intent from the
 * stored activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * The exit dialog's "go home" button: shows the home screen while playback goes on.
 */
class GoHomeClickListener implements DialogInterface.OnClickListener
{
	private final Activity activity;

	GoHomeClickListener(Activity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int itemLabel)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK opens the home screen in its own task instead of on this app's stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
