/*
 * Chooses how to play a tapped search result.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import valmefen.babystory.activity.TabSearch;
import valmefen.babystory.entity.MediaEntity;

public class SearchItemClickListener implements AdapterView.OnItemClickListener {
	final TabSearch search;

	public SearchItemClickListener(TabSearch search) {
		this.search = search;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		MediaEntity entity = (MediaEntity) parent.getItemAtPosition(position);
		if (entity.url == null || entity.url.length() == 0
				|| !entity.url.toLowerCase().startsWith("http://")) {
			AppHelper.showToast(search, R.string.error_play_fail,
					Toast.LENGTH_LONG);
		} else if (entity.quality >= 0) {
			// A web search result's url is its song page, not its audio.
			TabSearch.playUrl(search, entity);
		} else {
			// Results from the app server carry a direct media url and are played as they are.
			TabSearch.playEntity(search, entity);
		}
	}

}
