/*
 * Lists the stored call records and lets the user redial, delete or open the details of each.
 * loadCallHistory runs on a worker thread at creation and on every resume. It first refreshes the
 * first record's duration and status from the system call log, then reads all records and hands
 * them to the adapter on the main thread. callItem, confirmDelete and showDetails each take a row
 * position into calls, and the adapter is built with this activity as its third argument. topstn 0
 * calls go to TongHuaActivity after checks; other calls are logged with WriteCall and dialed
 * through the system.
 */
package com.ixvivik.qihua.soft.callrecord;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.utils.ClassUtils;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.NetWorkUtil;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

import org.webrtc.voiceengine.WebRtcAudioRecord;

public class VoIPofMoreActivity extends BaseActivity implements View.OnClickListener {

	TextView titleText;
	RelativeLayout leftLayout,rightLayout;

	private ListView listView;
	private CallRecordAdapter adapter;
	private ImageView emptyView;
	/**
	 * Shared with the adapter and changed in place only on the main thread, so
	 * notifyDataSetChanged sees the new content.
	 */
	private ArrayList<Call> calls = new ArrayList<Call>();
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voip_more);
		initViews();
		loadCallHistory();
	}

	private void initViews() {
		leftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		rightLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		leftLayout.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_layout_title);
		titleText.setText("通话记录");
		listView = (ListView) findViewById(R.id.callphone_listview);
		emptyView = (ImageView) findViewById(R.id.empty_view);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		}
	}

	private void loadCallHistory() {
		if (this != null) {
			new Thread() {
				public void run() {
					ArrayList<Call> info = dbSevice.getCallRecords();
					// Only the first record returned is refreshed, and only when its number has at
					// most 11 characters: 11 characters qualifies, 12 is skipped.
					if (info.size() > 0
							&& info.get(0).callnumber.length() < 12) {
						// 用系统通话记录更新通话时长和状态
						ContentResolver resolver = VoIPofMoreActivity.this
								.getContentResolver();
						Call calls = ClassUtils.getCallHistoryList(
								VoIPofMoreActivity.this, resolver,
								info.get(0).
								callnumber);
						dbSevice.updateCallStatus(info.get(0).ID,
								calls.duration, calls.status);
					}
					// The records are read again so the list includes the update just written.
					final ArrayList<Call> list = dbSevice.getCallRecords();

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (list != null) {
										calls.clear();
										if (list != null) {
											calls.addAll(list);
											
										}
									}

									// The adapter and empty view are set up on the first load
									// only. Later loads keep the same adapter over the same calls
									// list and just notify it, and with no records the ListView
									// shows emptyView.
									if (adapter == null) {
										adapter = new CallRecordAdapter(
												VoIPofMoreActivity.this, calls,
												VoIPofMoreActivity.this);
										listView.setAdapter(adapter);
										listView.setEmptyView(emptyView);
									} else
										adapter.notifyDataSetChanged();
								}

							});
					}
			}.start();

		}
	}

	public void callItem(final int position) {
		if (calls.get(position).topstn == 0) {// 针对非坐席类型的通话
			// With no network, the call stops before any service check.
			if(Utility.isNetworkAvailable(this)==0){
				ConUtil.showToast(this, "网络未连接，请打开网络");
				return;
			}
			// If service 6 is unsupported or cannot be created, a notice dialog is the only
			// result.
			if (mQihuaJni.SupportService(6) == 0
					|| mQihuaJni.AuthServiceCreate(6) == 0) {
				new CommonAlertDialog()
						.show(null,
								"您未开通此服务",
								"知道了", "", new CommonAlertDialog.ResultCallback() {

									@Override
									public void onCallBack(boolean sure) {

									}
								}, this);
			} else {

				QihuaJni mqihuaJni = QihuaJni.getInstance(QIhuaAPP.getInstance());
				if(mqihuaJni!=null){
					if(!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())){
						ConUtil.showToast(this, "请确认录音权限是否已经打开");
					}else{
						// On 2G or 3G the user must confirm first; other network types start the
						// call directly.
						String netSate = new NetWorkUtil().getCurrentNetworkType();
						if (netSate.equals("3G")|| netSate
								.equals("2G")) {
							new CommonAlertDialog().show("",
									"此网络状况下可能通话效果不好，继续拨打吗？",
									"取消","确定",new CommonAlertDialog.ResultCallback() {
												@Override
												public void onCallBack(boolean sure) {
													if(sure){
														startCallActivity(
																calls.get(position).userInfor,
																calls.get(position).calluser,
																calls.get(position).videoflag);
													}
												}
									}, this);
						}
						else{
							startCallActivity(
									calls.get(position).userInfor,
									calls.get(position).calluser,
									calls.get(position).videoflag);
						}
					}
					
				}
			}

		} else {// 针对座席类型的通话。

			// The seat path skips the network check. It logs the call with WriteCall on a
			// background thread and dials at once without waiting for it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String Name;
					if(calls.get(position).userInfor!=null){
						Name=calls.get(position).userInfor.Name;
					}else{
						Name=calls.get(position).callname;
					}
					mQihuaJni.WriteCall( calls.get(position).calluser,
							Name,
							calls.get(position).callnumber);

				}
			}).start();

			// A failing call intent, such as one refused for missing call permission, is only
			// printed.
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CALL");
				// Numbers longer than 11 characters are swapped for the linked contact's Mobile, if
				// any, and the change is kept in the Call.
				if (calls.get(position).callnumber.length() > 11
						&& calls.get(position).userInfor != null
						&& !TextUtils.isEmpty(calls.get(position).userInfor.Mobile)) {
					calls.get(position).callnumber = calls
							.get(position).userInfor.Mobile;
				}
				intent.setData(Uri.parse("tel:"
						+ calls.get(position).callnumber));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The video extra is always set to the decimal string of video, so 0 gives "0" and 1 gives
	 * "1". With no contact, the raw userId goes in "calling" instead of "user".
	 */
	private void startCallActivity(UserInfor user, String userId, int video) {
		Intent intent = new Intent(VoIPofMoreActivity.this,
				TongHuaActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("video", "" + video);
		if (user == null) {
			intent.putExtra("calling", userId);
		} else {
			intent.putExtra("user", user);
		}
		if (video == 1) {
			intent.putExtra("video", "1");
		}
		startActivity(intent);
	}

	/**
	 * Confirming removes every record with this row's calluser, not only the tapped one, and then
	 * reloads the list.
	 */
	public void confirmDelete(final int position) {
		new CommonAlertDialog().show("提示",
				"确定要删除吗?",
				"取消", "确定", new CommonAlertDialog.ResultCallback() {

					@Override
					public void onCallBack(boolean sure) {
						if (sure) {
							dbSevice.deleteCallsByUser(calls.get(position).calluser);
							loadCallHistory();

						}

					}
				}, this);

	}

	/**
	 * Rows with a null or empty calluser open nothing. Others open CallPhoneDetailsActivity with
	 * the calluser and the contact as extras.
	 */
	public void showDetails(int position) {
		if (calls.get(position).calluser == null|| calls.get(position).calluser.length() == 0) {
		} else {
			startActivity(new Intent(this,
					CallPhoneDetailsActivity.class).putExtra(
					"calluser", calls.get(position).calluser).putExtra("user",calls.get(position).userInfor));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list reloads on each resume; on first start this follows right after the load begun
		// in onCreate, so the records are read twice.
		loadCallHistory();
	}

	
}
