/*
 * Process-wide bitmap cache keyed by URL, created lazily through getInstance and bounded by memory
 * size rather than by entry count; every access is synchronized.
 */
package com.ixvivik.qihua.soft.collect;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache {

	/** 静态单例ImageCache **/
	private static ImageCache instance = null;
	private LruCache<String, Bitmap> cache = null;
	/* 当前应用可用的最大内存，单位KB */
	private int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
	

	/** 私有构造函数 **/
	private ImageCache() {
		if (cache == null) {
			// The budget is one-eighth of the maximum heap in KB, and sizeOf reports each bitmap
			// in KB to match, so a 256 MB heap gives 32768 KB.
			cache = new LruCache<String, Bitmap>(cacheSize / 8) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight() / 1024;
				}
			};
		}
	}

	/** 唯一获取实例的方法 **/
	public synchronized static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}

		return instance;
	}

	/** 向图片LRU中添加元素 **/
	public synchronized void put(String url, Bitmap bitmap) {
		if (url != null && cache.get(url) == null) {
			if (bitmap != null) {
				cache.put(url, bitmap);
			}
		}
	}

	/** 从cache中取出key所对应的图片 **/
	public synchronized Bitmap get(String url) {
		if (url == null) {
			return null;
		}
		return cache.get(url);
	}

}
