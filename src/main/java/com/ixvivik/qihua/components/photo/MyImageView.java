/*
 * An ImageView that passes its measured width and height to a listener after every measure pass.
 * ImageGridAdapter uses this to learn the thumbnail size it asks ImageLoader for.
 */
package com.ixvivik.qihua.components.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	private OnMeasureListener onMeasureListener;

	public interface OnMeasureListener {
		public void onMeasure2(int width, int height);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The listener is optional; without one, the view measures like a plain ImageView.
		if (onMeasureListener != null) {
			onMeasureListener.onMeasure2(getMeasuredWidth(), getMeasuredHeight());
		}

	}

}
