/*
 * Shows a drop-down PopupWindow under an anchor view, with one text row per menu string, and
 * reports the tapped row's index and text to a listener. show builds a new window on every call
 * and stores it in window, which dismiss closes. The content is measured before display so the
 * popup can be right-aligned with the anchor.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.Utility;

import java.util.List;

public class TitleBarMenu {
	private Context context;
	private PopupWindow window;
	private List<String> menus;

	public TitleBarMenu(Context context) {
		this.context = context;
	}

	public void show(final View view, final List<String> menus,
			final TitleBarMenuClickListener titleBarMenuClickListener) {
		// Null or empty menus leave window unset and show nothing.
		if (menus == null || menus.size() == 0) {
			return;
		}
		window = new PopupWindow();
		final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.title_bar_popup_menu, null);
		int size = menus.size();
		for (int i = 0; i < size; i++) {
			TextView tv = new TextView(context);
			tv.setText(menus.get(i));
			// Every row except the last gets the bottom divider background.
			if (i < size - 1) {
				tv.setBackgroundResource(R.drawable.shape_bottom_line);
			}
			int padding = Utility.dip2px(context, 10);
			int singleHeight = Utility.dip2px(context, 8);
			tv.setPadding(padding * 2, singleHeight, padding * 2, singleHeight);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);

			// The tag carries the row index, which the click handler reads back.
			tv.setTag(i);
			tv.setTextColor(context.getResources().getColor(
					R.color.common_font_black_two_color));
			tv.setSingleLine();
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

			linearLayout.addView(tv);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup is dismissed before the listener runs, so a listener that calls
					// show again opens a fresh popup.
					window.dismiss();
					int index = (Integer) v.getTag();
					if (titleBarMenuClickListener != null) {
						titleBarMenuClickListener.onClick(index,
								menus.get(index));
					}
				}
			});
		}

		// 设置PopupWindow的View
		window.setContentView(linearLayout);
		// 设置PopupWindow弹出窗体动画效果
		window.setAnimationStyle(android.R.style.Animation_Dialog);
		window.setBackgroundDrawable(context.getResources().getDrawable(
				android.R.color.transparent));
		window.setWidth(LayoutParams.WRAP_CONTENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		// Shifting x by -(popup width - anchor width + 20) puts the popup's right edge 20px left
		// of the anchor's right edge. A 300px popup on a 100px anchor gets x = -220, so it ends at
		// anchor left + 80. The popup sits 10px below the anchor.
		int width = getMeasureWidth(window.getContentView());
		int measuredWidth = view.getWidth();
		window.showAsDropDown(view, -(width - measuredWidth + 20), 10);//调整x，y位置
		}

	/**
	 * 计算view的宽度
	 */
	public int getMeasureWidth(View mView) {
		// Measuring with UNSPECIFIED specs gives the content's natural width before it is laid out
		// in the window.
		mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return mView.getMeasuredWidth();
	}

	public void dismiss() {
		// Does nothing if show has not built a window yet; otherwise it closes only the most
		// recently built popup.
		if (window != null) {
			window.dismiss();
		}
	}

	public interface TitleBarMenuClickListener {
		public void onClick(int index, String title);
	}
}
