/*
 * Decodes image files off the main thread, shrunk toward a requested size, and keeps the results
 * in one process-wide memory cache keyed by file path. loadBitmap returns a cached bitmap at once;
 * on a miss it returns null and queues a decode on a one-thread pool. That thread posts the bitmap
 * to a Handler made on the caller's thread and then stores it in the cache. With a single worker,
 * decodes run one at a time in the order they were queued.
 */
package com.ixvivik.qihua.components.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	/**
	 * Built eagerly; getInstance hands out this one object, so every caller shares the same cache
	 * and pool.
	 */
	private static ImageLoader instance = new ImageLoader();
	private ExecutorService threadPool = Executors.newFixedThreadPool(1);
	private LruCache<String , Bitmap> memoryCache;

	private ImageLoader() {
		// Capacity and entry sizes are both in kilobytes: with a 256 MB heap limit, maxMemory is
		// 262144 KB and the cache holds up to 65536 KB of bitmaps.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 4;
		memoryCache = new LruCache<String , Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return sizeOfBitmap(key, bitmap);
			}


			protected int sizeOfBitmap(String key, Bitmap bitmap) {
				// A 1000 x 800 ARGB_8888 bitmap has 4000 row bytes, so it counts as 4000 * 800 /
				// 1024 = 3125 KB against the cache.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static ImageLoader getInstance() {
		return instance;
	}

	public Bitmap loadBitmap(final String path, final Point size, final OnBitmapLoadedListener listener) {
		Bitmap bitmap = getCachedBitmap(path);
		// Read on the calling thread, so a later change to size does not reach the decode.
		final int width = size == null ? 0 : size.x;
		final int height = size == null ? 0 : size.y;
		// Created on the calling thread, so that thread needs a Looper, and the listener runs
		// there rather than on the pool thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bitmap b = (Bitmap) msg.obj;
				listener.onBitmapLoaded(b, path);
			}
		};
		// The cache key is the path alone, so a bitmap decoded for one size is returned for any
		// later size.
		if (bitmap == null) {
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// The message is sent even when decoding yields null, so listeners can
						// receive a null bitmap, while cacheBitmap skips it; an exception or
						// OutOfMemoryError skips both the message and the cache.
						Bitmap bitmap = decodeSampledBitmap(path, width, height);
						Message message = handler.obtainMessage();
						message.obj = bitmap;
						handler.sendMessage(message);
						cacheBitmap(path, bitmap);
					} catch (Exception ex) {
						ex.printStackTrace();
					} catch (OutOfMemoryError err) {
						err.printStackTrace();
					}
				}
			});
		}
		return bitmap;
	}

	private void cacheBitmap(String path, Bitmap bitmap) {
		// Keeps the first bitmap stored for a path; a later decode of the same path does not
		// replace it.
		Bitmap bitmap2 = getCachedBitmap(path);
		if (bitmap2 == null && bitmap != null) {
			memoryCache.put(path, bitmap);
		}
	}

	private Bitmap getCachedBitmap(String path) {
		if (path == null && memoryCache != null) {
			return null;
		}
		return memoryCache.get(path);
	}

	/**
	 * Two passes: the first only fills outWidth and outHeight without allocating pixels, the
	 * second decodes with the sample size computed from them.
	 */
	private Bitmap decodeSampledBitmap(String path, int width, int height) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateSampleSize(options, width, height);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return  BitmapFactory.decodeFile(path, options);
	}

	private int calculateSampleSize(BitmapFactory.Options options, int width, int height) {
		int sampleSize = 1;
		// A zero in either requested side means no size is known yet, so the image is decoded at
		// full size.
		if (width == 0 || height == 0) {
			return sampleSize;
		}
// Raw height and width of image
		final int rawWidth = options.outWidth;
		final int rawHeight = options.outHeight;
		if (rawWidth > width || rawHeight > height) {
// Calculate ratios of height and width to requested height and width
			final int widthRatio = Math.round((float) rawWidth / (float) width);
			final int heightRatio = Math.round((float) rawHeight / (float) height);
			// Takes the smaller ratio so neither side falls far below the request: a 4000 x 3000
			// image asked for at 200 x 200 gives ratios 20 and 15, so 15; BitmapFactory applies
			// the largest power of two not above it, here 8.
			sampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
		}
		return sampleSize;
	}

	/**
	 * Receives each decode result together with the path it was requested for, so callers can
	 * match it to the right view.
	 */
	public interface OnBitmapLoadedListener {

		void onBitmapLoaded(Bitmap bitmap, String imagePath);

	}

}
