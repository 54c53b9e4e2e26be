/*
 * Shows a running conference as a grid of member tiles with an elapsed-time clock, and lets the
 * user hang up, re-call or add members. The member list comes as a serialized extra in the
 * launching intent. The adapter, tile clicks, the add-member result and the conference callbacks
 * all read and change that one list, and each change is followed by notifyDataSetChanged. A tile
 * click stores an account and a hang-up or re-call mode, which the bottom button later passes to
 * inviteOrHangUp. A once-a-second handler loop drives the clock, and NetWorkLink callbacks set the
 * network flag that the loop checks.
 */
package com.ixvivik.qihua.soft.telmeeting;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.listener.MeetingLitener;
import com.ixvivik.qihua.listener.StartMeetNetWorkLitener;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.DialogUtil;
import com.ixvivik.qihua.utils.DialogUtil.DoialogUtilListener;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.ListPopup.ClickItemListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InlinedApi")
public class MeettingStarting extends BaseActivity implements OnClickListener,CommonCallBack,MeetingLitener,StartMeetNetWorkLitener{
private TextView timeText;
private MeetingAdapter adapter;
private GridView gridView;
private String meetTheme;
private Button footerButton;

/**
 * Runs the once-a-second tick loop built in initAdapter. NetWorkLink also posts to it, so the flag
 * and the counter are only touched on this handler's thread.
 */
Handler handler;

/**
 * Set in initData; the clock shows the time elapsed since this moment, not since the conference
 * itself began.
 */
private long startTime;
private int maxShown=1;
/**
 * Starts true, so the timeout counter only advances after a disconnect has been reported.
 */
private boolean networkOk=true;


private DialogUtil dialogUtil;
private LinearLayout bottomLayout;
private RelativeLayout rootLayout;
private Button callOrHangupButton;
private Button cancelButton;
private String selectedAccount;
private String selectedTels;
TelephonyManager telephonyManager;
private CallStateListener callStateListener;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Keeps the screen on for as long as this window shows.
	getWindow()
			.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	setContentView(R.layout.meeting_starting);
	telephonyManager=(TelephonyManager)getSystemService(Service.TELEPHONY_SERVICE);
	callStateListener=new CallStateListener();
	// Registers the call-state listener; onDestroy unregisters it with LISTEN_NONE.
	telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	// The order matters: initViews reads members and meetTheme set by initData, and initAdapter
	// attaches to the gridView found by initViews.
	initData();
	initViews();
	initAdapter();
	displayConf();
	// Redraws the grid again one second after creation, but only when there is at least one
	// member.
	footerButton.postDelayed(new Runnable() {
		@Override
		public void run() {
			if(members!=null&&members.size()>0&&adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}, 1000);
	adapter.notifyDataSetChanged();
}
private ImageLoader imageLoader=ImageLoader.getInstance();
private DisplayImageOptions imageOptions;
private void initData()
{
	@SuppressWarnings("unchecked")
	ArrayList<SelectMeetingPerson> chosenMembers = (ArrayList<SelectMeetingPerson>) getIntent().getSerializableExtra("data");
	this.members=chosenMembers;
	meetTheme=getIntent().getStringExtra("meetTheme");
	selectedTels=getIntent().getStringExtra("selectedTels");
	this.startTime=System.currentTimeMillis();
	 // Tiles get corners rounded with radius 10, use the app icon while loading, for an empty URI
	 // and on failure, are cached in memory and on disk, and are decoded as RGB_565.
	 imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.qihua_app_icon).showImageForEmptyUri(R.drawable.qihua_app_icon).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).showImageOnFail(R.drawable.qihua_app_icon)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
}
private void initViews()
{
	View leftView=findViewById(R.id.title_layout_leftRel);
	leftView.setVisibility(View.GONE);
	RelativeLayout tempRightRl=(RelativeLayout) findViewById(R.id.title_layout_rightRel);
	tempRightRl.setVisibility(View.GONE);
	tempRightRl.setOnClickListener(this);
	
	TextView txt=(TextView) findViewById(R.id.title_layout_title);
	// With no theme, the title is built from the first member's name, so members must then hold at
	// least one entry.
	if(meetTheme==null||meetTheme.length()==0)
	{
		txt.setText(members.get(0).name+"召集的会议");
	}else{
		txt.setText(meetTheme);
	}
	
	
	timeText=(TextView) findViewById(R.id.txtMeetingTime);
	

	// Routes meeting callbacks to this activity until onDestroy clears the reference.
	mQihuaJni.meetingLitener = this;

	gridView=(GridView) findViewById(R.id.gridView);
	footerButton=(Button) findViewById(R.id.btnFooter);
	footerButton.setText("结束会议");
	footerButton.setOnClickListener(this);
	this.callOrHangupButton=(Button) findViewById(R.id.btn_callOrHangup);
	this.callOrHangupButton.setOnClickListener(this.callButtonListener);
	this.cancelButton=(Button) findViewById(R.id.btn_cancel);
	this.bottomLayout=(LinearLayout) findViewById(R.id.btn_llayout_meetStarBottom);
	this.rootLayout=(RelativeLayout) findViewById(R.id.meeting_root);
	// Any touch on the root hides the call/hang-up panel again; see touchListener.
	rootLayout.setOnTouchListener(this.touchListener);
	this.cancelButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			bottomLayout.setVisibility(View.GONE);
			footerButton.setVisibility(View.VISIBLE);
		}
	});
	this.dialogUtil=new DialogUtil(this);
	dialogUtil.setmDoialogUtilListener(new DialogCallback());
}
@Override
protected void onResume() {
	super.onResume();
	// Registered on every resume, so network callbacks reach this instance after it returns to the
	// front.
	this.mQihuaJni.startMeetNetWorkLitener = this;
	if (mQihuaJni.GetCurConfID() != null)
		mQihuaJni.DisplayConf(mQihuaJni.GetCurConfID());
}
class DialogCallback implements DoialogUtilListener
{
	@Override
	public void cancelBtn(int index) {
	}
	@Override
	public void sureBtn(int index) {
		// Removes the member at the given index, which must be a valid position in members.
		members.remove(index);
		if(adapter!=null)
			adapter.notifyDataSetChanged();
		
	}
}
private void initAdapter()
{
	adapter=new MeetingAdapter();
	
	gridView.setAdapter(adapter);
	gridView.setOnItemClickListener(itemClickListener);
	//每秒刷新会议时长，网络断开13秒后结束会议
	handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 0:
				long nowTime=System.currentTimeMillis();
				// Whole seconds elapsed; for example, 125000 ms after startTime this formats 125
				// seconds.
				String times=Utility.secToTime((int)((nowTime-startTime)/1000));
				timeText.setText(times);
				
				if(!networkOk){
					// Counts ticks only while the network is reported down; a report of a restored
					// connection resets it in NetWorkLink.
					timeoutCount++;
					if(timeoutCount==10)
					{
						ConUtil.showToast(MeettingStarting.this, "网络异常，请检查网络");
					}
					else if(timeoutCount==13)
					{
						// At the thirteenth tick the loop stops, the conference is closed and the
						// information screen opens. The inner break skips the reschedule below, so
						// no further ticks run.
						handler.removeMessages(0);
						mQihuaJni.CloseConf();
						Constent.isMeettingStart= true;
						startActivity(new Intent(MeettingStarting.this,InformationActivity.class));
						break;
					}
				}
				handler.sendEmptyMessageDelayed(0, 1000L);
				break;
			}
		}
	};
	
	
		// Starts the loop at once; each tick then schedules the next one.
		handler.sendEmptyMessage(0);
		if(members!=null && maxShown>members.size())
		{
			maxShown=members.size();
		}
}

private void displayConf()
{
	Intent intent=getIntent();
	// A true flag means an existing conference is entered and shown at once; otherwise the user
	// only sees the "inviting members" toast.
	if(intent.getBooleanExtra("meetingEntyFlag", false))
	{
		if (mQihuaJni.GetCurConfID() != null)
			mQihuaJni.DisplayConf(mQihuaJni.GetCurConfID());
	}else 
	{
		ConUtil.showToast(getApplicationContext(), "正在邀请会议室成员，请稍候...");
	}
	
}
private ArrayList<SelectMeetingPerson> members;

private void openAddMember() {
	// Request code 10090 is the one onActivityResult checks to merge the chosen people.
	showMeetingAddMemberView(MeettingStarting.this, 2, 10090, members);
}
private void inviteOrHangUp(boolean isHangUpMode,String account)
{
	// Hang-up only needs the account; the invite path below has to work out which number to dial.
	if(isHangUpMode){
		mQihuaJni.ConfHangUp(account);
	}else{
		
		List<String> callList=new ArrayList<String>();
		UserInfor infor=dbSevice.getUserByAccount(account);
		if(infor==null)
		{
			// Without a local user record, the account itself is used as the number to dial.
			mQihuaJni.InviteToConf(mQihuaJni.NewConfUser("",account,account));
			return;
		}
		// The number the member was first dialed on, picked by selectedType 1 to 4 (Mobile,
		// Phone1, Phone2, Phone3), goes first in callList.
		for(SelectMeetingPerson p:members)
		{
			if(p.Account.equals(account))
			{
				switch(p.selectedType)
				{
				case 1:
					callList.add(infor.Mobile);
					break;
				case 2:
					callList.add(infor.Phone1);
					break;
				case 3:
					callList.add(infor.Phone2);
					break;
				case 4:
					callList.add(infor.Phone3);
					break;
				}
				break;
			}
		}
		
		int mVisible=0,p1Visible=0,p2Visible=0,p3Visible=0;
		// PhoneVisible is queried with index 0 for Mobile and 2, 3, 4 for Phone1 to Phone3. Only
		// non-empty numbers that return 1 are offered.
		if(!TextUtils.isEmpty(infor.Mobile)&&QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(infor.UserID, 0)==1)
			mVisible=1;
		if(!TextUtils.isEmpty(infor.Phone1)&&QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(infor.UserID, 2)==1)
			p1Visible=1;
		if(!TextUtils.isEmpty(infor.Phone2)&&QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(infor.UserID, 3)==1)
			p2Visible=1;
		if(!TextUtils.isEmpty(infor.Phone3)&&QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(infor.UserID, 4)==1)
			p3Visible=1;
		// Adds every other visible number not yet listed. For example, selectedType 2 with Phone1
		// "A" and a visible Mobile "B" gives [A, B].
		if(mVisible!=0&&!callList.contains(infor.Mobile))
			callList.add(infor.Mobile);
		if(p1Visible!=0&&!callList.contains(infor.Phone1))
			callList.add(infor.Phone1);
		if(p2Visible!=0&&!callList.contains(infor.Phone2))
			callList.add(infor.Phone2);
		if(p3Visible!=0&&!callList.contains(infor.Phone3))
			callList.add(infor.Phone3);
		// A single number is dialed directly. Any other count, including zero, goes to the popup,
		// whose first entry is labelled as a re-call of the original number.
		if(callList.size()==1)
		{
			mQihuaJni.InviteToConf(mQihuaJni.NewConfUser("",account,callList.get(0)));
		}else
		{
			List<String> listName=new ArrayList<String>();
			for(int i=0;i<callList.size();i++){
				if(i==0){
					listName.add("重新呼叫："+callList.get(0));
				}else{
					listName.add("呼叫："+callList.get(i));
				}
			}
			ListPopup popup=new ListPopup(MeettingStarting.this);
			popup.show(timeText, listName, new ClickItemListener() {
				@Override
				public void onClick(int index) {
					String tel=callList.get(index);
					mQihuaJni.InviteToConf(mQihuaJni.NewConfUser("",account,tel));
				}
			});
		}
	}
}
private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Index 0 is never selectable, and the position after the last member is the add-member
		// tile. This holds whatever part of the grid is shown.
		if(position < members.size()&&position!=0)
		{
			adapter.notifyDataSetChanged();
			
			String account=members.get(position).Account;
			
			// States 1 and 2 open the panel in hang-up mode and state 3 in re-call mode. Tiles in
			// any other state only trigger a redraw.
			if(members.get(position).callState==1)
			{
				footerButton.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				
				callOrHangupButton.setText("挂断");
				selectedAccount=account;
				hangUpMode=true;
			}else if(members.get(position).callState==2){
				footerButton.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				callOrHangupButton.setText("挂断");
				selectedAccount=account;
				hangUpMode=true;
				
				
			}else if(members.get(position).callState==3)
			{
				footerButton.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				callOrHangupButton.setText("重新呼叫");
				hangUpMode=false;
				selectedAccount=account;
			}
		}
		// The extra tile after the last member opens the add-member picker.
		if(position==members.size())
		{
			openAddMember();
		}
	}
};
/**
 * Set by the last tile clicked and read by callButtonListener.
 */
private boolean hangUpMode=false;
private	View.OnClickListener callButtonListener=new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// Uses the account and mode stored by the most recent tile click, then returns to the
		// footer button.
		inviteOrHangUp(hangUpMode, selectedAccount);
		bottomLayout.setVisibility(View.GONE);
		footerButton.setVisibility(View.VISIBLE);
	}
};
private OnTouchListener touchListener=new OnTouchListener() {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		bottomLayout.setVisibility(View.GONE);
		footerButton.setVisibility(View.VISIBLE);
		// Returns false so the touch is not consumed and still reaches the views below.
		return false;
	}
};

public class MeetingAdapter extends BaseAdapter
{
	public MeetingAdapter(){}
	@Override
	public int getCount() {
		// One extra position for the trailing add-member tile.
		return members.size()+1;
	}

	@Override
	public Object getItem(int item) {
		return members.get(item);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null)
		{
			convertView=LayoutInflater.from(MeettingStarting.this).inflate(R.layout.meeting_start_adapter, null);
			holder=new ViewHolder();
			holder.headImage=(ImageView) convertView.findViewById(R.id.meeting_start_adapter_imgHead);
			holder.stateText=(TextView) convertView.findViewById(R.id.meeting_start_adapter_stateTv);
			holder.nameText=(TextView) convertView.findViewById(R.id.meeting_start_adapter_txtName);
			convertView.setTag(holder);
		}else
		{
			holder=(ViewHolder) convertView.getTag();
		}
		// Visibility is reset on every call because recycled views may have been hidden by the
		// last branch below.
		holder.nameText.setVisibility(View.VISIBLE);
		holder.stateText.setVisibility(View.VISIBLE);
		holder.headImage.setVisibility(View.VISIBLE);
		if(position < members.size())
		{
			// For isincompany 0 the name and avatar come from the local user record; for other
			// members the stored name and a default icon are used.
			if(members.get(position).isincompany==0)
			{
				UserInfor userInfor=dbSevice.getUserByAccount(members.get(position).Account);
				
				
				
				if(userInfor!=null)
				{
					holder.account=userInfor.Account;
					// The image URL is the prefix returned by getImageUrl for the icon, followed
					// by the icon value itself.
					imageLoader.displayImage(QIhuaAPP.getImageUrl(userInfor.user_icon)+userInfor.user_icon, holder.headImage, imageOptions);
					holder.nameText.setText(userInfor.Name);
				}
			}else
			{
				holder.headImage.setImageResource(R.drawable.moren_icon);
				holder.nameText.setText(members.get(position).name);
				holder.account=members.get(position).Account;
			}

			// States other than 1, 2 and 3 show the raw number. State 1 shows nothing, 2 shows
			// "calling" and 3 shows "not connected".
			holder.stateText.setText(""+members.get(position).callState);
			if(members.get(position).callState==1)
			{
				holder.stateText.setText("");
			}else if(members.get(position).callState==2)
			{
				holder.stateText.setText("呼叫中");
			}else if(members.get(position).callState==3)
			{
				holder.stateText.setText("未接通");
			}
			
		}else if(position<8)
		{
			holder.nameText.setText("添加成员");
			holder.stateText.setText("");
			holder.headImage.setImageResource(R.drawable.group_add_member);
		}else if(position>members.size()-1)
		{
			holder.nameText.setVisibility(View.GONE);
			holder.stateText.setVisibility(View.GONE);
			holder.headImage.setVisibility(View.GONE);
		}
		return convertView;
	}
	public class ViewHolder
	{
		public ImageView headImage;
		public TextView stateText;
		public TextView nameText;
		public String account;
	}
}
@Override
protected void onDestroy() {
	this.mQihuaJni.meetingLitener=null;
	telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
	// Removes all pending ticks so the loop stops with the activity.
	handler.removeCallbacksAndMessages(null);
	super.onDestroy();
}

@Override
public void onClick(View v) {
	switch(v.getId())
	{
	case R.id.btnFooter:
		// The footer button ends the conference for everyone and leaves the screen.
		mQihuaJni.CloseConf();
		this.finish();
		break;
	}
}

/**
 * Linear scan by exact account; used to skip people already in the conference.
 */
private boolean isMember(String account )
{
	for(SelectMeetingPerson p:members)
	{
		if(p.Account.equals(account))
			return true;
	}
	return false;
}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if(resultCode==RESULT_OK&&requestCode==10090)
	{
			String member2="";
			@SuppressWarnings("unchecked")
			ArrayList<SelectMeetingPerson> list=(ArrayList<SelectMeetingPerson>)data.getSerializableExtra("data");
			ArrayList<SelectMeetingPerson> dbSelectedMembers=new ArrayList<SelectMeetingPerson>(); 
			// Only people not already in members are invited and appended; existing members are
			// left untouched.
			for(SelectMeetingPerson p:list)
			{
				if(!isMember(p.Account))
				{
					dbSelectedMembers.add(p);
					String selectedtel="";
					// For isincompany 0 the first visible number in the order Mobile, Phone1,
					// Phone2, Phone3 is chosen. selectedType is set to 1 to 4 to match, which
					// inviteOrHangUp later uses to put that number first.
					if(p.isincompany==0&&p.userInfor==null)
						p.userInfor=dbSevice.getUserByAccount(p.Account);
					if(p.isincompany==0&&p.userInfor!=null){
						
						int mVisible=0,p1Visible=0,p2Visible=0,p3Visible=0;
						if(!TextUtils.isEmpty(p.userInfor.Mobile)&&QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(p.userInfor.UserID, 0)==1)
							mVisible=1;
						if(!TextUtils.isEmpty(p.userInfor.Phone1)&&QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(p.userInfor.UserID, 2)==1)
							p1Visible=1;
						if(!TextUtils.isEmpty(p.userInfor.Phone2)&&QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(p.userInfor.UserID, 3)==1)
							p2Visible=1;
						if(!TextUtils.isEmpty(p.userInfor.Phone3)&&QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(p.userInfor.UserID, 4)==1)
							p3Visible=1;
						
						if(mVisible!=0)
						{
							selectedtel=p.userInfor.Mobile;
							p.selectedType=1;
						}else if(p1Visible!=0)
						{
							selectedtel=p.userInfor.Phone1;
							p.selectedType=2;
						}else if(p2Visible!=0)
						{
							selectedtel=p.userInfor.Phone2;
							p.selectedType=3;
						}else if(p3Visible!=0)
						{
							selectedtel=p.userInfor.Phone3;
							p.selectedType=4;
						}
					}
					else
						selectedtel=p.Account;
					// NewConfUser is chained, starting from an empty string, so member2 builds up
					// all new entries for a single invite call.
					member2=mQihuaJni.NewConfUser(member2, p.Account, selectedtel);
				}
			}
			// Nothing is invited or appended unless at least one new person was found.
			if(member2.length()>0)
			{
				mQihuaJni.InviteToConf(""+member2);
				this.members.addAll(dbSelectedMembers);
				this.adapter.notifyDataSetChanged();
			}
				
			this.adapter.notifyDataSetChanged();
	}
}
@Override
public String GetNameAccont() {
	return "";
}

class CallStateListener extends PhoneStateListener {
	@Override
	public void onCallStateChanged (int state, String incomingNumber)
	{
		 // Only defers to the base class, so call-state changes have no effect here.
		 super.onCallStateChanged(state, incomingNumber);
	  }
	}

@Override
public void NetWorkLink(int confHandle,final int confID, int callID,
		String ipAddr, String name, String account, final boolean isConnected) {
	// Posted to the handler so the flag and counter change on the same thread the tick loop reads
	// them from.
	handler.post(new Runnable() {
		@Override
		public void run() {
			if(isConnected)
			{
				networkOk=true;
				timeoutCount=0;
			}else
			{
				networkOk=false;
			}
		}
	});
}
private int timeoutCount;
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean isReturned=false;
	switch(keyCode)
	{
	case KeyEvent.KEYCODE_BACK:{
		// Back is consumed, so the screen can only be left through the footer button or the
		// conference events.
		isReturned=true;	
		break;
	}
	default:
		isReturned=super.onKeyDown(keyCode, event);
	}
	return isReturned;
}

/**
 * Returns the first member whose account equals the value or, for isincompany 0 members, whose
 * record's Mobile or Phone1 equals it. This lets callbacks that carry a phone number find the
 * tile. It returns -1 when there is no match.
 */
public int indexOfAccount(String account)
{
	String memeberAccount;
	for(int i=0;i<members.size();i++)
	{
		memeberAccount=members.get(i).Account;
		if(memeberAccount.equals(account))
		{
			return i;
		}
		if(members.get(i).isincompany==0)
		{
			UserInfor infor=dbSevice.getUserByAccount(memeberAccount);
			if(infor!=null){
				if(account.equals(infor.Mobile)||account.equals(infor.Phone1))
					return i;
			}
		}
	}
		
	return -1;
}

@Override
public void HanderRecvMsg(int MsgCode, int Param1, int Param2,String callAccount,String state,String params) {
	// The base class handles the message first; the cases below then update callState and redraw.
	super.HanderRecvMsg(MsgCode, Param1, Param2, callAccount, state, params);
	int index;
	switch(MsgCode)
	{
	case 200302:
		// Param1 0 refreshes the conference display; any other value marks the member as not
		// connected (state 3).
		if(Param1==0)
			mQihuaJni.DisplayConf(mQihuaJni.GetCurConfID());
		else
		{
			index=indexOfAccount(callAccount);
			if(index!=-1&&index<members.size())
			{
				members.get(index).callState=3;
			}
			adapter.notifyDataSetChanged();
		}
		break;
	case 200310:
		
		index=indexOfAccount(callAccount);
		if(index!=-1&&index<members.size())
			members.get(index).callState=2;
		adapter.notifyDataSetChanged();
		break;
	case 100420:
		index=indexOfAccount(callAccount);
		if(index!=-1&&index<members.size())
		{
			// "calling" maps to state 2 and "enterconf" to state 1; any other string maps to 3.
			if(state.equals("calling"))
			{
				members.get(index).callState=2;
			}else if(state.equals("enterconf"))
			{
				members.get(index).callState=1;
			}
			else 
			{
				members.get(index).callState=3;
			}
		}
		adapter.notifyDataSetChanged();
		break;
	case 100408:
		
		// The confirmation screen only opens when CloseConf returns 0, but the activity finishes
		// either way.
		if(mQihuaJni.CloseConf()==0)
			startActivity(new Intent(this,ConfirmationMeetingInforAcitvity.class));
		this.finish();
		break;
	}
}
}
