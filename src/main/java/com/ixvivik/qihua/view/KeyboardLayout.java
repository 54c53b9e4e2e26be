package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that tells when the soft keyboard opens or closes, from its own height change
 * (the window must resize for the keyboard). States: KEYBOARD_STATE_SHOW (-3) when it shrank,
 * KEYBOARD_STATE_HIDE (-2) when it grew back, KEYBOARD_STATE_INIT (-1) on the first layout.
 */
public class KeyboardLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_INIT = -1;

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}

	private onKybdsChangeListener listener;
	private boolean hasInit = false;
	private int maxHeight = 0;

	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		maxHeight = Math.max(maxHeight, h);
		if (!hasInit) {
			hasInit = true;
			notifyState(KEYBOARD_STATE_INIT);
			return;
		}
		// A shrink of more than a sixth of the full height is taken as the keyboard; smaller
		// changes (status bar, rotation of bars) are not.
		int threshold = maxHeight / 6;
		if (oldh - h > threshold) {
			notifyState(KEYBOARD_STATE_SHOW);
		} else if (h - oldh > threshold) {
			notifyState(KEYBOARD_STATE_HIDE);
		}
	}

	private void notifyState(int state) {
		if (listener != null) {
			listener.onKeyBoardStateChange(state);
		}
	}
}
