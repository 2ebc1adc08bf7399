/*
 * Static helpers for files and directories on external storage. createFile and the instance method
 * createDirectory resolve their path against rootDir, while the other helpers use the path exactly
 * as given. createDirectories first checks that storage is mounted writable and reports false
 * otherwise.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

	/**
	 * Ends with a slash, so a relative path such as "music/a.mp3" can be appended directly.
	 */
	public static final String rootDir = Environment
			.getExternalStorageDirectory()
			+ "/";

	private int bufferSize = 4096;

	public FileUtils() {

	}

	/**
	 * 创建文件
	 * 
	 * @return File
	 * @throws IOException
	 */
	public static File createFile(String path) throws IOException {
		// An existing file is left untouched; createNewFile only creates it when absent, and the
		// same File is returned either way.
		File file = new File(rootDir + path);
		file.createNewFile();
		return file;
	}

	/**
	 * 写入一个文件
	 */
	public static void writeText(String path, String content, boolean append) {
		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(path, append);
			fileWriter.write(content);
			fileWriter.flush();
			fileWriter.close();
		} catch (IOException e) {
			AppHelper.logException(e);
		}
	}

	/**
	 * 判断存储设备是否已经安装
	 */
	public static boolean isStorageMounted() {
		// True only when external storage is mounted read-write.
		return Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())
				&& !Environment.MEDIA_MOUNTED_READ_ONLY
						.equals(Environment.getExternalStorageState());
	}

	/**
	 * 创建目录
	 * 
	 * @return boolean
	 */
	public static boolean createDirectories(String path) {
		boolean avaliable = false;
		if (isStorageMounted()) {
			File file = new File(path);

			// Any existing path counts as available, even a plain file rather than a directory.
			if (file.exists()) {
				avaliable = true;
			} else {
				try {
					avaliable = file.mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return avaliable;
	}

	/** 判断给定的文件是否存在 */
	public static boolean fileExists(String path) {
		return (new File(path)).exists();
	}

	/** 获取指定路径的文件名 */
	public static String getFileName(String path) {
		File file = new File(path);

		return file.getName();
	}

	/** 获取文件名的扩展名（含"."），没有扩展名时为空 */
	public static String getExtension(String fileName) {
		// lastIndexOf takes the final dot: "a.b.mp3" gives ".mp3", and "song" gives "".
		int dot = fileName.lastIndexOf(".");
		return dot < 0 ? "" : fileName.substring(dot);
	}

	/* 删除指定路径下的所有文件 */
	public static void deleteFiles(String path) {
		File file = new File(path);
		// Only plain files directly inside the directory are deleted; subdirectories and their
		// contents stay.
		if (!file.exists() || !file.isDirectory()) {
			return;
		}

		File[] tempList = file.listFiles();
		final int len = tempList.length;
		for (int i = 0; i < len; i++) {
			if (tempList[i].isFile()) {
				tempList[i].delete();
			}
		}
	}

	/**
	 * 创建目录
	 * 
	 * @return File
	 */
	public File createDirectory(String path) {
		// mkdir creates a single level, so the parent of this path under rootDir must already
		// exist.
		File file = new File(rootDir + path);
		file.mkdir();
		return file;
	}
}
