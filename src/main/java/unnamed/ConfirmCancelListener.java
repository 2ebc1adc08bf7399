/*
 * Handles a dialog button by asking the favourites adapter to cancel the download for the URL
 * captured at construction, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

class ConfirmCancelListener implements android.content.DialogInterface.OnClickListener {
	final FavoriteRowClickListener parentListener;
	private final String url;

	ConfirmCancelListener(FavoriteRowClickListener listener, String url)
    {
		parentListener = listener;
        this.url = url;
    }
	
	@Override
	public void onClick(DialogInterface di, int which)
    {
        parentListener.adapter.cancelDownload(url);
    }
}
