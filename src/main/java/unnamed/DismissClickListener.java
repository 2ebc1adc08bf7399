/*
 * Button listener that only dismisses its dialog, used by showAlert.
 */
package unnamed;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
	public void onClick(DialogInterface dialog, int itemLabel)
	{
		dialog.dismiss();
	}
}
