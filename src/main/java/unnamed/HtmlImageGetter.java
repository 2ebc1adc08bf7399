/*
 * Supplies drawables for images in HTML text on the favorites tab. The two love names map to their
 * icons, and every other source gets the add-to-download icon.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.ikij.yvc.kpqvop.R;

import valmefen.babystory.activity.TabFavorite;

public class HtmlImageGetter implements Html.ImageGetter {
	final TabFavorite tab;
	
	public HtmlImageGetter(TabFavorite tab){
		this.tab=tab;
	}
	@Override
	public Drawable getDrawable(String source) {
		Drawable d = null;
		if(source.equals("btn_love_0")){
			d = tab.getResources().getDrawable(R.drawable.btn_love_0);
		}else if(source.equals("btn_love_1")){
			d = tab.getResources().getDrawable(R.drawable.btn_love_1);
		}else{
			d = tab.getResources().getDrawable(R.drawable.btn_addto_dl_0);
		}
		d.setDither(true);
		// Bounds are set to the natural size because a drawable without bounds is laid out with no
		// size.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}

}
