/*
 * Button listener that does nothing, so the dialog simply closes.
 */
package unnamed;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog,int itemLabel)
	{
	}
}
