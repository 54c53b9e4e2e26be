/*
 * Toggling, checked state and listener calls come from CompoundButton; this class only sizes and
 * draws the switch from isChecked and isEnabled. onDraw fits a 5:3 track into the padded area and
 * places the thumb at the right end when checked and at the left end otherwise.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb (right and coloured = on). A tap
 * toggles it and reports through OnCheckedChangeListener, like any CompoundButton.
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = Color.rgb(0x4C, 0xD9, 0x64);
	private static final int COLOR_OFF = Color.rgb(0xD5, 0xD5, 0xD5);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
		setFocusable(true);
		// Removes the default check mark so that only the custom drawing shows.
		setButtonDrawable(null);
	}

	private int dp(float value) {
		// Rounds to the nearest pixel: dp(50) at density 1.5 gives 75.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred size is 50x30dp plus padding, unless the parent sets another.
		int width = resolveSize(dp(50) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(dp(30) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// The switch is redrawn each time the state is set.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft(), top = getPaddingTop();
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The track keeps a 5:3 shape inside whatever size the layout gives.
		float trackH = Math.min(h, w * 3 / 5);
		float trackW = trackH * 5 / 3;
		left += (w - trackW) / 2;
		top += (h - trackH) / 2;
		float radius = trackH / 2;
		// A disabled switch is drawn at half opacity.
		int alpha = isEnabled() ? 255 : 128;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		// setColor also sets the alpha from the colour, so the alpha is set again after it.
		paint.setAlpha(alpha);
		rect.set(left, top, left + trackW, top + trackH);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// The gap between thumb and track edge is at least 2px: trackH 30 gives 2, and trackH 60
		// gives 4.
		float inset = Math.max(2, trackH / 15);
		float thumbR = radius - inset;
		// The thumb centre sits one radius in from the track's right or left end.
		float cx = isChecked() ? left + trackW - radius : left + radius;
		paint.setColor(Color.WHITE);
		paint.setAlpha(alpha);
		canvas.drawCircle(cx, top + radius, thumbR, paint);
	}
}
