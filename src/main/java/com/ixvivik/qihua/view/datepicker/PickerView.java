package com.ixvivik.qihua.view.datepicker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items. The selected item sits in the middle, larger and darker; two
 * items show above and below it. Drag to turn the wheel; when the finger lifts, the nearest item
 * snaps to the middle and OnSelectListener gets its text. With recycle on (the default) the wheel
 * wraps around from the last item to the first.
 */
public class PickerView extends View {

	public interface OnSelectListener {
		void onSelect(String text);
	}

	private static final int VISIBLE_ROWS = 5;

	private final List<String> dataList = new ArrayList<String>();
	private int currentSelected = 0;
	private boolean recycle = true;
	/** The hour wheel holds "01".."24"; with this set, "24" is shown as "00". */
	private boolean reset24 = false;
	private int fixedWidth = 0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float itemHeight;
	private float maxTextSize;
	private float minTextSize;
	/** Offset of the wheel from its rest position, in pixels (positive = moved down). */
	private float moveLen = 0;
	private float lastY;
	private ValueAnimator settleAnimator;
	private OnSelectListener selectListener;

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		float scaled = getResources().getDisplayMetrics().scaledDensity;
		itemHeight = 36 * density;
		maxTextSize = 20 * scaled;
		minTextSize = 14 * scaled;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.selectListener = listener;
	}

	/** The list is copied; the selection is kept if still in range, else reset to the first item. */
	public void setData(List<String> data) {
		dataList.clear();
		if (data != null) {
			dataList.addAll(data);
		}
		if (currentSelected >= dataList.size()) {
			currentSelected = 0;
		}
		moveLen = 0;
		invalidate();
	}

	public void setSelected(int selected) {
		if (selected >= 0 && selected < dataList.size()) {
			currentSelected = selected;
			moveLen = 0;
			invalidate();
		}
	}

	/** Index of the selected item in the data list (0 when empty). */
	public int getSelection() {
		return currentSelected;
	}

	public void setRecycle(boolean recycle) {
		this.recycle = recycle;
	}

	public void setReset24(boolean reset24) {
		this.reset24 = reset24;
		invalidate();
	}

	/** Width of the wheel in pixels. */
	public void setWidth(int width) {
		this.fixedWidth = width;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wantWidth = fixedWidth > 0 ? fixedWidth : (int) (maxTextSize * 3);
		int width = resolveSize(wantWidth, widthMeasureSpec);
		int height = resolveSize((int) (itemHeight * VISIBLE_ROWS), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private String displayText(int index) {
		String text = dataList.get(index);
		if (reset24 && "24".equals(text)) {
			return "00";
		}
		return text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = dataList.size();
		if (size == 0) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		int half = VISIBLE_ROWS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentSelected + i;
			if (recycle) {
				index = ((index % size) + size) % size;
				// A short list must not show the same item twice.
				if (size < VISIBLE_ROWS + 2 && (i > (size - 1) / 2 || i < -(size / 2))) {
					continue;
				}
			} else if (index < 0 || index >= size) {
				continue;
			}
			float y = centerY + i * itemHeight + moveLen;
			float distance = Math.abs(y - centerY);
			float scale = Math.max(0f, 1f - distance / (itemHeight * 2.5f));
			paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
			paint.setColor(scale > 0.8f ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x99, 0x99, 0x99));
			paint.setAlpha((int) (60 + 195 * scale));
			Paint.FontMetrics fm = paint.getFontMetrics();
			float baseline = y - (fm.bottom + fm.top) / 2;
			canvas.drawText(displayText(index), centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dataList.isEmpty()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (settleAnimator != null) {
					settleAnimator.cancel();
				}
				getParent().requestDisallowInterceptTouchEvent(true);
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				moveLen += event.getY() - lastY;
				lastY = event.getY();
				normalizeMove();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				settle();
				break;
			default:
				break;
		}
		return true;
	}

	/** Turns whole rows of offset into selection steps, so moveLen stays within half a row. */
	private void normalizeMove() {
		int size = dataList.size();
		while (moveLen > itemHeight / 2) {
			if (!recycle && currentSelected == 0) {
				moveLen = Math.min(moveLen, itemHeight / 2);
				break;
			}
			currentSelected = (currentSelected - 1 + size) % size;
			moveLen -= itemHeight;
		}
		while (moveLen < -itemHeight / 2) {
			if (!recycle && currentSelected == size - 1) {
				moveLen = Math.max(moveLen, -itemHeight / 2);
				break;
			}
			currentSelected = (currentSelected + 1) % size;
			moveLen += itemHeight;
		}
	}

	private void settle() {
		if (moveLen == 0) {
			performSelect();
			return;
		}
		settleAnimator = ValueAnimator.ofFloat(moveLen, 0);
		settleAnimator.setDuration(150);
		settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveLen = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		settleAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(android.animation.Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(android.animation.Animator animation) {
				if (!cancelled) {
					moveLen = 0;
					performSelect();
				}
			}
		});
		settleAnimator.start();
	}

	private void performSelect() {
		invalidate();
		if (selectListener != null && currentSelected < dataList.size()) {
			selectListener.onSelect(dataList.get(currentSelected));
		}
	}
}
