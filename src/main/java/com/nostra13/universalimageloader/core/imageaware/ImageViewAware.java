package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

/**
 * Wrapper for {@link android.widget.ImageView ImageView}.
 */
public class ImageViewAware extends ViewAware {

	/**
	 * Constructor
	 * 
	 * @param imageView
	 *            {@link android.widget.ImageView ImageView} to work with
	 */
	public ImageViewAware(ImageView imageView) {
		super(imageView);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * If no width is known, falls back to the <b>maxWidth</b> of the ImageView.
	 */
	@Override
	public int getWidth() {
		int width = super.getWidth();
		// A size of 0 or less means the view has no usable size yet, so the ImageView's max size
		// is used instead.
		if (width <= 0) {
			ImageView imageView = (ImageView) viewRef.get();
			if (imageView != null) {
				width = getFieldValue(imageView,"mMaxWidth");
			}
		}
		return width;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * If no height is known, falls back to the <b>maxHeight</b> of the ImageView.
	 */
	@Override
	public int getHeight() {
		int height = super.getHeight();
		if (height <= 0) {
			ImageView imageView = (ImageView) viewRef.get();
			if (imageView != null) {
				height = getFieldValue(imageView,"mMaxHeight");
			}
		}
		return height;
	}

	@Override
	public ViewScaleType getScaleType() {
		ImageView imageView = (ImageView) viewRef.get();
		if (imageView != null) {
			return ViewScaleType.fromImageView(imageView);
		}
		return super.getScaleType();
	}

	@Override
	public View getWrappedView() {
		return getImageView();
	}

	public ImageView getImageView() {
		// This cast holds because the constructor only accepts an ImageView.
		return (ImageView) super.getWrappedView();
	}

	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		((ImageView) view).setImageDrawable(drawable);
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		((ImageView) view).setImageBitmap(bitmap);
	}

	// Reads a private int field of ImageView by reflection; 0 if it is missing or out of range
	private static int getFieldValue(Object object, String fieldName) {
		int value = 0;
		try {
			// The field is looked up on ImageView itself, so subclasses of ImageView still resolve
			// it.
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(object);
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
			}
		} catch (Exception e) {
			// Any reflection failure is logged and swallowed, so the size getters never throw and
			// return 0.
			L.e(e);
		}
		return value;
	}
}
