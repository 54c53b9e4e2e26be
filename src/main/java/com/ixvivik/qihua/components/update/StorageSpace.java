/*
 * Reports free bytes on external storage or on the data partition through StatFs and compares them
 * with a file's current length. hasSpaceFor checks external storage only for paths starting with
 * "/sdcard" or "/mnt/sdcard", and the data partition for any other path.
 */
package com.ixvivik.qihua.components.update;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageSpace {

	private static long blockBytesAvailable(String path) {
		StatFs stat = new StatFs(path);
		stat.restat(path);
		long count = stat.getAvailableBlocks();
		long bsize = stat.getBlockSize();
		// Free bytes are available blocks times block size, for example 1000 × 4096 = 4,096,000.
		return count * bsize;
	}

	// 返回sdcard的剩余存储空间
	public static long getSdcardAvailable() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return blockBytesAvailable(Environment.getExternalStorageDirectory()
					.toString());
		} else {
			return 0l;
		}
	}

	// 返回内置手机的剩余存储空间
	public static long getDataAvailable() {
		long sdcardSize = blockBytesAvailable(Environment.getDataDirectory()
				.getPath());
		return sdcardSize;
	}

	// 检查是否有足够的空间，可以放下numBytes字节的东西
	public static boolean hasSpaceFor(String path) {
		long numBytes = new File(path).length();
		if (path.startsWith("/sdcard") || path.startsWith("/mnt/sdcard")) {
			return getSdcardAvailable() > numBytes;
		} else {
			return getDataAvailable() > numBytes;
		}
	}

}
