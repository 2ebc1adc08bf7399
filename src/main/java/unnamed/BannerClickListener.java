/*
 * Opens a tapped banner's link in the WebBrower activity, after logging one click event for it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.mobclick.android.MobclickAgent;

import valmefen.babystory.activity.WebBrower;

class BannerClickListener implements android.view.View.OnClickListener {

	private final String type;
	private final String url;
	private final boolean inZoom;
	private final String title;
	final BannerAdapter owner;

	BannerClickListener(BannerAdapter owner, String type,String url,
			boolean inZoom, String title) {
		this.owner = owner;
		this.type = type;
		this.url = url;
		this.inZoom = inZoom;
		this.title = title;
	}

	public void onClick(View v) {
		// A "vote" tag is logged as Vote2013, and every other tag as Bannerclick.
		if (type.equals("vote")) {
			MobclickAgent.onEvent(owner.playing, "Vote2013", "Vote2013");
		} else {
			MobclickAgent.onEvent(owner.playing, "Bannerclick", "Bannerclick");
		}
		Intent intent = new Intent(owner.playing, WebBrower.class);
		// The extras named url, InZoom and Title carry this banner's values into the started
		// activity.
		intent.putExtra("url", url);
		intent.putExtra("InZoom", inZoom);
		intent.putExtra("Title", title);
		owner.playing.startActivity(intent);
	}
}
