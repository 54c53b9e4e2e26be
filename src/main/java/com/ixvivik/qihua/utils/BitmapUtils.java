/*
 * Makes a bounded-size JPEG copy of an image file in two passes. First only the bounds are decoded
 * to pick a power-of-two sample size. Then the image is decoded at that size and scaled so its
 * long side is at most maxSide, and saveBitmap writes it at quality 90.
 */
package com.ixvivik.qihua.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放与保存
 */
public class BitmapUtils {

	/**
	 * 把srcPath的图片缩小到长边不超过maxSide，以JPEG写到savePath；成功时返回savePath，否则null。
	 */
	public static String getThumbUploadPath(String srcPath, String savePath, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int width = options.outWidth;
		int height = options.outHeight;
		if (width <= 0 || height <= 0) {
			return null;
		}
		int sampleSize = 1;
		// For a 4000-pixel long side and maxSide 1000: 4000/2 ≥ 1000 gives 2, 4000/4 ≥ 1000 gives
		// 4, and 4000/8 < 1000 stops. The result decodes to about 1000 pixels, so no exact scaling
		// follows.
		while (Math.max(width, height) / (sampleSize * 2) >= maxSide) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return null;
		}
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > maxSide) {
			float scale = (float) maxSide / longSide;
			// Each new side is rounded and kept at least one pixel, so a very thin image never
			// gets a zero dimension.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			// createScaledBitmap may hand back the same object, so the source is recycled only
			// when a new bitmap was made.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		boolean ok = saveBitmap(bitmap, savePath);
		// The bitmap is recycled whether or not the save worked, and only the return value tells
		// the caller.
		bitmap.recycle();
		return ok ? savePath : null;
	}

	/**
	 * 以JPEG保存图片
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		// Missing parent directories are created first, so the output stream can open a file in a
		// new folder.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The compress result becomes the return value. An IOException is logged and gives
			// false, and the stream is closed in finally on every path.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			MLog.i("BitmapUtils", "save failed: " + e);
			return false;
		} finally {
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
