/*
 * Builds a phone notice from a form (subject, receivers, reply deadline, redial settings and a
 * recorded voice clip) and hands it to the native layer, either to send or to save as a draft.
 * When the intent carries a TelNotice, the form is refilled from it and its original values are
 * kept so that leaving can detect changes. A press-and-hold touch listener drives an
 * AudioRecorder2Mp3Util through record, convert and play, with a one-second mHandler tick chain
 * updating the time and progress views. The native result for method 200601 arrives in
 * HanderRecvMsg, which decides the toast and where to navigate.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.SwitchButton;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/*
 * 新建电话通知
 *
 */
public class AddTelNoticeActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private RelativeLayout titleLeftLayout, titleRightLayout;
	private TextView titleView, sendView;
	private ClearEditText noticeTitleEdit;
	private RelativeLayout buttonReceiverLayout, answerLayout;// 接收范围、回复时间限制
	private TextView receiverNameView, receiverCountView, answerTimeView, replyExtraView;
	private SwitchButton replySwitch, repeatSwitch;
	private EditText intervalEdit, countEdit;
	private ImageView arrowView, addView, recordButton, playButton;
	private ProgressBar recordProgress;
	private TextView recordTimeView, playStatusView, tipView;

	/**
	 * Mirror the two switches; onCheckedChanged keeps them current, and collectNotice reads them
	 * instead of the switches.
	 */
	private boolean needAnswer = false, repeat = false;
	private AudioRecorder2Mp3Util recorder; // 录音
	private MediaPlayer player = null; // 播放
	/**
	 * hasRecorded makes initRecorder clear old raw data on a re-record; draft tells HanderRecvMsg
	 * whether the pending native result belongs to a save or a send.
	 */
	private boolean recording = false, hasRecorded = false, draft = false;
	protected boolean converting;
	/**
	 * audioPath is set only once a recording of at least one second stops, or from an edited
	 * notice; recordFilePath is the base path without the .raw/.mp3 suffix.
	 */
	private String audioPath, recordFilePath;
	private int recordSeconds, playedSeconds; // 录音时间、播放时间
	private TelNotice telNotice;
	/**
	 * Filled in the background from the edited notice and replaced wholesale by a clone of
	 * ChooseSelection.selectedUsers when the chooser returns.
	 */
	private ArrayList<UserInfor> selectedUsers = new ArrayList<UserInfor>(); // UserInfors集合

	// 编辑时判断是否更改了数据
	private String originalSubject = "", originalRecvUsers = "", originalStopTime = "",originalAudioPath="";// 标题,接收人,回复时间,录音文件
	private int originalInterval = 5, originalTimes = 2; // 重拨间隔，重拨次数
	/***** 录音部分参数 *********/
	private final int maxRecordSeconds = 120; // 最长录音时长
	/**
	 * stopHandled lets only the first UP or CANCEL of a press act; stopping lets only one of
	 * stopRecord and onError finish a given recording.
	 */
	private boolean stopHandled = false, stopping = false;

	/**
	 * Order matters: initData must load telNotice before showNotice reads it, and views must exist
	 * before listeners are bound or the form is filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_phone_notice);
		initData();
		initViews();
		bindListeners();
		showNotice();
		loadSelectedUsers();
		initSwitchState(); // 记录开关的当前状态
	}

	/**
	 * Runs before any view exists, so it only prepares the audio folder and reads the optional
	 * notice to edit.
	 */
	private void initData() {
		setSwipeBackEnable(false);
		sethideInputOnTouchOutside(true);
		recorder = new AudioRecorder2Mp3Util();
		File folder = new File(Constent.AUDIO_PATH);
		if (!folder.exists() || folder.isFile()) {
			folder.mkdirs();
		}

		// A null extra means a new notice; the original* fields then keep their defaults, so any
		// entered subject, receiver or clip counts as a change.
		telNotice = (TelNotice) this.getIntent().getSerializableExtra("TelNotice");
		if (telNotice != null) {
			loadOriginalValues(); // 编辑已有通知
		}
	}

	private void initViews() {
		titleLeftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleRightLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		sendView = (TextView) findViewById(R.id.tvRight);
		titleView = (TextView) findViewById(R.id.title_layout_title);
		titleRightLayout.setVisibility(View.VISIBLE);
		titleView.setText("电话通知");
		sendView.setText("发送");
		sendView.setTextSize(16);
		noticeTitleEdit = (ClearEditText) findViewById(R.id.phone_notice_title);
		noticeTitleEdit.setHintTextColor(getResources().getColor(R.color.qihua_input_hint));
		buttonReceiverLayout = (RelativeLayout) findViewById(R.id.set_fsfw);
		receiverNameView = (TextView) findViewById(R.id.fsfw_name);
		receiverCountView = (TextView) findViewById(R.id.fsfw_all);
		arrowView = (ImageView) findViewById(R.id.fsfw_arrow);
		addView = (ImageView) findViewById(R.id.fsfw_add);
		replySwitch = (SwitchButton) findViewById(R.id.set_layout_xyqrBtn); // 回复确认
		replyExtraView = (TextView) findViewById(R.id.xyqr_extra); // 回复确认提示
		answerLayout = (RelativeLayout) findViewById(R.id.answer_parent);// 回复时间限制
		answerTimeView = (TextView) findViewById(R.id.answer_time);
		repeatSwitch = (SwitchButton) findViewById(R.id.chszBtn);
		intervalEdit = (EditText) findViewById(R.id.divide_time);
		countEdit = (EditText) findViewById(R.id.call_count);
		recordProgress = (ProgressBar) findViewById(R.id.luyin_ProgressBar);
		recordTimeView = (TextView) findViewById(R.id.record_time);
		playStatusView = (TextView) findViewById(R.id.play_or_stop);
		recordButton = (ImageView) findViewById(R.id.btn_luyin);
		playButton = (ImageView) findViewById(R.id.btn_bofang_luyin);
		tipView = (TextView) findViewById(R.id.tv_luyintishi);
	}

	/**
	 * Runs last so the flags match the switches after bindListeners and showNotice have set them.
	 */
	private void initSwitchState() {
		this.needAnswer = replySwitch.isChecked();
		repeat = repeatSwitch.isChecked();
	}

	private void bindListeners() {
		titleLeftLayout.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
		buttonReceiverLayout.setOnClickListener(this);
		playButton.setOnClickListener(this);
		answerLayout.setOnClickListener(this);
		recordButton.setOnTouchListener(recordTouchListener);
		repeatSwitch.setOnCheckedChangeListener(this);
		replySwitch.setOnCheckedChangeListener(this);
		// Turning redial on here fires onCheckedChanged, which sets repeat to true.
		repeatSwitch.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.answer_parent:
			pickDate(answerTimeView); // 回复时间日期选择器
			break;
		case R.id.title_layout_leftRel:
			handleBack();
			break;
		case R.id.set_fsfw:
			// Debounced because chooseReceivers starts a thread and a new activity.
			if (!FastClickUtil.isFastClick()) {
				chooseReceivers(); // 选择接收人
			}
			break;
		case R.id.title_layout_rightRel:
			sendNotice(); // 发送
			break;
		case R.id.btn_bofang_luyin:
			togglePlay(); // 播放录音
			break;
		}
	}

	/*********************
	 * 发送电话通知
	 ****************************/
	private void sendNotice() {
		// Playback is stopped before validation, so pressing send always ends a preview even when
		// a check fails.
		stopPlay();
		if (selectedUsers.size() == 0) {
			showToast("请选择发送范围");
			return;
		}

		// An empty field counts as 0, so an empty interval fails the minimum check below, while an
		// empty count passes as 0 redials.
		int repeatInterval = 0, repeatTimes = 0;
		if (!TextUtils.isEmpty(intervalEdit.getText().toString())) {
			repeatInterval = Integer.parseInt(intervalEdit.getText().toString());
		}
		if (!TextUtils.isEmpty(countEdit.getText().toString())) {
			repeatTimes = Integer.parseInt(countEdit.getText().toString());
		}
		// These limits are in minutes; collectNotice later converts the interval to seconds.
		if (repeatInterval < 5) {
			showToast("重呼设置最小间隔5分钟");
			return;
		}
		if (repeatInterval > 200) {
			showToast("重呼设置最大间隔200分钟");
			return;
		}
		if (repeatTimes > 5 || repeatTimes < 0) {
			showToast("重呼设置最多5次");
			return;
		}

		// Blocks sending while the mp3 is still being written by stopRecord's worker thread.
		if (converting) {
			showToast("录音处理中,请稍后");
			return;
		}

		if (TextUtils.isEmpty(audioPath)) { // 检测录音文件
			showToast("请添加录音");
			return;
		}

		File audiofile = new File(audioPath);
		if (!audiofile.exists()) {
			showToast("录音文件不存在,请重新添加录音");
			return;
		}

		// Fills telNotice before the dialog so the callback sends what the form held when send was
		// pressed.
		collectNotice();
		new CommonAlertDialog().show("提示", "您确认要发送吗？", "取消", "确定", new CommonAlertDialog.ResultCallback() {

			@Override
			public void onCallBack(boolean result) {
				if (result) // 确定发送

				{
					showLoadingDialog("发送中...");
					// The id returned by CreateTelNotice ties the following receiver, record-file
					// and send calls to the same notice; the outcome arrives later in
					// HanderRecvMsg as method 200601.
					int telNoticeId = mQihuaJni.CreateTelNotice(telNotice.Subject, telNotice.RepeatInteval,
							telNotice.RepeatTimes, telNotice.NeedAnswer, telNotice.StopTime);

					mQihuaJni.SetRecvUsers(telNoticeId, telNotice.RecvUsers);
					mQihuaJni.SetRecordFile(telNoticeId, telNotice.audiofile, telNotice.audiosize,
							telNotice.audioduration);
					mQihuaJni.SendTelNotice(telNoticeId);
				}
			}
		}, AddTelNoticeActivity.this);

	}

	/**
	 * Copies the form into telNotice, creating one for a new notice; both sending and handleBack
	 * rely on it before they call the native layer or compare values.
	 */
	private void collectNotice() {
		if (telNotice == null)
			telNotice = new TelNotice();
		telNotice.Subject = noticeTitleEdit.getText().toString();
		telNotice.RecvUsers = buildRecvUserIds();

		String replyTime = answerTimeView.getText().toString();
		if (needAnswer) {
			telNotice.NeedAnswer = 1;
			// The placeholder text set by onCheckedChanged means no deadline was chosen, so it is
			// sent as an empty stop time.
			if (TextUtils.isEmpty(replyTime) || replyTime.equals("请选择(非必填)")) {
				telNotice.StopTime = "";
			} else {
				// Appends seconds to the picker value; showNotice later cuts a stored time back to
				// its first 16 characters.
				telNotice.StopTime = replyTime + ":00";
			}
		} else {
			telNotice.StopTime = "";
			telNotice.NeedAnswer = 0;
		}

		String dividetime = intervalEdit.getText().toString();
		String callcount = countEdit.getText().toString();
		if (repeat) {
			if (!TextUtils.isEmpty(dividetime) && !TextUtils.isEmpty(callcount)) {
				// Example: an interval field of "5" is stored as 300 seconds. With redial on but
				// either field empty, the previous values on telNotice are left unchanged.
				telNotice.RepeatInteval = Integer.valueOf(dividetime) * 60;
				telNotice.RepeatTimes = Integer.valueOf(callcount);
			}
		} else {
			telNotice.RepeatInteval = 0;
			telNotice.RepeatTimes = 0;
		}

		// Size and duration are only taken when the file exists; otherwise the earlier values on
		// telNotice stay.
		if (!TextUtils.isEmpty(audioPath)) {
			File audiofile = new File(audioPath);
			if (audiofile.exists()) {
				telNotice.audiofile = audioPath;
				telNotice.audiosize = (int) audiofile.length();
				telNotice.audioduration = recordSeconds;
			}
		}

	}

	// 回显
	private void showNotice() {
		// Refills the form from an edited notice; a new notice leaves the layout defaults.
		if (telNotice == null)
			return;
		noticeTitleEdit.setText(telNotice.Subject);
		if (!TextUtils.isEmpty(telNotice.StopTime)) {
			// Checking the switch triggers onCheckedChanged, which writes the placeholder into
			// answerTimeView, so the time must be set after this call.
			replySwitch.setChecked(true);
			replyExtraView.setVisibility(View.GONE);
			answerLayout.setVisibility(View.VISIBLE);
			String time = "";
			// A stored time of 16 characters or fewer leaves the field empty here.
			if (telNotice.StopTime.length() > 16)
				time = telNotice.StopTime.substring(0, 16);
			answerTimeView.setText(time);
		}
		repeatSwitch.setChecked(true);
		// Reverses the minutes-to-seconds conversion: 300 seconds shows as 5.
		intervalEdit.setText(telNotice.RepeatInteval / 60 + "");
		countEdit.setText(telNotice.RepeatTimes + "");
		audioPath = telNotice.audiofile;
		recordSeconds = telNotice.audioduration;
		showRecordedState();
	}

	/**
	 * Builds a comma-separated account list: accounts "a" and "b" give ",a,b", and substring(1)
	 * drops the leading comma to give "a,b". No users give "".
	 */
	private String buildRecvUserIds() {
		String ids = "";
		if (selectedUsers != null && selectedUsers.size() > 0) {
			for (int i = 0; i < selectedUsers.size(); i++) {
				ids += "," + selectedUsers.get(i).Account;
			}
			ids = ids.substring(1);
		}
		return ids;
	}

	private void handleBack() {
		// collectNotice runs first so hasChanges compares the current form against the values
		// loaded at start.
		collectNotice();
		if (hasChanges()) {
			new CommonAlertDialog().show("提示", "信息尚未发送，是否保存在\"我编写的\"？", "取消", "确定",
					new CommonAlertDialog.ResultCallback() {

						@Override
						public void onCallBack(boolean result) {

							if (result) {
								// Marks the pending native result as a save so HanderRecvMsg shows
								// the draft toasts.
								draft = true;
								int telNoticeId = mQihuaJni.CreateTelNotice(telNotice.Subject, telNotice.RepeatInteval,
										telNotice.RepeatTimes, telNotice.NeedAnswer, telNotice.StopTime);
								mQihuaJni.SetRecvUsers(telNoticeId, telNotice.RecvUsers);// ids
								// A null path is passed to the native call as an empty string.
								String files=audioPath==null?"":audioPath;
								mQihuaJni.SetRecordFile(telNoticeId, files, telNotice.audiosize, telNotice.audioduration);
								// Marks the notice as a draft before the same send call used for
								// real sending.
								mQihuaJni.SetDraft(telNoticeId);
								mQihuaJni.SendTelNotice(telNoticeId);
								showLoadingDialog("保存中...");
							} else {
								finish();
							}
						}
					}, AddTelNoticeActivity.this);
		} else {
			finish(); // 无更改直接finish
		}
	}

	/**
	 * Records the edited notice's values as the baseline for hasChanges; RepeatInteval is kept in
	 * seconds, as stored.
	 */
	private void loadOriginalValues() {
		if (telNotice != null) {
			originalSubject = telNotice.Subject;
			originalRecvUsers = telNotice.RecvUsers;
			originalStopTime = telNotice.StopTime;
			originalInterval = telNotice.RepeatInteval;
			originalTimes = telNotice.RepeatTimes;
			originalAudioPath = telNotice.audiofile;
		}
	}

	private void pickDate(final View view) {
		// Passes the current text to the picker as its start value, with the placeholder treated
		// as no value.
		String currentContent = ((TextView) view).getText().toString();
		if (currentContent.equals("请选择(非必填)"))
			currentContent = "";
		QihuaDatePickerDialog qihuaDatePickerDialog = new QihuaDatePickerDialog();
		qihuaDatePickerDialog.showPickerView(this, currentContent,
				new QihuaDatePickerDialog.DatePickerCallBack() {

					@Override
					public void onCallBack(boolean isSelected, String time) {
						if (isSelected) {
							((TextView) view).setText(time);
						}
					}

					@Override
					public void clearCallBack() {
					}
				});
	}

	// 判断标题、接收人、录音文件是否更改
	private boolean hasChanges() {
		// Compares subject, receivers and audio file only; null and empty strings count as equal
		// through TextUtils.isEmpty, and any one difference returns true.
		boolean changed = false;
		if (TextUtils.isEmpty(originalSubject)) {
			if (!TextUtils.isEmpty(telNotice.Subject)) {
				changed = true;
			}
		} else {
			if (!originalSubject.equals(telNotice.Subject)) {
				changed = true;
			}
		}

		if (TextUtils.isEmpty(originalRecvUsers)) {
			if (!TextUtils.isEmpty(telNotice.RecvUsers)) {
				changed = true;
			}
		} else {
			if (!originalRecvUsers.equals(telNotice.RecvUsers)) {
				changed = true;
			}
		}
		
		if (TextUtils.isEmpty(originalAudioPath)) {
			if (!TextUtils.isEmpty(telNotice.audiofile)) {
				changed = true;
			}
		} else {
			if (!originalAudioPath.equals(telNotice.audiofile)) {
				changed = true;
			}
		}

		return changed;
	}

	private void chooseReceivers() {
		showLoadingDialog("请稍后...");
		// Copies the list so the worker thread does not iterate selectedUsers while
		// onActivityResult may replace it.
		final ArrayList<UserInfor> users = new ArrayList<UserInfor>(selectedUsers);
		new Thread() {
			public void run() {
				final ArrayList<String> selectedUserIds = new ArrayList<String>();
				for (UserInfor u : users) {
					// Only users with isInCompany equal to 0 are passed to the chooser as already
					// chosen, by UserID.
					if (u.isInCompany == 0)
						selectedUserIds.add(u.UserID + "");

				}
				AddTelNoticeActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						dismissDialog();
						Intent intent = new Intent(AddTelNoticeActivity.this, Message_Choose.class);
						intent.putStringArrayListExtra("organize_allReadyChoosed_users", selectedUserIds);
						intent.putExtra("fromType", "telNotice");
						// Request code 12 is matched in onActivityResult.
						startActivityForResult(intent, 12);
					};
				});
			};
		}.start();

	}

	/**
	 * Resolves each account in RecvUsers through dbSevice; accounts with no matching user are
	 * skipped, and contains prevents adding the same user twice. A null notice or empty list gives
	 * an empty result.
	 */
	public ArrayList<UserInfor> getUsersFromNotice(TelNotice telNotice) {
		ArrayList<UserInfor> sendUsers = new ArrayList<UserInfor>();
		if (telNotice == null || TextUtils.isEmpty(telNotice.RecvUsers))
			return sendUsers;
		String[] split = telNotice.RecvUsers.split(",");
		for (int i = 0; i < split.length; i++) {
			String account = split[i];
			UserInfor u = dbSevice.getUserByAccount(account);
			if (u != null && !sendUsers.contains(u)) {
				sendUsers.add(u);
			}
		}
		return sendUsers;
	}

	private void loadSelectedUsers() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Database lookups run on the worker thread, and the list is only changed back on
				// the UI thread.
				final ArrayList<UserInfor> users = getUsersFromNotice(telNotice);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						selectedUsers.addAll(users);
						refreshReceiverViews();
					}
				});
			}
		}).start();
	}

	/**
	 * Shows at most four names: the loop appends names for i = 0 to 3 and breaks after appending
	 * at i = 3. With six users that gives four names joined by "、" and a count of "6人".
	 */
	private void refreshReceiverViews() {
		if (selectedUsers != null && selectedUsers.size() > 0) {
			String receiverNames = "";
			int size = selectedUsers.size();
			for (int i = 0; i < size; i++) {
				receiverNames += "、" + selectedUsers.get(i).Name;
				if (i > 2)
					break;
			}
			receiverNameView.setText(receiverNames.substring(1));
			receiverCountView.setText(selectedUsers.size() + "人");
		} else {
			receiverNameView.setText("");
			receiverCountView.setText("");
		}
		String nameString = receiverNameView.getText().toString().trim();
		String countString = receiverCountView.getText().toString().trim();
		// An empty name or count shows the add icon; otherwise the arrow is shown.
		if (nameString.equals("") || countString.equals("") || nameString == null || countString == null) {
			addView.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.INVISIBLE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
			addView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.set_layout_xyqrBtn: // 回复确认
			// Switching reply on resets the deadline to the placeholder, so a previously picked
			// time is dropped.
			if (isChecked) {
				replyExtraView.setVisibility(View.GONE);
				answerLayout.setVisibility(View.VISIBLE);
				answerTimeView.setText("请选择(非必填)");
			} else {
				replyExtraView.setVisibility(View.VISIBLE);
				answerLayout.setVisibility(View.GONE);
			}
			needAnswer = isChecked;
			break;
		case R.id.chszBtn: // 重拨
			repeat = isChecked;
			break;
		default:
			break;
		}
	}

	@Override
	public void HanderRecvMsg(final int methodid, final int status, final int dialogid, final String value,
			final String value1, final String value2) {
		super.HanderRecvMsg(methodid, status, dialogid, value, value1, value2);
		MLog.i("tag", "methodid:" + methodid + "  status:" + status + " --dialogid:" + dialogid);
		switch (methodid) {
		case 200601: { // 电话通知回调事件
			// Status 0 is success: the notice is removed from the local database by its ID when it
			// had one, then the list screen is opened and this one finishes.
			if (status == 0) {
				if (telNotice != null && telNotice.ID != 0)
					dbSevice.deleteNotice2(telNotice.ID);
				if (draft)
					showToast("保存成功");
				else
					showToast("发送成功");
				dismissDialog();
				Intent intent = new Intent(AddTelNoticeActivity.this, TelNoticeActivity.class);
				intent.putExtra("fromValue", 100);
				startActivity(intent);
				finish();
			} else {
				// A failed draft save stays on this screen; a failed send records the audio file
				// against the notice ID and still moves to the list screen.
				dismissDialog();
				if (draft) {
					showToast("保存失败");
				} else {
					dbSevice.updateAudioFile(telNotice.ID, telNotice.audiofile);
					Intent intent = new Intent(AddTelNoticeActivity.this, TelNoticeActivity.class);
					intent.putExtra("fromValue", 100);
					startActivity(intent);
					finish();
					showToast("发送失败");
				}
				// Only the failure branch clears draft, so a later send after a failed save shows
				// send toasts.
				draft = false;
			}
		}
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the request code used in chooseReceivers; a cancelled chooser leaves the current
		// receivers as they were.
		if (requestCode == 12 && resultCode == RESULT_OK) {
			this.selectedUsers = (ArrayList<UserInfor>) ChooseSelection.selectedUsers.clone();
			refreshReceiverViews();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed here and routed to handleBack, which may ask to save a draft; Home only
		// stops playback and falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConUtil.hideKeyBoard(AddTelNoticeActivity.this, noticeTitleEdit);
			stopPlay();
			handleBack();
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			stopPlay();
		}
		return ret ? ret : super.onKeyDown(keyCode, event);
	}

	/**
	 * Clearing audioPath and recordSeconds makes sendNotice report that a recording is missing
	 * until a new one is made.
	 */
	private void resetRecordViews() {
		audioPath = null;
		recordSeconds = 0;
		recordTimeView.setText("");
		playStatusView.setText("");
		recordProgress.setProgress(0);
		recordProgress.setVisibility(View.INVISIBLE);
		recordButton.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.GONE);
		tipView.setTextColor(Color.BLACK);
		tipView.setText("按住录音");
		tipView.setBackgroundResource(R.color.white);
	}

	/*
	 * 播放/停止录音
	 */
	private void togglePlay() {
		// With no clip, the tap does nothing.
		if (audioPath != null) {
			if (recorder.state() == AudioRecorder2Mp3Util.PLAYING_STATE) {

				playStatusView.setText("点击播放");
				stopPlay();
				recorder.setState(AudioRecorder2Mp3Util.IDLE_STATE);
				playButton.setBackgroundResource(R.drawable.bofangluyin);
				recordTimeView.setText(recordSeconds + "\"");
			} else {
				playAudio(audioPath);
				// playAudio leaves player null when the file cannot be opened, so the icon is
				// reset and no timer starts.
				if (player == null) {
					playButton.setBackgroundResource(R.drawable.bofangluyin);
					return;
				}
				playButton.setBackgroundResource(R.drawable.luyinbuju_bogang);
				playStatusView.setText("点击停止");
				playedSeconds = 0;
				recordTimeView.setText(playedSeconds + "\"");
				// Removes any pending tick so only one tick chain runs during playback.
				mHandler.removeCallbacksAndMessages(null);
				startTimer();
			}
		}
	}

	/**
	 * 手指松开、按钮被其它事件占用时执行停止录音
	 */
	private void onRecordTouchUp() {
		// UP and CANCEL can both arrive for one press; only the first one stops or cancels.
		if (stopHandled)
			return;
		stopHandled = true;
		// Waiting 500 ms before stopping lets the end of the speech reach the recorder; a press
		// that never started recording is cancelled instead.
		if (recording) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					stopRecord();
				}
			}, 500);
		} else if (!stopping) {
			cancelRecord();
		}
	}

	// 录音UI更新操作
	private void showRecordedState() {
		// Switches to the play view only when a clip of at least one second exists on disk.
		if (audioPath != null && recordSeconds >= 1) {
			File file = new File(audioPath);
			if (file.exists()) {
				recordButton.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
				playStatusView.setText("点击播放");
				recordTimeView.setText(recordSeconds + "\"");
				playButton.setBackgroundResource(R.drawable.bofangluyin);
				tipView.setText("重录");
				tipView.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			}
		}

		// Attached on every call, so the tip text acts as re-record: it deletes the mp3, stops
		// playback and returns the views to the press-to-record state.
		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(audioPath)) {
					recorder.cleanFile(AudioRecorder2Mp3Util.MP3);
				}
				stopPlay();
				recorder.setState(AudioRecorder2Mp3Util.IDLE_STATE);
				resetRecordViews();
			}
		});
	}

	// 开始按住录音触发的UI
	private void startRecord() {
		// Clears the per-press guards so the new press can stop its own recording.
		stopHandled = false;
		stopping = false;
		recordButton.setBackgroundResource(R.drawable.luyinzhong);
		recordProgress.setVisibility(View.VISIBLE);
		recording = true;
		initRecorder();
	}

	/*
	 * 创建&&启动录音流程
	 */
	private void initRecorder() {
		try {
			// The file name is the MD5 name of "qihuaSound" plus the current millisecond time,
			// placed in the audio folder, with .raw for capture and .mp3 for output.
			String generateUniqueCode = System.currentTimeMillis() + "";
			final String fileName = "qihuaSound" + generateUniqueCode;
			recordFilePath = new File(Constent.AUDIO_PATH + new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator().generate(fileName))
					.getAbsolutePath();
			recorder = new AudioRecorder2Mp3Util(AddTelNoticeActivity.this, recordFilePath + ".raw",
					recordFilePath + ".mp3");

			// 重录: 清理旧的录音文件
			if (hasRecorded)
				recorder.cleanFile(AudioRecorder2Mp3Util.RAW);

			// Drops any tick left from playback or an earlier recording before the new recording
			// timer starts.
			mHandler.removeCallbacksAndMessages(null);

			recorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {

				@Override
				public void onStateChanged(int state) {

				}

				@Override
				public void onError(int error) {
					// Guarded by stopping so an error after stopRecord, or a repeated error, is
					// handled once; removing callbacks ends the timer chain.
					if (!stopping) {
						stopping = true;
						recording = false;
						mHandler.removeCallbacksAndMessages(null);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(AddTelNoticeActivity.this, "麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限",
										Toast.LENGTH_SHORT).show();
								resetRecordViews();
								cancelRecord();
							}
						});

					}
				}
			});

			recorder.startRecording();
			// Counting starts at 0 after recording begins; the first tick one second later shows
			// 1.
			recordSeconds = 0;
			startTimer();
			hasRecorded = true;
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	// 开始计时
	private void startTimer() {
		// Each tick schedules the next one only while the recorder state is not IDLE_STATE.
		// Setting the state to IDLE_STATE ends the chain on its next tick.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// The state when the tick fires decides the work; in any other state no tick work
				// runs and no next tick is scheduled.
				if (recorder.state() == AudioRecorder2Mp3Util.RECORDING_STATE) {
					tickRecord();
				} else if (recorder.state() == AudioRecorder2Mp3Util.PLAYING_STATE) {
					tickPlay();
				}
			}
		}, 1000);
	}

	// 录音计时
	private void tickRecord() {
		// The tick after the counter reaches maxRecordSeconds stops recording: the count reaches
		// 120 on one tick with a toast, and the following tick calls stopRecord.
		if (recordSeconds >= maxRecordSeconds)
			stopRecord();
		else {
			recordSeconds++;
			recordTimeView.setText(recordSeconds + "\"");

			// 录音动画
			recordProgress.setMax(maxRecordSeconds);
			if (recordSeconds == maxRecordSeconds) {

				Toast.makeText(AddTelNoticeActivity.this, "已达最大录制时长", Toast.LENGTH_SHORT).show();
			}
			recordProgress.setProgress(recordSeconds);

			if (recorder.state() != AudioRecorder2Mp3Util.IDLE_STATE) {
				startTimer();
			}
		}
	}

	// 计时中的播放操作
	private void tickPlay() {
		playStatusView.setText("点击停止");
		// Example: a 3-second clip shows 1, 2 and 3; on the third tick the counter equals
		// recordSeconds, the state goes idle and the play view is restored.
		playedSeconds++;
		recordTimeView.setText(playedSeconds + "\"");
		// 播放完毕
		if (playedSeconds == recordSeconds) {
			recorder.setState(AudioRecorder2Mp3Util.IDLE_STATE);
		}

		// Also reached when stopPlay set the idle state, so a stopped preview restores the same
		// view.
		if (recorder.state() == AudioRecorder2Mp3Util.IDLE_STATE) {

			playStatusView.setText("点击播放");
			playButton.setBackgroundResource(R.drawable.bofangluyin);
			recordProgress.setMax(maxRecordSeconds);
			recordProgress.setProgress(recordSeconds);
			recordTimeView.setText(recordSeconds + "\"");
		} else {
			startTimer();
		}
	}

	/**
	 * 录音完成操作
	 */
	private void stopRecord() {
		// The delayed stop from onRecordTouchUp and the max-length stop from tickRecord can both
		// arrive; only the first acts.
		if (stopping)
			return;
		stopping = true;
		// converting is set true here before the worker thread starts and false back on the UI
		// thread after showRecordedState. While it is true, a new press cannot start recording.
		converting = false;
		// Conversion and cleanup run off the UI thread; showRecordedState runs when the mp3 is
		// ready.
		if (recorder != null) {
			converting = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					recorder.stopRecordingAndConvertFile();
					recorder.cleanFile(AudioRecorder2Mp3Util.RAW);
					recorder.close();
					runOnUiThread(new Runnable() { // 回到mainui
						public void run() {
							showRecordedState();
							converting = false;
						}
					});
				}

			}).start();
		}
		recording = false;
		// A clip under one second leaves audioPath unset, so showRecordedState keeps the record
		// button and sending still asks for a recording.
		if (recordSeconds < 1) {
			if (FastClickUtil.isFastClick())
				return;
			Toast.makeText(AddTelNoticeActivity.this, "录音时间太短", Toast.LENGTH_SHORT).show();
		} else {
			audioPath = recordFilePath + ".mp3";
		}
	}

	/**
	 * 录音取消操作
	 */
	private void cancelRecord() {
		// Stops and cleans up without setting audioPath, so nothing of this press is kept for
		// sending.
		if (recorder != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					recorder.stopRecordingAndConvertFile();
					recorder.cleanFile(AudioRecorder2Mp3Util.RAW);
					recorder.close();
				}
			}).start();
		}
	}

	// 按住按钮时触发的touch
	private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Returning false while busy makes the view ignore the rest of this gesture, so no
				// UP or CANCEL reaches onRecordTouchUp for it.
				if (!recording && !converting) {
					startRecord();
				} else
					return false;
				break;
			}
			case MotionEvent.ACTION_UP: {
				onRecordTouchUp();
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				onRecordTouchUp();
				break;
			}
			}
			return true;
		}
	};

	public void stopPlay() {
		// Does nothing when nothing is playing.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
			// Setting IDLE_STATE also stops the playback tick chain on its next tick.
			recorder.setState(AudioRecorder2Mp3Util.IDLE_STATE);
		}
	}

	private void playAudio(String path) {
		// Any earlier player is released before a new one is made, so only one player exists at a
		// time.
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException | IOException e) {
			player.release();
			player = null;
			return;
		}
		// PLAYING_STATE is set only after start succeeds. On failure player is null, and togglePlay
		// starts no timer.
		recorder.setState(AudioRecorder2Mp3Util.PLAYING_STATE);
	}

	@Override
	protected void onDestroy() {
		// Ends playback and clears the shared chooser selection so a later screen does not start
		// with these receivers.
		super.onDestroy();
		stopPlay();
		ChooseSelection.clearSelectedUsers();

	}
}
