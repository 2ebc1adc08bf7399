/*
 * Holds one playing row's views, found once when the row is inflated and kept in its tag for
 * reuse.
 */
package unnamed;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class PlayingViewHolder {
	LinearLayout layout;
	TextView titleView;
	Button loveButton;
	TextView durationView;
	ImageView musicIcon;
	final PlayingAdapter owner;

	PlayingViewHolder(PlayingAdapter owner) {
		this.owner = owner;
	}
}
