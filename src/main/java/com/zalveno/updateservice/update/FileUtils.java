/*
 * Static and instance helpers for checking files and external storage and for saving a stream to
 * disk; baseDir is empty, so paths are used as given.
 */
package com.zalveno.updateservice.update;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 文件操作类
 */
public final class FileUtils {
	private static String TAG = "FileUtils";
	private String baseDir = "";

	public FileUtils() {

	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean exists(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 新建文件夹，从inputstream写入到文件，返回File对象
	 */

	public final File saveStreamToFile(String path, String name,
			BufferedInputStream in) {
		// Returns the written file, or null when anything throws, in which case the partly written
		// file is removed; mkdir creates only the last directory level, so the parent of path must
		// already exist.
		File file = null;
		OutputStream out = null;
		try {
			// 创建文件
			new File(baseDir + path).mkdir();

			File target = new File(baseDir + (path + name));
			target.createNewFile();
			file = target;
			out = new FileOutputStream(file);
			// Copies in 8096-byte chunks until read returns -1 at end of stream.
			byte buf[] = new byte[8096];
			do {
				int numread = in.read(buf);
				if (numread == -1)
					break;

				out.write(buf, 0, numread);
			} while (true);
			out.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			// 写入中断时删除不完整的文件
			if (file != null) {
				file.delete();
				file = null;
			}
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 判断sd卡是否存在
	 */

	public static boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		// Only the writable MEDIA_MOUNTED state counts; a read-only mount returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

}
