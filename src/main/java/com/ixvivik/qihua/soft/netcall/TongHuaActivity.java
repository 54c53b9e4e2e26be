/*
 * Runs the screen for one network voice or video call, either dialling out or showing an incoming
 * call until the user answers or rejects it. onCreate reads the intent extras, builds the views in
 * initViews and then calls initCall, which dials through mQihuaJni only when no dialog id was
 * passed in. After that, progress arrives as numeric events in HanderRecvMsg, which switch the
 * layout, start the call timer, or close the screen through hangUp. The click handler, the event
 * handler and the timer share state such as dialogId, videoEnabled, speakerOn, callConnected and
 * timerRunning. A video request from the peer opens a dialog with its own 20-second countdown
 * posted on uiHandler.
 */
package com.ixvivik.qihua.soft.netcall;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.NetWorkUtil;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.UnitConversionUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.VolumnController;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengine.VideoCaptureAndroid;

public class TongHuaActivity extends BaseActivity implements View.OnClickListener, CommonCallBack {
	
	private Button ringOffButton;
	/**
	 * Holds the "calling" extra. onCreate strips "_m" and "_p" from it, then uses it to look up
	 * localContact and as the displayed name when no contact is known.
	 */
	private String callingNumber;
	/**
	 * Peer passed in the "user" extra. When it is non-null it takes precedence over localContact
	 * for the avatar, the name, the meeting list and the switch to a mobile call, and initCall
	 * dials one of its numbers.
	 */
	private UserInfor remoteUser;
	private Button switchCameraButton;
	/**
	 * Changed only by the mute button while callConnected is true; MuteSpeak receives 1 when it
	 * becomes true and 0 when it becomes false.
	 */
	private boolean muted;
	private VolumnController volumeController;
	private SoundPool soundPool;
	float maxVolume ;
	private AudioManager audioManager;
	/**
	 * Engine playback volume, kept in the range 1 to 9 and persisted under "VOICE_VOLUME" with 3
	 * as the default; onKeyDown reloads it from preferences before each change.
	 */
	private int voiceVolume = 3;
	
	private LinearLayout rootLayout;
	private TextView nameText,nameText1,positionText,causeText;
	private ImageView iconImage;
	private ImageView signalBar1,signalBar2,signalBar3,signalBar4,videoImage,muteImage,handsFreeImage,answerImage,mobileImage;
	private TextView signalText,dialogTimeText;
	private DisplayImageOptions displayOptions;
	private LinearLayout topLayout;
	private LinearLayout bottomLayout;
	private LinearLayout bohaoLayout;
	private RelativeLayout bohaoBackLayout;
	private RelativeLayout connectLayout;
	MediaPlayer ringtonePlayer;
	private boolean videoEnabled = false;
	private final int startMode = 1;
	AlertDialog videoDialog;
	/**
	 * -1 is the marker for a call that has no native dialog yet. Every later native call
	 * (CancelCall, MakeAnswer, MuteSpeak, OpenVideo and CloseVideo) passes whatever value this
	 * holds at that moment.
	 */
	private int dialogId = -1;
	/** Set from the starting intent; initCall replaces dialogId for outgoing calls. */
	private boolean outgoing;
	/**
	 * A value of "1" selects video. It is compared as "1".equals(...) or after a null check, so a
	 * missing extra means voice.
	 */
	private String videoFlag = "";
	private Handler uiHandler = new Handler();
	/**
	 * Index passed to UpdateCamera; it only takes the values 0 and 1.
	 */
	private int cameraIndex = 0;
	PowerManager.WakeLock wakeLock;
	/**
	 * Starts as true and is forced back to true when the call connects; updateAudioRoute turns it
	 * into an actual speaker or earpiece route.
	 */
	private boolean speakerOn = true;
	/**
	 * Contact found in the local database for callingNumber. It is null when the number is
	 * unknown, and during a conference event 200308 may replace it with the contact for the
	 * reported peer.
	 */
	private UserInfor localContact;
	private LinearLayout rLayoutVideoViewContainer = null;
	private LinearLayout lLayoutVideoViewContainer = null;
	private SurfaceView rSurfaceView = null;
	private SurfaceView lSurfaceView = null;
	/**
	 * Chooses which remoteUser number initCall dials: 0 the account, 1 Mobile, 2 Phone1, 3 Phone2,
	 * 5 PhoneExt. Any other value dials nothing.
	 */
	private int userFlag = 0;
	/**
	 * True when the engine reports the raw calling number as a conference call; the displayed name
	 * then gets a conference suffix.
	 */
	private boolean conference = false;
	/**
	 * Set when the call is answered here or reported connected; the mute button does nothing until
	 * it is true.
	 */
	private boolean callConnected = false;
	Handler handler = new Handler();
	/**
	 * Keyguard lock disabled in onCreate and re-enabled in onDestroy.
	 */
	private KeyguardManager.KeyguardLock mLock;

	/**
	 * Sets up the window and state in a fixed order: the window flags, the conference check on the
	 * raw number, suffix stripping, contact lookup, the intent extras, initViews, initCall, and
	 * finally keyguard release.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNotice(false);
		// Lets the call screen turn the display on and appear over the lock screen, so an incoming
		// call is visible without unlocking.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.tonghua_layout1);
		setSwipeBackEnable(false); 
		
		switchCameraButton = (Button)findViewById(R.id.qiehuan);
		switchCameraButton.setOnClickListener(this);
		
	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		callingNumber = getIntent().getStringExtra("calling");
		
		//检测当前是否在会议中
		if( mQihuaJni.IsConfCall("" + callingNumber) == 1 ){
			conference = true;
			mQihuaJni.GetConfInfo(callingNumber);
		}

		// Strips the suffixes so the lookups use the bare number; for example "1001_m" becomes
		// "1001".
		if( callingNumber != null ){
		callingNumber = callingNumber.replaceAll("_m", "");
		callingNumber = callingNumber.replaceAll("_p", "");
		}

		localContact = dbSevice.getUserByAccount(callingNumber);
		remoteUser = (UserInfor)getIntent().getSerializableExtra("user");
		userFlag = getIntent().getIntExtra("Userflag", 0);
		dialogId = getIntent().getIntExtra("dialog_id", -1);
		// Must be computed here, because initCall overwrites dialogId with a freshly created id
		// for outgoing calls; checking dialogId later would report every call as incoming.
		outgoing = dialogId == -1;
		videoFlag = getIntent().getStringExtra("video");
		// initViews has to run first: initCall uses audioManager, rSurfaceView and the text and
		// image views that it creates.
		initViews();
		initCall();
		//解除系统Lock屏锁定
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mLock = km.newKeyguardLock("");
		mLock.disableKeyguard ();	
	}
	
	/**
	 * Builds the position line as "<department>-><Position>"; for example a department "Sales" and
	 * a position "Manager" give "Sales->Manager". Callers only pass a non-null user.
	 */
	public String describeUser(UserInfor u) {
		String v = dbSevice.getDepartmentName(u.UserID);
		return v + "->" + u.Position;
	}
	
	/**
	 * Creates the audio helpers and the video renderers, binds every clickable view to this
	 * activity, and picks the outgoing or incoming layout from dialogId before initCall changes
	 * it.
	 */
	private void initViews() {
		// Image loader options that show the default avatar while loading, for an empty URI and on
		// failure, with corners rounded by 10 and RGB_565 bitmaps.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.moren_icon)
		.showImageForEmptyUri(R.drawable.moren_icon)
		.showImageOnFail(R.drawable.moren_icon)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(10))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float audioCurrentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		 maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volumnRatio = audioCurrentVolumn / maxVolume;
		volumeController = new VolumnController(this);
		
		soundPool =new SoundPool(10, AudioManager.STREAM_SYSTEM, 5); 
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool arg0, int arg1, int arg2) {
			}
		});
		
		//小窗口
		rLayoutVideoViewContainer = (LinearLayout) findViewById(R.id.llRemoteView);
		lLayoutVideoViewContainer = (LinearLayout) findViewById(R.id.llLocalView);
		
		// The remote video renderer fills its container; the local renderer is created next and
		// put on top in Z order, so the small self view overlays the remote picture.
		rSurfaceView  = ViERenderer.CreateRenderer(this,true);
		rLayoutVideoViewContainer.removeAllViews();
		rLayoutVideoViewContainer.addView(rSurfaceView);
		
		lSurfaceView  = ViERenderer.CreateRenderer(this);
		lSurfaceView.setZOrderOnTop(true);
		lSurfaceView.setZOrderMediaOverlay(true);
		
		lLayoutVideoViewContainer.removeAllViews();
		lLayoutVideoViewContainer.addView(lSurfaceView);
		
		// Binds the camera preview to the local surface; the capture itself starts in onResume.
		VideoCaptureAndroid.setLocalPreview(lSurfaceView.getHolder());
		
		rootLayout = (LinearLayout) findViewById(R.id.tonghua_layout_linear);
		rootLayout.setOnClickListener(this);
		
		nameText = (TextView) findViewById(R.id.tonghua_layout_nameText);
		iconImage = (ImageView) findViewById(R.id.tonghua_layout_icon);
		nameText1 = (TextView) findViewById(R.id.tonghua_layout_nameText1);
		positionText = (TextView) findViewById(R.id.tonghua_layout_positionText1);
		causeText = (TextView) findViewById(R.id.tonghua_layout_causeText);
		ringOffButton = (Button) findViewById(R.id.tonghua_layout_ringOffBtn);
		ringOffButton.setOnClickListener(this);
		
		signalText = (TextView)findViewById(R.id.tv_xinhao);
		signalBar1 = (ImageView)findViewById(R.id.xinhao1);
		signalBar2 = (ImageView)findViewById(R.id.xinhao2);
		signalBar3 = (ImageView)findViewById(R.id.xinhao3);
		signalBar4 = (ImageView)findViewById(R.id.xinhao4);
		
		bohaoLayout = (LinearLayout) findViewById(R.id.tonghua_layout_bohao);
		videoImage = (ImageView) findViewById(R.id.tonghua_bohao_layout_videoImage);
		muteImage = (ImageView) findViewById(R.id.tonghua_bohao_layout_muteImage);
		handsFreeImage = (ImageView) findViewById(R.id.tonghua_bohao_layout_HFImage);
		answerImage = (ImageView) findViewById(R.id.yuyingjieting);
		mobileImage = (ImageView) findViewById(R.id.mobile);
		
		handsFreeImage.setOnClickListener(this);
		mobileImage.setOnClickListener(this);
		answerImage.setOnClickListener(this);
		findViewById(R.id.tonghua_bohao_layout_addPeopleLinear).setOnClickListener(this);
		findViewById(R.id.tonghua_bohao_layout_videoLinear).setOnClickListener(this);
		muteImage.setOnClickListener(this);
		bohaoBackLayout = (RelativeLayout) findViewById(R.id.tonghua_layout_bohao_backRel);
		bohaoBackLayout.setOnClickListener(this);
		
		connectLayout =  (RelativeLayout) findViewById(R.id.tonghua_layout_connectLinear);
		findViewById(R.id.tonghua_layout_VideoBtn).setOnClickListener(this);
		findViewById(R.id.tonghua_layout_VoiceBtn).setOnClickListener(this);
		findViewById(R.id.tonghua_layout_hangupBtn).setOnClickListener(this);
		
		//是否显示拨号键盘
		bohaoLayout.setVisibility(View.GONE);
		//去电
		if(dialogId == -1) {
			ringOffButton.setVisibility(View.VISIBLE);
			handsFreeImage.setVisibility(View.VISIBLE);
			muteImage.setVisibility(View.VISIBLE);
			connectLayout.setVisibility(View.GONE);
			
			// Silent and vibrate modes force the ring stream to 0. Normal mode writes back the
			// current ring volume and starts the ringtone. Any other mode leaves both alone.
			final int volumn = audioManager.getStreamVolume(AudioManager.STREAM_RING);
    		if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT||audioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE){
    			audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
    		}else if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL){
    			audioManager.setStreamVolume(AudioManager.STREAM_RING, volumn, 0);
    			playRingtone();
    		}
		} else {
			// An incoming call applies the same ring-mode rule after a 50 ms delay, posted on
			// uiHandler.
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					final int volumn = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		    		if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT||audioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE){
		    			audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		    		}else if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL){
		    			audioManager.setStreamVolume(AudioManager.STREAM_RING, volumn, 0);
		    			playRingtone();
		    		}
				}
			}, 50);
			
			ringOffButton.setVisibility(View.GONE);
			handsFreeImage.setVisibility(View.GONE);
			muteImage.setVisibility(View.GONE);
			connectLayout.setVisibility(View.VISIBLE);
			
			// For a video call, the video-answer button is shown, the voice button is hidden, and
			// answerImage stays available to answer with voice only.
			if("1".equals(videoFlag)){
				findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(View.VISIBLE);
				findViewById(R.id.tonghua_layout_VoiceBtn).setVisibility(View.GONE);
				causeText.setText("视频来电中...");
				answerImage.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(View.GONE);
				causeText.setText("语音来电中...");
				answerImage.setVisibility(View.GONE);
			}
		}
		
		topLayout = (LinearLayout)findViewById(R.id.tonghua_layout_linear_topLinear);
		bottomLayout = (LinearLayout)findViewById(R.id.tonghua_layout_linear_bottomLinear);
		
		// Sizes the self view to a quarter of the screen width with a 288:352 aspect ratio. For
		// example, a width of 1080 gives 270 by 270*352/288 = 330 pixels, using integer
		// arithmetic.
		int ww = getWindowManager().getDefaultDisplay().getWidth();
		int hh = getWindowManager().getDefaultDisplay().getHeight() - UnitConversionUtils.dip2px(getApplicationContext(), 26);
		ViewGroup.LayoutParams params = lLayoutVideoViewContainer.getLayoutParams();
		params.width = ww * 1 / 4;
		params.height = (ww * 1 / 4) * 352/288;
		lLayoutVideoViewContainer.setLayoutParams(params);

	}
	

	/**
	 * Dials only when dialogId is still -1, which means an outgoing call; an incoming call skips
	 * to the shared part that sets the mute and speaker icons, the caller display and the signal
	 * bars.
	 */
	private void initCall() {
		if (Integer.valueOf(dialogId) == -1) {
			//新建dialogID
			this.dialogId = mQihuaJni.CreateDialogID();
			// Without a remoteUser the raw calling number is dialled as a voice call (third
			// argument 0).
			if (remoteUser == null) {
				mQihuaJni.MakeCall("" + callingNumber,this.dialogId, 0, rSurfaceView);
			} else {
				//判断是否是视频通话
				if (videoFlag != null && videoFlag.equals("1")) {
					rootLayout.setBackgroundResource(R.drawable.jainbian);
					videoEnabled =true;
					setVideoState(videoEnabled);
					
					//用账号拨打
					if(userFlag == 0)
					{
						rootLayout.setBackgroundResource(R.drawable.callphone_bg);
						mQihuaJni.MakeCall("" + remoteUser.Account,this.dialogId, 1, rSurfaceView);
					}
					else if(userFlag == 1)
						mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix()+remoteUser.Mobile,this.dialogId, 1, rSurfaceView);
					else if(userFlag == 2)
						mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix()+remoteUser.Phone1,this.dialogId, 1, rSurfaceView);
					else if(userFlag == 3)
						mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix()+remoteUser.Phone2,this.dialogId, 1, rSurfaceView);
					else if(userFlag == 5)
						mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix()+remoteUser.PhoneExt,this.dialogId, 1, rSurfaceView);
					
					
					rLayoutVideoViewContainer.setVisibility(View.VISIBLE);
					lLayoutVideoViewContainer.setVisibility(View.VISIBLE);
					switchCameraButton.setVisibility(View.VISIBLE);
					
					// Starts the ringback 50 ms later. initViews may already have started it, but
					// playRingtone stops any existing player first, so the second start restarts
					// it instead of layering two sounds.
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							final int volumn = audioManager.getStreamVolume(AudioManager.STREAM_RING);
				    		if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT||audioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE){
				    			audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
				    		}else if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL){
				    			audioManager.setStreamVolume(AudioManager.STREAM_RING, volumn, 0);
				    			playRingtone();
				    		}
						}
					}, 50);
				} else {
					rootLayout.setBackgroundResource(R.drawable.jainbian);
					videoEnabled =false;
					setVideoState(videoEnabled);
					
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							final int volumn = audioManager.getStreamVolume(AudioManager.STREAM_RING);
				    		if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT||audioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE){
				    			audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
				    		}else if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL){
				    			audioManager.setStreamVolume(AudioManager.STREAM_RING, volumn, 0);
				    			playRingtone();
				    		}
						}
					}, 50);
					//用账号拨打
					if(userFlag == 0)
					mQihuaJni.MakeCall(remoteUser.Account,this.dialogId, 0, rSurfaceView);
					else if(userFlag == 1)
						mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix()+remoteUser.Mobile,this.dialogId, 0, rSurfaceView);
					else if(userFlag == 2)
						mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix()+remoteUser.Phone1,this.dialogId, 0, rSurfaceView);
					else if(userFlag == 3)
						mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix()+remoteUser.Phone2,this.dialogId, 0, rSurfaceView);
					else if(userFlag == 5)
						mQihuaJni.MakeCall(""+remoteUser.PhoneExt, this.dialogId, 0, rSurfaceView);
				
					switchCameraButton.setVisibility(View.GONE);
					
					rLayoutVideoViewContainer.setVisibility(View.INVISIBLE);
					lLayoutVideoViewContainer.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		// Sets the mute icon and the ring stream volume from the current muted flag, and the
		// speaker icon from speakerOn.
		final int volumn = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		if (muted) {
			muteImage.setImageResource(R.drawable.callphone_jy_sel);
    		audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		} else {
			muteImage.setImageResource(R.drawable.callphone_jy_nor);
    		audioManager.setStreamVolume(AudioManager.STREAM_RING, volumn, 0);
		}
		
		if( speakerOn ){
			handsFreeImage.setImageResource(R.drawable.callphone_tt_sel);
		}else{
			handsFreeImage.setImageResource(R.drawable.callphone_tt_nor);
		}
		
		// Picks the caller display in priority order: remoteUser, then localContact, then the bare
		// number with the default avatar. The avatar URL is getImageUrl(icon) followed by the icon
		// name.
		if(remoteUser != null){
			Glide.with(this).load(QIhuaAPP.getImageUrl(remoteUser.user_icon) + remoteUser.user_icon)
					.placeholder(R.drawable.moren_icon)
					.transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
					.into(iconImage);
			nameText.setText(remoteUser.Name);
			nameText1.setText(remoteUser.Name);
			
			positionText.setText(describeUser(remoteUser));
		}else if(localContact != null){
			
			Glide.with(this).load(QIhuaAPP.getImageUrl(localContact.user_icon) + localContact.user_icon)
					.placeholder(R.drawable.moren_icon)
					.transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
					.into(iconImage);
			
			nameText.setText(localContact.Name);
			
			// In a conference the second name line gets the conference suffix appended; the first
			// line keeps the plain name.
			if( conference ){
				nameText1.setText(localContact.Name + "召集的会议");
			}else{
				nameText1.setText(localContact.Name);
			}
			
			positionText.setText(describeUser(localContact));
		} else {

			Glide.with(this).load(Integer.valueOf(R.drawable.moren_icon))
					.placeholder(R.drawable.moren_icon)
					.transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
					.into(iconImage);
			
			Glide.with(this).load(Integer.valueOf(R.drawable.moren_icon))
					.placeholder(R.drawable.moren_icon)
					.transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
					.into(iconImage);
			
			nameText.setText(callingNumber);
			
			if( conference ){
				nameText1.setText(callingNumber + "召集的会议");
			}else{
				nameText1.setText(callingNumber);
			}
			
			positionText.setText("");
		}
		
		// Maps the network type label to lit signal bars: 4G and WiFi light four, 3G three and 2G
		// two. The "未知" label only changes the text, and any other label leaves the text and bars
		// as they were in the layout.
		NetWorkUtil networkUtil = new NetWorkUtil();
		String networkType = networkUtil.getCurrentNetworkType();
		
		if (networkType.equals("4G")) {
			signalText.setText("信号优秀");
			signalBar1.setBackgroundResource(R.drawable.networkstatus_sel);
			signalBar2.setBackgroundResource(R.drawable.networkstatus_sel);
			signalBar3.setBackgroundResource(R.drawable.networkstatus_sel);
			signalBar4.setBackgroundResource(R.drawable.networkstatus_sel);
		}else if(networkType.equals("3G")){
			signalText.setText("信号中等");
			signalBar1.setBackgroundResource(R.drawable.networkstatus_sel);
			signalBar2.setBackgroundResource(R.drawable.networkstatus_sel);
			signalBar3.setBackgroundResource(R.drawable.networkstatus_sel);
		}else if(networkType.equals("2G")){
			signalText.setText("信号差");
			signalBar1.setBackgroundResource(R.drawable.networkstatus_sel);
			signalBar2.setBackgroundResource(R.drawable.networkstatus_sel);
		}else if(networkType.equals("WiFi")){
			signalText.setText("信号优秀");
			signalBar1.setBackgroundResource(R.drawable.networkstatus_sel);
			signalBar2.setBackgroundResource(R.drawable.networkstatus_sel);
			signalBar3.setBackgroundResource(R.drawable.networkstatus_sel);
			signalBar4.setBackgroundResource(R.drawable.networkstatus_sel);
		}else if(networkType.equals("未知")){
			signalText.setText("信号未知");
		}
	
	}

	/**
	 * Camera capture is tied to visibility: it starts here and StopCapture runs in onPause.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		mQihuaJni.StartCapture(rLayoutVideoViewContainer);
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); //实例化对象
		 wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,"TAG"); //TAG标记
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		Log.e("test","onPause");
		mQihuaJni.StopCapture();
		
	}
	
	/**
	 * Dispatches every clicked control; answering, rejecting, meeting escalation and switching to
	 * a mobile call each set the native call and the layout together.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.tonghua_bohao_layout_addPeopleLinear:
			
			// Adding people needs both checks for service 5 to pass; if either returns 0, a notice
			// dialog is shown and nothing else happens.
			if( mQihuaJni.SupportService(5) == 0 ){
				CommonAlertDialog dialog = new CommonAlertDialog();
				dialog.show(null, "您未开通此服务", "知道了", "",new CommonAlertDialog.ResultCallback() {
					
					@Override
					public void onCallBack(boolean flag) {
						
					}
				}, this);
				return;
			}
			if( mQihuaJni.AuthServiceCreate(5) == 0 ){
				CommonAlertDialog dialog = new CommonAlertDialog();
				dialog.show(null, "您没有权限", "知道了", "", new CommonAlertDialog.ResultCallback() {
					
					@Override
					public void onCallBack(boolean flag) {
						
					}
				}, this);
				return;
			}
					
			// Builds a two-person list with the current user first and the peer second. Known
			// contacts get isincompany 0, while a bare number gets 1, and moble is filled with the
			// account value.
			ArrayList<SelectMeetingPerson> arr = new ArrayList<>();
			SelectMeetingPerson person = new SelectMeetingPerson();
			person.isincompany = 0;
			
			UserInfor user = QIhuaAPP.getCurrentUser(getApplicationContext());
			person.name = user.Name;
			person.Account = user.Account;
			person.moble = user.Account;
			
			arr.add(person) ;
			
			person = new SelectMeetingPerson();
			
			if(remoteUser != null){
				
				person.isincompany = 0;
				person.name = remoteUser.Name;
				person.Account = remoteUser.Account;
				person.moble = remoteUser.Account;
				
			}else if(localContact != null){

				person.isincompany = 0;
				person.name = localContact.Name;
				person.Account = localContact.Account;
				person.moble = localContact.Account;
				
			} else {
				person.name = callingNumber;
				person.Account = callingNumber;
				person.moble = callingNumber;
				person.isincompany = 1;
			}
			
			arr.add(person) ;
			
			// The current call is cancelled and the screen finished before the member picker opens
			// with the two-person list.
			stopRingtone();
			mQihuaJni.CancelCall(dialogId);
			hangUp("挂断电话");
			
			showMeetingAddMemberView(this,0,0,arr);
			
			break;
		case R.id.tonghua_bohao_layout_videoLinear://跳转视频
			try {
				
			// Toggles local video: closing updates the views and then calls CloseVideo, while
			// opening updates the views and then calls OpenVideo on the remote surface.
			if (videoEnabled) {
				setVideoState(false);	
				mQihuaJni.CloseVideo(dialogId);
			} else {
				setVideoState(true);	
				mQihuaJni.OpenVideo(dialogId, rSurfaceView);
			}
			
			}catch (Exception e) {
			}
			break;
		case R.id.tonghua_bohao_layout_muteImage:
			// Mute is ignored until the call is connected.
			if( callConnected ) {
				if (muted) {
					muted = false;
					muteImage.setImageResource(R.drawable.callphone_jy_nor);
					mQihuaJni.MuteSpeak(dialogId, 0);
				} else {
					muted = true;
					muteImage.setImageResource(R.drawable.callphone_jy_sel);
					mQihuaJni.MuteSpeak(dialogId, 1);
				}
			}
			break;
		case R.id.tonghua_bohao_layout_HFImage://免提
      		if(speakerOn){
				enableEarpiece();
			} else {
			
				enableSpeaker();
			}

			break;
		case R.id.tonghua_layout_ringOffBtn://挂断
			// Cancels the native call without calling hangUp; the screen stays until a hangUp path
			// runs, such as the 100102 or 100107 events.
			stopRingtone(); 
			mQihuaJni.CancelCall(dialogId);
			break;
		case R.id.tonghua_layout_VideoBtn:
			// Answers with video. callConnected is set at once so mute works, the ringtone stops
			// before the audio route is applied, and the timer starts from 0.
			videoEnabled = true;	
			setVideoState(videoEnabled);
			callConnected = true;
			findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(View.GONE);
			findViewById(R.id.tonghua_layout_VoiceBtn).setVisibility(View.GONE);
			connectLayout.setVisibility(View.GONE);
			mobileImage.setVisibility(View.VISIBLE);
			ringOffButton.setVisibility(View.VISIBLE);
			handsFreeImage.setVisibility(View.VISIBLE);
			muteImage.setVisibility(View.VISIBLE);
			findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);

			
			stopRingtone();
			updateAudioRoute();
			
			startCallTimer();
			
			//视频通话
			answerImage.setVisibility(View.GONE);
			bohaoLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			
			// The first argument 1 accepts the call and the third argument 1 requests video,
			// unlike the voice answer below, which passes 0.
			mQihuaJni.MakeAnswer(1, dialogId, 1, rSurfaceView);
			rLayoutVideoViewContainer.setVisibility(View.VISIBLE);
			lLayoutVideoViewContainer.setVisibility(View.VISIBLE);
			switchCameraButton.setVisibility(View.VISIBLE);
			break;
		case R.id.tonghua_layout_VoiceBtn://语音接通
		case R.id.yuyingjieting:
			// Voice answer, shared by the answer button and answerImage. It matches the video
			// answer except that it passes 0 for video and hides the remote view and the camera
			// button.
			callConnected = true;
			findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(View.GONE);
			findViewById(R.id.tonghua_layout_VoiceBtn).setVisibility(View.GONE);
			connectLayout.setVisibility(View.GONE);
			mobileImage.setVisibility(View.VISIBLE);
			findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);
			answerImage.setVisibility(View.GONE);
			
			ringOffButton.setVisibility(View.VISIBLE);
			handsFreeImage.setVisibility(View.VISIBLE);
			muteImage.setVisibility(View.VISIBLE);
			
			
			stopRingtone();
			updateAudioRoute();
			
			startCallTimer();
			
			bohaoLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			
			mQihuaJni.MakeAnswer(1, dialogId, 0, rSurfaceView);
			rLayoutVideoViewContainer.setVisibility(View.INVISIBLE);
			switchCameraButton.setVisibility(View.GONE);
			
			break;
		case R.id.tonghua_layout_hangupBtn:
			stopRingtone();
			// Rejects with a first argument of 0, then restores audio and finishes through hangUp.
			mQihuaJni.MakeAnswer(0,dialogId,0,rSurfaceView);
			hangUp("挂断电话");
			break;
		case R.id.tonghua_layout_linear:
			// Tapping the background only toggles the overlay after the timer has started, which
			// means after the call is answered or connected.
			rootLayout.setBackgroundResource(R.drawable.jainbian);
			if( !timerRunning ) return;
			// With video on, a tap hides the dial pad, the top and bottom bars and the call
			// buttons to leave the video full screen. With video off, the controls are shown again
			// straight away, so a voice call keeps them on screen.
			if(bohaoLayout.getVisibility() == View.VISIBLE) {
				bohaoLayout.setVisibility(View.GONE);
				topLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				mobileImage.setVisibility(View.GONE);
				if(videoEnabled) {
					if (connectLayout.isShown()) {
						findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);
						mobileImage.setVisibility(View.GONE);
						topLayout.setVisibility(View.GONE);
						handsFreeImage.setVisibility(View.GONE);
						muteImage.setVisibility(View.GONE);
					}else{
						topLayout.setVisibility(View.GONE);
						mobileImage.setVisibility(View.GONE);
						ringOffButton.setVisibility(View.GONE);
						handsFreeImage.setVisibility(View.GONE);
						muteImage.setVisibility(View.GONE);
					}
				}else{
					bohaoLayout.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
					mobileImage.setVisibility(View.VISIBLE);
					if (connectLayout.isShown()) {
						findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.VISIBLE);
						topLayout.setVisibility(View.VISIBLE);
						handsFreeImage.setVisibility(View.VISIBLE);
						muteImage.setVisibility(View.VISIBLE);
						ringOffButton.setVisibility(View.VISIBLE);
					}else{
						topLayout.setVisibility(View.VISIBLE);
						ringOffButton.setVisibility(View.VISIBLE);
						handsFreeImage.setVisibility(View.VISIBLE);
						muteImage.setVisibility(View.VISIBLE);
					}
				}
			} else {
				bohaoLayout.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				mobileImage.setVisibility(View.VISIBLE);
				
				if (connectLayout.isShown()) {
					findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);
					handsFreeImage.setVisibility(View.GONE);
					muteImage.setVisibility(View.GONE);
				}else{
					ringOffButton.setVisibility(View.VISIBLE);
					handsFreeImage.setVisibility(View.VISIBLE);
					muteImage.setVisibility(View.VISIBLE);
				}
			}
			break;
			
		case R.id.qiehuan: //切换摄像头
			  // With two or more cameras, the index alternates between 0 and 1. With exactly one
			  // camera it is reset to 0. With none, nothing is sent.
			  if (Camera.getNumberOfCameras() > 1) {
				  if(cameraIndex == 0){
					  cameraIndex = 1;
					  mQihuaJni.UpdateCamera(cameraIndex);
				  }else {
				  cameraIndex = 0;
				  mQihuaJni.UpdateCamera(cameraIndex);
				  }
			  }else if( Camera.getNumberOfCameras() == 1 ){
					  cameraIndex = 0;
					  mQihuaJni.UpdateCamera(cameraIndex);
					}
				break;
    		case R.id.mobile:
    			// Switches to a regular phone call: the network call is cancelled first, then the
    			// peer's account, name and mobile are copied from remoteUser or else from
    			// localContact.
    			stopRingtone();
    			mQihuaJni.CancelCall(dialogId);
    			
    			final UserInfor contact = new UserInfor();
    			if( remoteUser != null ){
    				contact.Account = remoteUser.Account;
    				contact.Name = remoteUser.Name;
    				contact.Mobile = remoteUser.Mobile;
    			}else{
    				if( localContact != null ){
	    				contact.Account = localContact.Account;
	    				contact.Name = localContact.Name;
	    				contact.Mobile = localContact.Mobile;
    				}
    			}
    			// All three fields must be non-empty; otherwise the branch ends with the network
    			// call already cancelled and no phone call started.
    			if( TextUtils.isEmpty(contact.Account) || TextUtils.isEmpty(contact.Name) 
    					|| TextUtils.isEmpty(contact.Mobile) ) break;
    			// WriteCall runs on its own thread, separately from the dial intent that follows.
    			new Thread(new Runnable() {
    				
    				@Override
    				public void run() {
    					mQihuaJni.WriteCall(contact.Account, 
    							contact.Name, contact.Mobile);
    				}
    			}).start();
    			
    			// Starts an ACTION_CALL for the peer's mobile; any exception from startActivity is
    			// only printed.
    			try {
    				Intent intent = new Intent();
    				intent.setAction("android.intent.action.CALL");
    				intent.setData(Uri.parse("tel:" + contact.Mobile));
    				startActivity(intent);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys change the engine volume instead of the system volume, and the back key is
		// consumed so it cannot leave the call screen.
		boolean ret = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			
			voiceVolume = PreferenceHelper.getInt("VOICE_VOLUME", 3);
			// Step up with a cap at 9; for example a stored 9 becomes 10, is clamped back to 9,
			// and the controller shows 90.
			voiceVolume++;
			if(voiceVolume > 9){
				voiceVolume=9;
			}
			PreferenceHelper.putInt("VOICE_VOLUME", voiceVolume);
			QIhuaAPP.getInstance().getQihuaJni().SetVolume(voiceVolume);
			
			volumeController.show(voiceVolume*10);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			
			voiceVolume = PreferenceHelper.getInt("VOICE_VOLUME", 3);
			// Step down with a floor of 1; for example a stored 1 becomes 0, is clamped back to 1,
			// and the controller shows 10.
			voiceVolume--;
			if(voiceVolume <1){
				voiceVolume=1;
			}
			PreferenceHelper.putInt("VOICE_VOLUME", voiceVolume);
			QIhuaAPP.getInstance().getQihuaJni().SetVolume(voiceVolume);
			
			volumeController.show(voiceVolume*10);
			break;
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}
	
	/// 退出Activity
    private void hangUp(final String stateHint) {
        // Puts audio back on the speaker in normal mode so the device is not left in call mode.
        // Audio errors are ignored so the screen still finishes, and the toast is skipped for an
        // empty hint, as the release event passes.
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            }
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } catch (Exception e) {
        }
        
      //识别不同的挂断原因
		if (!TextUtils.isEmpty(stateHint)) ConUtil.showToast(TongHuaActivity.this, stateHint);
        finish();
    }
	
	/**
	 * Reacts to native call events after the base class has handled them; every event's id, error
	 * code and dialog id is logged first.
	 */
	@Override
	public void HanderRecvMsg(int event, int errcode, int dialogid,
							  String peerNumber, String nonce, String name) {

		super.HanderRecvMsg(event, errcode, dialogid, peerNumber, nonce, name);
		MLog.i("tonghua","methodid="+event+"   status="+errcode+"   dialogid="+dialogid );
			switch (event) {
			case 100000: // peer number received, set up media
				MLog.i("tonghua","100000=" );
				
				mQihuaJni.MediaSetup(""+peerNumber);
				break;
			case 100102: // call cleared
				stopRingtone();

				// Error codes 1 and 2 get a different hang-up message from every other code; both
				// paths stop the ringtone and finish.
				if (errcode == 1 || errcode == 2) {
					hangUp("已在其他设备处理");
				} else {
					hangUp("对方挂断");
				}

				MLog.i("tonghua", "_EVENT_CLEAR_CALL=1");
				break;
			case 100103: // call failed
				
				// A failed call only shows a toast chosen by error code (500, 480, 486, or a
				// generic one); the screen stays open.
				if( errcode == 500 ){
					Toast.makeText(this,  "对方未开启录音权限，无法接听网络电话", Toast.LENGTH_SHORT).show();
				}else if( errcode == 480 ){
					Toast.makeText(this, "对方不在线，呼叫失败", Toast.LENGTH_SHORT).show();
				}
				else if(errcode == 486){
					Toast.makeText(this, "对方正在通话，呼叫失败", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "呼叫失败", Toast.LENGTH_SHORT).show();
				}
				
				MLog.i("tonghua", "_EVENT_CALL_FAILE=1");
				break;
			case 100104: // remote ringing
				MLog.i("tonghua", "_EVENT_CALL_RINGING=1");
				causeText.setText("对方振铃中...");
				break;
			case 100105: // call connected
				// The connect event forces the speaker route back on, starts the timer, which
				// overwrites causeText every second, and stops the ringtone before applying the
				// route.
				callConnected = true;
				speakerOn = true;

				rootLayout.setBackgroundResource(R.drawable.jainbian);
				answerImage.setVisibility(View.GONE);
				causeText.setText("语音来电中...");
				mobileImage.setVisibility(View.VISIBLE);
				startCallTimer();
				bohaoLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				
				stopRingtone();
				updateAudioRoute();
				break;
			case 100106: // no answer
				MLog.i("tonghua", "_EVENT_CALL_NOANSWER=");
				break;
			case 100107: // call released
				stopRingtone();
				hangUp("");
				MLog.i("tonghua", "_EVENT_CALL_RELEASE=1");
				break;
			case 100110: // remote requests video
				MLog.i("tonghua", "_EVENT_OPEN_VIDEO=");
				// Shows the accept/decline dialog for the peer's video request, tied to the
				// current dialogId.
				showVideoRequestDialog( Integer.valueOf(dialogId) );
				break;
			case 100111: // remote closed video
				MLog.i("tonghua", "_EVENT_CLOSE_VIDEO=");
				iconImage.setVisibility(View.VISIBLE);
				break;
			case 100112: // video allowed
				MLog.i("tonghua", "_EVENT_ALLOW_VIDEO=");
				rootLayout.setBackgroundResource(R.drawable.jainbian);
				setVideoState(true);	
				break;
			case 100113: // video refused
				MLog.i("tonghua", "_EVENT_NOALLOW_VIDEO=");
				Utility.showToast(getApplicationContext(), "对方不允许接通视频", Toast.LENGTH_LONG);
				
				// After a refusal the self view stops drawing on top and the avatar is shown
				// again.
				lSurfaceView.setZOrderOnTop(false);
				iconImage.setVisibility(View.VISIBLE);

				break;
			case 100114:
				
				// Event 100114 opens video on the remote surface before updating the views; event
				// 100115 updates the views first and then closes video.
				mQihuaJni.OpenVideo(dialogId, rSurfaceView);
				setVideoState(true);	
				break;
			case 100115:
				
				setVideoState(false);	
				mQihuaJni.CloseVideo(dialogId);
				break;
			case 200308:
				// Sets the status text and background by call direction, using the flag computed
				// in onCreate because dialogId no longer tells the two apart.
				if( outgoing ){
					causeText.setText("等待对方接听...");
					rootLayout.setBackgroundResource(R.drawable.callphone_bg);
				}else{
					rootLayout.setBackgroundResource(R.drawable.jainbian);
					if("1".equals(videoFlag)){
						causeText.setText("视频来电中...");
					}else{
						causeText.setText("语音来电中...");
					}
				}
				
				// In a conference the displayed name comes from the event, and localContact is
				// replaced only when the peer number matches a stored user.
				if( conference ){
					UserInfor infor = dbSevice.getUserByAccount( "" + peerNumber );
					if( infor != null ){
						localContact = infor;
					}
					nameText1.setText( "" + name);
					positionText.setText("");
				}
				break;
			default:
				break;
		}

	}
	
	/**
	 * Keeps videoEnabled, the video icon, the camera button and both video containers consistent;
	 * turning video off uses GONE, so the containers take no layout space.
	 */
	private void setVideoState(boolean enable) {
		videoEnabled = enable;
		if (enable) {
			videoImage.setImageResource(R.drawable.callphone_video_dis);
			switchCameraButton.setVisibility(View.VISIBLE);
			rLayoutVideoViewContainer.setVisibility(View.VISIBLE);
			lLayoutVideoViewContainer.setVisibility(View.VISIBLE);
		} else {
			videoImage.setImageResource(R.drawable.callphone_video);
			switchCameraButton.setVisibility(View.GONE);
			rLayoutVideoViewContainer.setVisibility(View.GONE);
			lLayoutVideoViewContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-enables the keyguard, stops any pending countdown tick, dismisses the video dialog, and
	 * cancels the timer and the ringtone; errors during the timer and ringtone cleanup are
	 * ignored.
	 */
	@Override
	protected void onDestroy() {
		if (mLock != null) mLock.reenableKeyguard();
		uiHandler.removeCallbacks(countdownTask);
		if (videoDialog != null) {
			videoDialog.dismiss();
			videoDialog = null;
		}
		try {
            this.callTimer.cancel();
			stopRingtone();
        } catch (Exception e) {
        }
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onStop() {
	super.onStop();
	}
	
	/**
	 * Seconds left to answer a video request; each dialog resets it to 20.
	 */
	public int ringCountdown = 20;
	public void showVideoRequestDialog(final int dialog) {
		
		// Only one request dialog exists at a time; an older one is dismissed first.
		if(videoDialog != null) {
			videoDialog.dismiss();
			videoDialog = null;
		}
		
		videoDialog = new AlertDialog.Builder(this).create();
		videoDialog.setCanceledOnTouchOutside(false);
		videoDialog.setCancelable(true);
		// The dialog is shown before its window gets the custom content, so that layout replaces
		// the default alert content.
		videoDialog.show();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.tonghua_dialog_item, null, false);
		
		Window window = videoDialog.getWindow();    
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		window.clearFlags(WindowManager.LayoutParams. FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(v);
		 
		dialogTimeText = (TextView)v.findViewById(R.id.tonghua_dialog_item_time);
		Button deleteCancelBtn = (Button)v.findViewById(R.id.tonghua_dialog_item_cancleBtn);
		Button deleteSureBtn = (Button)v.findViewById(R.id.tonghua_logout_dialog_item_sureBtn);
		
		// Starts the countdown at 20 and shows it; updateCountdown schedules the first tick.
		ringCountdown = 20;
		updateCountdown();
		
		
		
		deleteCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uiHandler.removeCallbacks(countdownTask);
				// Declining stops the countdown and answers the request with 0.
				mQihuaJni.AnswerOpenVideo(dialog, 0,rSurfaceView);
				videoDialog.dismiss();
			}
		});
		
		deleteSureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Accepting shows the video views, stops the countdown and answers with 1.
				videoEnabled = true;	
				setVideoState(true);
				
				uiHandler.removeCallbacks(countdownTask);
				mQihuaJni.AnswerOpenVideo(dialog, 1,rSurfaceView);
				switchCameraButton.setVisibility(View.VISIBLE);
				rLayoutVideoViewContainer.setVisibility(View.VISIBLE);
				lLayoutVideoViewContainer.setVisibility(View.VISIBLE);
				videoDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Counts down once per second. Starting from 20, the display reaches 1 after 19 ticks; the
	 * 20th tick brings it to 0 and cancels the dialog without sending any answer.
	 */
	Runnable countdownTask = new Runnable() {
		public void run() {
			ringCountdown--;
			if( ringCountdown > 0 )
				updateCountdown();
			else videoDialog.cancel();
		}
	};
	
	public void updateCountdown() {
		// Removing before posting keeps at most one tick pending, so reopening the dialog cannot
		// make the countdown run twice as fast.
		uiHandler.removeCallbacks(countdownTask);
		uiHandler.postDelayed(countdownTask, 1000);
		dialogTimeText.setText("" + ringCountdown);
	}

	public void enableSpeaker() {
		// Speaker route: speakerphone on, normal mode; the icon is only updated when the view
		// already exists.
		speakerOn = true;
		
		 if(handsFreeImage != null) {
			 handsFreeImage.setImageResource(R.drawable.callphone_tt_sel);
	        }
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            }
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
           
        } catch (Exception e) {
        }
	}
	
	public void enableEarpiece() {
		// Earpiece route: speakerphone off, in-call mode.
		speakerOn = false;
		
		 if(handsFreeImage != null) {
			 handsFreeImage.setImageResource(R.drawable.callphone_tt_nor);
	        }
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            }
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        } catch (Exception e) {
        }
	}

	public void updateAudioRoute() {
	    // Applies the stored speakerOn choice; called after answering or connecting, once the
	    // ringtone has stopped.
	    if (speakerOn) enableSpeaker(); else enableEarpiece();
	 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other result is ignored.
		if (resultCode != RESULT_OK) return;

		// Request code 1 carries the selected meeting members in the "data" extra. If a list is
		// present, the confirmation screen opens and this call is cancelled and finished.
		switch (requestCode) {
		case 1: // members selected for a meeting
			if (data != null) {
				@SuppressWarnings("unchecked")
				ArrayList<SelectMeetingPerson> selectedPeopleLists = (ArrayList<SelectMeetingPerson>)data.getSerializableExtra("data");
				if( selectedPeopleLists != null ){
					Intent intent = new Intent(this, ConfirmationMeetingInforAcitvity.class);
					intent.putExtra("data", selectedPeopleLists);
					startActivity(intent);
					
		            stopRingtone();
		            mQihuaJni.CancelCall(dialogId);
		            hangUp("挂断电话");

				}
			}
			break;
		default:
			break;
		}
	}
	
	  /// 开始计时
    boolean timerRunning = false;
    /**
     * Each timer can only be scheduled once it is fresh; startCallTimer replaces both the timer
     * and its task when restarting.
     */
    Timer callTimer = new Timer();
    int elapsedSeconds = 0;
    public  void startCallTimer() {
            if (timerRunning) {
                // A cancelled Timer takes no more tasks, and a TimerTask runs only once.
                callTimer.cancel();
                callTimer = new Timer();
                timerTask = newTimerTask();
                timerRunning = false;
            }
            timerRunning = true;
            // Restarting resets the count, so the first tick, 100 ms later, shows 0 seconds and
            // each following tick adds one.
            elapsedSeconds = 0;
            callTimer.schedule(timerTask, 100, 1000);

    }
    
    TimerTask timerTask = newTimerTask();

    /**
     * Runs on the timer thread but posts its work to timerHandler, so causeText is changed and
     * elapsedSeconds counted on the main thread.
     */
    private TimerTask newTimerTask() {
        return new TimerTask() {
        @Override
        public void run() {
        	
        	
        	timerHandler.post(new Runnable(){
				@Override
				public void run() {
					causeText.setText(Utility.secToTime(elapsedSeconds));
					elapsedSeconds++;
				}
        	});
        	
        	
        }
        };
    }
    
    Handler timerHandler = new Handler();
    boolean hangingUp = false;
    /**
	 * 来电提示铃声
	 * 
	 */
	public  void playRingtone() {

		// Stops any current player first so only one ringtone plays. The sound loops until
		// stopRingtone, and if creating or starting it fails the field is left null, so
		// stopRingtone does nothing.
		stopRingtone();
		try {
			ringtonePlayer = MediaPlayer.create(this, R.raw.gc);
			ringtonePlayer.setLooping(true);
			ringtonePlayer.start();
		} catch (IllegalArgumentException e) {
			ringtonePlayer = null;
		} catch (Exception e) {
			ringtonePlayer = null;
		}
	}

	public  void stopRingtone() {
		// Safe to call repeatedly; it releases the player and clears the field, and with no player
		// it does nothing.
		if (ringtonePlayer != null) {
			ringtonePlayer.stop();
			ringtonePlayer.release();
			ringtonePlayer = null;
		}
	}

	public void endCall() {
		// Stops the ringtone and cancels the native call for the current dialogId without
		// finishing the screen.
		stopRingtone();
		mQihuaJni.CancelCall(dialogId);
	}
	
}
