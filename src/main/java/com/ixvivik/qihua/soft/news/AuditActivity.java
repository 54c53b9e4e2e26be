/*
 * Lists news items from the local NewsDao for review. It reloads them on start, on resume, on
 * pull-to-refresh, after the refusal screen returns and after native replies. The field news is
 * the list the adapter shows; reloads replace it and hand it to the adapter again. Public methods
 * revoke, approve, refuse, delete or edit one item. Revoke and approve go through the native
 * interface, and their answers arrive in HanderRecvMsg as types 200022 and 200023. Typing in the
 * search box queries the database on a background thread and posts results back to the list view.
 * Back is confirmed when unapproved items remain.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.dao.NewsDao;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class AuditActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	DragListView listView;
	RelativeLayout backLayout;
	private ClearEditText searchEdit;
	
	/**
	 * Current contents of the list; reassigned on every reload, so each reload also passes the new
	 * list to the adapter with setNewsList.
	 */
	List<NewsVo> news;
	NewsAuditAdapter newsAdapter;
	private QihuaJni jni;
	private ImageView emptyView;
	private NewsDao newsDatabase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit);
		context = this;
		jni = QIhuaAPP.getJni(this);
		newsDatabase = new NewsDao(context, Save.getDBName(getApplicationContext()), jni);
		initViews();
	}

	private void initViews() {
		
		backLayout = (RelativeLayout) findViewById(R.id.title_btnBack);
		listView = (DragListView) findViewById(R.id.lv_audit);
		listView.setRefreshableAndLoadMoreable(true, false); // 能刷新，不能加载更多
		searchEdit=(ClearEditText) findViewById(R.id.search_news);
		emptyView = (ImageView) findViewById(R.id.empty_view);

		backLayout.setOnClickListener(this);
		
    	news = new ArrayList<NewsVo>();
    	news = newsDatabase.listActiveNews();
        newsAdapter = new NewsAuditAdapter(news, context, this,jni);
		listView.setAdapter(newsAdapter);
		listView.setEmptyView(emptyView);
		watchSearchInput();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// List positions include DragListView header views; for example with one header,
				// tapping position 1 reads index 0 of news.
				int realPosition = position - listView.getHeaderViewsCount();
				// Sends the item ID to the native layer with type 4 before the item is opened in
				// the web view.
				mQihuaJni.SetSeeInfo(4,news.get(realPosition).ID);
				// The web view gets the item's URL, its subject as title, the whole item, and its
				// Type converted to text.
				startActivity(new Intent(AuditActivity.this,
						WebViewActivity.class)
						.putExtra("key_intowebviewpage", news.get(realPosition).URL)
						.putExtra("key_webviewpagetitle",
								news.get(realPosition).Subject)
						.putExtra("data", news.get(realPosition))
						.putExtra("key_compytitle", news.get(realPosition).Type+""));
			}
		});

		
		listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {

			@Override
			public void onRefresh() {
				// Refresh reloads from the database and, unlike the other reload paths, also
				// toggles the empty-view image itself.
				news = newsDatabase.listActiveNews();
				newsAdapter.setNewsList(news);
				newsAdapter.notifyDataSetChanged();
				listView.completeRefresh();
	            if(news.size() > 0){
	            	emptyView.setVisibility(View.GONE);
	            }else{
	            	emptyView.setVisibility(View.VISIBLE);
	            }
			}

			@Override
			public void onLoadMore() {
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up changes made in screens opened from this one, such as
		// AddNewsActivity.
		news = newsDatabase.listActiveNews();
        newsAdapter.setNewsList(news);
		newsAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btnBack:
			handleBack();
			break;
		}
	}
	/**
	 * Used by both the title back button and the hardware back key; an empty or null list finishes
	 * at once, and one item with ApproveFlag 0 is enough to ask for confirmation first.
	 */
	private void handleBack(){
		boolean hasPending = false;
		
		if(news != null && news.size() > 0){
			// The loop variable shadows the field of the same name, so inside the loop news is a
			// single item.
			for(NewsVo news:news){
				if(news.ApproveFlag == 0){
					hasPending = true;
					break;
				}
			}
			
			if(hasPending){
				new CommonAlertDialog().show("您还有新闻待审批", "是否退出?", "取消", "确定", new CommonAlertDialog.ResultCallback() {
					
					@Override
					public void onCallBack(boolean result) {
						// Only a positive answer finishes; cancelling leaves the screen open.
						if(result){
							finish();
						}
					}
				}, context);
			}else{
				finish();
			}
			
		}else{
			finish();
		}
		
	}
	
	
	/**
	 * Checks connectivity before showing the loading dialog; that dialog stays up until the 200022
	 * reply dismisses it.
	 */
	public void revokeNews(int newsId){
		if (!ConUtil.isConn(this)) {
			showToast("网络连接失败");
			return;
		}
		
		showLoadingDialog("正在撤回...");
		jni.RevokeMsgNews(newsId);
	}
	
	/**
	 * Approves by calling the native layer with 0 and an empty string; the 200023 reply dismisses
	 * the loading dialog.
	 */
	public void approveNews(int newsId){
		if (!ConUtil.isConn(this)) {
			showToast("网络连接失败");
			return;
		}
		
		showLoadingDialog("请稍后...");
		jni.ApproveMsgNews(newsId,0,"");
	}
	
	public void openRefusalReason(NewsVo news){
		Intent intent = new Intent(context,ReasonforRefusalActivity.class);
		intent.putExtra("news", news);
		// Request code 10086 is matched in onActivityResult, which reloads the list only when the
		// refusal screen returns RESULT_OK.
		startActivityForResult(intent, 10086);
	}
	
	public void deleteNews(NewsVo news){
		
		// The database row is marked first; the in-memory list changes only if it holds a matching
		// item, so the adapter stays in step without a full reload.
		newsDatabase.markDeleted(news.ID);
		if(this.news.contains(news)){
			this.news.remove(news);
			newsAdapter.setNewsList(this.news);
			newsAdapter.notifyDataSetChanged();
		}
	}
	
	public void editNews(NewsVo news){
		
		 // A result of 0 from AuthServiceCreate(2) blocks editing before AddNewsActivity is
		 // opened.
		 if (mQihuaJni.AuthServiceCreate(2)==0)
		 {
			 showToast("没有编辑权限");
			 return;
		 }	
		  
		Intent intent = new Intent(context, AddNewsActivity.class);
		intent.putExtra("news", news);
		startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 10086 && resultCode == RESULT_OK){
			news = newsDatabase.listActiveNews();
	        newsAdapter.setNewsList(news);
			newsAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void HanderRecvMsg(int msgType, int result, int ID, String SenderID,
			String RName, String ResultString) {
		super.HanderRecvMsg(msgType, result, ID, SenderID, RName, ResultString);
		switch (msgType) {
			case 200022:
				// The loading dialog is dismissed on both outcomes; only success reloads the list.
				dismissDialog();
				if(result == 0){
					showToast("撤回成功");
					news = newsDatabase.listActiveNews();
			        newsAdapter.setNewsList(news);
					newsAdapter.notifyDataSetChanged();
				}else{
					showToast("撤回失败");
				}
				break;
				
			case 200023:
					dismissDialog();
	
					if(result == 0)
					{
						showToast("操作成功");
						// Marks the ID carried by the reply as seen before reloading, so the list
						// reflects the approval.
						newsDatabase.markSeen(ID);
						news = newsDatabase.listActiveNews();
				        newsAdapter.setNewsList(news);
						newsAdapter.notifyDataSetChanged();
					}else
					{
						// Result 17 gets its own failure message; every other nonzero result gets
						// the generic one.
						if (result == 17)
						{
							showToast("操作失败，新闻已被审批");
						}
						else
							showToast("操作失败");
					}
			  	break;
			   							
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On each finger-down the keyboard is hidden if the touch lands outside the focused
		// EditText, and the event is still dispatched normally; other actions go to the window
		// first, then to onTouchEvent.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, event))
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return super.dispatchTouchEvent(event);
		}
		
		if (getWindow().superDispatchTouchEvent(event))
		{
			return true;
		}
		return onTouchEvent(event);
	}
	public boolean isTouchOutsideEditText(View v, MotionEvent event)
	{
		boolean res = false;
		// Returns false when nothing is focused or the focus is not an EditText. Bounds come from
		// getLocationInWindow and comparisons are strict, so a touch exactly on an edge counts as
		// outside; for example an EditText at left 20 with width 200 treats x 250 as outside.
		if ((v != null) && (v instanceof EditText))
		{
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if ((event.getX() > left) && (event.getX() < right)
					&& (event.getY() > top) && (event.getY() < bottom))
			{
				// 点击EditText里面
			} else
			{
				// 点击外部
				res = true;
			}
		}
		return res;
	}
	
	private void watchSearchInput() { 
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A non-empty trimmed query runs searchNews with a limit of 200 off the main
				// thread; the results are posted to listView so the field and adapter change on
				// the UI thread.
				if (searchEdit.getText().toString().trim() != null
						&& searchEdit.getText().toString().trim().length() > 0) {
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							final List<NewsVo> news = new ArrayList<NewsVo>();
							news.addAll(newsDatabase.searchNews(searchEdit.getText().toString().trim(),200));
							
							listView.post(new Runnable() {
								
								@Override
								public void run() {
									AuditActivity.this.news = news;
									newsAdapter.setNewsList(news);
									newsAdapter.notifyDataSetChanged();
								}
							});
							
						}
					}).start();
					
				} else { 

					// An empty query clears the shown list at once, then rebuilds the full active
					// list in the background with pinned items moved to the top.
					news.clear();
					newsAdapter.notifyDataSetChanged();
					new Thread(new Runnable() {
						
						@Override
						public void run() {

							final List<NewsVo> news = new ArrayList<NewsVo>();
							news.addAll(newsDatabase.listActiveNews());
							

							ArrayList<NewsVo> copyNews = new ArrayList<NewsVo>();
							copyNews.addAll(0, news);
							ArrayList<NewsVo> newsTopType = new ArrayList<NewsVo>();
							if(copyNews.size()>0)
							{
								for (NewsVo  cnews : copyNews) {
									// An item counts as pinned when toptime has one or two
									// characters and StringUtils.isShowTopImg accepts its end time
									// and flag.
									if(cnews.toptime != null
											&& cnews.toptime.length() > 0 
											&& cnews.toptime.length() <= 2
											&& StringUtils.isShowTopImg(cnews.endtoptime, cnews.istop))
									{
										 // Items are removed from news while the loop walks
										 // copyNews, so the list being changed is never the one
										 // being iterated.
										 news.remove(cnews);
										 newsTopType.add(0, cnews);
									}
								}
							}
							
							
							if(newsTopType.size()>0)
							{
								// newsTopType was built in reverse by add(0), and inserting each
								// at index 0 reverses it back; pinned A then B gives [B, A], then
								// inserting B and then A yields A, B ahead of the rest.
								for(int i=0;i<newsTopType.size();i++)
								{
									 news.add(0, newsTopType.get(i));
								}
								
							}
							
							listView.post(new Runnable() {
								
								@Override
								public void run() {
									AuditActivity.this.news = news;
									newsAdapter.setNewsList(news);
									newsAdapter.notifyDataSetChanged();
								}
							});
						}
					}).start();
					
					// Clearing the search also closes the keyboard.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    		if (imm != null)
		    			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});  
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		switch (keyCode)
		{
		// The back key is always consumed here and handled by handleBack, so the activity finishes
		// only through that method.
		case KeyEvent.KEYCODE_BACK:
			handleBack();
			res = true;
			break;
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}
		return res;
	}
}
