/*
 * Shows the stored pending notices in a list over the lock screen, turning the screen on. It
 * reloads the list whenever a new-message broadcast arrives, and it closes on a delete broadcast
 * or on the close button. A second tap on the same row within one second opens that item through
 * IntentSkipActivity. Before opening it, the activity lifts a non-secure keyguard until the screen
 * next goes off, then finishes. getDatasMessage is the single refresh path: it replaces datas and
 * hands the same list to the adapter, so the row positions the click handler reads match what is
 * on screen.
 */
package com.ixvivik.qihua.notification.screennotice;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.dao.NewsDao;
import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.base.BaseNewActivity;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.IntentSkipActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;

import java.util.ArrayList;

/**
 * Double-tap detection keeps the msgid and time of the previous tap in lastClickId and
 * lastClickTime.
 */
public class ScreenNoticeActivity extends BaseNewActivity implements View.OnClickListener  {
	private QihuaJni jni;
	private ApprovalDao db;
	private ListView listview;
	private ArrayList<MessageNotice> datas = new ArrayList<MessageNotice>();
	private ScreenNoticeMulMessagesAdapter mulMsgAdapter;
	private long lastClickTime;
	private int lastClickId;
	/**
	 * The receiver is registered in onCreate and unregistered in onDestroy, so it only acts while
	 * the activity exists.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			MLog.i("zhege", "BroadcastReceiver");
			if ("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_DELETE".equals(intent.getAction()))
			{
				MLog.i("zhege", "BroadcastReceiver1");
				ScreenNoticeActivity.this.finish();
			} else if ("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE".equals(intent.getAction()))
			{ // 表示消息有更新
				MLog.i("zhege", "BroadcastReceiver2");
				getDatasMessage();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This unregisters the receiver registered in onCreate; leaving it registered would leak
		// the receiver past the activity.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MLog.i("news", "Screen=onCreate");
		super.onCreate(savedInstanceState);
		// These flags let the window appear above the keyguard and wake the display when it opens.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);// 点亮手机
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE");
		filter.addAction("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_DELETE");
		registerReceiver(mReceiver, filter);// 动态接收更新回话列表消息
		db = QIhuaAPP.getInstance().getDatabaseHelper();
		jni = QIhuaAPP.getJni(this);
		// lastClickId is still 0 here, so getAction(0) returns the first action added, the
		// new-message action. The broadcast therefore reaches the receiver registered just above,
		// which reloads the list.
		Intent intent = new Intent(filter.getAction(lastClickId));
		this.sendBroadcast(intent);
	}

	@Override
	public void initViewFromXML() {
		setContentView(R.layout.activity_screennotice);
		MLog.i("zhege", "Screen=initViewFromXML");
		listview = (ListView) findViewById(R.id.listview);
		MLog.i("zhege", "Screen=onCreate");
	}

	@Override
	public void initData() {
		if (db == null) {
			db = QIhuaAPP.getInstance().getDatabaseHelper();
		}
		if (jni == null) {
			jni = QIhuaAPP.getJni(this);
		}
		if (db == null) {
			db = QIhuaAPP.getInstance().getDatabaseHelper();
		}
		// The list loaded here is the one the new adapter is built on; getDatasMessage then
		// reloads it and pushes the result into that adapter.
		datas = db.getNotices();
		MLog.i("news", "datas2=" + datas.size());
		mulMsgAdapter = new ScreenNoticeMulMessagesAdapter(this, datas, db, jni);
		// listview must already have been set by initViewFromXML, or this call fails.
		listview.setAdapter(mulMsgAdapter);
		getDatasMessage();
	}

	@Override
	public void fillView() {
		MLog.i("zhege", "Screen=fillView");
	}

	@Override
	public void initListener() {
		MLog.i("zhege", "Screen=initListener");
		findViewById(R.id.iv_close).setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row opens only when the tap repeats the previous tap's msgid within 1000 ms.
				// For example, a tap on msgid 42 at t=5000 is recorded, and a second tap on 42 at
				// t=5600 gives a difference of 600 and opens it. Math.abs also accepts a clock
				// that moved backwards.
				if (datas.get(position).msgid == lastClickId && Math.abs(lastClickTime - System.currentTimeMillis()) < 1000)
				{

					KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					// The keyguard is disabled only when it has no secure lock; a PIN, pattern or
					// password keyguard is left in place.
					if (km != null && !km.isKeyguardSecure()) {
						final KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
						kl.disableKeyguard();
						// The lock stays off for the screen opened below and comes back when the
						// screen next goes off.
						final Context app = getApplicationContext();
						app.registerReceiver(new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent intent) {
								kl.reenableKeyguard();
								// The receiver unregisters itself, so the keyguard is re-enabled
								// once, at the first screen-off.
								app.unregisterReceiver(this);
							}
						}, new IntentFilter(Intent.ACTION_SCREEN_OFF));
					}
				
					// The tap state is cleared so that the next double tap has to start over.
					lastClickId = 0;
					lastClickTime = 0;
					MessageNotice msgObj = datas.get(position);
					// Each type code picks a DAO lookup and a "flag" extra for IntentSkipActivity.
					// These are the same codes the adapter switches on in getView, and any
					// unlisted type is treated as a plain notice.
					if (msgObj.type == -1) { // 表示聊天消息
						Message message = db.getMessageById(msgObj.msgid);
						Intent i_sub = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						i_sub.putExtra("message", message);
						i_sub.putExtra("flag", "chat");
						// When totype is 1, the ChatGroup for touser is looked up and attached
						// only if one is found.
						if (message.totype == 1) {
							ChatGroup group = db.getChatGroupByAccount(message.touser);
							if (group != null) {
								i_sub.putExtra("ChatGroup", group);
							}
						}
						startActivity(i_sub);
					} else if (msgObj.type == 10087) { // 表示新闻消息
						// A NewsDao is built for each click, on the database name kept by Save.
						NewsDao newsdb = new NewsDao(ScreenNoticeActivity.this, Save.getDBName(getApplicationContext()), jni);
						NewsVo n = newsdb.findNewsById(msgObj.msgid);
						Intent i_sub = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						i_sub.putExtra("message", n);
						i_sub.putExtra("flag", "news");
						startActivity(i_sub);
					} else if (msgObj.type == 7) {
						TelNotice tel_notice = db.getTelNotice(msgObj.msgid);
						Intent i_sub = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						i_sub.putExtra("message", tel_notice);
						i_sub.putExtra("flag", "telNotice");
						startActivity(i_sub);
					} else if (msgObj.type == 8) {
						Recvremind recv_remind = db.getRecvRemind(msgObj.msgid);
						Intent i_sub = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						i_sub.putExtra("message", recv_remind);
						i_sub.putExtra("flag", "remind");
						startActivity(i_sub);
					} else if (msgObj.type == 11) {
						ConfNoticeSummary cns = db.getConfNotice(msgObj.msgid);
						Intent i_sub = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						i_sub.putExtra("message", cns);
						i_sub.putExtra("flag", "confSummary");
						startActivity(i_sub);
					} else if (msgObj.type == 4 || msgObj.type == 5 || msgObj.type == 6)
					{
						AppMessage a_msg = db.getAppMessage(msgObj.msgid);
						Intent i_sub = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						i_sub.putExtra("message", a_msg);
						i_sub.putExtra("flag", "appMessage");
						startActivity(i_sub);
					} else if (msgObj.type == 12) {// 流程消息
						YqflowInfo yq_flow = db.findYqflowById(msgObj.msgid);
						Intent i_sub = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						i_sub.putExtra("message", yq_flow);
						i_sub.putExtra("flag", "flow");
						startActivity(i_sub);
					} else if (msgObj.type == 13) {// 审批
						ApproveMsg approve = db.getApproveMsg(msgObj.msgid);
						Intent i_sub = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						i_sub.putExtra("message", approve);
						i_sub.putExtra("flag", "approval");
						startActivity(i_sub);
					} else if (msgObj.type == 14) {// 日程
						Schedule obj = ScheduleDao.getInstance().getById(msgObj.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						intent.putExtra("message", obj);
						intent.putExtra("flag", "schedule");
						startActivity(intent);
					} else if (msgObj.type == 15) {// 日程提醒
						Schedule obj = ScheduleDao.getInstance().getById(msgObj.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						intent.putExtra("message", obj);
						intent.putExtra("flag", "scheduleRemind");
						startActivity(intent);
					} else {
						Notice ntc = db.getNotice(msgObj.msgid);
						Intent i_sub = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						i_sub.putExtra("message", ntc);
						i_sub.putExtra("flag", "notice");
						startActivity(i_sub);
					}
					// The lock-screen list closes once the target screen has been started,
					// whichever branch ran.
					ScreenNoticeActivity.this.finish();
				}else
				{
					// A first tap, or a tap on a different row or after more than a second, only
					// records the tap and shows the double-tap hint.
					lastClickId = datas.get(position).msgid;
					lastClickTime = System.currentTimeMillis();
					showToast("双击进入云信通");
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded every time the activity comes to the foreground.
		getDatasMessage();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * This reloads notices from the database and replaces datas. The adapter is updated only once
	 * initData has created it; before that, the reload only changes datas, and initData replaces
	 * it again.
	 */
	private void getDatasMessage() {
		MLog.i("zhege", "Screen=getDatasMessage");
		if (db == null) {
			db = QIhuaAPP.getInstance().getDatabaseHelper();
		}
		MLog.i("zhege", "Screen=getDatasMessage1");
		datas = db.getNotices();
		MLog.i("zhege", "datas1=" + datas);
		MLog.i("zhege", "Screen=getDatasMessage2");
		if (mulMsgAdapter != null) {
			MLog.i("zhege", "Screen=mulMsgAdapter");
			mulMsgAdapter.setDatas(datas);
			mulMsgAdapter.notifyDataSetChanged();
		}
	}
}
