/*
 * Keeps a banner row's image view in the row tag for reuse.
 */
package unnamed;

import valmefen.babystory.activity.AutoImageView;

class BannerViewHolder {
	AutoImageView image;
	final BannerAdapter owner;

	BannerViewHolder(BannerAdapter owner) {
		this.owner = owner;
	}
}
