/*
 * A ListView with a pull-to-refresh header. The header is inflated, measured and hidden above the
 * first row by a negative top padding equal to its measured height. While refreshing is enabled,
 * touch events drive a small state machine (normal, pull, release, loading, over) through
 * actionDown, actionMove and actionUp, and updateListView applies each state to the header. Scroll
 * callbacks record the first visible position, so a drag can only begin when the list is at its
 * top; they are also passed on to an optional OnMyScrollListener. Lifting the finger in the
 * release state shows the header fully, enters loading and calls the refresh listener, and the
 * caller then calls completeRefresh to hide the header again.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixvivik.qihua.R;

public class ChatDragListView extends ListView implements View.OnClickListener,AbsListView.OnScrollListener{



	/**
	 * Root of the inflated header; its top padding is what moves the header in and out of view.
	 */
	private View headview;
	/**
	 * headviewRefresh is the inner content block whose measured height sets the hidden offset;
	 * headViewchildContent is the header root, into which setChildHeadView adds extra views.
	 */
	private LinearLayout headviewRefresh,headViewchildContent;
	private ProgressBar headview_progressbar;
	private Animation animation,animation2;

	private static final int HeadView_Nomal = 0;
	private static final int HeadView_Pull = 1;
	private static final int HeadView_Release = 2;
	private static final int HeadView_Loading = 3;
	private static final int HeadView_Over = 4;

	/**
	 * Starts at -1 so that no drag can begin until onScroll has reported position 0.
	 */
	private int fisrtvisibleitem = -1,lastitem=0;

	/**
	 * startY is the touch Y where the drag began, moveY the latest touch Y, and headview_height
	 * the header's measured height used as both hidden offset and release threshold.
	 */
	private int moveY,headview_height,headview_width,startY;

	private boolean refreshable =false,loadMoreable =false,isNoMore = false;


	/**
	 * Divisor that damps finger travel, so it must not be zero. With Ratio 3, a 240 px drag gives
	 * an offset of 80 px.
	 */
	private int Ratio = 3;
	private int headviewState = HeadView_Nomal;
	private int count=0;

	public ChatDragListView(Context context) {
		super(context);
		initDragListView(context);
	}

	public ChatDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDragListView(context);
	}

	public ChatDragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDragListView(context);
	}

	/**
	 * The header must be built first, because it also registers the scroll listener and sets the
	 * initial state.
	 */
	public void initDragListView(Context context){
		initHeadView(context);
		initAnimation();
	}

	public void initHeadView(Context context){
		headview = LayoutInflater.from(context).inflate(R.layout.chatlistview_refresh_headview, null);
		headview_progressbar = (ProgressBar) headview.findViewById(R.id.headview_progressbar);
		headviewRefresh = (LinearLayout) headview.findViewById(R.id.header_content);
		headViewchildContent = (LinearLayout) headview;
		// The header is not laid out yet, so it is measured by hand before its height is read.
		measureView(headview);
		headview_height = headviewRefresh.getMeasuredHeight();
		headview_width = headviewRefresh.getMeasuredWidth();
		// A top padding of minus the header height pushes the header entirely above the list's top
		// edge.
		headview.setPadding(0, -headview_height, 0, 0);
		// Added as a non-selectable header, so it takes position 0 and real rows start at 1.
		addHeaderView(headview, null, false);
		// The list listens to its own scrolling. Outside code should use setMyScrollListener,
		// because setOnScrollListener would replace this and stop the first-position tracking.
		setOnScrollListener(this);
		updateListView(HeadView_Nomal);
	}



	/**
	 * Two 300 ms decelerating half-turns about the centre (0 to -180 degrees and back), each
	 * holding its end angle.
	 */
	public void initAnimation(){
		animation = new RotateAnimation(0, -180, 
				RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
		animation.setFillAfter(true);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(300);

		animation2 = new RotateAnimation(-180,0,
				RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation2.setFillAfter(true);
		animation2.setInterpolator(new DecelerateInterpolator());
		animation2.setDuration(300);
	}

	public void setOnRefreshListener(onRefreshListener refreshListener){
		this.refreshListener = refreshListener;
	}

	public interface OnMyScrollListener{
		public void onScroll(AbsListView view,int firstVisibleItem,
				int visibleItemCount,int totalItemCount);

		public void onScrollStateChanged(AbsListView view, int scrollState);
	}

	public interface onRefreshListener{
		public void onRefresh();
	}
	private onRefreshListener refreshListener;
	private OnMyScrollListener myScrollListener;

	@Override
	public void onClick(View v) {

	}

	/**
	 * Ignored while already loading. Otherwise it jumps to the top, shows the whole header and
	 * fires the refresh listener without any drag.
	 */
	public void clickRefresh(){
		if(headviewState != HeadView_Loading){	
			setSelection(0);
			headviewState = HeadView_Loading;
			updateListView(headviewState);
			onRefresh();
		}
	}

	public void setChildHeadView(View childHeadView){
		headViewchildContent.addView(childHeadView);
	}

	/**
	 * Every refresh also clears isNoMore.
	 */
	private void onRefresh(){
		if(refreshListener != null){
			refreshListener.onRefresh();
		}
		isNoMore = false;
	}


	@Override
	public void onScroll(AbsListView view, int fisrtvisibleitem,
			int visibleitem, int totalitem) {
		// Stored for actionDown and actionMove, which only start a drag at position 0.
		this.fisrtvisibleitem = fisrtvisibleitem;
		this.lastitem = fisrtvisibleitem + visibleitem;
		if(myScrollListener != null){
			myScrollListener.onScroll(view, fisrtvisibleitem, visibleitem, totalitem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollstate) {
		if(myScrollListener != null){
			myScrollListener.onScrollStateChanged(view, scrollstate);
		}
	}
	
	/**
	 * When false, onTouchEvent consumes events without passing them to ListView, so the list does
	 * not scroll.
	 */
	private boolean listViewIsScroll = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// With refreshing disabled, every event goes straight to the normal ListView handling.
		if(refreshable){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				actionDown(event);
				break;

			case MotionEvent.ACTION_MOVE:
				actionMove(event);
				break;

			case MotionEvent.ACTION_UP:
				actionUp(event);
				break;
			default:
				break;
			}
		}
		return listViewIsScroll?super.onTouchEvent(event):true;
	}
	
	/**
	 * Isintact is true once a drag start point has been recorded at the top, and actionUp clears
	 * it.
	 */
	private boolean Isintact = false,isBack = false;

	public void actionDown(MotionEvent event){
		// The start point is only taken if the list already shows its first position.
		if(Isintact == false && fisrtvisibleitem == 0){	
			startY = (int) event.getY();
			Isintact = true;		
		}
	}

	public void actionMove(MotionEvent event){
		moveY = (int) event.getY();
		// A touch that began lower in the list gets its start point from the first move seen at
		// position 0, so the pull is measured from there.
		if(Isintact == false && fisrtvisibleitem == 0){
			startY = (int) event.getY();
			Isintact = true;
			Log.i("lgs", "Isintact == false && fisrtvisibleitem == 0\n startY_"+startY);
		}

		if(Isintact && !(Isintact == false && headviewState == HeadView_Loading)){
			// Example: startY 100, moveY 400 and Ratio 3 give an offset of 100. With a header
			// height of 120, the top padding becomes -20 and the state is pull; once the offset
			// reaches 120, the state becomes release.
			int offset = (moveY-startY)/Ratio;
			Log.i("lgs", "offset"+offset+"_headview_height_"+headview_height+"_moveY_"+moveY+"_startY_"+startY+"_Ratio_"+Ratio);
			switch (headviewState) {
			case HeadView_Nomal:
				if(offset > 0){
					headview.setPadding(0, offset-headview_height, 0, 0);
					updateListView(HeadView_Pull);
				}
				break;

			case HeadView_Pull:
				headview.setPadding(0, offset-headview_height, 0, 0);
					// Dragging back above the start point re-hides the header and stops the list
					// from scrolling for the rest of the gesture.
					if(offset < 0){
						listViewIsScroll= false;
						headview.setPadding(0, -headview_height, 0, 0);
						updateListView(HeadView_Nomal);
					}else if(offset >= headview_height){					
						updateListView(HeadView_Release);
					}
					break;
				
				
			case HeadView_Release: {
				headview.setPadding(0, offset-headview_height, 0, 0);
				// Moving back under the threshold returns to pull; isBack is set here and cleared
				// again in updateListView.
				if(offset >0 && offset < headview_height){
					isBack = true;
					updateListView(HeadView_Pull);				
				}else if(offset<0){
					updateListView(HeadView_Nomal);			
				}
				break;
			}
			
			// While loading, the header stays fully shown and the list scrolls normally.
			case HeadView_Loading: {	
				headview.setPadding(0, 0, 0, 0);
				listViewIsScroll= true;
				break;
			}
		
			default:
				break;
			}
		}
	}

	/**
	 * The end of a gesture always re-enables list scrolling and clears the drag start, then
	 * settles the header according to the state it was released in.
	 */
	public void actionUp(MotionEvent event){
		listViewIsScroll = true;
		Isintact = false;
		isBack = false;
		switch (headviewState) {
		case HeadView_Nomal:
			break;
		case HeadView_Pull:
			headview.setPadding(0, -headview_height, 0, 0);
			updateListView(HeadView_Nomal);
			break;
		// Released past the threshold: show the full header, enter loading and notify the
		// listener.
		case HeadView_Release:

			headview.setPadding(0, 0, 0, 0);
			updateListView(HeadView_Loading);
			onRefresh();
			break;
		case HeadView_Over:
			headview.setPadding(0, -headview_height, 0, 0);
			updateListView(HeadView_Nomal);
		default:
			break;
		}
	}

	/**
	 * Records the state and applies its header padding and progress bar visibility; only normal
	 * and loading change the padding here.
	 */
	public void updateListView(int state){
		switch (state) {
		case HeadView_Nomal:
			headview.setPadding(0, -headview_height, 0, 0);
			headviewState = HeadView_Nomal;
			break;

		case HeadView_Pull:
			
			headviewState = HeadView_Pull;
			headview_progressbar.setVisibility(View.VISIBLE);
			if(isBack){
				isBack = false;
			}
			break;
			
		case HeadView_Release:	
			headviewState = HeadView_Release;
			headview_progressbar.setVisibility(View.VISIBLE);
			break;
		case HeadView_Loading:		
			headview.setPadding(0, 0, 0, 0);
			headviewState = HeadView_Loading;
			headview_progressbar.setVisibility(View.VISIBLE);
			break;

		case HeadView_Over:		
			headviewState = HeadView_Over;
			break;
		
		default:
			break;
		}
	}
	
	
	public int getRatio() {
		return Ratio;
	}

	public void setRatio(int ratio) {
		Ratio = ratio;
	}
	
	public void setRefreshenable(boolean enable){
		this.refreshable = enable;
	}


	/**
	 * Width comes from a zero, unspecified parent spec. Height is exact when the layout params
	 * give a positive height, otherwise unspecified, so the view reports its natural height.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height;
		int tempHeight = p.height;
		if (tempHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeight,
					MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);
	}

	/**
	 * Hides the header and returns to normal, which also lets clickRefresh and drags start a new
	 * refresh.
	 */
	public void completeRefresh(){	
		updateListView(HeadView_Nomal);
	}
	
	public void setMyScrollListener(OnMyScrollListener listener){
		this.myScrollListener = listener;
	}

}
