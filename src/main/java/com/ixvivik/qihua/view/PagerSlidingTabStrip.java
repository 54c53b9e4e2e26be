/*
 * The pager's page-change listener is the single source of motion: it records the page and the
 * fraction scrolled, scrolls the strip, and triggers a redraw in which onDraw places the indicator
 * from those two fields. notifyDataSetChanged rebuilds one TextView per adapter page. It reads
 * pager, so setViewPager has to run before it. onMeasure decides on each pass whether the tabs
 * share the width or keep their own widths.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs for a ViewPager, one per page, titled by the adapter's getPageTitle. A line under
 * the tabs follows the pager while it scrolls; tapping a tab opens its page. The tabs share the
 * width equally when they fit, otherwise the row scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int COLOR_SELECTED = Color.rgb(0x2A, 0x8C, 0xE8);
	private static final int COLOR_NORMAL = Color.rgb(0x66, 0x66, 0x66);

	/**
	 * This is the strip's single child, and it holds one TextView per page in adapter order, so a
	 * child's index equals its page index.
	 */
	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	/**
	 * currentPosition is the page at the left of the scroll, and currentPositionOffset is the
	 * fraction (0..1) moved toward the next page.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private final int indicatorHeight;
	private final int tabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stretches the container to the full width when the tabs are narrower, which the equal
		// weighted shares need.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the indicator would not be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		tabPadding = (int) (16 * density);
		indicatorPaint.setColor(COLOR_SELECTED);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		// The pager is stored before the adapter check, and a missing adapter throws at once.
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentPositionOffset = positionOffset;
				View tab = tabsContainer.getChildAt(position);
				if (tab != null) {
					// The scroll follows the drag: an offset of 0.5 on a 200px tab moves 100px
					// past that tab's position.
					scrollToChild(position, (int) (positionOffset * tab.getWidth()));
				}
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateTabStyles(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// Once scrolling stops, the selected tab is centred with no leftover offset.
					scrollToChild(PagerSlidingTabStrip.this.pager.getCurrentItem(), 0);
				}
			}
		});
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			// A page with no title shows its 1-based number: page 0 shows "1".
			tab.setText(title == null ? String.valueOf(i + 1) : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives equal shares; onMeasure may switch this to each tab's
			// own width.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// The colours follow the pager's current item right away, without waiting for a scroll
		// event.
		currentPosition = pager.getCurrentItem();
		updateTabStyles(currentPosition);
	}

	private void updateTabStyles(int selected) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Equal shares when the tabs fit; otherwise each tab takes its own width and the row scrolls.
		int available = MeasureSpec.getSize(widthMeasureSpec);
		int total = 0;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View tab = tabsContainer.getChildAt(i);
			// An UNSPECIFIED measure gives each tab its natural width: the text plus its padding.
			tab.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			total += tab.getMeasuredWidth();
		}
		// With 720px available and tabs of 200+250+300 = 750px, the tabs do not fit, so they wrap
		// their content and the row scrolls. A width of 0 (no size given) counts as fitting.
		boolean fits = total <= available || available == 0;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabsContainer.getChildAt(i).getLayoutParams();
			// The layout params change before super.onMeasure, so this same pass uses them.
			lp.width = fits ? 0 : LayoutParams.WRAP_CONTENT;
			lp.weight = fits ? 1f : 0f;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void scrollToChild(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		// Centres the tab in the strip: a tab at left 400 and 200 wide, in a 720px strip, gives
		// 400 - 260 = 140. Math.max stops the scroll from going below 0 at the start.
		int target = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
		scrollTo(Math.max(0, target), 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View current = tabsContainer.getChildAt(currentPosition);
		if (current == null) {
			return;
		}
		float left = current.getLeft();
		float right = current.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (currentPositionOffset > 0f && next != null) {
			// The indicator moves linearly between the two tabs: at offset 0.25, with tabs
			// spanning 0..200 and 200..400, it spans 50..250.
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		int height = getHeight();
		// The bar lies along the bottom edge and is indicatorHeight tall.
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}
}
