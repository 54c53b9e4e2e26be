/*
 * Zooms the whole view with setScaleX and setScaleY and offers no panning, unlike the library,
 * which scales the image inside the view and lets a zoomed image be dragged.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Small working replacement for the zoomable image view library (uk.co.senab.photoview, not
 * served): an ImageView that zooms with a pinch (1x to 3x) and toggles 1x/2x on a double tap.
 */
public class PhotoView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private float scale = MIN_SCALE;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				setZoom(scale * detector.getScaleFactor());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				setZoom(scale > MIN_SCALE ? MIN_SCALE : 2f);
				return true;
			}
		});
	}

	private void setZoom(float newScale) {
		scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
		setScaleX(scale);
		setScaleY(scale);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (scale > MIN_SCALE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		super.onTouchEvent(event);
		return true;
	}
}
