package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * List with pull-to-refresh and load-more.
 * <p>
 * It always owns exactly one header view (the refresh header, hidden by a negative top padding
 * while not pulled), so callers subtract getHeaderViewsCount() (or 1) from click positions. The
 * load-more footer is in the list only while load-more is switched on, so getFooterViewsCount()
 * is 0 otherwise. Load-more starts when the list comes to rest at its last row, or when the
 * footer is tapped; completeLoadMore() ends it. setRefreshableAndLoadMoreable may be called from
 * any thread.
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener {

	public interface onRefreshAndLoadMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** Finger distance is divided by this before it moves the header. */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ProgressBar headProgress;
	private TextView headText;
	private int headHeight;

	private LinearLayout footView;
	private ProgressBar footProgress;
	private TextView footText;
	private boolean footerAdded = false;

	private boolean refreshable = false;
	private boolean loadMoreable = false;
	private boolean loadingMore = false;
	private int headState = STATE_NORMAL;

	private int firstVisibleItem = 0;
	private int lastVisibleItem = 0;
	private int startY;
	private boolean tracking = false;

	private onRefreshAndLoadMoreListener listener;
	private OnScrollListener userScrollListener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public DragListView(Context context) {
		super(context);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headHeight = dp(50);
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout headContent = row(context);
		headProgress = progress(context);
		headText = label(context);
		headContent.addView(headProgress);
		headContent.addView(headText);
		headView.addView(headContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, headHeight));
		// Added here, before any setAdapter call, so it is always the first header.
		addHeaderView(headView, null, false);

		footView = row(context);
		footView.setMinimumHeight(dp(48));
		footProgress = progress(context);
		footText = label(context);
		footView.addView(footProgress);
		footView.addView(footText);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		super.setOnScrollListener(this);
		updateHead(STATE_NORMAL);
		updateFoot();
	}

	private LinearLayout row(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		return layout;
	}

	private ProgressBar progress(Context context) {
		ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(20), dp(20));
		params.rightMargin = dp(8);
		bar.setLayoutParams(params);
		return bar;
	}

	private TextView label(Context context) {
		TextView text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setTextColor(Color.GRAY);
		return text;
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setOnRefreshAndLoadMoreListener(onRefreshAndLoadMoreListener listener) {
		this.listener = listener;
	}

	/**
	 * Switches pull-to-refresh and load-more on or off. Turning load-more off removes the footer.
	 */
	public void setRefreshableAndLoadMoreable(final boolean refresh, final boolean loadMore) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					setRefreshableAndLoadMoreable(refresh, loadMore);
				}
			});
			return;
		}
		refreshable = refresh;
		if (!refresh && headState != STATE_REFRESHING) {
			updateHead(STATE_NORMAL);
		}
		loadMoreable = loadMore;
		if (loadMore && !footerAdded) {
			addFooterView(footView, null, false);
			footerAdded = true;
		} else if (!loadMore && footerAdded) {
			removeFooterView(footView);
			footerAdded = false;
			loadingMore = false;
		}
		updateFoot();
	}

	/** Hides the refresh header again after a refresh. */
	public void completeRefresh() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					completeRefresh();
				}
			});
			return;
		}
		updateHead(STATE_NORMAL);
	}

	/** Ends a load-more; the next one can start. */
	public void completeLoadMore() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					completeLoadMore();
				}
			});
			return;
		}
		loadingMore = false;
		updateFoot();
	}

	private void startLoadMore() {
		if (!loadMoreable || loadingMore || headState == STATE_REFRESHING) {
			return;
		}
		loadingMore = true;
		updateFoot();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void startRefresh() {
		updateHead(STATE_REFRESHING);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void updateFoot() {
		footProgress.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
		footText.setText(loadingMore ? "正在加载..." : "上拉或点击加载更多");
	}

	private void updateHead(int state) {
		headState = state;
		switch (state) {
			case STATE_NORMAL:
				headView.setPadding(0, -headHeight, 0, 0);
				headProgress.setVisibility(View.GONE);
				headText.setText("下拉刷新");
				break;
			case STATE_PULL:
				headProgress.setVisibility(View.GONE);
				headText.setText("下拉刷新");
				break;
			case STATE_RELEASE:
				headProgress.setVisibility(View.GONE);
				headText.setText("松开刷新");
				break;
			case STATE_REFRESHING:
				headView.setPadding(0, 0, 0, 0);
				headProgress.setVisibility(View.VISIBLE);
				headText.setText("正在刷新...");
				break;
			default:
				break;
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list keeps listening itself and passes every call on.
		userScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && footerAdded && getCount() > 0
				&& lastVisibleItem >= getCount() - 1) {
			startLoadMore();
		}
		if (userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		if (userScrollListener != null) {
			userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!refreshable || headState == STATE_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				tracking = false;
				if (firstVisibleItem == 0) {
					startY = (int) ev.getY();
					tracking = true;
				}
				break;
			case MotionEvent.ACTION_MOVE: {
				if (!tracking && firstVisibleItem == 0) {
					startY = (int) ev.getY();
					tracking = true;
				}
				if (!tracking) {
					break;
				}
				int offset = ((int) ev.getY() - startY) / RATIO;
				if (offset <= 0) {
					if (headState != STATE_NORMAL) {
						updateHead(STATE_NORMAL);
					}
					break;
				}
				if (getFirstVisiblePosition() != 0) {
					break;
				}
				if (headState == STATE_NORMAL) {
					// A pull starts: the list's own press/long-press handling of this gesture ends.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				headView.setPadding(0, offset - headHeight, 0, 0);
				updateHead(offset >= headHeight ? STATE_RELEASE : STATE_PULL);
				// While the header is pulled, the list itself does not scroll.
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				if (headState != STATE_NORMAL) {
					if (headState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
						startRefresh();
					} else {
						updateHead(STATE_NORMAL);
					}
					// A pull is not a tap on a row.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}
}
