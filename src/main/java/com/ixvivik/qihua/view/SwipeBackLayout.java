package com.ixvivik.qihua.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Swipe-back container. attachToActivity moves the window's content root (the decor view's first
 * child) into this layout and puts this layout in its place, so it works whether the activity has
 * called setContentView yet or not: the content frame moves along with the root. A drag that starts
 * at the left edge moves the whole screen to the right; let go past a third of the width (or with a
 * fast fling) and the activity finishes.
 */
public class SwipeBackLayout extends FrameLayout {

	private static final int EDGE_SIZE_DP = 24;
	private static final int MIN_FLING_DP = 400;

	private Activity mActivity;
	private View mContentView;
	private boolean mEnableGesture = true;

	private int mTouchSlop;
	private int mEdgeSize;
	private int mMinFlingVelocity;
	private float mDownX, mDownY;
	private boolean mEdgeTouched;
	private boolean mDragging;
	private boolean mFinishing;
	private VelocityTracker mVelocityTracker;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mEdgeSize = (int) (EDGE_SIZE_DP * density + 0.5f);
		mMinFlingVelocity = (int) (MIN_FLING_DP * density + 0.5f);
	}

	/**
	 * 是否可以滑动返回
	 */
	public void setEnableGesture(boolean enable) {
		mEnableGesture = enable;
	}

	public void attachToActivity(Activity activity) {
		if (mActivity != null) {
			return;
		}
		mActivity = activity;
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
		int background = a.getResourceId(0, 0);
		a.recycle();

		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		// The content root is opaque so that the screen below does not show through it while it is
		// dragged (the window itself may be transparent).
		if (background != 0 && decorChild.getBackground() == null) {
			decorChild.setBackgroundResource(background);
		}
		decor.removeView(decorChild);
		addView(decorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContentView = decorChild;
		decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mEnableGesture || mContentView == null || mFinishing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mEdgeTouched = mDownX <= mEdgeSize;
				mDragging = false;
				trackVelocity(ev, true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mEdgeTouched) {
					trackVelocity(ev, false);
					float dx = ev.getX() - mDownX;
					float dy = Math.abs(ev.getY() - mDownY);
					if (dx > mTouchSlop && dx > dy) {
						mDragging = true;
						mDownX = ev.getX();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mEdgeTouched = false;
				mDragging = false;
				releaseVelocity();
				break;
			default:
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEnableGesture || mContentView == null || mFinishing) {
			return false;
		}
		if (!mDragging) {
			// A down at the edge that no child consumed comes here directly, and so do its moves.
			if (!mEdgeTouched) {
				return false;
			}
			trackVelocity(ev, false);
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
				float dx = ev.getX() - mDownX;
				if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
					mDragging = true;
					mDownX = ev.getX();
				}
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP
					|| ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				mEdgeTouched = false;
				releaseVelocity();
			}
			return true;
		}
		trackVelocity(ev, false);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				mContentView.setTranslationX(Math.max(0, ev.getX() - mDownX));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				float velocity = 0;
				if (mVelocityTracker != null) {
					mVelocityTracker.computeCurrentVelocity(1000);
					velocity = mVelocityTracker.getXVelocity();
				}
				float offset = mContentView.getTranslationX();
				boolean close = ev.getActionMasked() == MotionEvent.ACTION_UP
						&& (offset > getWidth() / 3f || (velocity > mMinFlingVelocity && offset > 0));
				mDragging = false;
				mEdgeTouched = false;
				releaseVelocity();
				if (close) {
					scrollOutAndFinish();
				} else {
					mContentView.animate().translationX(0).setDuration(200).start();
				}
				break;
			}
			default:
				break;
		}
		return true;
	}

	private void scrollOutAndFinish() {
		mFinishing = true;
		mContentView.animate().translationX(getWidth()).setDuration(200).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (mActivity != null && !mActivity.isFinishing()) {
					mActivity.finish();
					// The screen has already slid away; no exit animation on top of that.
					mActivity.overridePendingTransition(0, 0);
				}
			}
		}).start();
	}

	private void trackVelocity(MotionEvent ev, boolean reset) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		} else if (reset) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void releaseVelocity() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
