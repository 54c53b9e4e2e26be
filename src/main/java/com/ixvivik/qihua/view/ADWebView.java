/*
 * Wraps a WebView in a RelativeLayout together with a centered reload message and a thin progress
 * bar, and turns certain in-page links into native actions. setActivity must be called before
 * anything else, because init builds all three child views and needs the hosting WebViewActivity.
 * The WebViewClient matches each navigated URL by substring and sends it to the image viewer, the
 * call dialog, the attachment download, the rejection page or an external component launch; any
 * other URL is loaded in the same view. The loadComplete flag and the visibility of the message
 * and web view record a failed load, which isRecvError reports and a tap on the message retries.
 * ReleaseWeb tears everything down and leaves webView null.
 */
package com.ixvivik.qihua.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.dao.NewsDao;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.news.ReasonforRefusalActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.LoadFileUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ADWebView extends RelativeLayout implements View.OnClickListener{

	public WebView webView=null;
	private ProgressBar progressBar;
	private QihuaJni jni;
	private Handler handler;
	private LoadFileUtil loadFileUtil;
	private TextView textInfo;
	/**
	 * Set to true by onPageFinished and by onReceivedError; nothing in this class sets it back to
	 * false, so after the first finish or error it stays true even while a reload runs.
	 */
	private boolean loadComplete=false;
	private ApprovalDao dbSevice;
	public WebViewActivity activity;
	/**
	 * When set, the id is inserted into downloaded attachment names by loadingFile so that files
	 * from different notices do not share a name.
	 */
	private Integer noticeServId;
	private ADWebViewListener adWebViewListener;
	private Context context;
	
	/**
	 * Request code under which rejectNews starts the rejection page, so the hosting activity can
	 * tell that result apart in onActivityResult.
	 */
	public static final  int REJECT_NEWS_REQUEST_CODE = 1200;
	
	private WebViewClient wvc = new WebViewClient()
	{  

        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, final String urlPath) 
        {
        	 MLog.i("aaa", "webview11  "+urlPath);
        	 // Branches are tested in order and the first substring match wins, so a URL that
        	 // contains two markers goes to the earlier branch only.
        	 if (urlPath.contains("toshow.do")) 
        	 {  
        		 showimage(urlPath);
             }
        	 else if(urlPath.contains("tocall.do"))
        	 {
        		 getPhone(urlPath);
        	 }
        	 else if(urlPath.contains("getFile.do")){
        		 // A status of 0 only shows a toast and 1 downloads at once; any other value first
        		 // asks for confirmation and downloads only if the user confirms.
        		 int status = Utility.isNetworkAvailable(activity);
        		 if(status == 0){
        			 activity.showToast("网络无法连接");
        		 }else if(status == 1){
        			 loadingFile(urlPath);
        		 }else{
        			 CommonAlertDialog dialog = new CommonAlertDialog();
        			 dialog.show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new CommonAlertDialog.ResultCallback() {
						@Override
						public void onCallBack(boolean result) {
							if(result){
								loadingFile(urlPath);
							}
						}
					}, activity);
        		 }
        	 }
        	 else if(urlPath.contains("toNewsReject.do"))
        	 {
        		 rejectNews(urlPath);
        	 }else if(urlPath.contains("p8_step1.do")){
        		 goHuaWeiSetting(5);
        	 }else if(urlPath.contains("mate7_step1.do")||urlPath.contains("mate8_step1.do")){
        		 goHuaWeiSetting(0);
        	 }else if(urlPath.contains("p8_step2.do")||urlPath.contains("mate7_step2.do")||urlPath.contains("mate8_step2.do")){
        		 goHuaWeiSetting(1);
        	 }else if(urlPath.contains("p8_step3.do")||urlPath.contains("mate7_step3.do")||urlPath.contains("mate8_step3.do")){
        		 goHuaWeiSetting(2);
        	 }else if(urlPath.contains("p8_step4.do")||urlPath.contains("mate7_step4.do")||urlPath.contains("mate8_step4.do")){
        		 goHuaWeiSetting(4);
        	 }else
        	 {
        		 // Returning true below stops the WebView from navigating on its own, so ordinary
        		 // links are loaded here explicitly in the same view.
        		 view.loadUrl(urlPath);
        	 }
             return true;  
        }
        
		@Override  
	    public void onPageStarted(WebView view, String urlPath, Bitmap favicon) 
	    {  
			MLog.i("aaa", "webview11  onPageStarted");
	    }
		 @Override
		 public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		
				// Cancelling the handler stops the load of any page whose certificate fails.
				handler.cancel();
				MLog.i("aaa", "webview11  onReceivedSslError");

		 };
		@Override  
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		{  
			// Switches to the error state: the reload message is shown and the web view hidden and
			// cleared, which is the combination isRecvError checks for.
			if(textInfo!=null)
				textInfo.setVisibility(View.VISIBLE);
			
			if(webView!=null){
				webView.clearView();
				webView.setVisibility(View.GONE);
			}

			loadComplete =true;
			MLog.i("aaa", "webview11  onReceivedError"+description);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			// Titles whose trimmed length exceeds 11 characters are cut to their first 11
			// characters plus "..."; a 15-character title becomes 11 characters followed by "...".
			// The cut is taken from the untrimmed title.
			String  tStr = view.getTitle();
			if(tStr==null)
				tStr="";
			if(tStr.trim().length()>11){
				tStr = tStr.substring(0,11) + "...";
			}
			activity.title.setText(""+tStr);
			loadComplete =true;
			// The listener's boolean result is ignored here.
			if(adWebViewListener!=null){
				adWebViewListener.onPageFinished(view, url);
			}
			 MLog.i("aaa", "webview11  onPageFinished");
			super.onPageFinished(view, url);
		}
		
	};  
  
	private WebChromeClient wcc = new WebChromeClient()
	{  
        @Override  
        public void onProgressChanged(WebView view, int newProgress)
        {  
            // The bar is shown only while loading is below 100 and is hidden when loading
            // completes.
            if (newProgress < 100)
            {  
            	progressBar.setVisibility(View.VISIBLE);  
                progressBar.setProgress(newProgress);  
            }
            else
            {  
            	 progressBar.setVisibility(View.GONE);  
            }  
        }  
        
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
        		String defaultValue, JsPromptResult result) {
        	// With a listener set, it decides alone: if it returns true the prompt is cancelled,
        	// so the page's prompt() call gets no value and no default dialog appears. Without a
        	// listener the default WebChromeClient handling applies.
        	boolean b= false;
        	if(adWebViewListener!=null){
        		b = adWebViewListener.onJsPrompt(view, url, message, defaultValue, result);
        		if(b)
        			result.cancel();
        	}else{
        		
        		b= super.onJsPrompt(view, url, message, defaultValue, result);
        		  
        	}
        	return b;
        }
        
        @Override  
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        	   return super.onJsAlert(view, url, message, result);
        }
        
        @Override
        public void onReceivedTitle(WebView view, String title) {
        	
        	super.onReceivedTitle(view, title);
			// Same 11-character cut as in onPageFinished.
			if (title.trim().length() > 11) {
				title = title.substring(0, 11) + "...";
			} 
        	activity.title.setText(""+title);
        }
        
	};

	public ADWebView(Context context) {
		super(context);
		this.context=context;
		
	}
	public ADWebView(Context context, AttributeSet as) {
		super(context, as);
		this.context=context;
	}

	/**
	 * Must be called before any other method, because init needs this activity to build the
	 * WebView; until then webView, textInfo and progressBar are null.
	 */
	public void setActivity(WebViewActivity activity){
		this.activity = activity;
		init();
		
	}
	
	public void init()
	{
		// Calling init a second time adds a second set of child views to this layout.
		jni = QIhuaAPP.getJni(context);
		dbSevice = QIhuaAPP.getInstance().getDatabaseHelper();
		handler = new Handler();
		// The Handler is bound to the thread that calls init, so LoadFileUtil posts its callbacks
		// back to that thread.
		loadFileUtil = new LoadFileUtil(context,jni,dbSevice,handler,0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		setBackgroundColor(Color.WHITE);
		textInfo = new TextView(context);
		textInfo.setId(R.id.view_adview);
		textInfo.setTextSize(22);
		textInfo.setText("网络不给力，点击重新加载");
		textInfo.setOnClickListener(this);
		RelativeLayout.LayoutParams tivparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
		tivparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(textInfo, tivparams);
		// The web view is built with the activity's context, while the message and progress bar
		// use the constructor's context.
		webView= new WebView(activity.GetContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);  
        webView.getSettings().setBuiltInZoomControls(true); 
        webView.requestFocus();
        webView.setWebViewClient(wvc);
        webView.setWebChromeClient(wcc);
        webView.setLayoutParams(params);
        webView.resumeTimers();
        // The cache mode is chosen once, from connectivity at init time; when offline, cached
        // pages are used even if stale.
        if(ConUtil.isConn(context)){
        	webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        	 }else{
        		 webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        	 }
        addView(webView, params);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
		progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar));
	    // Added last and 8 pixels high, so the bar is drawn across the top edge, over the web
	    // view.
	    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 8);
	    addView(progressBar, lps);
	}
	
	 /**
	  * True only in the state left by onReceivedError: load finished, message visible, web view
	  * hidden. A tap on the message or hideReloadMsg clears it.
	  */
	 public boolean isRecvError(){
		 if(loadComplete&&
				 textInfo!=null&&
				 textInfo.getVisibility()==View.VISIBLE&&
				 webView!=null&&
				 (webView.getVisibility()==View.GONE||webView.getVisibility()==View.INVISIBLE)){
			 return true;
		 }
		 return false;
	 }
	 
	 public void loadUrl(String urlPath){
		 webView.loadUrl(urlPath);
	 }
	 
	 public boolean isLoadComplete(){
		 return loadComplete;
	 }
	 
	 /**
	  * Returns false when there is no history, so the caller can handle the back press itself.
	  */
	 public boolean goBack(){
		 boolean result =false;
		 if (webView.canGoBack()) {
            	webView.goBack();
            	result = true;
         }
		 return result;
	 }

	/**
	 * 读取附件
	 */
	private void loadingFile(String urlPath){
		// The text after the first "=" is URL-decoded and then Base64-decoded as UTF-8 to give the
		// file URL. Any decoding or IO failure is caught below and the download is skipped.
		int name = urlPath.indexOf("=");
		if(name>=0&&name<urlPath.length()){
			name++;
			String filepath = urlPath.substring(name).toString().trim();
			try {
				filepath = Uri.decode(filepath);
				filepath =  new String(Base64.decode(""+filepath, Base64.DEFAULT),"utf-8");
				String filename = FileUtils.UrlFileName(filepath);
			  	// If the file name contains "?origName=" after its first character, the part after
			  	// it becomes the local name. With noticeServId 42, "report.pdf" becomes
			  	// "report-42.pdf" and "report" becomes "report-42".
			  	int p = filename.indexOf("?origName=");
			    if(p>0){
			    	String origName = filename.substring(p+"?origName=".length());
			    	int dotIndex = origName.lastIndexOf(".");
			    	if(noticeServId!=null){
			    		if(dotIndex>0)
			    			origName = origName.substring(0, dotIndex)+"-"+noticeServId+"."+origName.substring(dotIndex+1);
			    		else
			    			origName = (dotIndex<0 ? origName : origName.substring(0, dotIndex))+"-"+noticeServId;
			    	}
			    	if(!TextUtils.isEmpty(origName))
			    		filename = origName;
			    }
				String path = Utility.CreatSdcard()+"/attachment/";
				FileHelper.creatDir(path);
				// The download is dropped when the name resolves outside the attachment folder.
				if(!isInsideFolder(path, filename))
					return;
				loadFileUtil.loadFile(1, filepath, path+filename);

			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares canonical paths, so ".." parts and links are resolved first; "../a.txt" yields
	 * false. Appending the separator keeps a sibling such as "attachment2" from matching as a
	 * prefix, and an empty name also gives false.
	 */
	private static boolean isInsideFolder(String folder, String name) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(folder, name).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	/**大图
	 */
	private void showimage(String urlPath){
		int name = urlPath.indexOf("=");
		if (name >= 0 && name < urlPath.length()) {
			name++;
			String filepath = urlPath.substring(name).toString().trim();
			try {
				filepath = Uri.decode(filepath);
				filepath =  new String(Base64.decode(""+filepath, Base64.DEFAULT),"utf-8");

				String[] filepathArr = filepath.split("#");
				if (filepathArr.length == 2) {
					filepath = filepathArr[0];
					String index = filepathArr[1].trim();
					String[] filepaths = filepath.split(",");
					ArrayList<String> pathlist = new ArrayList<String>();
					for (int i = 0; i < filepaths.length; i++) {
						String fileServer = "http://" + jni.GetFileServer(""+ filepaths[i]);
						pathlist.add(fileServer+ filepaths[i]);
					}
					Intent intent = new Intent(activity, SendViewPagerActivity.class);
					intent.putExtra("currentIndex", Integer.parseInt(index));
					// 10086 is sent both as the "TAG" extra and as the request code.
					intent.putExtra("TAG", 10086);
					intent.putStringArrayListExtra("imgpathlist", pathlist);
					activity.startActivityForResult(intent, 10086);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void getPhone(String urlPath){
		int name=urlPath.indexOf("=");
		if(name>=0&&name<urlPath.length()){
			name++;
			// The number is the raw text after the first "=", not decoded, and is passed to the
			// dialog unchanged.
			final String phone = urlPath.substring(name);
			showSendData(phone);
			
		}
	}

	   /**
	    * Shows a confirmation dialog with a custom layout. On OK, the call is logged through
	    * jni.WriteCall on a background thread, and only when a stored user has this mobile number;
	    * the call itself starts at once. Cancel only closes the dialog.
	    */
	   public void showSendData(final String serverurl) {  
			  
			  final AlertDialog alertDialog = new AlertDialog.Builder(context).create();  
			  
			  alertDialog.show();  
			  final Window window = alertDialog.getWindow();  
			  window.setContentView(R.layout.qihua_alertdialog_lauyout);  
			  TextView okbt   = (TextView) window.findViewById(R.id.alertDialog_ok);  
			  TextView title  = (TextView) window.findViewById(R.id.alertDialog_title);  
			  TextView content= (TextView) window.findViewById(R.id.alertDialog_content); 
			  TextView cancel  =  (TextView) window.findViewById(R.id.alertDialog_cancel);  
			  title.setText("确定呼叫联系人吗？");  
			  content.setText(serverurl);  
			  
			  okbt.setOnClickListener(new OnClickListener() {  
				  			  
			   @Override  
			   public void onClick(View v) {  
				   final String mobile = serverurl;
					   new Thread(new Runnable() {
						
						@Override
						public void run() {
							UserInfor userInfor = dbSevice.getUserByMobile(mobile);
							if(userInfor!=null)
								jni.WriteCall(userInfor.Account, userInfor.Name, mobile);
						}
					}).start();
					   
					Intent intent = new Intent();
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// needs the CALL_PHONE permission.
					intent.setAction(Intent.ACTION_CALL); 
					intent.setData(Uri.parse("tel:"+serverurl)); 
					activity.startActivity(intent);
					alertDialog.dismiss();  
			            }  
			  });  
			  cancel.setOnClickListener(new View.OnClickListener() {  
			   
			   @Override  
			   public void onClick(View v) {  
			    alertDialog.dismiss();  
			   }  
			  });  
			 }  
	/**
	 * Hooks for the host: onPageFinished runs after the title is set, and onJsPrompt replaces the
	 * default prompt handling.
	 */
	public static  interface ADWebViewListener{
		boolean onPageFinished(WebView view, String url);
		boolean onJsPrompt(WebView view, String url, String message,
        		String defaultValue, JsPromptResult result);
	}

	public void setADWebViewListener(ADWebViewListener adWebViewListener) {
		this.adWebViewListener = adWebViewListener;
	}

	public void setNoticeId(Integer noticeServId) {
		this.noticeServId = noticeServId;
	}

	/**调拒绝的原因页面
	 */
	private void rejectNews(String urlPath){

		// servId stays 0 when there is no "=" or the text is not an integer, and the lookup and
		// page launch still run with that id.
		NewsDao dbSevice=new NewsDao(context,Save.getDBName(QIhuaAPP.getInstance().getApplicationContext()),jni);
		int name = urlPath.indexOf("=");
		int servId = 0;
		if(name>=0&&name<urlPath.length()) {
			name++;
			try {
				servId =  Integer.valueOf(urlPath.substring(name).toString().trim());
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		NewsVo newsVo  = dbSevice.findNewsByServId(servId);
		Intent intent = new Intent(context, ReasonforRefusalActivity.class);
		intent.putExtra("news", newsVo);
		activity.startActivityForResult(intent, REJECT_NEWS_REQUEST_CODE);
	}

	/**
	 * Returns the view to normal display after an error; like the other methods here it needs init
	 * to have run.
	 */
	public void hideReloadMsg(){
		if(textInfo!=null){
			webView.setVisibility(View.VISIBLE);
			textInfo.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// Only the reload message carries this id; tapping it clears the error state and reloads
		// the current page.
		if(v.getId()==R.id.view_adview){
			textInfo.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
            webView.reload();
		}
	}

	/**
	 * Order matters: the page is replaced with about:blank and timers are paused before destroy.
	 * pauseTimers affects every WebView in the process. Afterwards webView and loadFileUtil are
	 * null, so other methods on this view fail, and a second call fails inside the try and only
	 * prints a stack trace.
	 */
	public void ReleaseWeb()
	{
		try 
		{
			this.removeAllViews();
			if (webView != null) {
				webView.removeAllViews();
				webView.clearCache(false);
				webView.loadUrl("about:blank");
				webView.pauseTimers();
				webView.destroy();
				webView = null;
			}
			loadFileUtil.release();
			loadFileUtil = null; 
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void goHuaWeiSetting(int index){

		try {
			Intent intent = new Intent("com.example.activity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName comp = null;
			// Indices 0 to 5 each select one fixed component of an external package; any other
			// index leaves the component null.
			switch (index){
				case 0:
					comp = new ComponentName("com.huawei.systemmanager","com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
					break;
				case 1:
					comp = ComponentName.unflattenFromString("com.huawei.systemmanager/.optimize.process.ProtectActivity");
					break;
				case 2:
					comp = new ComponentName("com.huawei.systemmanager","com.huawei.notificationmanager.ui.NotificationManagmentActivity");
					break;
				case 3:
					comp = new ComponentName("com.huawei.systemmanager","com.huawei.permissionmanager.ui.MainActivity");
					break;
				case 4:
					comp = new ComponentName("com.huawei.systemmanager","com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
					break;
				case 5:
					comp = ComponentName.unflattenFromString("com.huawei.systemmanager/.optimize.bootstart.BootStartActivity");
					break;
			}

			intent.setComponent(comp);
			activity.startActivity(intent);
		} catch (SecurityException e) {
			Intent intent = new Intent("com.example.activity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName("com.huawei.systemmanager","com.huawei.permissionmanager.ui.MainActivity"));
			activity.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			Intent intent = new Intent("com.example.activity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName("com.huawei.systemmanager","com.huawei.permissionmanager.ui.MainActivity"));
			activity.startActivity(intent);
			e.printStackTrace();
		}
		catch (Exception e) {
			Toast.makeText(activity,"进入设置页面失败，请手动设置",Toast.LENGTH_LONG).show();
		}

	}

}
