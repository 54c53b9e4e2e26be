/*
 * Returns the shared external storage root straight from Environment, without checking whether it
 * is mounted or writable.
 */
package com.ixvivik.qihua.utils;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储位置
 */
public class EnvironmentStateUtils {

	/** 外部存储根目录（应用的所有文件都放在其下的qihua目录中） */
	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}
}
