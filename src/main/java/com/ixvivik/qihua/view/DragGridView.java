package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * Grid whose cells can be reordered: a long press lifts the cell (its picture follows the finger
 * and the cell itself is hidden); moving over another cell reports onChange(from, to) so the
 * owner moves the item in its list and redraws, and the dragged item now lives at "to". Letting
 * go drops the picture and shows every cell again. A short tap is still an item click.
 */
public class DragGridView extends GridView {

	public interface OnChanageListener {
		void onChange(int from, int to);
	}

	private OnChanageListener onChanageListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint dragPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private boolean isDrag = false;
	private int dragPosition = INVALID_POSITION;
	private View startDragItemView;
	private Bitmap dragBitmap;
	private int downX, downY, moveX, moveY;
	/** Finger position inside the lifted cell, so the picture keeps its grip point. */
	private int offsetX, offsetY;
	private final int touchSlop;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		dragPaint.setAlpha(200);
	}

	public void setOnChangeListener(OnChanageListener onChanageListener) {
		this.onChanageListener = onChanageListener;
	}

	private final Runnable longClickRunnable = new Runnable() {
		@Override
		public void run() {
			if (startDragItemView == null || dragPosition == INVALID_POSITION) {
				return;
			}
			isDrag = true;
			startDragItemView.setDrawingCacheEnabled(true);
			Bitmap cache = startDragItemView.getDrawingCache();
			dragBitmap = cache != null ? Bitmap.createBitmap(cache) : null;
			startDragItemView.destroyDrawingCache();
			startDragItemView.setDrawingCacheEnabled(false);
			startDragItemView.setVisibility(View.INVISIBLE);
			moveX = downX;
			moveY = downY;
			// The press ends in a drag, not a click: the grid's own touch handling is cancelled.
			long now = android.os.SystemClock.uptimeMillis();
			MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
			DragGridView.super.onTouchEvent(cancel);
			cancel.recycle();
			invalidate();
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				dragPosition = pointToPosition(downX, downY);
				if (dragPosition != INVALID_POSITION) {
					startDragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
					if (startDragItemView != null) {
						offsetX = downX - startDragItemView.getLeft();
						offsetY = downY - startDragItemView.getTop();
						handler.postDelayed(longClickRunnable, ViewConfiguration.getLongPressTimeout());
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isDrag && (Math.abs((int) ev.getX() - downX) > touchSlop
						|| Math.abs((int) ev.getY() - downY) > touchSlop)) {
					handler.removeCallbacks(longClickRunnable);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(longClickRunnable);
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a cell is lifted, the moves belong to the grid even if the cell is clickable.
		return isDrag || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDrag || dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				swapItem(moveX, moveY);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				removeDragImage();
				showAllItem();
				break;
			default:
				break;
		}
		return true;
	}

	private void swapItem(int x, int y) {
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != dragPosition && tempPosition != INVALID_POSITION) {
			if (onChanageListener != null) {
				onChanageListener.onChange(dragPosition, tempPosition);
			}
			dragPosition = tempPosition;
			// After the owner's redraw, the cell now holding the dragged item is the hidden one.
			post(new Runnable() {
				@Override
				public void run() {
					if (!isDrag) {
						return;
					}
					showAllItem();
					View view = getChildAt(dragPosition - getFirstVisiblePosition());
					if (view != null) {
						view.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isDrag && dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, dragPaint);
		}
	}

	/** Makes every cell visible again (a lifted cell is hidden while dragged). */
	public void showAllItem() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
	}

	/** Ends a drag: drops the floating picture. */
	public void removeDragImage() {
		handler.removeCallbacks(longClickRunnable);
		isDrag = false;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		invalidate();
	}
}
