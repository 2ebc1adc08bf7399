/*
 * Holds the icon and title views of one category row, so a recycled row is rebound without new
 * lookups.
 */
package unnamed;

import android.widget.TextView;

import valmefen.babystory.activity.AutoImageView;

/**
 * 类别列表项的视图
 */
class CategoryViewHolder {
	final CategoryAdapter adapter;
	AutoImageView icon;
	TextView title;
	CategoryViewHolder(CategoryAdapter adapter){
		this.adapter=adapter;
	}
	
}
