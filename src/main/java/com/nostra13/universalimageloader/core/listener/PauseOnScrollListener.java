package com.nostra13.universalimageloader.core.listener;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Sends {@link ImageLoader#pause()} and {@link ImageLoader#resume()} calls while scrolling
 * (touching and/or flinging) an {@link AbsListView}, and passes all scroll events on to an
 * optional external {@link OnScrollListener}.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	private ImageLoader imageLoader;
    
    private final boolean pauseOnTouchScroll;
    private final boolean pauseOnFling;

	private final OnScrollListener externalListener;

	/**
	 * Constructor
	 * 
	 * @param imageLoader
	 *            {@link ImageLoader} instance for controlling
	 * @param pauseOnTouchScroll
	 *            Whether {@link ImageLoader} will be paused when touch scrolling
	 * @param pauseOnFling
	 *            Whether {@link ImageLoader} will be paused when fling scrolling
	 * @param customListener
	 *            Your custom {@link OnScrollListener} for {@linkplain AbsListView list view} scrolling which you
	 *            also want to listen, may be null
	 */
	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnTouchScroll, boolean pauseOnFling, OnScrollListener customListener) {
		// imageLoader must not be null; every state change calls it.
		this.imageLoader = imageLoader;
        this.pauseOnTouchScroll = pauseOnTouchScroll;
        this.pauseOnFling = pauseOnFling;
		externalListener = customListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// Idle always resumes, whatever the flags are, so a pause from touch or fling ends
				// when scrolling stops.
				imageLoader.resume();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if (pauseOnTouchScroll) {
					imageLoader.pause();
				}
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				if (pauseOnFling) {
					imageLoader.pause();
				}
				break;
		}
		// The external listener runs after the loader is paused or resumed, and it gets every
		// state, including ones the switch ignores.
		if (externalListener != null) {
			externalListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (externalListener != null) {
			externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
