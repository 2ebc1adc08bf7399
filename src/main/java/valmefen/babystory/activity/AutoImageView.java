/*
 * setUrl must come before load, which builds the local path from the URL, shows the file there or
 * icon_category1, and always starts ImageDownloadTask with the url and that path. The static
 * setLocalPath and getDownloadListener give that task access to private fields; localPath is only
 * written, never read, within this class.
 */
package valmefen.babystory.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ikij.yvc.kpqvop.R;

import unnamed.AppHelper;
import unnamed.FileUtils;
import unnamed.ImageDownloadListener;
import unnamed.ImageDownloadTask;

/**
 * An ImageView that shows the picture at its URL. A copy is kept under AppHelper.picDir: load
 * shows it at once when it is there, and ImageDownloadTask fetches or refreshes it.
 */
public class AutoImageView extends ImageView {
	private String url;
	private String localPath;
	private ImageDownloadListener downloadListener;

	public AutoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void load() {
		// The URL's hash keeps pictures of the same file name on other paths apart.
		String path = AppHelper.picDir + Integer.toHexString(url.hashCode()) + "_" + FileUtils.getFileName(url);
		if (FileUtils.fileExists(path)) {
			setImageSrc(path);
		} else {
			// The placeholder stays until the download task replaces it.
			setImageResource(R.drawable.icon_category1);
		}
		new ImageDownloadTask(this).execute(url, path);
	}

	public void setImageSrc(String path) {
		// decodeFile returns null for a file it cannot decode, and setImageBitmap(null) then
		// leaves the view empty.
		setImageBitmap(BitmapFactory.decodeFile(path));
	}

	public ImageDownloadListener getOnImageDownloadedListener() {
		return downloadListener;
	}

	public void setOnImageDownloadedListener(ImageDownloadListener listener) {
		downloadListener = listener;
	}

	public static void setLocalPath(AutoImageView view, String path) {
		view.localPath = path;
	}

	public static ImageDownloadListener getDownloadListener(AutoImageView view) {
		return view.downloadListener;
	}
}
