/*
 * Lists the user's sent news items and drafts from a NewsDao, lets the user open, delete or resend
 * them, and filters the list with a search box. initViews loads newsList with listSentNews and
 * hands it to NewsIssuedAdapter. refreshList, removeNews and the search watcher later replace or
 * change newsList and pass it back to the adapter, so the field and the adapter's list must be
 * kept in step. Taps on drafts and on items with SendStatus 1 open AddNewsActivity for editing,
 * and other taps open WebViewActivity. Resend results arrive through HanderRecvMsg, which reloads
 * the list on success, and touches outside the focused text field hide the soft keyboard.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.NewsDao;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class IssuedActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout backButton;
	private NewsIssuedAdapter adapter;
	private ListView listView;
	private List<NewsVo> newsList;
	private Context context;
	/**
	 * Queue id returned by the last RepeatSendMsgNews call. HanderRecvMsg compares it with the
	 * incoming queueid, so a failure toast appears only for this screen's own resend.
	 */
	int sendMsgId=0;
	private NewsDao newsDb;
	private ClearEditText searchEdit;
	private ImageView emptyView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_issued);
		QIhuaAPP.finishAllActivities("news");
		context=this;

		// The DAO must exist before initViews, which reads sent news from it straight away.
		newsDb = new NewsDao(context,Save.getDBName(getApplicationContext()),mQihuaJni);

		initViews();
		initSearch();
	}
	private void initViews() {
		backButton=(RelativeLayout)findViewById(R.id.title_btnBack);
		listView=(ListView)findViewById(R.id.lv_issued);
		backButton.setOnClickListener(this);
		searchEdit = (ClearEditText) findViewById(R.id.search_news);
		emptyView = (ImageView) findViewById(R.id.empty_view);
		newsList=new ArrayList<NewsVo>();
		// The empty ArrayList above is replaced at once by the DAO result. The adapter and both
		// listeners use whatever list newsList points to at the time.
		newsList = newsDb.listSentNews();
		adapter=new NewsIssuedAdapter(newsList, context,this,mQihuaJni);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(FastClickUtil.isFastClick())return;
				// The position is used directly as the newsList index because this ListView has no
				// header views.
				NewsVo newsVo = newsList.get(position);
				// draftflag is a boxed value, so it is checked for null before it is compared with
				// 1.
				if (newsVo.draftflag!=null&&newsVo.draftflag==1){
					openEditNews(newsVo);
				}else if (newsVo.SendStatus==1){
					openEditNews(newsVo);
				}
				else {
					Intent intent=new Intent(IssuedActivity.this, WebViewActivity.class);
					intent.putExtra("key_intowebviewpage", newsList.get(position).URL);
					intent.putExtra("key_webviewpagetitle", newsList.get(position).Subject);
					intent.putExtra("data", newsList.get(position));
					intent.putExtra("key_compytitle",newsList.get(position).Type+"");
					startActivity(intent);
				}

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int i, long id) {
				final NewsVo newsVo = newsList.get(i);

				boolean isAction=false;
				// A long press offers deletion only for drafts, for items with SendStatus 1, or
				// for items that are not revoked and have ApproveFlag 2. Returning false for other
				// rows leaves the long press unconsumed.
				if(newsVo != null && ((newsVo.draftflag != null && newsVo.draftflag == 1)
						|| (newsVo != null && newsVo.SendStatus == 1)||(newsVo.Revoke != 1 && newsVo.ApproveFlag.intValue()==2))) {
					isAction=true;
					new CommonAlertDialog().show("删除信息", "是否要删除此条", "取消", "确定", new CommonAlertDialog.ResultCallback() {

						@Override
						public void onCallBack(boolean isOk) {
							// The record is deleted only after the user confirms in the dialog.
							if(isOk)removeNews(newsVo);
						}
					}, IssuedActivity.this);

				}

				return isAction;
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_btnBack:;finish();
		break;
		default:break;
		}
	}

	/**
	 * 显示数据
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads from the database whenever the activity is brought back with a new intent.
		refreshList();
	}

	/**
	 * 删除信息
	 * @param  newsVo
	 */
	public void removeNews(NewsVo newsVo){
		// The database record is marked deleted even when newsList no longer holds this object,
		// for example after a search has replaced the list. The on-screen list changes only when
		// it still contains the item.
		newsDb.markDeleted(newsVo.ID);
		if(newsList.contains(newsVo)){
			newsList.remove(newsVo);
			adapter.setNewsList(newsList);
			adapter.notifyDataSetChanged();
		}
	}

	public void openEditNews(NewsVo newsVo){
		Intent obj = new Intent(context,AddNewsActivity.class);
		obj.putExtra("news",newsVo);
		// Request code 100. onActivityResult reloads the list when the editor returns.
		startActivityForResult(obj,100);
	}

	public void openRejectReason(NewsVo newsVo){
		Intent intent = new Intent(context,BeRejectedReasonActivity.class);
		intent.putExtra("news",newsVo);
		startActivity(intent);
	}

	/**
	 * 重新发送
	 *
	 * @param newsVo
	 */
	public void resend(NewsVo newsVo) {
		// Without a connection the method returns before the loading dialog is shown, so no dialog
		// is left waiting for a reply.
		if(!ConUtil.isConn(this)){
			showToast("网络连接失败");
			return;
		}

		showLoadingDialog("正在发送...");
		// The loading dialog stays up until HanderRecvMsg receives method id 200021.
		sendMsgId=mQihuaJni.RepeatSendMsgNews(newsVo.ID);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is tested here, so any activity returning result code 100 triggers a
		// reload, whatever the request code.
		if(resultCode==100)refreshList();
	}

	@Override
	public void HanderRecvMsg(int methodid, int error, int queueid, String arg1, String arg2, String arg3) {
		super.HanderRecvMsg(methodid, error, queueid, arg1, arg2, arg3);

		MLog.i("aaa","status"+error+"  methodid"+methodid+" dialogid"+queueid+" arg1"+arg1+" arg2"+arg2);
		switch(methodid)
		{
			// For method id 200021 the dialog is dismissed on every outcome. Success reloads the
			// list for any queue id, while a failure is reported only when queueid matches
			// sendMsgId.
			case 200021:
				dismissDialog();
				if(error==0){
					refreshList();
				}
				else
				{
					if(sendMsgId==queueid)showToast("发送失败");
				}
				break;
			default:break;
		}

	}


	private void refreshList(){
		// newsList is replaced by a new list object, which is then handed to the adapter so both
		// refer to the same data.
		newsList = newsDb.listSentNews();
		adapter.setNewsList(newsList);
		adapter.notifyDataSetChanged();
	}



	/**
	 * 搜索
	 */
	private void initSearch() {
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// An empty or whitespace-only query clears the visible list at once, reloads all
				// sent news on a background thread and hides the keyboard.
				if (searchEdit.getText().toString().trim() == null || searchEdit.getText().toString().trim().length() <= 0) {
					newsList.clear();
					adapter.notifyDataSetChanged();
					new Thread(new Runnable() {
						@Override
						public void run() {
							final List<NewsVo> result = newsDb.listSentNews();
							listView.post(new Runnable() {
								@Override
								public void run() {
									// The reload is dropped if the user has typed something in the
									// meantime, so a slow full reload cannot overwrite search
									// results.
									if (searchEdit.getText().toString().trim().length() > 0) return;
									newsList = result;
									adapter.setNewsList(newsList);
									adapter.notifyDataSetChanged();
								}
							});

						}
					}).start();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					}

				} else {
					// The query is captured before the thread starts, so the lookup and the later
					// staleness check compare the same text.
					final String query = searchEdit.getText().toString().trim();
					new Thread(new Runnable() {
						@Override
						public void run() {
							final List<NewsVo> result = newsDb.searchNews(query,100);
							listView.post(new Runnable() {
								@Override
								public void run() {
									// A result is applied only if the box still holds the same
									// query. If the user types "ab" and then "abc" quickly, a late
									// result for "ab" is discarded.
									if (!query.equals(searchEdit.getText().toString().trim())) return;
									newsList = result;
									adapter.setNewsList(newsList);
									adapter.notifyDataSetChanged();
								}
							});

						}
					}).start();

				}
			}
		});
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On ACTION_DOWN the keyboard is hidden when the touch falls outside the focused EditText,
		// and then the event is dispatched normally.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideEdit(v, event)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(event);
		}
		// Other actions go to the window first. Only if no view consumes them does onTouchEvent
		// run, which also hides the keyboard.
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}

	/**
	 * 是否点击在了edittext外
	 */
	public boolean isTouchOutsideEdit(View v, MotionEvent event) {
		boolean touchOutside = false;
		// Only a focused EditText can be touched "outside". A null focus or any other view gives
		// false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside. For
			// example, with left 20 and width 300, right is 320, and an x of 320 is outside.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				touchOutside = false;
			} else {
				touchOutside = true;
			}
		}
		return touchOutside;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//点空白位置 隐藏软键盘
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs only for touches that no view consumed, and it always targets the search field's
		// window token.
		mInputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

}
