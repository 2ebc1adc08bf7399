package unnamed;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {

	private URL url = null;

	/**
	 * 下载文件
	 * 
	 * @param ctx
	 *            上下文
	 * @param urls
	 *            文件地址
	 * @param path
	 *            文件存储路径
	 * @param fname
	 *            文件名
	 * @param title
	 *            通知标题
	 */
	public int download(Context ctx, String urls, String path, String fname,
			String title) throws IOException {
		AppHelper.logDebug(urls);

		URL url = new URL(urls);

		URLConnection connection = url.openConnection();
		connection.connect();

		InputStream urlinput = connection.getInputStream();
		int cl = connection.getContentLength();

		AppHelper.logDebug("fileSize:" + cl);
		// A missing length (zero or less) only shows a toast. The download goes on, and cl is
		// passed unchanged to the notifications.
		if (cl <= 0) {
			AppHelper.showToast(ctx, "无法得到文件大小", Toast.LENGTH_LONG);
		}

		if (urlinput != null) {
			FileUtils fileUtils = new FileUtils();
			fileUtils.createDirectory(path);

			// Both paths are relative to external storage: path "a/" and fname "b.mp3" give
			// rootDir + "a/b.mp3". createDirectory makes only the last directory level.
			File file = FileUtils.createFile(path + fname);
			FileOutputStream fos = new FileOutputStream(file);

			byte[] buffer = new byte[1024];
			int len = 0;
			int importSize = 0;

			AppHelper.showDownloadNotification(ctx, cl, importSize, title,
					file);
			// The notification is refreshed after every read of up to 1024 bytes. A failed read or
			// write closes both streams before it is passed on.
			try {
				while ((len = urlinput.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					importSize += len;

					AppHelper.showDownloadNotification(ctx, cl, importSize, title,
							file);
				}
			} catch (IOException e) {
				urlinput.close();
				fos.close();
				throw e;
			}

			AppHelper
					.showDownloadNotification(ctx, cl, importSize, title, file);
			try {
				urlinput.close();
				fos.close();
			} catch (Exception e) {
			    Log.e("tag", "error: " + e.getMessage(), e); 
			}

			// Returns 1 whenever it completes; failures surface as IOException.
			return 1;
		} else {
			throw new RuntimeException("stream is null");
		}

	}

}
