/*
 * Plays the tapped playlist row and then notifies AdManager.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import valmefen.babystory.activity.TabPlaying;

public class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
	final TabPlaying playing;
	
	public PlaylistItemClickListener(TabPlaying playing) {
		this.playing = playing;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows count toward position, so with one header, tapping position 3 plays index 2.
		TabPlaying.getPlayerEngine(playing).playIndex(position - TabPlaying.getPlaylistView(playing).getHeaderViewsCount());
		AdManager.onPlayItem(playing);
	}
}
