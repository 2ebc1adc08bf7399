/*
 * Toggles the favorite state of a playing row's entity, which it reads from the love button's tag,
 * and swaps the button image to match.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import valmefen.babystory.activity.TabPlaying;
import valmefen.babystory.entity.MediaEntity;

class PlayingLoveClickListener implements View.OnClickListener {
	final PlayingAdapter owner;

	PlayingLoveClickListener(PlayingAdapter owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		// Only the love button is handled, and clicks from other views do nothing.
		switch (v.getId()) {
		// 收藏
		case R.id.btnLove: {
			MediaEntity entity = (MediaEntity) v.getTag();
			// Removing is silent. Adding first shows an ad, then stores the entity, sets the
			// filled heart and confirms with a toast.
			if (TabPlaying.getApp(owner.playing).isFavorite(entity.id)) {
				TabPlaying.getApp(owner.playing).removeFavorite(entity.id);
				v.setBackgroundResource(R.drawable.btn_love_0);
			} else {
				AdManager.showAd(owner.playing);
				TabPlaying.getApp(owner.playing).addFavorite(entity);
				v.setBackgroundResource(R.drawable.btn_love_1);
				AppHelper.showToast(owner.playing,
						"收藏 " + entity.title + " 成功", Toast.LENGTH_SHORT);
			}
		}
			break;
		}
	}
}
