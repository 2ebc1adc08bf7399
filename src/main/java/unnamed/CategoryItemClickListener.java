/*
 * Handles taps on the category list by reading the tapped CategoryItem back from the list's
 * adapter. A category with children opens its subcategory list, and a leaf category opens the
 * media list for that id and title.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import valmefen.babystory.activity.TabCategory;

/**
 * 类别列表点击统一处理
 */
public class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    
	final TabCategory category;
	public CategoryItemClickListener(TabCategory category){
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
		CategoryItem item = (CategoryItem)adapterView.getAdapter().getItem(position);
		if(item.hasChild){
			TabCategory.showCategoryFor(category,item.id,item.title);
		}else{
			TabCategory.showMediasFor(category,item.id,item.title);
		}		
	}
}
