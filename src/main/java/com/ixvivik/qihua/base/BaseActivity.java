/*
 * Base activity that screens extend to share app-wide plumbing. In onCreate it registers itself as
 * a callback on the shared QihuaJni instance, pushes itself onto the ScreenManager stack and
 * attaches a swipe-back layout; onDestroy undoes the registration and the push. A single loading
 * dialog is kept in loadingDialog and loading: showLoadingDialogWithListener creates it and
 * dismissDialog tears it down. onPause and onResume drive the gesture lock: pausing schedules a
 * check that flags the lock when the app has left the front, and resuming asks the lock manager to
 * lock if needed and then looks for unread notices. The two member pickers load preselected users
 * on a worker thread and then open the chooser screen on the UI thread.
 */
package com.ixvivik.qihua.base;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.components.choose.activity.ChatGroup_choose;
import com.ixvivik.qihua.components.choose.activity.ConferenceCall;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.setting.gesturelock.GestureLockManager;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.SwipeBackLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity implements CommonCallBack {
	/**
	 * Shared database helper from the application, assigned in onCreate; the picker methods query
	 * it from worker threads.
	 */
	public ApprovalDao dbSevice;
	public QihuaJni mQihuaJni;
	/**
	 * loadingDialog and loading change together: both are set when a loading dialog is shown, and
	 * dismissDialog clears both.
	 */
	private Dialog loadingDialog;
	public SwipeBackLayout swipeBackLayout;
	private AnimationDrawable loading =null;
	/**
	 * Both flags default to true and are read in onResume, so a subclass must change them through
	 * checkNotice or checkAuth before it resumes.
	 */
	protected boolean checkNotice = true;
	protected boolean checkAuth = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The callback is registered before super.onCreate so JNI events can reach HanderRecvMsg
		// from the start; onDestroy removes it again.
		mQihuaJni = QIhuaAPP.getInstance().getQihuaJni();
		mQihuaJni.addCallback(this);
		QihuaJni.InitJni(getApplicationContext());

		dbSevice = QIhuaAPP.getInstance().getDatabaseHelper();
		// Paired with popActivity in onDestroy.
		ScreenManager.getScreenManager().pushActivity(this);
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.activity_ani_enter,0);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().getDecorView().setBackgroundDrawable(null);

		//添加右滑返回功能
		View view = LayoutInflater.from(this).inflate(R.layout.base,null);
		// The inflated base layout is a SwipeBackLayout that wraps this activity's content.
		// setSwipeBackEnable uses this field, so it only works after onCreate.
		swipeBackLayout = (SwipeBackLayout) view;
		swipeBackLayout.attachToActivity(this);
	}

	public void setSwipeBackEnable(boolean enable) {
		swipeBackLayout.setEnableGesture(enable);
	}

	@Override
	public void onBackPressed() {
		// Only sets the exit animation. The back key itself is consumed in onKeyDown, which calls
		// finish.
		overridePendingTransition(0,R.anim.activity_ani_exist);
	}

	@Override
	public void finish() {
		super.finish();
		// The exit transition is set right after super.finish, which is when
		// overridePendingTransition has to be called to affect the closing animation.
		overridePendingTransition(0,R.anim.activity_ani_exist);
	}

	public void showLoadingDialog() {
		showLoadingDialog("");
	}
	
	public void showLoadingDialogWithListener(String message, boolean noback) {
		// Any dialog already showing is dismissed first, so at most one loading dialog exists at a
		// time.
		dismissDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With noback the BACK key is swallowed and the dialog cannot be cancelled, so only
		// dismissDialog closes it.
		if (noback)
			builder.setOnKeyListener(keylistener).setCancelable(false);
		loadingDialog = builder.create();
		// The dialog is shown before setContentView because an AlertDialog builds its own content
		// on first show, and that would otherwise replace the custom layout.
		loadingDialog.show();
		View layout = LayoutInflater.from(this).inflate(R.layout.loading_dialog_view, null);
		ImageView loading_mark_iv = (ImageView) layout.findViewById(R.id.loading_mark_iv);
		TextView textView1 = (TextView) layout.findViewById(R.id.textView1);
		// An empty or null message hides the text view, leaving just the animation.
		if (TextUtils.isEmpty(message))
			textView1.setVisibility(View.GONE);
		textView1.setText(message);
		loading=(AnimationDrawable) loading_mark_iv.getDrawable();
		loadingDialog.setContentView(layout);
		Window window = loadingDialog.getWindow();
		loadingDialog.setCanceledOnTouchOutside(false);

		window.setGravity(Gravity.CENTER);// 设置显示在中间
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// Both sides use the screen width, which gives a square: on a 1080-pixel-wide screen the
		// dialog is 720 by 720.
		p.height = (getWindowManager().getDefaultDisplay().getWidth() * 2 / 3); // 高度设置为屏幕宽度的2/3
		p.width = (getWindowManager().getDefaultDisplay().getWidth() * 2 / 3); // 宽度设置为屏幕宽度的2/3
		window.setAttributes(p);
		loading.start();
		loadingDialog.show();
	}
	
	public void showLoadingDialog(String message) {
		showLoadingDialogWithListener(message, false);
	}

	public void dismissDialog() {
		// Does nothing when no dialog is showing. Exceptions from stop or dismiss are swallowed,
		// and in that case the fields keep their values.
		if (loadingDialog != null) {
			try {
				loading.stop();
				loadingDialog.dismiss();
				loadingDialog = null;
				loading=null;				
			} catch (Exception e) {

			}
		}
	}

	public void checkNotice(boolean flag){
		checkNotice = flag;
	}

	public void checkAuth(boolean flag){
		checkAuth = flag;
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		MobclickAgent.onError(this);
		// When checkAuth is on, the gesture lock manager decides on every resume whether to show
		// its lock screen.
		if(checkAuth) {
			GestureLockManager.getInstance().lockIfNeeded(this);
		}
		// Unread global notices are checked only when notices are enabled and the gesture lock
		// needs no authentication, so no notice check runs while authentication is still pending.
		if (checkNotice && GestureLockManager.isNoAuthNeeded()) {//检查未读的全局弹窗
			ScreenPopupManager.getInstance().checkUnreadNotice();
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
		setNeedShowAuthPage();
	}
	//handler延迟
	private void setNeedShowAuthPage(){
		try {
			// Waits 200 ms so that, when one of this app's activities replaces another, the next
			// one is already on top. Only if the app is then not in front is authentication
			// required on return.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isRunningForeground()) {
						GestureLockManager.getInstance().setNeedAuth(true);
					}
				}
			},200);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	//判断程序是不是在前台运行
	public boolean isRunningForeground() {
		// Looks only at the frontmost task. The app counts as in front when that task's top
		// activity belongs to this package, or when the task's base activity name contains the
		// InformationActivity class name. A null or empty task list means not in front.
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
		if (taskList == null || taskList.isEmpty()) {
			return false;
		}
		ComponentName cn = taskList.get(0).baseActivity;
		ComponentName cpTop = taskList.get(0).topActivity;
		String currentPackageName = cpTop.getPackageName();
		if(getPackageName().equals(currentPackageName) || cn.getClassName().contains("com.ixvivik.qihua.fragmentTab.InformationActivity"))
		{
		return true;
		}
		return false;
	}
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the activity. Each message is forwarded to the overridable handleMessage.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			BaseActivity.this.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registrations from onCreate and closes any loading dialog still attached to
		// this window.
		mQihuaJni.removeCallBack(this);
		dismissDialog();
		ScreenManager.getScreenManager().popActivity(this);
	}
	
	/**
	 * Empty default; subclasses override it to receive the QihuaJni events this activity
	 * subscribed to in onCreate.
	 */
	@Override
	public void HanderRecvMsg(int iEvents, int arg1, int arg2, String str1,String str2, String str3) {
		
		
	}
	protected void handleMessage(Message msg)
	{
		
	}
	public void showToast(String str)
	{
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Consumes BACK events with a repeat count of zero, so pressing back on the loading dialog
	 * does nothing; other keys pass through.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};
	/**
	 * Builds the list of already-chosen user IDs off the UI thread, then opens ChatGroup_choose
	 * with it. Type 0 preselects the current user, type 1 the current user plus the user whose
	 * account is containerCode, and type 2 every member of the group found by containerCode. With
	 * any other type the list stays empty and no screen opens, though the loading dialog is still
	 * closed.
	 */
	public void showChatGroupAddMemberView(final Context context,final int type,final String containerCode,final String tag)
	{
		final String userAccount = QIhuaAPP.getUserAccount(this);
		showLoadingDialog("请稍后...");
		new Thread(){
			@Override
			public void run() {
				final ArrayList<String> chooseData = new ArrayList<String>();
				switch(type)
				{
				case 0:{
					UserInfor user = dbSevice.getUserByAccount(userAccount);
					if(user!=null)
					{
						chooseData.add(user.UserID+"");
					}
					}break;
				case 1:
					// The second user is added only when the current user was found.
					UserInfor user = dbSevice.getUserByAccount(userAccount);
					if(user!=null)
					{
						chooseData.add(user.UserID+"");
						
						UserInfor containerUser = dbSevice.getUserByAccount(containerCode);
						if(containerUser!=null)
						{
							chooseData.add(containerUser.UserID+"");
						}
					}
					break;
				case 2:
						ChatGroup chatGroup = dbSevice.getChatGroupByAccount(containerCode);
						if(chatGroup!=null)
						{
							chooseData.addAll(dbSevice.getGroupMemberIds(chatGroup.GroupID));
						}
					break;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						Intent intent = new Intent(context, ChatGroup_choose.class);
						intent.putStringArrayListExtra("organize_allReadyChoosed_users",
								chooseData);
						intent.putExtra("type", type);
						switch(type)
						{
						case 0:
							startActivity(intent);
							break;
						case 1:
							startActivityForResult(intent, 1002);
							break;
						case 2:
							intent.putExtra("chatGroup", dbSevice.getChatGroupByAccount(containerCode));
							startActivityForResult(intent, 1001);
							break;
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Works like showChatGroupAddMemberView but opens ConferenceCall. Type 0 preselects the
	 * current user. Type 2 walks tag, which must be non-null, and splits people into company users
	 * (by ID) and outside contacts (by account); it then starts the screen for a result with
	 * containerCode as the request code. Other types open nothing.
	 */
	public void showMeetingAddMemberView(final Context context,final int type,
			final int containerCode,final ArrayList<SelectMeetingPerson> tag)
	{
		final String userAccount = QIhuaAPP.getUserAccount(this);
		showLoadingDialog("请稍后...");
		new Thread(){
			@Override
			public void run() {
				final ArrayList<String> organize_allReadyChoosed_users = new ArrayList<String>();
				final ArrayList<String> personSelectedAccounts = new ArrayList<String>();
				switch(type)
				{
				case 0:
					UserInfor user = dbSevice.getUserByAccount(userAccount);
					if(user!=null)
					{
						organize_allReadyChoosed_users.add(""+user.UserID);
					}
					break;
				case 2:
					for(SelectMeetingPerson person:tag)
					{
						// A company user is skipped if absent from the database. It is rejected
						// with a toast if SeeFlag is 0 or if all four PhoneVisible checks return
						// 0, and preselected otherwise.
						if (person.isincompany == 0) {
							UserInfor uInfor = dbSevice.getUserByAccount(person.Account);
							if (uInfor == null) continue;
							int ScreenMobile = mQihuaJni.PhoneVisible(uInfor.UserID, 0);
							int ScreenPhone2 = mQihuaJni.PhoneVisible(uInfor.UserID, 2);
							int ScreenPhone3 = mQihuaJni.PhoneVisible(uInfor.UserID, 3);
							int ScreenPhone4 = mQihuaJni.PhoneVisible(uInfor.UserID, 4);

							if (uInfor.SeeFlag == 0){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToast("用户不可见");
									}
								});
							} else if (ScreenMobile == 0 && ScreenPhone2 == 0 && ScreenPhone3 == 0 && ScreenPhone4 == 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToast("用户联系方式不可见");
									}
								});
							} else {
								organize_allReadyChoosed_users.add("" + uInfor.UserID);
							}
						} else {
							personSelectedAccounts.add(person.Account);
						}
					}
					break;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						Intent intent = new Intent(context, ConferenceCall.class);
						intent.putStringArrayListExtra("person_allReadyChoosed_contacts",personSelectedAccounts);
						intent.putStringArrayListExtra("organize_allReadyChoosed_users",organize_allReadyChoosed_users);
						intent.putExtra("type", type);
						switch(type)
						{
						case 0:
							startActivity(intent);
							break;
						case 2:
							startActivityForResult(intent, containerCode);
							break;
						}
					}
				});
			}
		}.start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK always finishes the activity and is reported as handled; every other key goes to
		// the default handling.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			flag = true;
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	/**
	 * Off by default. When on, dispatchTouchEvent hides the soft keyboard on touches outside the
	 * focused EditText.
	 */
	private boolean hideInputOnTouchOutside = false;
	public void sethideInputOnTouchOutside(boolean flag)
	{
		hideInputOnTouchOutside = flag;
	}
	 @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		 boolean flag = false;
		 if(hideInputOnTouchOutside)
		 {
			 // Only ACTION_DOWN checks the focus. The event is still dispatched normally
			 // afterwards, so the touched view also receives it.
			 if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            View v = getCurrentFocus();
		            if (isShouldHideInput(v, event)) {

		                InputMethodManager imm = (InputMethodManager) getSystemService(Context
		                        .INPUT_METHOD_SERVICE);
		                if (imm != null) {
		                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		                }
		            }
		            return super.dispatchTouchEvent(event);
		        }
		        // 先交给窗口分发，未处理时由当前页面处理
		        if (getWindow().superDispatchTouchEvent(event)) {
		            return true;
		        }
		        return onTouchEvent(event);
		 }
		// Without the option, normal dispatch runs with exceptions caught, and the method returns
		// false when one is thrown.
		try {
			flag = super.dispatchTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	 
	 /**
	  * Returns true only when v is an EditText and the touch lies outside its window bounds.
	  * Example: an EditText at (40, 300) sized 600 by 100 spans x 40–640 and y 300–400, so a touch
	  * at (100, 500) returns true. Touches on the edges count as outside because the comparisons
	  * are strict.
	  */
	 private boolean isShouldHideInput(View v, MotionEvent event) {
			boolean flag = false;
			if (v != null && (v instanceof EditText)) {
				int[] leftTop = {0,0};
	            //获取输入框当前的location位置
	            v.getLocationInWindow(leftTop);
	            int left = leftTop[0];
	            int top = leftTop[1];
	            int bottom = top + v.getHeight();
	            int right = left + v.getWidth();
	            if (event.getX() > left && event.getX() < right
	                    && event.getY() > top && event.getY() < bottom) {
	                // 点击的是输入框区域，保留点击EditText的事件
	            	flag = false;
	            } else {
	            	flag = true;
	            }
			}
			return flag;
	    }

	 /**
	  * True when Mobile is non-empty and its PhoneVisible check is nonzero, or when the same holds
	  * for Phone1. Unlike BaseFragment.phoneVisible, Phone2 and Phone3 are not checked here.
	  */
	 public boolean phoneVisible(UserInfor user){
	 	boolean phoneVisble = false;//是否展现电话号码
		 int mobileflag = mQihuaJni.PhoneVisible(user.UserID, 0);
		 if (!TextUtils.isEmpty(user.Mobile) && mobileflag != 0){
			 phoneVisble = true;
		 }
		 int phone1flag = mQihuaJni.PhoneVisible(user.UserID, 2);
		 if (!TextUtils.isEmpty(user.Phone1) && phone1flag != 0){
			 phoneVisble = true;
		 }

		 return phoneVisble;

	 }
}
