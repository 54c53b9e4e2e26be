/*
 * Static helpers on java.io.File for checking, creating, deleting and copying. checkFileExists,
 * creatDir and deleteFile treat a null or empty path as nothing to do. The results of mkdirs and
 * delete are never checked, so a failed create or delete is silent.
 */
package com.ixvivik.qihua.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileHelper {

	/** 文件是否存在 */
	public static boolean checkFileExists(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return new File(path).exists();
	}

	/** 创建目录（含上级目录） */
	public static void creatDir(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** 删除文件 */
	public static void deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		// Only regular files are removed. A path naming a directory is left alone here, and
		// deleteFileDirectory handles directories.
		if (file.isFile()) {
			file.delete();
		}
	}

	/** 删除目录及其中的所有文件 */
	public static void deleteFileDirectory(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		// listFiles gives null for something that is not a directory or cannot be read, so such
		// entries skip straight to the final delete.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Recursion empties each subdirectory before its own delete, since File.delete
					// fails on a directory that still has contents.
					deleteFileDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		// Runs after the children are gone. A plain file passed in as dir is deleted here too.
		dir.delete();
	}

	/**
	 * 复制文件，目标已存在时覆盖。源文件不存在或目标无法创建时抛出FileNotFoundException，
	 * 复制中途的读写错误只记录日志。
	 */
	public static void copyFile(String src, String dst) throws FileNotFoundException {
		File dstFile = new File(dst);
		File parent = dstFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Opened before the try, so a missing source throws FileNotFoundException to the caller,
		// after any parent directories above were already created.
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dstFile);
			// Copies in 8 KB chunks until read returns -1.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			MLog.i("FileHelper", "copy failed: " + e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
