/*
 * Hosts an ADWebView page and passes most of its behaviour to a NoticeWebPresenter. onCreate
 * builds the page URL from the key_intowebviewpage extra through the JNI helper and reads
 * titleType (default "xinwen") and the serializable data extra. initViews then loads the URL and
 * gives titleType, the data and the web view to the presenter. Back presses, title-bar taps,
 * JavaScript prompts, page-finish events and activity results go to the presenter, which decides
 * the title, the menus and navigation. HanderRecvMsg handles result codes from the base activity:
 * it dismisses the waiting dialog, shows a toast and, for some codes, reloads the page or opens a
 * list screen.
 */
package com.ixvivik.qihua.components.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.IntentSkipActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity;
import com.ixvivik.qihua.soft.notice.MessageofMoreActivity;
import com.ixvivik.qihua.soft.notice2.NoticeWebPresenter;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ADWebView;

public class WebViewActivity extends BaseActivity implements View.OnClickListener,
		ADWebView.ADWebViewListener {

	private ADWebView webView = null;

	public TextView title = null;
	private String webUrl = "";
	private QihuaJni qihuaJni;
	private String titleType;
	public RelativeLayout menuBar;
	/** 导出按钮 **/
	public TextView exportMenu;
	/** 加号按钮 **/
	public TextView addMenu;
	private Object extraData;
	private NoticeWebPresenter webMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNotice(false);
		setSwipeBackEnable(false);
		String intentWebData = getIntent().getStringExtra(
				"key_intowebviewpage");
		qihuaJni = QIhuaAPP.getJni(this);
		// webUrl has to be built before initViews, which loads it.
		webUrl = qihuaJni.CreateWebUrl(intentWebData, 0);
		Intent intent = getIntent();
		if (intent.getStringExtra("titleType") != null) {
			titleType = intent.getStringExtra("titleType");
		} else {
			titleType = "xinwen";
		}
		// Read before initViews because the presenter's constructor takes it.
		extraData = intent.getSerializableExtra("data");
		// The layout has to be set before initViews looks up its views.
		setContentView(R.layout.webview_layout);
		initViews();
		MLog.i("aaa","webview11 " + webUrl);
	}

	private void initViews() {
		menuBar = (RelativeLayout) findViewById(R.id.title_layout_right_more);
		findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_layout_title);
		exportMenu = (TextView) findViewById(R.id.web_right_menu1);
		addMenu = (TextView) findViewById(R.id.web_right_menu2);
		// Both menu items and the menu bar start hidden; updateBottomBar decides their visibility
		// once each page finishes loading.
		exportMenu.setVisibility(View.GONE);
		exportMenu.setOnClickListener(this);
		addMenu.setVisibility(View.GONE);
		addMenu.setOnClickListener(this);
		menuBar.setOnClickListener(this);
		webView = (ADWebView) findViewById(R.id.webview_layout_webViewRel);
		webView.setActivity(this);
		webView.loadUrl(webUrl);
		webView.setADWebViewListener(this);

		menuBar.setVisibility(View.GONE);

		// Built after the URL load is issued; it sets the title from titleType and starts its own
		// state from that type.
		webMenu = new NoticeWebPresenter(this,extraData, titleType,webView);
		webMenu.setTitleByType(title);
		webMenu.onUrlChanged(titleType);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		webMenu.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared user selection when this screen goes away, then releases the web view
		// if it was created.
		ChooseSelection.clearSelectedUsers();
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.ReleaseWeb();
		}
		webMenu.dismissMenu();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Quick repeated presses are ignored, but back is always consumed (true below), so the
			// presenter alone decides whether to go back or leave.
			if (!FastClickUtil.isFastClick()) {
				webMenu.onBackPressed();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_layout_leftRel:
			if (!FastClickUtil.isFastClick()) {
				webMenu.onBackPressed();
			}
			break;
		case R.id.title_layout_right_more:
			webMenu.showMenu(menuBar);
			break;
		case R.id.web_right_menu1:
			Toast.makeText(this, "请在PC上导出", Toast.LENGTH_SHORT).show();
			break;
		case R.id.web_right_menu2:
			webMenu.notifyEditorResumed();
			break;
		}
	}

	public Context GetContext() {
		return getApplicationContext();
	}


	/**
	 * 和web交互
	 */
	@Override
	public boolean onJsPrompt(WebView WebView, String url, String message,
			String defaultValue, JsPromptResult result) {
		// The presenter's return value tells the WebView whether the prompt was handled.
		return webMenu.handleActionResult(message,defaultValue);
	}

	/**
	 * 网页载入
	 */
	@Override
	public boolean onPageFinished(WebView view, String url) {
		webMenu.updateBottomBar(menuBar,exportMenu,addMenu,url);
		// Always returns false after updating the menu bar for the loaded URL.
		return false;
	}

	@Override
	public void HanderRecvMsg(int wParam, int lParam1, int lParam2,
			String sParam1, String sParam2, String sParam3) {
		super.HanderRecvMsg(wParam, lParam1, lParam2, sParam1, sParam2,
				sParam3);
		switch (wParam) {
		// lParam1 of 0 counts as success: the next screen depends on titleType, or for "tongzhi"
		// on the subtype of a Notice passed as data; titleType cannot be null here because
		// onCreate defaults it.
		case 200030:
			dismissDialog();
			if (lParam1 == 0) {
				Toast.makeText(WebViewActivity.this, "转发成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = null;
				if (titleType.equals("confSummary") || titleType.equals("CNLEAVE")) {
					intent = new Intent(this, MeetingNoticeActivity.class);
				} else if (titleType.equals("tongzhi") && extraData != null
						&& extraData instanceof Notice
						&& ((Notice) extraData).subtype == 1) {
					intent = new Intent(this, MeetingNoticeActivity.class);
				} else {
					intent = new Intent(this, MessageofMoreActivity.class);
				}
				intent.putExtra("fromValue", 100);
				this.startActivity(intent);
				finish();
			} else {
				Toast.makeText(WebViewActivity.this, "转发失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 200040:
			dismissDialog();

			if (lParam1 == 0) {
				Toast.makeText(WebViewActivity.this, "变更成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(WebViewActivity.this, "变更失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 200046: {
			dismissDialog();
			if (lParam1 == 0) {
				Toast.makeText(WebViewActivity.this, "转发成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, MeetingMinutesActivity.class);
				intent.putExtra("fromValue", 100);
				this.startActivity(intent);
				finish();
			} else {
				Toast.makeText(WebViewActivity.this, "转发失败",
						Toast.LENGTH_SHORT).show();
			}
		}
			break;
		// Three outcomes: 0 shows success, 1 shows that the item is already saved, and any other
		// value shows failure.
		case 200105: {
			dismissDialog();
			if (lParam1 == 0) {
				Toast.makeText(WebViewActivity.this, "收藏成功",
						Toast.LENGTH_SHORT).show();
			} else if (lParam1 == 1) {
				Toast.makeText(WebViewActivity.this, "已收藏",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(WebViewActivity.this, "收藏失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
		case 200034:
			this.showToast("添加与会人成功");
			// Reloads the inner WebView so the page shows the people just added.
			webView.webView.reload();
			dismissDialog();
			break;
		
		case 200035:
			this.showToast("添加人成功");
			webView.webView.reload();
			dismissDialog();
			break;
		}

	}
	
	public void intentSkip(IntentSkipActivity.IntentSkipListener intentSkipListener) {
		// Passes the listener through to the presenter, which holds it.
		webMenu.setSkipListener(intentSkipListener);
	}

}
