/*
 * progress holds degrees, clamped in setProgress, and every change triggers a redraw. onDraw fits
 * a square into the padded area, draws the faint rim as a full circle and the white bar as an arc
 * from the top, then writes the matching percentage in the centre. The view asks for 48dp on each
 * side.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress indicator: a faint ring with an arc over it. setProgress takes degrees
 * (0..360); the percentage is written in the middle.
 */
public class ProgressWheel extends View {

	private int progress = 0;
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
		rimPaint.setStrokeWidth(4 * density);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setColor(Color.WHITE);
		barPaint.setStrokeWidth(4 * density);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * @param degrees 0..360 (values outside are clamped)
	 */
	public void setProgress(int degrees) {
		// Out-of-range values are clamped: -10 becomes 0 and 400 becomes 360.
		progress = Math.max(0, Math.min(360, degrees));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int want = (int) (48 * getResources().getDisplayMetrics().density);
		// resolveSize keeps 48dp unless the parent sets an exact size or a smaller limit.
		setMeasuredDimension(resolveSize(want, widthMeasureSpec), resolveSize(want, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = barPaint.getStrokeWidth();
		// A stroke is centred on its path, so removing one stroke width (half on each side) keeps
		// the ring inside the view.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		bounds.set(left, top, left + size, top + size);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// The arc starts at -90 degrees, the top of the circle, and sweeps clockwise by progress
		// degrees.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// The text shows 90 degrees as 25% and 180 degrees as 50%. Subtracting (bottom+top)/2,
		// where top is negative, puts the text's vertical middle on the centre line.
		canvas.drawText(Math.round(progress * 100f / 360) + "%", bounds.centerX(),
				bounds.centerY() - (fm.bottom + fm.top) / 2, textPaint);
	}
}
