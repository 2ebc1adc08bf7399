/*
 * Starts playback of the tapped media row. It builds a Playlist from the adapter's items, gives it
 * to the player controller and plays it. It then saves the playing category id, name and position
 * and switches the parent MainTabs to the playing tab.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.ikij.yvc.kpqvop.R;

import valmefen.babystory.activity.MainTabs;
import valmefen.babystory.activity.TabCategory;
import valmefen.babystory.entity.MediaEntity;

/**
 * 播放列表点击统一处理
 */
public class MediaItemClickListener implements AdapterView.OnItemClickListener {
    final TabCategory category;
    
    public MediaItemClickListener(TabCategory category){
    	this.category=category;	
    }
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The row index counts header views, so the header count is subtracted to reach the
		// adapter index; with one header, row 3 reads item 2.
		MediaEntity item = (MediaEntity)((MediaAdapter)adapterView.getAdapter()).getItem(position-TabCategory.getMediaList(category).getHeaderViewsCount());
		Playlist pl = new Playlist(((MediaAdapter)adapterView.getAdapter()).getItems());
		pl.setPosition(position);
		TabCategory.getApp(category).getPlayerController().setPlaylist(pl);
		TabCategory.getApp(category).getPlayerController().play();	
		// The category id is read from the title label's tag, which must hold an Integer for this
		// cast to succeed.
		TabCategory.getApp(category).savePlayingCategory((Integer)TabCategory.getTitleLabel(category).getTag());
		TabCategory.getApp(category).savePlayingCategoryName(TabCategory.getTitleLabel(category).getText().toString());
		TabCategory.getApp(category).savePlayingPosition(position);
		TabCategory.getApp(category).setReady(true);
		TabCategory.getApp(category).setPosition(item.duration);
		((MainTabs) category.getParent()).selectTab(R.id.radio_playing);	 
	}
}
