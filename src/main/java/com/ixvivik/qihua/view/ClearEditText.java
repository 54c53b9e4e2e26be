/*
 * Keeps one clear icon and switches it in and out of the right compound-drawable slot. Focus and
 * text callbacks decide visibility through setClearIconVisible, and the touch handler clears the
 * text only while that slot is filled. init must run before the icon can appear.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button at its right end. The button shows while the field has focus and
 * holds text; tapping it empties the field. A drawableRight set in the layout is used as the
 * button, otherwise a grey round "x" is drawn.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;
	private boolean hasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Slot 2 is the right drawable, in left, top, right, bottom order; after init it holds
		// either mClearDrawable or null.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = new ClearDrawable();
		}
		// ClearDrawable has no intrinsic size, so it gets 18 dp: at density 2 that is 36.5, cast
		// to 36 px.
		int size = mClearDrawable.getIntrinsicWidth() > 0 ? mClearDrawable.getIntrinsicWidth()
				: (int) (18 * getResources().getDisplayMetrics().density + 0.5f);
		int height = mClearDrawable.getIntrinsicHeight() > 0 ? mClearDrawable.getIntrinsicHeight() : size;
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set before
		// the icon is shown.
		mClearDrawable.setBounds(0, 0, size, height);
		// The icon starts hidden, even if the layout supplied one.
		setClearIconVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mClearDrawable != null
				&& getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// Hit strip runs from the icon's left edge to the view's right edge: width 300, right
			// padding 10, icon 36 gives 254 < x < 300.
			boolean touchable = event.getX() > right - mClearDrawable.getBounds().width()
					&& event.getX() < right + getPaddingRight();
			if (touchable) {
				setText("");
			}
		}
		// The event still reaches EditText, so the release keeps its normal cursor and focus
		// handling.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Kept for onTextChanged, which has no focus argument.
		hasFocus = focused;
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Called by the TextView constructor too, before init() has run.
		if (mClearDrawable != null && hasFocus) {
			setClearIconVisible(text.length() > 0);
		}
	}

	/**
	 * 设置清除图标的显示与隐藏
	 */
	public void setClearIconVisible(boolean visible) {
		if (mClearDrawable == null) {
			return;
		}
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = visible ? mClearDrawable : null;
		// Skips the call when nothing changes, avoiding a needless relayout.
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}

	/** Grey circle with a white cross. */
	private static class ClearDrawable extends Drawable {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			// For 36 × 36 bounds: r = 18, stroke 4.5, cross arms reach 8.1 px from the centre.
			float r = Math.min(b.width(), b.height()) / 2f;
			float cx = b.exactCenterX(), cy = b.exactCenterY();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(0xBB, 0xBB, 0xBB));
			canvas.drawCircle(cx, cy, r, paint);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(r / 4);
			float d = r * 0.45f;
			canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
			canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			// Corners outside the circle are transparent.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
