/*
 * Starts playback of the tapped favorite. It saves a playing category of -2, the title label's
 * text and the row position. It then builds a Playlist from the favorites adapter's media list at
 * that row, hands it to the player controller, plays it and switches the parent MainTabs to the
 * playing tab.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.ikij.yvc.kpqvop.R;

import valmefen.babystory.activity.MainTabs;
import valmefen.babystory.activity.TabFavorite;

public class FavoriteItemClickListener implements AdapterView.OnItemClickListener {
	final  TabFavorite tab;
	
	public FavoriteItemClickListener(TabFavorite tab) {
		this.tab = tab;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,
			long index) {
		TabFavorite.getApp(tab).savePlayingCategory(-2);
		TabFavorite.getApp(tab).savePlayingCategoryName(TabFavorite.getTitleLabel(tab).getText().toString());
		TabFavorite.getApp(tab).savePlayingPosition(position);
		Playlist plist = new Playlist(((FavoriteAdapter)adapterView.getAdapter()).getMediaList());
		plist.setPosition(position);
		TabFavorite.getApp(tab).getPlayerController().setPlaylist(plist);
		TabFavorite.getApp(tab).getPlayerController().play();	
		((MainTabs) tab.getParent()).selectTab(R.id.radio_playing);	
	}

	
}
