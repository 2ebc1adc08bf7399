package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ikij.yvc.kpqvop.R;

import java.util.List;

import valmefen.babystory.activity.AutoImageView;
import valmefen.babystory.activity.TabCategory;

/**
 * 类别适配类
 * 
 */
public class CategoryAdapter extends BaseAdapter {
	final TabCategory category;
	private LayoutInflater inflater;

	// 当前页的类别列表
	private List<CategoryItem> items;

	public CategoryAdapter(TabCategory category, List items) {
		this.category=category;
		inflater = category.getLayoutInflater();
		this.items = items;
	}	 

	/**
	 * 设置Item列表.
	 */
	public void setItems(List<CategoryItem> items) {
		this.items = items;
	}

	
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return items == null ? 0 : items.size();
	}

	
	@Override
	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CategoryItem data = items.get(position);

		CategoryViewHolder holding = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_category, null);

			holding = new CategoryViewHolder(this);
			holding.title = (TextView) convertView.findViewById(R.id.labTitle);
			holding.icon = (AutoImageView) convertView
					.findViewById(R.id.imgIcon);
			// The listener is set only when the icon has none, so a listener already on the view
			// is kept.
			if (holding.icon.getOnImageDownloadedListener() == null) {
				holding.icon.setOnImageDownloadedListener(new CategoryImageListener(this));
			}
			convertView.setTag(holding);
		} else {
			holding = (CategoryViewHolder) convertView.getTag();
		}
		// Any other URL, including null or https, falls back to the bundled icon; because reused
		// rows are rebound here, an old icon never lingers.
		if (data.iconUrl != null && data.iconUrl.startsWith("http://")) {
			holding.icon.setUrl(data.iconUrl);
			holding.icon.load();
		} else {
			holding.icon.setImageResource(R.drawable.icon_category1);
		}
		holding.title.setText(data.title);
		return convertView;
	}


}
