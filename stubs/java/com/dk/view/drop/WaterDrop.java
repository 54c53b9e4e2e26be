package com.dk.view.drop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Small working replacement for the drag-to-dismiss badge library (com.dk.view.drop, not
 * served): a red dot; dragged farther than three radii and released, it hides and tells the
 * OnDragCompeteListener, otherwise it springs back.
 */
public class WaterDrop extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DropCover.OnDragCompeteListener listener;
	private float downX;
	private float downY;

	public WaterDrop(Context context) {
		this(context, null);
	}

	public WaterDrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	public void setOnDragCompeteListener(DropCover.OnDragCompeteListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (18 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			setTranslationX(event.getRawX() - downX);
			setTranslationY(event.getRawY() - downY);
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getRawX() - downX;
			float dy = event.getRawY() - downY;
			setTranslationX(0);
			setTranslationY(0);
			if (Math.sqrt(dx * dx + dy * dy) > 3 * Math.max(radius(), 1f)) {
				setVisibility(View.GONE);
				if (listener != null) {
					listener.onDrag();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			setTranslationX(0);
			setTranslationY(0);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
