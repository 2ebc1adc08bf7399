/*
 * Redraws the owning banner list on message 0. Every message then also reaches the base Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class BannerHandler extends Handler {
	final BannerAdapter adapter;

	BannerHandler(BannerAdapter adapter) {
		this.adapter = adapter;
	}

	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0: {
				adapter.notifyDataSetChanged();
			}
				break;
			}
			super.handleMessage(msg);
		} catch (Exception ex) {
		}
	}
}
