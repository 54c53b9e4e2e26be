/*
 * Tracks and draws a 3×3 gesture pattern from touch events. Each touch point goes through
 * checkForNewHit, which finds the cell under it and calls addCell. addCell keeps the ordered
 * pattern list and the drawLookup grid in step and hands the listener a copy. ACTION_DOWN and
 * clearPattern reset both structures together. onDraw reads the list for the connecting lines, the
 * grid for the highlighted dots, and displayMode and stealth mode for colour and visibility.
 */
package com.ixvivik.qihua.view.gesturelock;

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
 * 3×3 gesture-lock grid. The finger draws a pattern through the dots; the cells are reported to
 * OnPatternListener as they are added and as a whole when the finger lifts. A cell skipped over
 * on a straight line between two chosen cells is added too. Cell.toString() is the stable form
 * used to store a pattern: "(row=r,clmn=c)".
 */
public class LockPatternView extends View {

	public enum DisplayMode {
		/** The pattern drawn is correct (or still being drawn). */
		Correct,
		/** The pattern is being shown as a demonstration. */
		Animate,
		/** The pattern drawn is wrong: shown in red until cleared. */
		Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * Only nine instances exist, shared through of(), so two cells at the same position are the
	 * same object.
	 */
	public static class Cell {
		final int row;
		final int column;

		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		/**
		 * Throws IllegalArgumentException outside 0..2, for example of(3, 0).
		 */
		public static Cell of(int row, int column) {
			if (row < 0 || row > 2 || column < 0 || column > 2) {
				throw new IllegalArgumentException("row and column must be in range 0-2");
			}
			return CELLS[row][column];
		}

		@Override
		public String toString() {
			// Cell.of(1, 2) gives "(row=1,clmn=2)"; changing this text would stop previously
			// stored patterns from matching.
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	private static final int COLOR_NORMAL = Color.rgb(0xC8, 0xC8, 0xC8);
	private static final int COLOR_CORRECT = Color.rgb(0x2A, 0x8C, 0xE8);
	private static final int COLOR_WRONG = Color.rgb(0xE5, 0x39, 0x35);

	/**
	 * Cells in the order they were chosen; a cell is added at most once, so nine is the maximum
	 * size.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	/**
	 * Mirrors which cells are in pattern, for a constant-time repeat check; it must be cleared
	 * whenever pattern is.
	 */
	private final boolean[][] drawLookup = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inStealthMode = false;
	/**
	 * While false, onTouchEvent returns false and the grid ignores all touches.
	 */
	private boolean inputEnabled = true;
	private boolean patternInProgress = false;
	/**
	 * The latest finger position, the end point of the line drawn from the last chosen cell while
	 * a pattern is in progress.
	 */
	private float inProgressX = -1, inProgressY = -1;

	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float squareWidth, squareHeight;
	private OnPatternListener onPatternListener;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		// Clickable, so the view keeps receiving the whole gesture after consuming ACTION_DOWN.
		setClickable(true);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	/** In stealth mode the drawn path and the chosen dots are not shown. */
	public void setInStealthMode(boolean inStealthMode) {
		this.inStealthMode = inStealthMode;
		invalidate();
	}

	public boolean isInStealthMode() {
		return inStealthMode;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void disableInput() {
		inputEnabled = false;
	}

	public void enableInput() {
		inputEnabled = true;
	}

	/**
	 * Resets the mode to Correct as well, so a red Wrong display disappears, then reports
	 * onPatternCleared.
	 */
	public void clearPattern() {
		pattern.clear();
		clearDrawLookup();
		displayMode = DisplayMode.Correct;
		invalidate();
		if (onPatternListener != null) {
			onPatternListener.onPatternCleared();
		}
	}

	private void clearDrawLookup() {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				drawLookup[i][j] = false;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int min = (int) (240 * getResources().getDisplayMetrics().density);
		int width = resolveSize(min, widthMeasureSpec);
		int height = resolveSize(min, heightMeasureSpec);
		boolean exactWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
		boolean exactHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		// A square grid unless the layout fixes both sides.
		if (exactWidth && !exactHeight) {
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
					? Math.min(width, MeasureSpec.getSize(heightMeasureSpec)) : width;
		} else if (!exactWidth && exactHeight) {
			width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST
					? Math.min(height, MeasureSpec.getSize(widthMeasureSpec)) : height;
		} else if (!exactWidth) {
			// Neither side is exact, so the smaller of the two resolved sizes is used for both.
			width = height = Math.min(width, height);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// One third of the padded area per cell: 600 px wide with no padding gives 200 px cells.
		squareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3f;
		squareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerXForColumn(int column) {
		return getPaddingLeft() + column * squareWidth + squareWidth / 2f;
	}

	private float centerYForRow(int row) {
		return getPaddingTop() + row * squareHeight + squareHeight / 2f;
	}

	/** The cell whose hit circle contains (x, y), or null. */
	private Cell detectCell(float x, float y) {
		// The hit circle is 35% of the smaller cell side, so 70 px for 200 px cells; touches in
		// the gaps between circles hit nothing.
		float radius = Math.min(squareWidth, squareHeight) * 0.35f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float dx = x - centerXForColumn(column);
				float dy = y - centerYForRow(row);
				if (dx * dx + dy * dy <= radius * radius) {
					return Cell.of(row, column);
				}
			}
		}
		return null;
	}

	private Cell checkForNewHit(float x, float y) {
		Cell cell = detectCell(x, y);
		// Cells already in the pattern are ignored, which keeps each cell to a single occurrence.
		if (cell == null || drawLookup[cell.row][cell.column]) {
			return null;
		}
		if (!pattern.isEmpty()) {
			// A cell passed over exactly midway between the last cell and this one is added first.
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			// Holds only when the cells are two apart along a row, a column or a diagonal. From
			// (0,0) to (2,2) the middle is (1,1); from (0,0) to (0,2) it is (0,1); from (0,0) to
			// (1,2) there is no middle.
			if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
				Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
				if (!drawLookup[middle.row][middle.column]) {
					// The middle cell is added before the new cell, so the listener sees it first
					// and the order matches the drawn line.
					addCell(middle);
				}
			}
		}
		addCell(cell);
		return cell;
	}

	private void addCell(Cell cell) {
		drawLookup[cell.row][cell.column] = true;
		pattern.add(cell);
		if (onPatternListener != null) {
			// The listener gets a copy, so it cannot change the view's own list.
			onPatternListener.onPatternCellAdded(new ArrayList<Cell>(pattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!inputEnabled || !isEnabled()) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Each new touch starts a fresh pattern, even if a Wrong result is still on
				// screen.
				pattern.clear();
				clearDrawLookup();
				displayMode = DisplayMode.Correct;
				patternInProgress = false;
				// The pattern starts only when the finger lands on a dot; otherwise hitDuringMove
				// starts it at the first dot reached.
				if (checkForNewHit(x, y) != null) {
					startPattern();
				}
				inProgressX = x;
				inProgressY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				// Samples batched into one MOVE event are checked in order, so a fast swipe does
				// not skip the cells it crossed.
				for (int i = 0; i < event.getHistorySize(); i++) {
					hitDuringMove(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				hitDuringMove(x, y);
				inProgressX = x;
				inProgressY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				patternInProgress = false;
				invalidate();
				// Reported only when at least one cell was chosen; displayMode is left as is for
				// the caller to change, for example to Wrong.
				if (!pattern.isEmpty() && onPatternListener != null) {
					onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				patternInProgress = false;
				// A cancelled gesture is discarded, and the listener receives onPatternCleared.
				clearPattern();
				return true;
			default:
				return false;
		}
	}

	private void hitDuringMove(float x, float y) {
		int before = pattern.size();
		Cell hit = checkForNewHit(x, y);
		// A pattern that was empty before this hit has just received its first cell.
		if (hit != null && before == 0) {
			startPattern();
		}
	}

	private void startPattern() {
		patternInProgress = true;
		if (onPatternListener != null) {
			onPatternListener.onPatternStart();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float unit = Math.min(squareWidth, squareHeight);
		int activeColor = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
		// Stealth mode hides the path and the chosen dots except in Wrong mode, where the wrong
		// pattern is always shown.
		boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;

		// Path between chosen cells, then to the finger while drawing.
		if (showPath && !pattern.isEmpty()) {
			pathPaint.setColor(activeColor);
			pathPaint.setAlpha(160);
			pathPaint.setStrokeWidth(unit * 0.06f);
			for (int i = 1; i < pattern.size(); i++) {
				Cell a = pattern.get(i - 1), b = pattern.get(i);
				canvas.drawLine(centerXForColumn(a.column), centerYForRow(a.row),
						centerXForColumn(b.column), centerYForRow(b.row), pathPaint);
			}
			// The loose line to the finger is drawn only while the finger is still down.
			if (patternInProgress) {
				Cell last = pattern.get(pattern.size() - 1);
				canvas.drawLine(centerXForColumn(last.column), centerYForRow(last.row),
						inProgressX, inProgressY, pathPaint);
			}
		}

		// Ring and dot radii scale with the cell: a 200 px cell gives a 60 px ring and a 20 px
		// dot.
		float outer = unit * 0.3f;
		float inner = unit * 0.1f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float cx = centerXForColumn(column), cy = centerYForRow(row);
				boolean chosen = showPath && drawLookup[row][column];
				dotPaint.setStyle(Paint.Style.STROKE);
				// The ring stroke is at least 2 px on small grids.
				dotPaint.setStrokeWidth(Math.max(2, unit * 0.02f));
				dotPaint.setColor(chosen ? activeColor : COLOR_NORMAL);
				canvas.drawCircle(cx, cy, outer, dotPaint);
				dotPaint.setStyle(Paint.Style.FILL);
				// The filled centre uses the same colour as its ring, so chosen dots are
				// highlighted both inside and out.
				canvas.drawCircle(cx, cy, inner, dotPaint);
			}
		}
	}
}
