/*
 * Holds the favorite button, title and duration views of one playlist row, so a recycled row is
 * rebound without new lookups.
 */
package unnamed;

import android.widget.Button;
import android.widget.TextView;

/**
 * 播放列表项的视图
 */
class MediaViewHolder {
	final MediaAdapter adapter;
	MediaViewHolder(MediaAdapter adapter){
		this.adapter=adapter;
	}
	
	Button favoriteButton;
	TextView title;
	TextView duration;
}
