/*
 * Supplies the rows of a Gallery of AdItem banners shown in TabPlaying. Each row holds an
 * AutoImageView that loads the banner's picture from its http URL or shows a bundled icon, and a
 * tap opens the banner's link through BannerClickListener. Rows are reused through a
 * BannerViewHolder kept in the row's tag. A BannerDownloadListener on each image redraws the list
 * when a download finishes for a view that now shows another URL.
 */
package unnamed;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView.ScaleType;

import com.ikij.yvc.kpqvop.R;

import java.util.List;

import valmefen.babystory.activity.AutoImageView;
import valmefen.babystory.activity.TabPlaying;

public class BannerAdapter extends BaseAdapter {
	final TabPlaying playing;
	private LayoutInflater inflater;
	private List<AdItem> images;
	/**
	 * Bound to this adapter, so message 0 sent to it redraws the banner list.
	 */
	private Handler handler = new BannerHandler(this);

	public BannerAdapter(TabPlaying playing, List images) {
		this.playing = playing;
		inflater = playing.getLayoutInflater();
		this.images = images;
	}

	public int getCount() {
		// A null list gives zero banners rather than failing.
		return images == null ? 0 : images.size();
	}

	public Object getItem(int position) {
		return position < images.size() ? images.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdItem item = images.get(position);

		BannerViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_item, null);

			holder = new BannerViewHolder(this);
			holder.image = (AutoImageView) convertView
					.findViewById(R.id.gallery_image_iv);
			// The listener is attached once, when the row is first inflated, and stays with the
			// view across reuse.
			if (holder.image.getOnImageDownloadedListener() == null) {
				holder.image
						.setOnImageDownloadedListener(new BannerDownloadListener(
								this));
			}
			// The rows sit in a Gallery, so they need Gallery layout params.
			convertView.setLayoutParams(new Gallery.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			convertView.setTag(holder);
		} else {
			holder = (BannerViewHolder) convertView.getTag();
		}

		if (item.pic != null && item.pic.startsWith("http://")) {
			holder.image.setUrl(item.pic);
			holder.image.load();
		} else {
			holder.image.setImageResource(R.drawable.icon_category1);
		}
		holder.image.setScaleType(ScaleType.FIT_XY);

		final String url = item.url;
		final String type = item.tag;
		final boolean inZoom = item.inZoom;
		final String title = item.title;
		// A new listener is made on every bind, so a reused row always opens the banner it shows
		// now.
		convertView.setOnClickListener(new BannerClickListener(this, type, url,
				inZoom, title));
		return convertView;
	}
}
