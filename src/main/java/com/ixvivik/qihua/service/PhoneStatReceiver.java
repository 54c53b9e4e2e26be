/*
 * Shows a floating caller card for incoming calls from visible contacts and forwards call numbers
 * to MyIntentService. onReceive binds static view references to one shared inflated layout, wires
 * the close button, registers a single process-wide PhoneCallListener, and forwards outgoing call
 * numbers with flag 1. On ringing, the listener looks the number up in the contact database and
 * asks the native layer whether it may be shown. If so, it fills the card, adds it to the window
 * manager and forwards the number with flag 2. Off-hook and idle remove the card, whose views and
 * toastShowing flag are static and shared by all receiver instances and the listener.
 */
package com.ixvivik.qihua.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.InsertPhone;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.GlideCircleTransform;

public class PhoneStatReceiver extends BroadcastReceiver
{
	private InsertPhone insertPhone = new InsertPhone();
	/**
	 * Set on every broadcast; the listener reads this field and qihuaJni from the receiver
	 * instance that created it.
	 */
	private ApprovalDao contactManager;
	private QihuaJni qihuaJni;

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		LayoutInflater mInflate = LayoutInflater.from(context);
		// Inflated once per process and kept static, so the card added on ringing is the same view
		// that the close button and hideToast remove.
		if (toastView == null) {
			toastView = mInflate.inflate(R.layout.toast_loyout, null);
		}

		phoneNumView = (TextView) toastView.findViewById(R.id.phone_num);
		postTextView = (TextView) toastView.findViewById(R.id.post_textView);
		postsTextView = (TextView) toastView.findViewById(R.id.posts_textView);
		iconImageView = (ImageView) toastView.findViewById(R.id.iconImage);
		closeLayout = (RelativeLayout) toastView.findViewById(R.id.re_close);
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MLog.i("aaa", "close1==");
				// The toastShowing check makes a second close, or a close after the card is
				// already gone, do nothing.
				if (toastShowing) {
					MLog.i("aaa", "close2==");
					toastShowing = false;
					WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					if (windowManager != null && toastView != null) {
						windowManager.removeView(toastView);
					}

				}
			}
		});
		// One listener for the process; registering one per broadcast would handle each call state
		// change several times.
		if (sListener == null) {
			// Created only once per process and bound to the first receiver instance, so it reads
			// that instance's contactManager and qihuaJni fields.
			sListener = new PhoneCallListener(context.getApplicationContext(), false);
			tm.listen(sListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		contactManager = QIhuaAPP.getInstance().getDatabaseHelper();
		qihuaJni = QIhuaAPP.getInstance().getQihuaJni();
		// Only outgoing-call broadcasts forward a number here; incoming numbers reach
		// MyIntentService through the listener.
		if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
			String phone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			startCallIntentService(context,phone,1);
		}


	}

	/**
	 * Flag 1 selects action MyIntentService1, flag 2 selects MyIntentService2, and any other value
	 * selects MyIntentService3. The number always goes in the "data" extra.
	 */
	private void startCallIntentService(Context context,String phone,int CallFlag){
		Intent comingIntent = new Intent(context, MyIntentService.class);
		if(CallFlag ==1){
			comingIntent.setAction("com.ixvivik.qihua.service.MyIntentService1");
			comingIntent.putExtra("data", phone);
		}else if(CallFlag ==2){
			comingIntent.setAction("com.ixvivik.qihua.service.MyIntentService2");
			comingIntent.putExtra("data", phone);
		}else {
			comingIntent.setAction("com.ixvivik.qihua.service.MyIntentService3");
			comingIntent.putExtra("data", phone);
		}

		context.startService(comingIntent);
	}

	public class PhoneCallListener extends PhoneStateListener {
		private Context context;
		public PhoneCallListener(Context c, boolean listenerIsSimRegistered) {
			this.context = c;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			super.onCallStateChanged(state, incomingNumber);
			switch (state)
			{

				case TelephonyManager.CALL_STATE_RINGING:
					// Ringing is handled only while no card is showing, so repeated ringing events
					// do not add the card twice.
					if(!toastShowing) {
						if(contactManager.isVisibleUser(incomingNumber)){
							UserInfor friendinfo = contactManager.getUserByMobile(incomingNumber);
							if (friendinfo != null) {
								int callstate =0;
								// PhoneVisible is called with 0 when the number matches the mobile
								// field and with 2 when it matches Phone1. If neither matches,
								// callstate stays 0. The card needs both SeeFlag 1 and callstate
								// 1.
								if(friendinfo.Mobile.equals(incomingNumber))
									callstate = qihuaJni.PhoneVisible(friendinfo.UserID, 0);
								else if(friendinfo.Phone1.equals(incomingNumber))
									callstate = qihuaJni.PhoneVisible(friendinfo.UserID, 2);
								if (friendinfo.SeeFlag == 1) {
									if (callstate ==1) {
										phoneNumView.setText(incomingNumber);
										postTextView.setText(friendinfo.Name + "  " + friendinfo.Position);
										postsTextView.setText(contactManager.getDepartmentFullName(friendinfo.UserID));
										Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(friendinfo.user_icon) + friendinfo.user_icon)
												.placeholder(R.drawable.moren_icon)
												.transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
												.into(iconImageView);
										showToast(incomingNumber, toastView);
										startCallIntentService(context,incomingNumber,2);
									}
								}
							}
						}
						// Runs for every ringing event handled while no card was showing, so a
						// number that shows the card is forwarded with flag 2 and then flag 3.
						startCallIntentService(context,incomingNumber,3);
					}
					break;
				// Answering and ending the call both remove the card.
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (toastShowing)
					{
						hideToast();
					}
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					if (toastShowing)
					{
						hideToast();
					}
					break;
			}
		}
		private void showToast(final String number, View view)
		{
			toastShowing = true;
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT){
				params.type = WindowManager.LayoutParams.TYPE_TOAST;
			}else{
				params.type = WindowManager.LayoutParams.TYPE_PHONE;
			}
			params.flags =WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
					|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
			params.x = 0;
			params.y = -500;
			params.format=PixelFormat.TRANSLUCENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			if(view.getParent() == null){
				windowManager.addView(view, params);
			}else {
				if(view.getParent() != null){
					windowManager.removeView(view);
				}
			}


		}
		/**
		 * 隐藏toast
		 */
		public void hideToast()
		{
			// The flag is cleared before removal, so the close button's check also sees the card
			// as gone.
			toastShowing = false;

			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager != null && toastView != null) 
				windowManager.removeView(toastView);
		}
	}


	public static TextView phoneNumView;
	public static TextView postTextView;
	public static TextView postsTextView;
	public static View toastView;
	public static ImageView iconImageView;
	public static RelativeLayout closeLayout; // 关闭图片调
	public static boolean toastShowing;
	/**
	 * Static so the single listener outlives the short-lived receiver instances that the system
	 * creates for each broadcast.
	 */
	private static PhoneCallListener sListener;
}
