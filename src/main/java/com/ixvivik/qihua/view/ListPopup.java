/*
 * Each call to show builds a fresh popup: a vertical column of text rows with thin separators
 * between them, inside a ScrollView, wrapped in a PopupWindow and dropped below the anchor. The
 * window is stored in popupWindow so that dismiss, called by every row's click handler and open to
 * outside callers, can close it. Row clicks close the window first and then pass the row's index
 * to the listener.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * Drop-down list shown under an anchor view. A tap on a row closes it and reports the row's
 * index in the given list.
 */
public class ListPopup {

	public interface ClickItemListener {
		void onClick(int position);
	}

	private final Context context;
	private PopupWindow popupWindow;

	public ListPopup(Context context) {
		this.context = context;
	}

	/**
	 * Each call makes a new PopupWindow and stores it in popupWindow, so dismiss reaches only the
	 * latest one.
	 */
	public void show(View anchor, List<String> items, final ClickItemListener listener) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable frame = new GradientDrawable();
		frame.setColor(Color.WHITE);
		// The frame is at least 1px wide: at density 0.75, (int) 0.75 is 0 and Math.max raises it
		// to 1.
		frame.setStroke(Math.max(1, (int) density), Color.rgb(0xDD, 0xDD, 0xDD));
		list.setBackground(frame);

		for (int i = 0; i < items.size(); i++) {
			// Separators go only between rows, so n items give n-1 lines.
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundColor(Color.rgb(0xE5, 0xE5, 0xE5));
				list.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						Math.max(1, (int) density)));
			}
			TextView row = new TextView(context);
			row.setText(items.get(i));
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setMinHeight((int) (44 * density));
			int pad = (int) (16 * density);
			row.setPadding(pad, 0, pad, 0);
			// The anonymous listener needs a fixed copy of the loop counter, since i itself keeps
			// changing.
			final int index = i;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The window closes before the listener runs; a null listener just closes it.
					dismiss();
					if (listener != null) {
						listener.onClick(index);
					}
				}
			});
			list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		ScrollView scroll = new ScrollView(context);
		scroll.addView(list);
		// The width follows the anchor but is never under 160dp: a 100px anchor at density 2 gives
		// max(100, 320) = 320px.
		int width = Math.max(anchor.getWidth(), (int) (160 * density));
		// The last argument makes the window focusable, so it takes key events such as back.
		popupWindow = new PopupWindow(scroll, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// On older platform versions a PopupWindow closes on an outside touch only when it has a
		// background; a transparent one keeps the rows' own frame as the visible look.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		// Does nothing when show was never called or the window is already closed.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
