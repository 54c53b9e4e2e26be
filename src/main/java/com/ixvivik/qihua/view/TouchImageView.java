/*
 * Three matrices work together. baseMatrix is the fit-and-centre matrix set by resetMatrix.
 * suppMatrix holds the user's zoom and pan. drawMatrix is their product and is what the view
 * shows. Every gesture changes suppMatrix and then calls applyMatrix, which pushes the picture
 * back against the edges or centres it. A new picture or a new view size resets both matrices.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture can be zoomed (pinch, double tap) and, once zoomed, moved with one
 * finger. The picture starts fitted into the view and centred; zoom is kept between 1x and 4x of
 * that, and the picture is never moved away from the view's edges.
 */
public class TouchImageView extends ImageView {

	/**
	 * The limit applies to suppMatrix alone, so it is relative to the fitted size.
	 */
	private static final float MAX_SCALE = 4f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch array that getScale reads the matrix into.
	 */
	private final float[] values = new float[9];
	private final RectF rect = new RectF();

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private float lastX, lastY;
	private int lastPointerCount;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Calls super directly, because this class's own setScaleType ignores every call.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale();
				// With scale 3.5 and factor 1.5, the result would be 5.25, so the factor becomes
				// 4/3.5 ≈ 1.14, landing exactly on 4.
				if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				} else if (scale * factor < 1f) {
					factor = 1f / scale;
				}
				// Scaling around the focus point keeps the spot between the fingers in place.
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Above 1.01 (slack for rounding) the zoom goes back to 1x, otherwise to 2x; from
				// 1x the factor is 2/1 = 2.
				float target = getScale() > 1.01f ? 1f : 2f;
				float factor = target / getScale();
				suppMatrix.postScale(factor, factor, e.getX(), e.getY());
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Confirmed single taps, which come after the double-tap wait, go to the normal
				// click listeners.
				return performClick();
			}
		});
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Always MATRIX: the fit is computed here.
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Any new picture drops the old zoom and refits.
		resetMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change refits the picture and drops the zoom.
		resetMatrix();
	}

	private void resetMatrix() {
		if (suppMatrix == null) {
			// Called from the ImageView constructor, before the fields exist.
			return;
		}
		suppMatrix.reset();
		baseMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// Without a picture, with an empty view, or with a drawable that has no intrinsic size,
		// baseMatrix stays as identity.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, vw, vh);
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		// Still called so the view shows the reset matrix.
		applyMatrix();
	}

	private float getScale() {
		suppMatrix.getValues(values);
		// suppMatrix only gets equal x/y scales and translations, so MSCALE_X is its zoom factor.
		return values[Matrix.MSCALE_X];
	}

	/** Keeps the picture inside the view (centred when smaller) and shows the result. */
	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		// The base is applied first and suppMatrix after it, so zoom and pan act in view pixels.
		drawMatrix.postConcat(suppMatrix);
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			int vw = getWidth() - getPaddingLeft() - getPaddingRight();
			int vh = getHeight() - getPaddingTop() - getPaddingBottom();
			float dx = 0, dy = 0;
			if (rect.width() <= vw) {
				// A picture narrower than the view is centred: with a view width of 1000 and a
				// 600-wide picture at left 100, dx = 200 - 100 = 100.
				dx = (vw - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				// A wider picture is pulled back so that no gap opens at the left or right edge.
				dx = -rect.left;
			} else if (rect.right < vw) {
				dx = vw - rect.right;
			}
			if (rect.height() <= vh) {
				dy = (vh - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < vh) {
				dy = vh - rect.bottom;
			}
			// The correction goes into suppMatrix so the next gesture starts from it, and
			// drawMatrix is then rebuilt.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
		}
		setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			// With no picture, it behaves as a plain ImageView.
			return super.onTouchEvent(event);
		}
		// Both detectors see every event; pinch and double tap act through their callbacks.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		// One-finger (or focal point) drag while zoomed.
		float x = 0, y = 0;
		// Dragging follows the average of all fingers. When the finger count changes, the
		// reference point is reset, so the picture does not jump.
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		if (count != lastPointerCount) {
			lastX = x;
			lastY = y;
			lastPointerCount = count;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// Dragging pans only when zoomed; at 1x the move passes without panning.
				if (getScale() > 1.01f) {
					suppMatrix.postTranslate(x - lastX, y - lastY);
					applyMatrix();
					// While zoomed, a pager around the view must not take the drag.
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clearing the count makes the next touch set a fresh reference point.
				lastPointerCount = 0;
				break;
			default:
				break;
		}
		// Every event is consumed while there is a picture, so the view keeps receiving the moves
		// and the up.
		return true;
	}
}
