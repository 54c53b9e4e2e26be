/*
 * Copies an image file into a fixed gallery folder on external storage, adds it to the media store
 * and asks the media scanner to index the copy. The constructor creates that folder, and
 * saveToGallery skips a copy whose file name and size already match.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class SaveImageToGalleryUtil {
	private Context context;
	private String SCAN_PATH;
	private String GALLERY = "/qihua/gallery/\u4e91\u4fe1\u901a/";

	public SaveImageToGalleryUtil(Context context) {
		this.context = context;

		SCAN_PATH = Environment.getExternalStorageDirectory().toString()
				+ GALLERY;
		File f = new File(SCAN_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	public void saveToGallery(String path, String title) {
		// 保存
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// SCAN_PATH ends with "/", so the title is used as the file name.
		String filePath = SCAN_PATH + title;
		File fSrc = new File(path);
		if (fSrc.exists()) {
			File f = new File(filePath);
			if (f.exists()) {
				// An existing file of the same length is taken as already saved; otherwise the new
				// copy gets a "temp-<millis>-" prefix so the existing file is kept.
				if (f.length() == fSrc.length()) {
					return;
				} else {
					title = "temp-" + System.currentTimeMillis() + "-" + title;
					filePath = SCAN_PATH + title;
				}
			}
			try {
				FileHelper.copyFile(path, filePath);

				// 加入媒体库
				MediaStore.Images.Media.insertImage(context
						.getContentResolver(), fSrc.getAbsolutePath(),
						filePath, null);
				// 发送广播，通知刷新图片
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The scan broadcast points at the copy, not the source.
				Uri contentUri = Uri.parse("file://" + filePath);
				mediaScanIntent.setData(contentUri);
				context.sendBroadcast(mediaScanIntent);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

	}
}
