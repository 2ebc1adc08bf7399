/*
 * Wraps HttpURLConnection for three whole-resource jobs: reading a page into a string, asking a
 * file's size with HEAD, and saving a file to disk. open sets both timeouts to 30 s and the
 * method, and copy streams a 200 response into any OutputStream. Failures are logged through
 * AppHelper and turned into null, -1 or false, so callers never see an IOException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP helpers for whole files; call them off the UI thread.
 */
public class HttpFileUtil {

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method);
		return conn;
	}

	/**
	 * Returns false without reading for any status but 200; disconnect runs on every path,
	 * including when an exception is thrown.
	 */
	private static boolean copy(String url, OutputStream out) throws IOException {
		HttpURLConnection conn = open(url, "GET");
		try {
			if (conn.getResponseCode() != 200) {
				return false;
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 only at end of stream, so a 0-byte read writes nothing and the loop
			// goes on.
			while ((len = in.read(buffer)) >= 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			return true;
		} finally {
			conn.disconnect();
		}
	}

	/** The body of the page, or null when it can't be had. */
	public static String fetch(String url) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The bytes are always decoded as GBK, whatever charset the server declares.
			return copy(url, out) ? out.toString("GBK") : null;
		} catch (IOException e) {
			AppHelper.logException(e);
			return null;
		}
	}

	/** The size the server gives for the file, or -1 when it is unknown. */
	public static long getContentLength(String url) {
		try {
			HttpURLConnection conn = open(url, "HEAD");
			long length = conn.getResponseCode() == 200 ? conn.getContentLengthLong() : -1;
			conn.disconnect();
			return length;
		} catch (IOException e) {
			AppHelper.logException(e);
			return -1;
		}
	}

	/** Saves the file at path; true once it is saved. */
	public static boolean download(String url, String path) {
		File file = new File(path);
		// The parent folders are made first so FileOutputStream can open the path.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean saved = copy(url, out);
			out.close();
			// A non-200 reply removes the empty file it just created.
			if (!saved) {
				file.delete();
			}
			return saved;
		} catch (IOException e) {
			AppHelper.logException(e);
			file.delete();
			return false;
		}
	}
}
