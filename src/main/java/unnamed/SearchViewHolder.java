/*
 * Holds one search row's views. The optional ones stay null when the inflated layout lacks them.
 */
package unnamed;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class SearchViewHolder {
	TextView titleView;
	Button loveButton;
	TextView durationView;
	TextView sizeView;
	TextView formatView;
	TextView authorView;
	ImageView speedIcon;
	final SearchAdapter owner;

	SearchViewHolder(SearchAdapter owner) {
		this.owner = owner;
	}
}
