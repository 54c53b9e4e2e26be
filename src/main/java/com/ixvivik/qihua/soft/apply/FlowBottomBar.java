package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom bar that shows one equal-width text item per string, with thin dividers between items.
 */
public class FlowBottomBar extends LinearLayout {

	private List<String> items = new ArrayList<String>();

	private FlowBarMenuClickListener menuClickListener;

	public interface FlowBarMenuClickListener {

		void onMenuItemSelected(String text);
	}

	public FlowBottomBar(Context context) {
		super(context);
	}

	public FlowBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnFlowBarMenuClickListener(FlowBarMenuClickListener menuClickListener) {
		this.menuClickListener = menuClickListener;
	}

	public void setData(List<String> items) {
		// Views are removed before the empty check, so a null or empty list clears the bar. The
		// items field keeps the previous list.
		this.removeAllViews();
		if (items == null || items.size() == 0) {

			return;
		}
		this.items = items;
		// The weight sum equals the item count and each item has weight 1. Dividers are a fixed
		// 1px with no weight, so the items split the rest equally.
		setWeightSum(items.size());
		addItemViews();
	}

	public FlowBarMenuClickListener getOnFlowBarMenuClickListener() {
		return menuClickListener;
	}

	private void addItemViews() {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			final TextView itemView = new TextView(getContext());
			itemView.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			itemView.setTextSize(16);
			itemView.setGravity(Gravity.CENTER);
			itemView.setText(items.get(i));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1;
			itemView.setLayoutParams(layoutParams);
			addView(itemView);

			// Dividers go only between items. For example, 3 items get 2 dividers and 1 item gets
			// none.
			if (size > 1 && i != size - 1) {
				View dividerView = new View(getContext());
				LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
				dividerLayoutParams.setMargins(0, 15, 0, 15);
				dividerView.setLayoutParams(dividerLayoutParams);
				dividerView.setBackgroundColor(getResources().getColor(R.color.divder_line_color));
				addView(dividerView);
			}

			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (menuClickListener != null) {
						// Reports the label text, not the index, so two items with the same label
						// can't be told apart.
						menuClickListener.onMenuItemSelected(itemView.getText().toString());
					}
				}
			});
		}
	}
}
