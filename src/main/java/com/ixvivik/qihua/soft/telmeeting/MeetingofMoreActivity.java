/*
 * Shows the stored meeting history in a pull-to-refresh list and routes taps, long presses and
 * native meeting callbacks to the matching action. `refreshMeetings` and `loadMoreMeetings` read
 * records from `dbSevice` on a worker thread. They post the results through `refreshHandler` into
 * the static `meetings` list, which the adapter holds. A tap chooses from the record's status and
 * `IsMyConf` whether to open `MeettingStarting`, call `EnterConf` or open the confirmation screen.
 * A long press deletes a record after the user confirms. The activity registers itself as the
 * `mQihuaJni` meeting and network listener in `onResume` and clears both in `onDestroy`.
 */
package com.ixvivik.qihua.soft.telmeeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.MeetingInfo;
import com.ixvivik.qihua.listener.MeettConfLitener;
import com.ixvivik.qihua.listener.OnScrollMoreListener;
import com.ixvivik.qihua.listener.StartMeetNetWorkLitener;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class MeetingofMoreActivity extends BaseActivity implements View.OnClickListener, MeettConfLitener,
		OnScrollMoreListener.OnLoadMoreListener ,StartMeetNetWorkLitener{
	/**
	 * Static, so it is shared by every instance of this activity. The adapter is built on this
	 * same list object, so `clear` and `addAll` here change what the list shows once
	 * `notifyDataSetChanged` runs.
	 */
	private static ArrayList<MeetingInfo> meetings = new ArrayList<MeetingInfo>();
	private DragListView listView;
	private MeetingListAdapter adapter;
	private ImageView emptyView;
	private Handler refreshHandler = new Handler();
	private Handler eventHandler = new Handler();
	/**
	 * Stays false until the first `onResume`, so that first resume skips a reload that `onCreate`
	 * has already started.
	 */
	private boolean resumed = false;
	private ImageView addButton;

	@Override
	public void onDestroy() {
		// Clearing both fields stops callbacks delivered through them from reaching this activity
		// after it is destroyed.
		mQihuaJni.meettConfLitener = null;
		mQihuaJni.startMeetNetWorkLitener = null;
		super.onDestroy();
	}

	OnScrollMoreListener scrollListener = new OnScrollMoreListener(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_frament);
        addButton = (ImageView) findViewById(R.id.meet_add) ;
		listView = (DragListView) findViewById(R.id.meeting_fragment_listview);
		findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
		emptyView = (ImageView) findViewById(R.id.empty_view);
		listView.setRefreshableAndLoadMoreable(true, false);
		listView.setOnRefreshAndLoadMoreListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		refreshMeetings();

		// A return of 0 hides the add button; any other value shows it.
		if(mQihuaJni.AuthServiceCreate(5)==0 ){
			addButton.setVisibility(View.GONE);
		}else{
			addButton.setVisibility(View.VISIBLE);
		}
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				showMeetingAddMemberView(MeetingofMoreActivity.this, 0, 0, null);
            }
        });
	}

	private DragListView.onRefreshAndLoadMoreListener refreshListener = new DragListView.onRefreshAndLoadMoreListener() {

		@Override
		public void onRefresh() {
			refreshMeetings();
		}

		@Override
		public void onLoadMore() {
			loadMoreMeetings();
		}
	};

	@Override
	public void onLoadMore(AbsListView arg0) {
		// Uses the same append path as the list's own load-more callback.
		loadMoreMeetings();
	}

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			// The position counts header rows, so they are subtracted to index into `meetings`;
			// with one header, position 3 maps to index 2.
			final int index = position - listView.getHeaderViewsCount();
			CommonAlertDialog dialog = new CommonAlertDialog();
			dialog.show("提示", "确定要删除吗?", "取消", "确定", new CommonAlertDialog.ResultCallback(){

				@Override
				public void onCallBack(boolean isOk) {
					if(isOk){
						// Only a return of 1 counts as success and removes the record locally; any
						// other value keeps the row and shows a failure toast.
						int i=mQihuaJni.DeleteConf(meetings.get(index).meetingId);
						Log.w("ceshi", "i=="+i);
						if(i==1){
							meetings.remove(index);
							adapter.notifyDataSetChanged();
						}else{
							ConUtil.showToast(MeetingofMoreActivity.this, "删除会议记录失败");
						}
					}

				}
				
			}, MeetingofMoreActivity.this);
			// Starts as soon as the dialog is shown, without waiting for the user's answer.
			// Returning true consumes the long press.
			refreshMeetings();
			return true;
		}
	};

	public void showReenterDialog(final String meetingId, final String subject){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.show();
		LayoutInflater layoutInflater = (LayoutInflater) MeetingofMoreActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.set_logout_dialog_item, null, false);
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(layout);
		TextView title = (TextView) layout.findViewById(R.id.dialog_title);
		title.setText("重新进入会议");
		TextView tvContent = (TextView) layout.findViewById(R.id.dialog_content);
		tvContent.setText(subject +"会议还没有结束,是否重新进入?");

		Button leftbtn = (Button) layout.findViewById(R.id.set_logout_dialog_item_cancleBtn);
		leftbtn.setText("取消进入" );
		Button rightbtn = (Button) layout.findViewById(R.id.set_logout_dialog_item_sureBtn);
		rightbtn.setText("重新进入");

		leftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.cancel();
			}
		});
		rightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Replaces `meetings` with the history for this one id. The persons of its first
				// record are sent as `data`, or an empty list when nothing is found.
				meetings=dbSevice.getConfHistory(meetingId);
				ArrayList ps=new ArrayList();
				if(meetings.size()>0)ps.addAll(meetings.get(0).persons);

				Intent intent = new Intent(MeetingofMoreActivity.this, MeettingStarting.class);
				intent.putExtra("data",ps);
				intent.putExtra("meetingId", meetingId);
				intent.putExtra("meetingEntyFlag", true);
				MeetingofMoreActivity.this.startActivity(intent);

				dialog.cancel();
			}
		});


	}
	@Override
	public void MeettConf(int msgType, final int code, final int result,
						  final String confId, final String confCode, final String subJect) {
		// `eventHandler` is created on the thread that builds the activity, so the dialog and
		// intents below run on the UI thread. Only `code` 0 acts; `msgType` and `result` are
		// ignored.
		eventHandler.post(new Runnable() {

			@Override
			public void run() {
				if (code == 0) {
					int isMy = mQihuaJni.IsMyConf(""+confId);
					// For a conference where `IsMyConf` returns 1, the user is asked whether to
					// re-enter; otherwise it is joined directly.
					if (isMy == 1) {
						showReenterDialog(confId, subJect);
					} else {
						mQihuaJni.EnterConf("" + confId);
					}
				}
			}
		});
	}

	@Override
	public void NetWorkLink(int msgType, final int code, int result,
			String szServiceName, String szMsg, String szSubID,
			final boolean linkStatus) {
		eventHandler.post(new Runnable() {

			@Override
			public void run() {
				if (linkStatus) {
				}

			}
		});
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final int index = position - listView.getHeaderViewsCount();
			// If either check returns 0, only a one-button notice is shown and nothing is opened.
			if (mQihuaJni.SupportService(5)== 0 || mQihuaJni.AuthServiceCreate(5)== 0) {
				new CommonAlertDialog().show("", "您未开通此服务", "知道了", "", new CommonAlertDialog.ResultCallback() {

					@Override
					public void onCallBack(boolean isOk) {}
				}, MeetingofMoreActivity.this);
			} else {
				// Formatted from the record's `place` and used only by the confirmation-screen
				// branch.
				String createTime = ConUtil.timeFormat(meetings.get(index).place);

				// A record with status 0 opens `MeettingStarting` when `IsMyConf` returns 1 for
				// its `startTime`, and otherwise is joined through `EnterConf`. Any other status
				// opens the confirmation screen with its persons and formatted time. `startTime`
				// is the value passed as the conference id.
				if (meetings.get(index).status == 0 && mQihuaJni.IsMyConf(meetings.get(index).startTime) == 1) {
					Intent intent = new Intent(MeetingofMoreActivity.this, MeettingStarting.class);
					intent.putExtra("data",meetings.get(index).persons);
					intent.putExtra("meetingId", meetings.get(index).startTime);
					intent.putExtra("meetingEntyFlag", true);
					MeetingofMoreActivity.this.startActivity(intent);
				} else {
					if (meetings.get(index).status == 0) {
						mQihuaJni.EnterConf(meetings.get(index).startTime);
					} else {
						Intent intent = new Intent(MeetingofMoreActivity.this,
								ConfirmationMeetingInforAcitvity.class);
						intent.putExtra("data", meetings.get(index).persons);
						intent.putExtra("createTime1", createTime);
						MeetingofMoreActivity.this.startActivity(intent);
					}

				}
			}

		}
	};

	@Override
	public void onResume() {

		super.onResume();
		                  // These are set on every resume, so the activity receives callbacks
		                  // whenever it is in the foreground, including after returning from
		                  // screens it started.
		                  mQihuaJni.startMeetNetWorkLitener =this;
		mQihuaJni.meettConfLitener = this;

		// the first resume follows onCreate, which already loaded the list
		if (this!=null) {
			if (resumed) {
				refreshMeetings();
			} else {
				resumed = true;
			}
		}
	}

	private void refreshMeetings() {
		new Thread() {
			@Override
			public void run() {
				MLog.i("zhangsan", "refrushDatas");
				// The query runs on this worker thread; only the posted runnable below touches
				// `meetings`, the adapter and the view.
				final ArrayList<MeetingInfo>  meetingsList = dbSevice.getConfHistories(0);
				MLog.i("zhangsan", "tempList = " + meetingsList);
				refreshHandler.post(new Runnable() {
					@Override
					public void run() {
						meetings.clear();
						meetings.addAll(meetingsList);
						MLog.i("zhangsan", "meetings = " + meetings);
						// The adapter and empty view are attached on the first load only; later
						// loads reuse the adapter.
						if (adapter == null) {
							adapter = new MeetingListAdapter(meetings,dbSevice );
							listView.setAdapter(adapter);
							listView.setEmptyView(emptyView);
						} else {
							adapter.setMeetings(meetings);
							adapter.notifyDataSetChanged();
						}
						// Ends the pull-to-refresh indicator whether or not any records came back.
						listView.completeRefresh();
					}
				});
			}
		}.start();

	}

	private void loadMoreMeetings() {
		// Set before the worker starts and cleared only after the appended rows are shown.
		scrollListener.setLoadingMore(true);
		new Thread() {
			@Override
			public void run() {
				// Needs at least one loaded record, because the `place` of the last shown record
				// is the cursor for the next query.
				final ArrayList<MeetingInfo> moreMeetings = dbSevice.getConfHistoriesBefore(0,
						meetings.get(meetings.size() - 1).place);
				refreshHandler.post(new Runnable() {
					@Override
					public void run() {
						// Appends without clearing, so these records follow the ones already
						// shown.
						meetings.addAll(moreMeetings);
						if (adapter == null) {
							adapter = new MeetingListAdapter(meetings,dbSevice );
							listView.setAdapter(adapter);
						} else {
							adapter.setMeetings(meetings);
							adapter.notifyDataSetChanged();
						}
						listView.completeRefresh();
						scrollListener.setLoadingMore(false);
					}
				});
			}
		}.start();

	}

	@Override
	public void HanderRecvMsg(int msgType, int code, int result, String arg1, String arg2, String arg3) {
		super.HanderRecvMsg(msgType, code, result, arg1, arg2, arg3);
		switch (msgType) {
		// This message type re-runs `onResume`, which re-registers the listeners and, once the
		// first resume has passed, reloads the list.
		case 100408:
			onResume();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left area closes this screen.
		case R.id.title_layout_leftRel:
			finish();
			break;

		default:
			break;
		}

	}

}
