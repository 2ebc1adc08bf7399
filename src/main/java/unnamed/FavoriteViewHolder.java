/*
 * Holds the views of one favourite row, as filled in by FavoriteAdapter.getView, and keeps a
 * reference to that adapter.
 */
package unnamed;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

class FavoriteViewHolder {
	final FavoriteAdapter adapter;
	Button cancelButton;
	Button downloadButton;
	TextView durationLabel;
	Button doneButton;
	Button loveButton;
	ProgressBar progressBar;
	TextView titleLabel;
	
	FavoriteViewHolder(final FavoriteAdapter adapter) {
		this.adapter = adapter;
	}
}
