/*
 * Shows a short, centred volume toast. The first call to show() builds the layout, label and bar
 * once, and later calls reuse them. Each call clamps the percent, writes it into the label text
 * and the bar, then shows the same toast again.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short on-screen volume indicator: "音量 N%" over a bar, shown for a moment in the middle of the
 * screen each time show() is called.
 */
public class VolumnController {

	private final Context context;
	private Toast toast;
	private ProgressBar bar;
	private TextView label;

	public VolumnController(Context context) {
		this.context = context;
	}

	/**
	 * @param percent 0..100
	 */
	public void show(int percent) {
		// Out-of-range input is clamped rather than rejected: 150 shows as 100 and -5 as 0.
		percent = Math.max(0, Math.min(100, percent));
		// label and bar are created only together with the toast, so they are non-null whenever
		// toast is.
		if (toast == null) {
			float density = context.getResources().getDisplayMetrics().density;
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			// Sizes are given in dp and converted to pixels; at density 2.0 the 16 dp padding
			// becomes 32 px.
			int pad = (int) (16 * density);
			layout.setPadding(pad, pad, pad, pad);
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.argb(0xCC, 0x00, 0x00, 0x00));
			background.setCornerRadius(8 * density);
			layout.setBackground(background);

			label = new TextView(context);
			label.setTextColor(Color.WHITE);
			label.setTextSize(16);
			label.setGravity(Gravity.CENTER);
			layout.addView(label);

			bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			bar.setMax(100);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (160 * density),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = (int) (8 * density);
			layout.addView(bar, params);

			// Uses the application context when there is one, and falls back to the given context
			// when getApplicationContext() returns null.
			toast = new Toast(context.getApplicationContext() != null ? context.getApplicationContext() : context);
			toast.setView(layout);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		// Text and progress are rewritten on every call, so one toast instance serves every volume
		// change.
		label.setText("音量 " + percent + "%");
		bar.setProgress(percent);
		toast.show();
	}
}
