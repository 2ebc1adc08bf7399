/*
 * Binds MediaEntity entries to playlist rows with a title, a formatted duration and a favorite
 * button on the TabCategory screen. Recycled rows keep their views in a MediaViewHolder stored in
 * the row's tag. One FavoriteClickListener is shared by all rows, and each bind puts the row's
 * entity in the button's tag so the listener knows which item was tapped. The duration color shows
 * whether the media file already exists in the storage directory.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ikij.yvc.kpqvop.R;

import java.util.List;

import valmefen.babystory.activity.TabCategory;
import valmefen.babystory.entity.MediaEntity;

/**
 * 播放列表适配类
 */
public class MediaAdapter extends BaseAdapter {
	final TabCategory category;
	private LayoutInflater inflater;

	// 当前页的视频列表
	private List<MediaEntity> items;

	public MediaAdapter(TabCategory category, List items) {
		this.category = category;
		inflater = category.getLayoutInflater();
		this.items = items;
	}

	// 选中的项
	private int selectedPosition = 0;

	/**
	 * @return the items
	 */
	public List<MediaEntity> getItems() {
		return items;
	}

	/**
	 * 设置信息列表
	 * 
	 * @param items
	 *            信息列表
	 */
	public void setItems(List<MediaEntity> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before data arrives.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end returns null instead of throwing, but the list itself must be
		// non-null here.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MediaEntity data = items.get(position);

		MediaViewHolder holding = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_playing, null);
			holding = new MediaViewHolder(this);
			holding.title = (TextView) convertView.findViewById(R.id.labTitle);
			holding.duration = (TextView) convertView
					.findViewById(R.id.labdurable);
			holding.favoriteButton = (Button) convertView
					.findViewById(R.id.btnLove);
			// Attached only when the row is created; the per-bind tag tells the shared listener
			// which item to act on.
			holding.favoriteButton.setOnClickListener(favoriteListener);
			convertView.setTag(holding);
		} else {
			holding = (MediaViewHolder) convertView.getTag();
		}

		// Set on every bind, because a recycled row's button would otherwise still point at the
		// previous item.
		holding.favoriteButton.setTag(data);
		if (TabCategory.getApp(category).isFavorite(data.id)) {
			holding.favoriteButton.setBackgroundResource(R.drawable.btn_love_1);
		} else {
			holding.favoriteButton.setBackgroundResource(R.drawable.btn_love_0);
		}

		holding.title.setText(data.title);
		String duration = FormatUtils.formatDuration(data.duration);
		holding.duration.setText(duration);
		// The local file name is derived from the media URL. A file that exists gets the light
		// color, and any other gets the general one.
		if (FileUtils.fileExists(AppHelper.storageDir
				+ FileUtils.getFileName(data.url))) {
			holding.duration.setTextColor(category.getResources().getColor(
					R.color.list_item_durable_light));
		} else {
			holding.duration.setTextColor(category.getResources().getColor(
					R.color.list_item_durable_general));
		}
		return convertView;
	}

	/** 添加/删除收藏按钮点击事件. */
	private View.OnClickListener favoriteListener = new FavoriteClickListener(
			this);
}
