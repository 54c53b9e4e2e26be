package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small working replacement for a customised tab indicator that is not part of the served
 * viewpagerindicator library: one equal-width tab per pager page, titled with the adapter's page
 * title; the current page's tab is bold and coloured, a tap on a tab shows its page.
 */
public class TabPageIndicator2 extends LinearLayout {

	private static final int SELECTED_COLOR = 0xFF2A8CE8;
	private static final int NORMAL_COLOR = Color.DKGRAY;

	private ViewPager viewPager;

	public TabPageIndicator2(Context context) {
		this(context, null);
	}

	public TabPageIndicator2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateSelection(position);
			}
		});
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter != null ? adapter.getCount() : 0;
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			final int index = i;
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, padding, 0, padding);
			tab.setText(title != null ? title : "");
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		updateSelection(viewPager.getCurrentItem());
	}

	private void updateSelection(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			boolean selected = i == position;
			tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
			tab.setSelected(selected);
		}
	}
}
