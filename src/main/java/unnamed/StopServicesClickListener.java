/*
 * Button listener that stops the app's player and download services through the activity it was
 * given.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

class StopServicesClickListener implements DialogInterface.OnClickListener
{
	private final Activity activity;

	StopServicesClickListener(Activity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int itemLabel)
	{
		AppHelper.stopAppServices(activity);
	}
}
