/*
 * Lazily created process-wide wrapper around Universal Image Loader's singleton. The first
 * getinstance call initialises the loader with the default configuration from the application
 * context, unless it was already initialised. getImage then loads a URL into an ImageView, using
 * one resource for loading, empty-URL and failure states.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 用ImageLoader显示图片；地址为空或加载失败时显示默认图。
 */
public class ImageLoaderUtils {

	private static ImageLoaderUtils instance;

	private final ImageLoader imageLoader;

	private ImageLoaderUtils(Context context) {
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public static synchronized ImageLoaderUtils getinstance(Context context) {
		if (instance == null) {
			// Only the first call's context is used; contexts passed later are ignored.
			instance = new ImageLoaderUtils(context);
		}
		return instance;
	}

	public void getImage(ImageView imageView, String url, int defaultResId) {
		// Options are built on each call. Images are cached in memory and on disk and decoded as
		// RGB_565, which uses two bytes per pixel and drops alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader.displayImage(url, imageView, options);
	}
}
