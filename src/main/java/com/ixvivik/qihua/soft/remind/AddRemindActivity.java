/*
 * Screen for creating a reminder tied to a popup, a notice, a meeting, an activity or a telephone
 * notice, chosen by the "type" intent extra (1 to 5). initData loads the related record and fills
 * the spinner's timing options. The user adds timing rows up to maxRemindCount, chooses who is
 * notified or which users, and can record audio. submit collects the fields into a Sendremind,
 * validates them and asks for confirmation. sendRemind then creates the reminder in QihuaJni,
 * registers one item per spinner row and sends it on a worker thread. The result arrives in
 * HanderRecvMsg under method id 200621, which shows a toast and opens RemindActivity.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.RecordView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for every clickable view itself and gets the spinner's row selection through
 * onSelected.
 */
public class AddRemindActivity extends BaseActivity implements
        View.OnClickListener, QihuaSpinner.OnSpinnerSelectedListener {

    private RelativeLayout scopeLayout;
    private RelativeLayout notifyWhoLayout;
    private LinearLayout answerLayout;
    private RelativeLayout recordLayout;
    private LinearLayout recordImageLayout, recordContentLayout;
    private TextView scopeNameView, personCountView, contentView, timeView;
    private TextView defaultRecordView, reRecordView;
    private CheckBox notifyWhoCheck1, notifyWhoCheck2;
    private TextView answerTimeView, answerLabel;
    private Button addButton;
    private EditText descriptionEdit;
    /**
     * Recipients for the popup type. addSelfUser fills it with the current user at start, and the
     * picker's result replaces it.
     */
    private ArrayList<UserInfor> selectedUsers = new ArrayList<>();
    private ImageView recordImage;
    private int noticeId = 0;
    private Sendremind sendRemind;
    private RecordView recordView;
    private QihuaSpinner spinner;
    private int remindType = 0;//提醒类型
    private int telNoticeId = 0;

    /**
     * Base time that helper.computeRemindTime uses for each spinner row: the meeting or activity
     * start time, or the telephone notice's StopTime. It stays empty for the popup and notice
     * types.
     */
    private String remindTime = "";//提醒时间
    private String eventTime = "";//事件发生时间
    /**
     * Sent as StopTime: the meeting start time or the activity's answerTime, otherwise empty.
     */
    private String deadline = "";
    private TextView titleView;
    private TextView rightView;
    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    private List<String> timingItems = new ArrayList<>();
    private List<String> typeItems = new ArrayList<>();
    /**
     * Server ID of the linked notice or telephone notice, sent as NotifyId.
     */
    private int servId;
    /**
     * Path of the chosen audio, set by the recording callback or by resetRecord; null when none
     * has been chosen.
     */
    private String audioPath;
    private int audioDuration;
    private RemindAudioHelper helper;
    /**
     * Set during sendRemind once any row has type 2; it then makes the worker thread attach an
     * audio file.
     */
    private boolean hasRecord = false;
    /**
     * True when the current account sent the linked record; only then is the first notify-who
     * checkbox shown and read.
     */
    private boolean isSender = false;
    /**
     * Upper limit on timing rows, reduced by the "spinner" extra; for example, an extra of 2
     * leaves 3.
     */
    private int maxRemindCount = 5;

    private void initViews() {
        leftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        rightLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        rightView = (TextView) findViewById(R.id.tvRight);

        titleView = (TextView) findViewById(R.id.title_layout_title);
        rightLayout.setVisibility(View.VISIBLE);
        titleView.setText("新建提醒");
        rightView.setText("发送");
        rightView.setTextSize(16);

        descriptionEdit = (EditText) findViewById(R.id.remind_description);

        personCountView = (TextView) findViewById(R.id.fsfw_person_count);
        scopeLayout = (RelativeLayout) findViewById(R.id.set_txfw);
        scopeNameView = (TextView) findViewById(R.id.fsfw_name);

        notifyWhoLayout = (RelativeLayout) findViewById(R.id.set_txfw2);
        notifyWhoCheck1 = (CheckBox) findViewById(R.id.txfw_check1);
        notifyWhoCheck2 = (CheckBox) findViewById(R.id.txfw_check2);

        answerLayout = (LinearLayout) findViewById(R.id.answer_parent);
        answerLabel = (TextView) findViewById(R.id.answer_tv);
        answerTimeView = (TextView) findViewById(R.id.answer_time);

        recordContentLayout = (LinearLayout) findViewById(R.id.luyin_content);
        recordContentLayout.setVisibility(View.GONE);

        recordLayout = (RelativeLayout) findViewById(R.id.record_ll);
        recordImageLayout = (LinearLayout) findViewById(R.id.record_image);
        recordImage = (ImageView) findViewById(R.id.record_image_img);
        contentView = (TextView) findViewById(R.id.tv_content);
        timeView = (TextView) findViewById(R.id.tv_time);
        defaultRecordView = (TextView) findViewById(R.id.remind_default);
        defaultRecordView.setVisibility(View.GONE);
        reRecordView = (TextView) findViewById(R.id.remind_re_record);

        recordImage.setOnClickListener(this);
        defaultRecordView.setOnClickListener(this);
        reRecordView.setOnClickListener(this);

        recordView = (RecordView) findViewById(R.id.recordView);
        recordView.setVisibility(View.GONE);
        recordView.SetRecordTime_MAX(120);
        recordView.setActivity(this);
        // A finished recording replaces audioPath and audioDuration and shows the link that
        // returns to the default audio.
        recordView.setRecordOkCallback(new RecordView.RecordOkCallback() {
            @Override
            public void callback(String path, int time) {
                contentView.setText("录音");
                timeView.setText(time + "秒");
                audioPath = path;
                audioDuration = time;
                defaultRecordView.setVisibility(View.VISIBLE);
            }
        });

        scopeLayout.setOnClickListener(this);
        notifyWhoLayout.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        answerLayout.setOnClickListener(this);

        addButton = (Button) findViewById(R.id.btn_addremind);
        spinner = (QihuaSpinner) findViewById(R.id.qihua_spinner);
        spinner.setOnSpinnerSelectedListener(this);


        addButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remind);
        setSwipeBackEnable(false);
        checkNotice(false);
        sethideInputOnTouchOutside(true);
        helper = new RemindAudioHelper(this);
        // The default audio file is copied at startup, and copied again before sending if a row
        // needs a recording.
        helper.copyDefaultAudio();
        initViews();
        initData();
    }

    private void initData() {
        int index = getIntent().getIntExtra("spinner", 0);
        maxRemindCount -= index;
        noticeId = getIntent().getIntExtra("noticeId", 10101);
        remindType = getIntent().getIntExtra("type", 11100);
        telNoticeId = getIntent().getIntExtra("telnoticeid", 0);


        // A type outside 1 to 5, such as the default 11100, matches no case, so timingItems stays
        // empty and no section is set up.
        switch (remindType) {
            case 1:
                initDialogType();
                break;
            case 2:
                initNoticeType();
                break;
            case 3:
                initMeetingType();
                break;
            case 4:
                initActivityType();
                break;
            case 5:
                initTelType();
                break;
        }
        // The second-level options are the same for every type: index 0 is popup, index 1 is
        // phone.
        typeItems.add("弹窗提醒");
        typeItems.add("电话提醒");
        spinner.setData(timingItems, typeItems);
    }


    private void initDialogType() {//弹窗提醒

        setImmediateTimeItems();
        scopeLayout.setVisibility(View.VISIBLE);
        notifyWhoLayout.setVisibility(View.GONE);
        answerLayout.setVisibility(View.GONE);
        addSelfUser();
    }

    private void initNoticeType() {//通知提醒
        Notice notice = dbSevice.getNotice(noticeId);
        // servId becomes the NotifyId of the reminder that is created.
        servId = notice.ServID;
        setImmediateTimeItems();
        answerLayout.setVisibility(View.GONE);
        scopeLayout.setVisibility(View.GONE);
        notifyWhoLayout.setVisibility(View.VISIBLE);
        notifyWhoCheck1.setText("接收方");
        // Compares the current account with the notice's sender; only the sender may choose the
        // first checkbox.
        isSender = mQihuaJni.GetUserAccount().equals(notice.sendUser);
        if (!isSender) {
            notifyWhoCheck1.setVisibility(View.GONE);
        }

        titleView.setText("通知提醒");
    }

    private void initMeetingType() {//会议提醒
        Notice notice = dbSevice.getNotice(noticeId);
        servId = notice.ServID;
        // The meeting start time is the base for offset rows, the deadline, and the default
        // description.
        remindTime = notice.startTime;//会议开始时间
        setOffsetTimeItems();
        scopeLayout.setVisibility(View.GONE);
        notifyWhoLayout.setVisibility(View.VISIBLE);
        isSender = mQihuaJni.GetUserAccount().equals(notice.sendUser);
        if (!isSender) {
            notifyWhoCheck1.setVisibility(View.GONE);
        }
        eventTime = notice.startTime;
        String hintDesc = "提醒描述：会议将于" + eventTime + "开始。会议开始后，不再发提醒。";
        descriptionEdit.setHint(hintDesc);
        titleView.setText("会议提醒");
        answerLabel.setText("会议开始时间：");
        answerTimeView.setText(notice.startTime);
        deadline = notice.startTime;
    }

    private void initActivityType() {//活动提醒
        Notice notice = dbSevice.getNotice(noticeId);
        servId = notice.ServID;
        // Offsets count from the activity's start time, but the deadline and the shown time are
        // its answerTime.
        remindTime = notice.startTime;
        setOffsetTimeItems();
        scopeLayout.setVisibility(View.GONE);
        notifyWhoLayout.setVisibility(View.VISIBLE);
        isSender = mQihuaJni.GetUserAccount().equals(notice.sendUser);
        if (!isSender) {
            notifyWhoCheck1.setVisibility(View.GONE);
        }
        eventTime = notice.startTime;
        String hintDesc = "提醒描述：报名将于" + eventTime + "截止。截止时间到，不再发提醒。";
        descriptionEdit.setHint(hintDesc);
        titleView.setText("活动提醒");
        answerLabel.setText("报名截止时间：");
        answerTimeView.setText(notice.answerTime);
        deadline = notice.answerTime;
    }

    /**
     * 电话提醒，具体区分电话通知和电话通知提醒
     */

    private void initTelType() {
        TelNotice notice = dbSevice.getTelNotice(telNoticeId);
        remindTime = notice.StopTime;//电话通知截止时间
        servId = notice.ServID;
        setOffsetTimeItems();
        // Both branches replace the list that setOffsetTimeItems just filled. Without a needed
        // answer, only the immediate and custom options remain and the answer row is hidden.
        // Otherwise the offset options are used, and the answer row appears only when StopTime is
        // not empty.
        if (notice.NeedAnswer == 0) {//电话通知不需要确认

            setImmediateTimeItems();
            answerLayout.setVisibility(View.GONE);
        } else {
            setOffsetTimeItems();//电话通知需要确认
            if (TextUtils.isEmpty(notice.StopTime)) {
                answerLayout.setVisibility(View.GONE);
            } else {
                answerLayout.setVisibility(View.VISIBLE);
            }

            answerTimeView.setText("" + notice.StopTime);

        }
        isSender = mQihuaJni.GetUserAccount().equals(notice.SendUser);
        if (!isSender) {
            notifyWhoCheck1.setVisibility(View.GONE);
        }
        scopeLayout.setVisibility(View.GONE);
        notifyWhoLayout.setVisibility(View.VISIBLE);

        titleView.setText("电话通知提醒");

    }

    private void setImmediateTimeItems() {
        // The list is cleared first so it holds only the last set applied, since initTelType
        // applies more than one.
        timingItems.clear();
        timingItems.add("立即发送");
        timingItems.add("自定义");

    }

    private void setOffsetTimeItems() {
        timingItems.clear();
        timingItems.add("立即发送");
        timingItems.add("提前15分钟");
        timingItems.add("提前30分钟");
        timingItems.add("提前2小时");
        timingItems.add("提前4小时");
        timingItems.add("提前1天");
        timingItems.add("提前2天");
        timingItems.add("事件发生时");
        timingItems.add("自定义");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                submit();
                break;
            case R.id.set_txfw:
                // A fast repeat click is dropped so the picker does not open twice.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                chooseUsers();
                break;
            case R.id.btn_addremind:
                addRemindItem();
                break;
            case R.id.remind_default:
                resetRecord();
                break;
            case R.id.remind_re_record:
                recordView.setVisibility(View.VISIBLE);
                break;
            case R.id.record_image_img:
                recordView.playRecord(recordImage, audioPath);
                break;

        }

    }

    private void addRemindItem() {
        // getItemCount is compared with the reduced limit before a row is added, so the count
        // never goes past maxRemindCount.
        if (spinner.getItemCount() >= maxRemindCount) {
            showToast("最多创建" + maxRemindCount + "条提醒");
        } else {
            spinner.addItemRow();
        }
    }

    private void submit() {
        // Fields are collected before validation, so the checks below see the current description
        // and recipients.
        collectRemind();
        // The popup type needs a description and at least one user. The current user is
        // preselected, so the list is empty only if the picker cleared it.
        if (remindType == 1) {
            if (TextUtils.isEmpty(sendRemind.Subject)) {
                showToast("请输入内容");
                return;
            } else {
                if (selectedUsers.size() < 1) {
                    showToast("请选择发送范围");
                    return;
                }
            }
        }



        if (remindType != 1) {
            // 提醒对象：1 发送方，2 接收方，3 双方，0 未选择
            if (isSender) {
                if (notifyWhoCheck1.isChecked()) {
                    sendRemind.NotifyWho = 1;
                } else if (notifyWhoCheck2.isChecked()) {
                    sendRemind.NotifyWho = 2;
                } else {
                    sendRemind.NotifyWho = 0;
                }
                if (notifyWhoCheck1.isChecked() && notifyWhoCheck2.isChecked()) {
                    sendRemind.NotifyWho = 3;
                }
            } else {
                if (notifyWhoCheck2.isChecked()) {
                    sendRemind.NotifyWho = 2;
                } else {
                    sendRemind.NotifyWho = 0;
                }
            }

            if (sendRemind.NotifyWho == 0) {
                showToast("请选择发送范围");
                return;
            }
        }

        CommonAlertDialog addDialog = new CommonAlertDialog();
        // sendRemind runs only when the user confirms; cancelling leaves the collected fields in
        // place for the next submit.
        addDialog.show("提示", "您确认要发送吗？", "取消", "确定", new CommonAlertDialog.ResultCallback() {

            @Override
            public void onCallBack(boolean status) {
                if (status) {
                    sendRemind();
                }
            }
        }, this);
    }

    private void sendRemind() {
        showLoadingDialog("发送中...");
        // CreateRemind returns the ID that every later native call for this reminder uses.
        final int RemindId = mQihuaJni.CreateRemind(sendRemind.Subject, sendRemind.StopTime, sendRemind.RemindType, sendRemind.NotifyId, sendRemind.NotifyWho);
        if (!TextUtils.isEmpty(sendRemind.RecvUsers)) {
            mQihuaJni.SetRecvUsers(RemindId, sendRemind.RecvUsers);
        }
        List<QihuaSpinner.SpinnerItem> items = spinner.getSpinnerData();
        // Each row is registered at its index, with its text turned into a time by
        // computeRemindTime against remindTime, and with its chosen type.
        for (int i = 0; i < spinner.getItemCount(); i++) {
            String remindTimeStr = items.get(i).getText();
            String convertedTime = helper.computeRemindTime(remindTimeStr, remindTime);
            mQihuaJni.SetRemindItem(RemindId, i, convertedTime, items.get(i).type);
            // Once true, hasRecord stays true for the rest of the loop.
            if (!hasRecord) {
                hasRecord = (items.get(i).getType() == 2);
            }
        }

        // File access and SendRemind run off the UI thread; the loading dialog shown above is
        // dismissed in HanderRecvMsg.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String audioFileName = RemindAudioHelper.getDefaultAudioPath();
                int size = 0;
                if (hasRecord) {
                    helper.copyDefaultAudio();
                    // If no audio was chosen, the default file is used; a missing file is sent
                    // with size 0.
                    if (TextUtils.isEmpty(audioPath)) {
                        audioPath = audioFileName;
                    }
                    File file = new File(audioPath);
                    if (file.exists()) {
                        size = (int) file.length();
                    }
                    mQihuaJni.SetRecordFile(RemindId, audioPath, size, sendRemind.audioduration);
                }
                mQihuaJni.SendRemind(RemindId);
            }
        }).start();

    }

    private void collectRemind() {
        // Playback is stopped before the fields are read, so preview audio does not keep playing
        // over the send.
        recordView.stopPlayback();
        if (sendRemind == null) {
            sendRemind = new Sendremind();
        }

        String str = descriptionEdit.getText().toString();
        // An empty description is replaced by a default sentence for meetings and activities.
        // Other types keep it empty, which the popup check rejects.
        if (TextUtils.isEmpty(str)) {
            if (remindType == 3) {
                str = "会议将于" + eventTime + "开始。";
            } else if (remindType == 4) {
                str = "报名将于" + eventTime + "截止。";
            }
        }
        sendRemind.Subject = str;

        // Without selected users this is "", and sendRemind then skips SetRecvUsers.
        sendRemind.RecvUsers = buildRecvUsers();
        sendRemind.NotifyId = servId;
        sendRemind.audiofile = audioPath;
        sendRemind.audioduration = audioDuration;
        sendRemind.RemindType = remindType;
        sendRemind.StopTime = deadline;

    }

    /**
     * Joins user IDs with commas (RemindDetailsActivity and RemindLoggingActivity read them back by
     * ID). For example, IDs 1 and 2 give ",1,2" and then "1,2". An
     * empty selection gives "".
     */
    private String buildRecvUsers() {
        String selectedStr = "";
        if (selectedUsers != null && selectedUsers.size() > 0) {
            String usersStr = "";
            for (int i = 0; i < selectedUsers.size(); i++) {
                usersStr += "," + selectedUsers.get(i).UserID;
            }
            selectedStr = usersStr.substring(1);
        }
        return selectedStr;
    }

    public void resetRecord() {
        // Switches back to the default audio. A duration of 0 or less leaves the time text blank,
        // and the link back to the default is hidden because it is now in use.
        recordView.stopPlayback();
        contentView.setText("默认录音");
        audioDuration = helper.getDefaultAudioDuration(this);
        if (audioDuration > 0) {
            timeView.setText(audioDuration + "秒");
        } else {
            timeView.setText("");
        }
        audioPath = RemindAudioHelper.getDefaultAudioPath();
        defaultRecordView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12:

                if (resultCode == RESULT_OK) {

                    // The picker's shared static list is cloned, so onDestroy's clearSelectedUsers
                    // does not empty this list; the clone is shallow, and the UserInfor objects
                    // are shared.
                    selectedUsers = (ArrayList<UserInfor>) ChooseSelection.selectedUsers.clone();
                    showSelectedUsers();
                }
                break;
        }
    }

    private void showSelectedUsers() {
        // One user shows their name. Two or more show the first two names, an ellipsis and the
        // total count.
        personCountView.setText("");
        if (selectedUsers != null && selectedUsers.size() > 0) {
            if (selectedUsers.size() == 1) {
                UserInfor user = selectedUsers.get(0);
                scopeNameView.setText(" " + user.Name);
            } else {
                scopeNameView.setText(selectedUsers.get(0).Name + "、" + selectedUsers.get(1).Name + "...");
                personCountView.setText(selectedUsers.size() + "人");
            }
        } else {
            scopeNameView.setText("");
        }
    }

    private void chooseUsers() {
        showLoadingDialog("请稍后...");
        new Thread() {
            @Override
            public void run() {

                final ArrayList<String> choosedPersons = new ArrayList<>();

                // 构建成旧格式，供旧的选人界面使用
                for (UserInfor u : selectedUsers) {
                    // Only users whose isInCompany is 0 are passed to the picker as already
                    // chosen, given as ID strings.
                    if (u.isInCompany == 0) {
                        choosedPersons.add("" + u.UserID);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dismissDialog();
                        Intent intent1 = new Intent(AddRemindActivity.this, Message_Choose.class);
                        intent1.putStringArrayListExtra("organize_allReadyChoosed_users", choosedPersons);
                        intent1.putExtra("fromType","remind");
                        // Request code 12 matches the case handled in onActivityResult.
                        startActivityForResult(intent1, 12);
                    }
                });

            }
        }.start();
    }

    /**
     * 将自己添加进选择集合中
     */

    private void addSelfUser() {
        String account = mQihuaJni.GetUserAccount();
        UserInfor self = dbSevice.getUserByAccount(account);
        selectedUsers.add(self);
        showSelectedUsers();
    }

    @Override
    public void onSelected(int firstIndex, int secondIndex) {
        // The recording row is shown while the second option is selected. When both indexes are 1
        // and no audio has been chosen, the default audio is loaded so a path exists.
        if (spinner.isSecondOptionSelected()) {
            recordContentLayout.setVisibility(View.VISIBLE);
        } else {
            recordContentLayout.setVisibility(View.GONE);
        }
        if (firstIndex == 1 && secondIndex == 1 && TextUtils.isEmpty(audioPath)) {
            resetRecord();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordView.stopPlayback();
        // Clears the picker's shared static selection so it does not carry over to the next screen
        // that uses it.
        ChooseSelection.clearSelectedUsers();
    }

    @Override
    public void HanderRecvMsg(int methodid, final int status, final int dialogid,
                              final String arg1, final String arg2, final String arg3) {
        MLog.i("aaa", "methodid " + methodid + " status " + status
                + "   dialogid " + dialogid + " arg1" + arg1 + " arg2 " + arg2
                + " arg3 " + arg3);
        switch (methodid) {
            case 200621:
                dismissDialog();
                // Status 0 means success; any other value shows failure. Both cases close this
                // screen and open RemindActivity with fromValue 100.
                if (status == 0) {//成功
                    showToast("发送成功");
                } else {
                    showToast("发送失败");
                }
                Intent intent = new Intent(AddRemindActivity.this, RemindActivity.class);
                intent.putExtra("fromValue", 100);
                startActivity(intent);
                finish();
                break;
        }
        // The base handler runs after the case above for every method id.
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
    }
}
