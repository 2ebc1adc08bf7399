/*
 * Timer task that cancels itself on its first run, so it fires at most once after being scheduled;
 * the gallery reference is only stored.
 */
package unnamed;

import java.util.TimerTask;

import valmefen.babystory.activity.GuideGallery;

public class CancelTimerTask extends TimerTask {

	final GuideGallery gallery;

	public CancelTimerTask(GuideGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void run() {
		cancel();
	}

}
