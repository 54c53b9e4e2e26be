/*
 * Builds a form for creating or editing a schedule entry, then submits it through native calls and
 * waits for a result message. onCreate fills `schedule` from the intent, binds the views, and
 * copies its fields into them. It then reads the views back into `schedule` and keeps a snapshot,
 * so that back() can tell whether anything changed. The repeat, remind, repeat-end and recipient
 * screens return their results through onActivityResult, which writes them into `schedule`.
 * Sending reads the form again, validates it, asks for confirmation, and pushes each field by
 * numeric parameter id before HanderRecvMsg closes the screen on success.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.notice2.UserSelection;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ScheduleAddActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; the
	 * recipient picker's result is matched by the literal 12 instead.
	 */
	public static final int REQUEST_CODE_SCHEDULE_REPEAT = 101;
	public static final int REQUEST_CODE_SCHEDULE_REMIND = 102;
	public static final int REQUEST_CODE_SCHEDULE_REPEAT_END = 103;
	
	/**
	 * Working copy that every view edit is written into; initSchedule replaces this initial
	 * instance in onCreate.
	 */
	private Schedule schedule = new Schedule();
	
	private RelativeLayout title_layout_leftRel_back;
	private RelativeLayout title_layout_rightRel_send;
	private RelativeLayout rl_startTime ,rl_stopTime ,rl_repetition_parent ,rl_remind_parent ,rl_share_parent ,repetition_finish_parent;
	private TextView tv_finish_repetition;
	private TextView tv_start_time ,tv_stop_time ,tv_repetition ,tv_remind ,tv_share ,tv_share_count;
	private ClearEditText edit_name;
	private EditText edit_content;
	private UserSelection recvUserHelper;

	/**
	 * Snapshot taken at the end of onCreate; back() compares the current form against it to decide
	 * whether to ask before leaving.
	 */
	private Schedule tempSchedule;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_add);
		// Must run after setContentView, because in edit mode it looks up the title view to change
		// its text.
		initSchedule();
		recvUserHelper = new UserSelection();
		initView();
		initScheduleView();
		setSchedule();
		// The snapshot is taken after setSchedule has normalized the fields (":00" suffix, nulls
		// turned into ""), so back() compares values prepared the same way.
		tempSchedule = schedule.generateTempSchedule();
	}

	//获取编辑数据，获取新建日程传递进来的时间
	private void initSchedule() {
		// Edit mode is chosen by a serialized Schedule in the "schedule" extra; without it a new
		// entry is built.
		schedule = (Schedule) getIntent().getSerializableExtra("schedule");
		if (schedule != null) {
			TextView tv = (TextView) findViewById(R.id.title_layout_title);
			tv.setText("编辑日程");
		}
		String dateStr = getIntent().getStringExtra("date");

		if (schedule == null) {
			schedule = new Schedule();
			// The "date" extra gives only the day; the current clock time is appended, e.g. day
			// plus " 09:30" gives "<day> 09:30:00", and the stop time becomes "<day> 10:30:00".
			if (!TextUtils.isEmpty(dateStr)) {
				long millis = System.currentTimeMillis();
				String minStr = StringUtils.formatDateTime(new Date(millis), " HH:mm");
				schedule.StartTime = dateStr + minStr + ":00";

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = sdf.parse(schedule.StartTime);
					// Adds one hour in milliseconds; formatting the shifted Date carries past
					// midnight into the next day, e.g. 23:30 becomes 00:30.
					long dLong = 60 * 60 * 1000;
					long time = date.getTime() + dLong;
					Date stopDate = new Date(time);
					schedule.StopTime = sdf.format(stopDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			schedule.RemindText = "";
			// A new schedule defaults to reminding at event time.
			schedule.RemindType = ScheduleConfig.SCHEDULE_REMIND_HAPPEN;
		}
	}
	
	private void initView() {
		title_layout_leftRel_back = (RelativeLayout) findViewById(R.id.title_layout_leftRel_back);
		title_layout_rightRel_send = (RelativeLayout) findViewById(R.id.title_layout_rightRel_send);
		rl_startTime = (RelativeLayout) findViewById(R.id.start_parent);
		rl_stopTime = (RelativeLayout) findViewById(R.id.stop_parent);
		rl_repetition_parent = (RelativeLayout) findViewById(R.id.repetition_parent);
		rl_remind_parent = (RelativeLayout) findViewById(R.id.remind_parent);
		rl_share_parent = (RelativeLayout) findViewById(R.id.share_parent);
		repetition_finish_parent = (RelativeLayout) findViewById(R.id.repetition_finish_parent);

		title_layout_leftRel_back.setOnClickListener(this);
		title_layout_rightRel_send.setOnClickListener(this);
		rl_startTime.setOnClickListener(this);
		rl_stopTime.setOnClickListener(this);
		rl_repetition_parent.setOnClickListener(this);  //重复
		rl_remind_parent.setOnClickListener(this);  //提醒
		rl_share_parent.setOnClickListener(this);  //共享
		repetition_finish_parent.setOnClickListener(this);  //重复结束

		tv_start_time = (TextView) findViewById(R.id.start_time);
		tv_stop_time = (TextView) findViewById(R.id.stop_time);
		tv_repetition = (TextView) findViewById(R.id.tv_repetition);
		tv_remind = (TextView) findViewById(R.id.tv_remind);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_share_count = (TextView) findViewById(R.id.tv_share_count);
		tv_finish_repetition = (TextView) findViewById(R.id.tv_finish_repetition);
		edit_name = (ClearEditText) findViewById(R.id.edit_name);
		edit_content = (EditText) findViewById(R.id.edit_content);
	}

	private void initScheduleView() {
		// With no start time the views show now and one hour later; otherwise the stored
		// "yyyy-MM-dd HH:mm:ss" is cut to 16 characters to drop the seconds, which requires
		// StopTime to be at least that long too.
		if(TextUtils.isEmpty(schedule.StartTime)) {
			long millis = System.currentTimeMillis();
			tv_start_time.setText(StringUtils.formatDateTime(new Date(millis), "yyyy-MM-dd HH:mm"));
			tv_stop_time.setText(StringUtils.formatDateTime(new Date(millis + 60 * 60 * 1000), "yyyy-MM-dd HH:mm"));
		}else {
			tv_start_time.setText(schedule.StartTime.substring(0, 16));
			tv_stop_time.setText(schedule.StopTime.substring(0, 16));
		}
		
		if(!TextUtils.isEmpty(schedule.Subject)) {
			edit_name.setText(schedule.Subject);
		}
		
		if(!TextUtils.isEmpty(schedule.Content)) {
			edit_content.setText(schedule.Content);
		}

		// Stored recipients are resolved off the UI thread; with none stored, the current user is
		// preselected so the share row is never empty on a new entry.
		if(!TextUtils.isEmpty(schedule.RecvUser)) {
			setRecvUsers(schedule.RecvUser);
		}else {
			recvUserHelper.selectSelf();
			setDeptLabelText();
		}

		setRepeatView();
		setRemindView();
	}

	private void setRemindView() {
		String remindStr = "";
		// Any remind type not listed, including 4, leaves the label empty; the "before" case
		// builds its text from RemindText through ScheduleConfig.
		switch (schedule.RemindType) {
		case ScheduleConfig.SCHEDULE_REMIND_NONE:
			remindStr = "不提醒";
			break;
		case ScheduleConfig.SCHEDULE_REMIND_HAPPEN:
			remindStr = "事件发生时提醒";
			break;
		case ScheduleConfig.SCHEDULE_REMIND_BEFORE:
			String beforeStr = ScheduleConfig.getRemindBeforeTime(schedule.RemindText);
			remindStr = beforeStr + "前";
			break;
		case ScheduleConfig.SCHEDULE_REMIND_DEFINE:
			remindStr = schedule.RemindText;
			break;
		case 4:
			remindStr = "";
			break;
		}
		tv_remind.setText(remindStr);
	}

	private void setRepeatView() {
		// Hidden first, so that only week and month repeats show the repeat-end row, and a type
		// change hides it again.
		repetition_finish_parent.setVisibility(View.GONE);

		// Repeat labels are rebuilt only when there is repeat text or RepeatLast is 1; otherwise
		// tv_repetition keeps whatever it showed before.
		if (!TextUtils.isEmpty(schedule.RepeatText) || schedule.RepeatLast == 1) {
			switch (schedule.RepeatType) {
				case ScheduleConfig.REPEAT_WEEK:
					repetition_finish_parent.setVisibility(View.VISIBLE);
					tv_finish_repetition.setText(getRepeatEndText());
					tv_repetition.setText(getWeekRepeatInfo(schedule.RepeatText));
					break;
				case ScheduleConfig.REPEAT_MONTH:
					repetition_finish_parent.setVisibility(View.VISIBLE);
					tv_finish_repetition.setText(getRepeatEndText());
					tv_repetition.setText(ScheduleConfig.getMonthRepeatInfo(schedule.RepeatText, schedule.RepeatLast));
					break;
				case ScheduleConfig.REPEAT_DEFINE:
					tv_repetition.setText(ScheduleConfig.getCalendarRepeatInfo(schedule.RepeatText));
					break;
				case 4:
					break;
			}
		}
	}


	private String getRepeatEndText() {
		String ret = "";
		// A count end shows EndText followed by "次", e.g. "5" becomes "5次"; unmatched end types
		// give "".
		switch (schedule.EndType) {
		case ScheduleConfig.REPEAT_FINISH_NONE:
			ret = "从不";
			break;
		case ScheduleConfig.REPEAT_FINISH_COUNT:
			ret = schedule.EndText + "次";
			break;
		case ScheduleConfig.REPEAT_FINISH_DATE:
			ret = schedule.EndText;
			break;
		case 3:
			ret = "";
			break;
		}
		return ret;
	}

	@SuppressLint("DefaultLocale") 
	private String getWeekRepeatInfo(String repeatText) {
		return ScheduleConfig.getWeekRepeatInfo(repeatText, getResources().getStringArray(R.array.repeat_weeks));
	}
	
	private void setRecvUsers(final String recvusers) {
		// The database lookups run on a worker thread; the selection and label are applied back on
		// the UI thread, where dismissDialog is also called.
		new Thread() {
			@Override
			public void run() {
				final ArrayList<UserInfor> worksArray = getRecvUsers(recvusers);
				ScheduleAddActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						recvUserHelper.setSelectedUsers(worksArray);
						ScheduleAddActivity.this.setDeptLabelText();
						dismissDialog();
					}
				});
			}
		}.start();
	}

	protected ArrayList<UserInfor> getRecvUsers(String recvusers) {
		ArrayList<UserInfor> worksArray = new ArrayList<UserInfor>();
		if (!TextUtils.isEmpty(recvusers)) {
			// Ids are comma-separated; Integer.valueOf throws on a non-numeric piece, and ids with
			// no matching user are skipped, so the list keeps input order minus any misses.
			String[] ids = recvusers.split(",");
			for (int j = 0; j < ids.length; j++) {
				String userid = ids[j];
				UserInfor user = this.dbSevice.getUserById(Integer.valueOf(userid));
				if (user != null) {
					worksArray.add(user);
				}
			}
		}
		return worksArray;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel_back:
			back();
			break;
		case R.id.title_layout_rightRel_send:
			sendSchedule();
			break;
		case R.id.start_parent:
			// Both time rows open the picker with withTime false and write the chosen text
			// straight into the TextView; setSchedule reads it back later.
			selectDate(tv_start_time, false);
			break;
		case R.id.stop_parent:
			selectDate(tv_stop_time, false);
			break;
		case R.id.repetition_parent:
			repeatSetting();  //重复设置
			break;
		case R.id.repetition_finish_parent:
			setRepeatEnd();
			break;
		case R.id.remind_parent:
			Intent toRemind = new Intent(ScheduleAddActivity.this, RemindViewActivity.class);
			toRemind.putExtra("RemindType", schedule.RemindType);
			toRemind.putExtra("RemindText", schedule.RemindText);
			startActivityForResult(toRemind, REQUEST_CODE_SCHEDULE_REMIND);
		    break;
		case R.id.share_parent:
			chooseRecvUser();
			break;
		}
	}

	private void setRepeatEnd() {
		Intent repeat = new Intent(this, ScheduleRepeatFinishActivity.class);
		repeat.putExtra("EndType", schedule.EndType);
		repeat.putExtra("EndText", schedule.EndText);
		startActivityForResult(repeat, REQUEST_CODE_SCHEDULE_REPEAT_END);
	}

	// 选择日期
	private void selectDate(View v, boolean withTime) {
		// Hides the keyboard first, so it does not stay over the picker.
		ConUtil.hideKeyBoard(this, title_layout_leftRel_back); // 隐藏键盘
		String timeStr = ((TextView) v).getText().toString();
		if (timeStr == null){
			timeStr = "";
		}

		QihuaDatePickerDialog dialog = new QihuaDatePickerDialog(withTime);
		dialog.showPickerView(this, timeStr, new QihuaDatePickerDialog.DatePickerCallBack() {
			@Override
			public void onCallBack(boolean bOK, String timeresult) {
				if (bOK) {
					((TextView) v).setText(timeresult);
				}
			}
			@Override
			public void clearCallBack() {
				((TextView) v).setText("请选择(非必填)");
			}
		});
	}

	
	private void setDeptLabelText() {
		String labeltxt = recvUserHelper.getSelectedNames();
		int count = recvUserHelper.getSelectedCount();
		// Shows the selected names, plus a count such as "3人" when at least one user is chosen.
		tv_share.setText("" + labeltxt);
		if (count > 0) {
			tv_share_count.setText(count + "人");
		}else {
			tv_share_count.setText("");
		}
	}

	private void chooseRecvUser() {
		// The selector opens only when FastClickUtil does not report a fast click; request code 12
		// in onActivityResult receives the picked users.
		if(!FastClickUtil.isFastClick())
			recvUserHelper.startSelect(this, Message_Choose.class, "schedule");
	}

	private void back() {
		ConUtil.hideKeyBoard(this, title_layout_leftRel_back);
		// Reads the form into `schedule` before comparing it with tempSchedule, so unsent edits in
		// text fields count as changes.
		setSchedule();
		if (schedule.isChanged(tempSchedule)) {
			new CommonAlertDialog().show("提示", "确定取消本次操作吗？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
				@Override
				public void onCallBack( boolean bConfirm) {
					if (bConfirm) {
						finish();
					}
				}
			}, this);
		}else {
			finish();
		}
	}
	
	private void sendSchedule() {
		ConUtil.hideKeyBoard(this, title_layout_leftRel_back);
		// With no network a toast is shown and nothing is read or validated.
		if (Utility.isNetworkAvailable(this) == 0) {
			this.showToast("请检查网络是否打开");
		}else {
			setSchedule();
			if (checkScheduleEnable()) {
				String message;
				// A nonzero ServID marks an entry already on the server, so the prompt and later
				// createSchedule take the modify path.
				if (schedule.ServID != 0) {
					message = "您确认修改日程吗？";
				}else {
					message = "您确认创建日程吗？";
				}

				new CommonAlertDialog().show("提示", message, "取消", "确定", new CommonAlertDialog.ResultCallback() {
					@Override
					public void onCallBack(boolean bConfirm) {
						if (bConfirm) {
							// The loading dialog stays up until HanderRecvMsg dismisses it when
							// the matching result message arrives.
							showLoadingDialog();
							createSchedule();
						}
					}
				}, this);
			}
		}
	}
	
	private void setSchedule() {
		schedule.Subject = edit_name.getText().toString();

		String startTime = tv_start_time.getText().toString();
		if (!TextUtils.isEmpty(startTime)) {
			// The views show "yyyy-MM-dd HH:mm"; appending ":00" gives the "yyyy-MM-dd HH:mm:ss"
			// form that checkScheduleEnable parses and createSchedule sends.
			startTime += ":00";
		}
		schedule.StartTime = startTime;


		String stopTime = tv_stop_time.getText().toString();
		if (!TextUtils.isEmpty(stopTime)) {
			stopTime += ":00";
		}
		schedule.StopTime = stopTime;

		schedule.Content = edit_content.getText().toString();
		schedule.RecvUser = recvUserHelper.getSelectedIds();
		// Null text fields become "", so the native setters and the change comparison always
		// receive a string.
		schedule.RemindText = TextUtils.isEmpty(schedule.RemindText) ? "" : schedule.RemindText;
		schedule.RepeatText = TextUtils.isEmpty(schedule.RepeatText) ? "" : schedule.RepeatText;
		schedule.EndText = TextUtils.isEmpty(schedule.EndText) ? "" : schedule.EndText;
	}
	
	@SuppressLint("SimpleDateFormat")
	private boolean checkScheduleEnable() {
		// Checks run in order (subject, recipients, times); the first failing check shows its
		// toast, and the method falls through to return false.
		if (TextUtils.isEmpty(schedule.Subject)) {
			Toast.makeText(this, "请填写日程名称", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(schedule.RecvUser)) {
			Toast.makeText(this, "请填选择分享范围", Toast.LENGTH_SHORT).show();
		}else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d1 = null;
			Date d2 = null;
			try {
				d1 = sdf.parse(schedule.StartTime);
				d2 = sdf.parse(schedule.StopTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// An unparsable time leaves its Date null and skips the order check; equal start and
			// stop times are accepted.
			if (d1 == null || d2 == null || d2.getTime() >= d1.getTime()) {

				Date dEle = null;
				if (schedule.EndType == ScheduleConfig.REPEAT_FINISH_DATE) {
					try {
						// The end date is taken as midnight of that day. With a start of "<day>
						// 10:00:00" and an end date of the same day, midnight is earlier than the
						// start, so the entry is rejected.
						dEle = sdf.parse(schedule.EndText + " 00:00:00");
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (d1 != null && dEle != null) {
						if (dEle.getTime() < d1.getTime()) {
							showToast("重复结束时间不能小于开始时间");
							return false;
						}
					}

					// Even a parsable end date must lie strictly after the current moment; an
					// unparsable one is rejected here too.
					if (dEle == null || dEle.getTime() <= System.currentTimeMillis()) {
						showToast("重复结束时间不能小于当前时间");
						return false;
					}
				}
				
				return true;
			}else {
				showToast("结束时间不能小于开始时间");
			}
		}
		
		return false;
	}
	
	private void createSchedule() {
		int id = 0;
		// Modify passes the local ID and uses the handle returned by the native call; create gets
		// a new handle from CreateSchema.
		if (schedule.ServID != 0) {// 更新
			id = mQihuaJni.CreateModifySchema(schedule.ID, schedule.Subject, schedule.Content);
		}
		else {// 新建
			id = mQihuaJni.CreateSchema(schedule.Subject, schedule.Content);
		}
		// Each field goes by a fixed numeric parameter id, with strings through SetScheduleParam
		// and ints through SetScheduleIntParam; every parameter is set before the send call.
		mQihuaJni.SetScheduleParam(id, 1, schedule.RecvUser);// 接收人
		mQihuaJni.SetScheduleParam(id, 2, schedule.StartTime);// 发生时间时间
		mQihuaJni.SetScheduleParam(id, 3, schedule.StopTime);// 结束时间
		mQihuaJni.SetScheduleParam(id, 5, schedule.RepeatText);// 重复参数
		mQihuaJni.SetScheduleIntParam(id, 4, schedule.RepeatType); // 重复类型
		mQihuaJni.SetScheduleIntParam(id, 6, schedule.RepeatLast); // 重复最后一天类型
		mQihuaJni.SetScheduleIntParam(id, 7, schedule.RemindType); // 提醒类型
		mQihuaJni.SetScheduleParam(id, 8, schedule.RemindText); // 提醒参数
		mQihuaJni.SetScheduleIntParam(id, 9, schedule.EndType); // 重复结束类型
		mQihuaJni.SetScheduleParam(id, 10, schedule.EndText); // 重复结束时间

		if (schedule.ServID != 0) {// 更新
			// Modify sends by schedule.ID rather than the returned handle; the outcome comes back
			// through HanderRecvMsg.
			mQihuaJni.SendModifySchedule(schedule.ID);
		}else {
			mQihuaJni.SendSchedule(id);
		}
	}

	//重复编辑
	private void repeatSetting() {
		Intent repeat = new Intent(this, ScheduleRepeatSettingActivity.class);
		repeat.putExtra("repeatType", schedule.RepeatType);
		repeat.putExtra("repeatText", schedule.RepeatText);
		repeat.putExtra("repeatLast", schedule.RepeatLast);
		repeat.putExtra("endType", schedule.EndType);
		repeat.putExtra("endText", schedule.EndText);
		startActivityForResult(repeat, REQUEST_CODE_SCHEDULE_REPEAT);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 12) {
			if (resultCode == Activity.RESULT_OK) {
				// The shared ChooseSelection list is cloned, giving the helper its own ArrayList;
				// this branch alone requires RESULT_OK.
				recvUserHelper.setSelectedUsers((ArrayList<UserInfor>)ChooseSelection.selectedUsers.clone());
				setDeptLabelText();
			}
		} else if (requestCode == REQUEST_CODE_SCHEDULE_REMIND) {
			// The remind, repeat and repeat-end screens are accepted only with result code 0
			// (RESULT_CANCELED) and non-null data; a missing RemindType extra defaults to 0.
			if (resultCode == 0 && data != null) {
				int remindType = data.getIntExtra("RemindType", 0);
				String remindTxt = data.getStringExtra("RemindText");
				String remindInfo = data.getStringExtra("RemindInfo");
				tv_remind.setText(remindInfo);
				schedule.RemindText = remindTxt;
				schedule.RemindType = remindType;
			}
		} else if (requestCode == REQUEST_CODE_SCHEDULE_REPEAT) { // 重复设置
			if (resultCode == 0 && data != null) {
				String info = data.getStringExtra("repeatInfo"); // 重复描述
				String repeatTxt = data.getStringExtra("repeatText"); // 重复参数
				int repeatType = data.getIntExtra("repeatType", 0); // 重复类型
				int repeatLast = data.getIntExtra("repeatLast", 0); // 重复最后一天类型
				String endtxt = data.getStringExtra("endText"); // 重复结束参数
				int endType = data.getIntExtra("endType", 0); // 重复结束类型
				
				// With no repetition, the returned description is ignored.
				if (repeatType == ScheduleConfig.REPEAT_NONE) {
					tv_repetition.setText("不重复");
				}else {
					tv_repetition.setText(info);
				}
				
				schedule.RepeatText = repeatTxt;
				schedule.RepeatType = repeatType;
				schedule.RepeatLast = repeatLast;
				schedule.EndType = endType;
				// Null end text becomes "", matching what setSchedule does before a send.
				schedule.EndText = TextUtils.isEmpty(endtxt) ? "" : endtxt;

				setRepeatView();
			}
		}
		else if (requestCode == REQUEST_CODE_SCHEDULE_REPEAT_END) {
			if (resultCode == 0 && data != null) {
				String endtxt = data.getStringExtra("endText"); // 重复结束参数
				int endType = data.getIntExtra("endType", 0);
				schedule.EndType = endType;
				schedule.EndText = TextUtils.isEmpty(endtxt) ? "" : endtxt;
				// Refreshes the end label, and the row visibility for the current repeat type.
				setRepeatView();
			}
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through back(), so unsaved changes trigger the same prompt;
        // returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	back();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void HanderRecvMsg(int mainId, int subId, int wParam, String lParam, String data, String UUID) {
		super.HanderRecvMsg(mainId, subId, wParam, lParam, data, UUID);
		switch(mainId) {
			// Judging by their failure toasts, 200801 carries the create outcome and 200804 the
			// modify outcome; subId 0 means success, which sets result 0 and closes the form.
			case 200801: {
				dismissDialog();
				if (subId == 0) {
					this.setResult(0);
					finish();
				} else{
					Toast.makeText(ScheduleAddActivity.this, "新建日程失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 200804: {
				dismissDialog();
				if (subId == 0) {
					this.setResult(0);
					finish();
				} else{
					Toast.makeText(ScheduleAddActivity.this, "修改日程失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
