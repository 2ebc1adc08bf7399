/*
 * Toggles a search row's entity in favorites, reading it from the love button's tag.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import valmefen.babystory.activity.TabSearch;
import valmefen.babystory.entity.MediaEntity;

class SearchLoveClickListener implements View.OnClickListener {
	final SearchAdapter owner;

	SearchLoveClickListener(SearchAdapter owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 收藏
		case R.id.btnLove: {
			MediaEntity entity = (MediaEntity) v.getTag();
			// Removing only swaps the icon. Adding stores the entity, sets the filled heart,
			// confirms with a toast and shows an ad after the toast.
			if (TabSearch.getApp(owner.search).isFavorite(entity.id)) {
				TabSearch.getApp(owner.search).removeFavorite(entity.id);
				v.setBackgroundResource(R.drawable.btn_love_0);
			} else {
				TabSearch.getApp(owner.search).addFavorite(entity);
				v.setBackgroundResource(R.drawable.btn_love_1);
				AppHelper.showToast(owner.search,
						"收藏 " + entity.title + " 成功", Toast.LENGTH_SHORT);
				AdManager.showAd(owner.search);
			}
		}
			break;
		}
	}
}
