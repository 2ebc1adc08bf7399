/*
 * Binds search result rows for TabSearch. Web results, those with quality 0 or more, use the
 * item_search layout. Other results use item_playing. Views a layout lacks come back null and are
 * skipped. The love button toggles favorites through a shared SearchLoveClickListener that reads
 * the entity from the button's tag.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ikij.yvc.kpqvop.R;

import java.util.List;

import valmefen.babystory.activity.TabSearch;
import valmefen.babystory.entity.MediaEntity;

public class SearchAdapter extends BaseAdapter {
	final TabSearch search;
	private LayoutInflater inflater;
	private List<MediaEntity> entities;
	private int selectedPosition = 0;

	public SearchAdapter(TabSearch search, List entities) {
		this.search = search;
		inflater = search.getLayoutInflater();
		this.entities = entities;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged.
	 */
	public void setEntities(List<MediaEntity> entities) {
		this.entities = entities;
	}

	public int getCount() {
		return entities == null ? 0 : entities.size();
	}

	public Object getItem(int position) {
		return position < entities.size() ? entities.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaEntity entity = entities.get(position);

		// the row layout depends on the entity, so a new row is inflated every time
		if (entity.quality >= 0)
			convertView = inflater.inflate(R.layout.item_search, null);
		else
			convertView = inflater.inflate(R.layout.item_playing, null);

		// The holder is built fresh on every bind and never stored in a tag, since the row is
		// never reused.
		SearchViewHolder holder = new SearchViewHolder(this);
		holder.titleView = (TextView) convertView.findViewById(R.id.labTitle);
		holder.durationView = (TextView) convertView
				.findViewById(R.id.labdurable);
		holder.loveButton = (Button) convertView.findViewById(R.id.btnLove);
		holder.loveButton.setOnClickListener(loveListener);
		holder.sizeView = (TextView) convertView.findViewById(R.id.labSize);
		holder.formatView = (TextView) convertView.findViewById(R.id.labFormat);
		holder.authorView = (TextView) convertView.findViewById(R.id.labAuthor);
		holder.speedIcon = (ImageView) convertView.findViewById(R.id.imgSpeed);

		// 关联tag
		holder.loveButton.setTag(entity);

		// The heart image reflects the current favorite state on each bind.
		if (TabSearch.getApp(search).isFavorite(entity.id))
			holder.loveButton.setBackgroundResource(R.drawable.btn_love_1);
		else
			holder.loveButton.setBackgroundResource(R.drawable.btn_love_0);

		holder.titleView.setText(entity.title);
		// findViewById returns null for a view the chosen layout lacks, so each optional field is
		// checked before use.
		if (holder.durationView != null)
			holder.durationView.setText(FormatUtils.formatDuration(entity.duration));
		if (holder.sizeView != null)
			holder.sizeView.setText(FormatUtils.formatFileSize(entity.size));
		if (holder.formatView != null)
			holder.formatView.setText(entity.format);
		if (holder.authorView != null)
			holder.authorView.setText(entity.author);
		if (holder.speedIcon != null) {
			// quality 0 gives the base id and 9 gives base + 9. Quality 4 sets base + 4, while 12
			// or a negative quality leaves speedIcon unchanged.
			int id = R.drawable.speed_0 + entity.quality;
			if (id >= R.drawable.speed_0 && id <= R.drawable.speed_9)
				holder.speedIcon.setImageResource(id);
		}

		return convertView;
	}

	/**
	 * Initialized before the constructor body runs, so it is ready for the first getView call.
	 */
	private View.OnClickListener loveListener = new SearchLoveClickListener(this);
}
