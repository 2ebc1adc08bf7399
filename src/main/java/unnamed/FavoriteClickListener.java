/*
 * Toggles favorite status for the media item stored in the tapped button's tag. It swaps the
 * button background to match the new state.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import valmefen.babystory.activity.TabCategory;
import valmefen.babystory.entity.MediaEntity;

/** 添加/删除收藏按钮点击事件. */
class FavoriteClickListener implements View.OnClickListener {

	final MediaAdapter adapter;

	FavoriteClickListener(MediaAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLove:
			// 添加/删除收藏
			MediaEntity data = (MediaEntity) v.getTag();
			// Adding also shows a toast, clears the resume-refresh flag on TabCategory and
			// initializes ads. Removing only updates the store and the background.
			if (TabCategory.getApp(adapter.category).isFavorite(data.id)) {
				TabCategory.getApp(adapter.category).removeFavorite(
						data.id);
				v.setBackgroundResource(R.drawable.btn_love_0);
			} else {
				TabCategory.getApp(adapter.category).addFavorite(
						data);
				v.setBackgroundResource(R.drawable.btn_love_1);
				AppHelper.showToast(adapter.category, "收藏 " + data.title + " 成功",Toast.LENGTH_SHORT);
				TabCategory.setResumeRefresh(false);
				AdManager.initAds(adapter.category.getApplicationContext());
			}
			break;

		default:
			break;
		}
	}
}
