/*
 * Fetches an AutoImageView's image into a local file in the background. On the UI thread it shows
 * the image only if the view still points at the same URL, then notifies the view's download
 * listener. doInBackground returns {url, path} after a successful download, or null when nothing
 * new was fetched.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.File;

import valmefen.babystory.activity.AutoImageView;

public class ImageDownloadTask extends AsyncTask<String, Void, String[]> {

	final AutoImageView view;

	public ImageDownloadTask(AutoImageView view) {
		this.view = view;
	}
	
	protected String[] downloadImage(String... args) {
		String[] result = null;
		String url = args[0];
		String path = args[1];
		
		AutoImageView.setLocalPath(view, path);
		
		// 本地文件已存在且大小与远程一致（或无法获取远程大小）时不再下载
		if (FileUtils.fileExists(path)) {
			// A local file is fetched again only when the server reports a length that differs.
			// For example, 1200 bytes on disk against 1500 remote triggers a download, while a
			// reported length of -1 keeps the local copy.
			long length = HttpFileUtil.getContentLength(url);
			if (length >= 0 && length != new File(path).length()) {
				AppHelper.logDebug("AutoImageView begin download image:" + url);
				if (HttpFileUtil.download(url, path)) {
					result = new String[] {url, path};
				}
			} 
		} else {
			AppHelper.logDebug("AutoImageView begin download image:" + url);
			if (HttpFileUtil.download(url, path)) {
				result = new String[] {url, path};
			}
		}
		
		return result;
	}
	
	
	protected void onDownloaded(String[] result) {
		if (result != null) {
			String url = result[0];
			String path = result[1];
			AppHelper.logDebug("AutoImageView finish download image:" + url +", save as "+ path);
			
			boolean matched = false;
			
			// The view may have been given a new URL while this task ran, so a stale image is not
			// shown; the listener still hears about it, with matched set to false.
			if (url.equals(view.getUrl())) {
				view.setImageSrc(path);
				matched = true;
			} 
			
			if (AutoImageView.getDownloadListener(view) != null) {
				AutoImageView.getDownloadListener(view).onFinished(url, path, matched);
			}
		}
	}
	
	
	@Override
	protected String[] doInBackground(String... args) {
		return downloadImage(args);
	}
	
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		AppHelper.logDebug("AsyncTaskLogin Canceled");
	}
	

	@Override
	protected void onPostExecute(String[] result) {
		onDownloaded(result);
	}
}
