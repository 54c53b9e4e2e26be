package com.ixvivik.qihua.listener;

import android.widget.AbsListView;

/**
 * Scroll listener that asks for the next page once the last row of the list becomes visible,
 * unless a page is already being loaded (setLoadingMore(true) until the load completes).
 */
public class OnScrollMoreListener implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore(AbsListView view);
	}

	private final OnLoadMoreListener loadMoreListener;
	private boolean loadingMore;

	public OnScrollMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (loadMoreListener == null || loadingMore || totalItemCount == 0) {
			return;
		}
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadingMore = true;
			loadMoreListener.onLoadMore(view);
		}
	}
}
