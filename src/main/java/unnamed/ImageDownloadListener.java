/*
 * Callback for finished image downloads; matched is true when the view still wanted that URL.
 */
package unnamed;

import java.util.EventListener;

public abstract class ImageDownloadListener implements EventListener {

	public abstract void onFinished(String url, String path, boolean matched);

}
