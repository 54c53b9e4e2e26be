/*
 * Collects a notice (title, content, start, end and deadline times, place, organizer, meeting
 * type, recipients, one voice clip, up to five images and up to three attachments) and sends it or
 * saves it as a draft through NoticeSender. A Notice passed in as "reSend" pre-fills the form, and
 * its original values are kept so that leaving can tell whether anything changed. Each form field
 * is copied into the shared notice by collectDraft before any check, send or save. Sub-screens
 * return through onActivityResult by request code. The server's reply reaches HanderRecvMsg, which
 * shows the result and moves on to MeetingNoticeActivity.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.AttachmentAdapter;
import com.ixvivik.qihua.components.adapter.ImageGridAdapter;
import com.ixvivik.qihua.components.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.photo.ImageChooserActivity;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.IdNamePair;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.meetingManager.PopupSpinner;
import com.ixvivik.qihua.soft.notice.send.NoticeSender;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.MyListView;
import com.ixvivik.qihua.view.RecordView;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Also serves as the click listener for its own views, and as the close listener for attachment
 * rows, so onClick and onClose receive those events.
 */
public class AddMeetingNoticeActivity extends BaseActivity implements View.OnClickListener, AttachmentAdapter.OnItemCloseListener {

    private RelativeLayout titleBackLayout;
    private RelativeLayout titleSendLayout;
    private ImageView photoButton;
    private ImageView voiceButton;
    private RelativeLayout recordLayout;
    private LinearLayout recordImageLayout;
    private ImageView recordImageView;
    private ImageView recordCloseButton;
    private TextView recordContentText;
    private TextView recordTimeText;
    private ClearEditText titleEdit;
    private EditText contentEdit;
    private GridView imageGrid;
    private ImageGridAdapter imageAdapter;
    private RecordView recordView;
    private RelativeLayout startTimeLayout;
    private RelativeLayout stopTimeLayout;
    private RelativeLayout answerTimeLayout;
    private RelativeLayout meetingTypeLayout;
    private RelativeLayout organizerLayout;
    private RelativeLayout sendRangeLayout;
    private LinearLayout addressLayout;

    /**
     * Built in initIntentData with the shared JNI and database handles. It loads recipients, sends
     * and saves drafts.
     */
    private NoticeSender noticeSender;

    private boolean isSending = false;
    private boolean isSaving = false;
    /**
     * Read from the "fromtype" extra. The value 3 makes loadSelectedUsers build a fresh notice
     * whose recipients come from sendUser.
     */
    private Integer fromType = 0;
    /**
     * Never null after initIntentData, which replaces a missing or empty extra with "".
     */
    private String sendUser = "";
    /**
     * Path of the current voice clip, or null once the clip is closed. collectDraft copies it into
     * notice.soundPath.
     */
    private String recordPath;

    private TextView startTimeText;
    private TextView stopTimeText;
    private TextView answerTimeText;
    private EditText addressEdit;
    private TextView meetingTypeText;
    private TextView organizerText;

    private PopupSpinner meetingTypePicker;
    /**
     * Length of the clip in seconds, as the recorder callback reports it, or as the reSend notice
     * stores it.
     */
    private int audioDuration = 0;
    /**
     * Defaults to 300, the only type whose send requires a start time, a place and a sign-up
     * deadline. 100 changes the chooser mode and skips the organizer and type comparison in
     * hasUnsavedChanges.
     */
    private int noticeType = 300;
    /**
     * Shared working copy. It is null for a new notice until collectDraft, loadSelectedUsers or an
     * attachment result creates it. It is the object that gets sent or saved.
     */
    private Notice notice;
    private TextView answerLabel;
    private TextView addressLabel;
    private TextView contentLabel;
    private TextView titleLabel;
    private TextView allUsersText;

    /**
     * Looked up by the logged-in user ID. It supplies the default organizer and the sender name.
     */
    public UserInfor currentUser;

    /**
     * The original* fields snapshot the reSend notice in fillFromNotice, and hasUnsavedChanges
     * compares them with collected values. They stay empty or zero for a new notice.
     */
    private String originalSubject; // 标题
    private String originalContent; // 内容
    private String originalRecordPath; // 录音路径
    private ArrayList<String> originalImagePaths = new ArrayList<String>(); // 图片
    private int originalConfType;
    private int originalConfManager;
    private int originalQueRen;
    private String originalRecvUsers;

    /**
     * Shared by reference with attachmentAdapter. After each change, notice.localDocFile is
     * rebuilt from this list through joinedAttachmentPaths.
     */
    private List<String> attachmentPaths = new ArrayList<String>();
    private MyListView attachmentList;
    private AttachmentAdapter attachmentAdapter;

    private ImageView attachmentButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initIntentData sets noticeType and currentUser, which setNoticeType
        // needs, and views must exist before they are reset. fillFromNotice runs after the reset
        // so that saved values replace the placeholders and the stored meeting type.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_meeting_notice);
        initIntentData();
        initViews();
        setNoticeType(noticeType);
        fillFromNotice();
        loadSelectedUsers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the attachment list hidden whenever it is empty, including after returning from
        // the file chooser.
        if (attachmentPaths.size() > 0) {
            attachmentList.setVisibility(View.VISIBLE);
        } else {
            attachmentList.setVisibility(View.GONE);
        }
    }

    private void initIntentData() {
        setSwipeBackEnable(false);
        noticeSender = new NoticeSender(this, mQihuaJni, dbSevice);
        meetingTypePicker = new PopupSpinner(this);

        Intent intent = getIntent();
        // A "title" extra can override this later. "公告" forces 100, and on a resend "通知" maps
        // subtype 0, 1 and 2 to 200, 300 and 400.
        noticeType = intent.getIntExtra("noticeType", 300);
        sendUser = intent.getStringExtra("sendUser");
        if (TextUtils.isEmpty(sendUser)) {
            sendUser = "";
        }

        fromType = getIntent().getIntExtra("fromtype", 0);

        String title = intent.getStringExtra("title");
        if (title != null && title.equals("公告")) {
            noticeType = 100;
        }

        // Other subtypes, or other titles, leave noticeType as the extra or the default gave it.
        if (intent.getSerializableExtra("reSend") != null) {
            notice = (Notice) getIntent().getSerializableExtra("reSend");
            if (notice != null && title != null && title.equals("通知")) {
                if (notice.subtype == 0) {
                    noticeType = 200;
                } else if (notice.subtype == 1) {
                    noticeType = 300;
                } else if (notice.subtype == 2) {
                    noticeType = 400;
                }
            }
        }

        // Run here so that currentUser is set before resetTimeFields reads its UserID and Name.
        int userId = mQihuaJni.GetUserID();
        currentUser = dbSevice.getUserById(userId);
    }

    private void initViews() {
        titleBackLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel_back);
        titleSendLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel_send);

        startTimeLayout = (RelativeLayout) findViewById(R.id.start_parent);
        startTimeText = (TextView) findViewById(R.id.start_time);
        stopTimeLayout = (RelativeLayout) findViewById(R.id.stop_parent);
        stopTimeText = (TextView) findViewById(R.id.stop_time);
        answerTimeLayout = (RelativeLayout) findViewById(R.id.answer_parent);
        answerTimeText = (TextView) findViewById(R.id.answer_time);
        answerLabel = (TextView) findViewById(R.id.answer_tv);
        addressLabel = (TextView) findViewById(R.id.address_tv);
        contentLabel = (TextView) findViewById(R.id.content_tv);
        titleLabel = (TextView) findViewById(R.id.title_tv);

        meetingTypeText = (TextView) findViewById(R.id.meeting_type_selector);
        meetingTypeLayout = (RelativeLayout) findViewById(R.id.meeting_type_spinner);
        meetingTypeLayout.setOnClickListener(this);

        organizerLayout = (RelativeLayout) findViewById(R.id.meeting_organizer_parent);
        organizerLayout.setOnClickListener(this);
        organizerText = (TextView) findViewById(R.id.meeting_organizer);

        allUsersText = (TextView) findViewById(R.id.alltv);
        sendRangeLayout = (RelativeLayout) findViewById(R.id.set_fsgw);
        sendRangeLayout.setOnClickListener(this);

        photoButton = (ImageView) findViewById(R.id.photoPop);
        voiceButton = (ImageView) findViewById(R.id.voice);
        recordView = (RecordView) findViewById(R.id.recordView);
        recordView.setActivity(this);
        // The clip is capped at 60, in the same unit as the RecordTime the callback receives,
        // which is shown as seconds.
        recordView.SetRecordTime_MAX(60);
        // This callback uses recordLayout and the other record views that are assigned just below.
        // That works because it only runs after a recording finishes, which is after initViews has
        // returned.
        recordView.setRecordOkCallback(new RecordView.RecordOkCallback() {
            @Override
            public void callback(final String localPath, int RecordTime) {
                audioDuration = RecordTime;
                recordPath = "" + localPath;
                recordLayout.setVisibility(View.VISIBLE);
                recordContentText.setText("录音");
                recordTimeText.setText("总时长" + audioDuration + "秒");
                MLog.i("aaa", "localpath" + localPath + " ");
                recordCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recordLayout.setVisibility(View.GONE);
                        recordPath = null;
                        if (localPath != null) {
                            // Removes the recorder's MP3 output. The close handler set in
                            // fillFromNotice deletes the loaded file instead.
                            recordView.getRecorder().cleanFile(AudioRecorder2Mp3Util.MP3);
                        }
                    }
                });
            }
        });
        recordLayout = (RelativeLayout) findViewById(R.id.record_ll);
        recordImageLayout = (LinearLayout) findViewById(R.id.record_image);
        recordImageView = (ImageView) findViewById(R.id.record_image_img);
        recordCloseButton = (ImageView) findViewById(R.id.imageView_close);
        recordContentText = (TextView) findViewById(R.id.tv_content);
        recordTimeText = (TextView) findViewById(R.id.tv_time);

        imageGrid = (GridView) findViewById(R.id.gridview_loadsendImg);

        titleEdit = (ClearEditText) findViewById(R.id.edit_tongzhi);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        addressEdit = (EditText) findViewById(R.id.message_address);
        addressLayout = (LinearLayout) findViewById(R.id.address_parent);

        attachmentButton = (ImageView) findViewById(R.id.attachment);
        attachmentButton.setOnClickListener(this);
        attachmentList = (MyListView) findViewById(R.id.lv_attachment_file);
        attachmentList.setVisibility(View.VISIBLE);
        // The adapter is given the same list object that onActivityResult and onClose change in
        // place.
        attachmentAdapter = new AttachmentAdapter(this, attachmentPaths, this);
        attachmentList.setAdapter(attachmentAdapter);
    }

    private void setNoticeType(int type) {
        // Re-binds listeners and resets the time, place and organizer fields every time it is
        // called, so calling it after fillFromNotice would clear pre-filled values.
        noticeType = type;
        bindListeners();
        resetTimeFields();
        restoreMeetingType();
        attachmentAdapter.setPaths(attachmentPaths);
    }

    private void refreshImageGrid() {
        // A new adapter is built on each refresh, so the grid always shows the current imagePaths
        // list, which onActivityResult may have replaced.
        imageAdapter = new ImageGridAdapter(this, imagePaths);
        imageGrid.setAdapter(imageAdapter);
        if (imagePaths.size() > 0) {
            imageGrid.setVisibility(View.VISIBLE);
        } else {
            imageGrid.setVisibility(View.GONE);
        }
    }

    private void restoreMeetingType() {
        // 0 means nothing is stored. HanderRecvMsg writes this key after sending or saving a
        // notice that has an ID. If the stored ID is no longer among the database types, the text
        // is left as it is.
        int storedType = PreferenceHelper.getInt("MEETING_TYPE", 0);
        if (storedType == 0) {
            return;
        }
        ArrayList<IdNamePair> meetingTypes = dbSevice.loadNoticeTypes();
        for (IdNamePair item : meetingTypes) {
            if (item.id == storedType) {
                meetingTypePicker.setSelectedId(item.id);
                meetingTypeText.setText(item.name);
                break;
            }
        }
    }

    private void resetTimeFields() {
        startTimeText.setText("请选择(必填)");
        stopTimeText.setText("请选择(非必填)");
        answerTimeText.setText("请选择(必填)");
        addressEdit.setText("");
        // organizerId 0 means no organizer has been chosen yet. On the first call the current user
        // becomes the organizer, and a later call keeps any chosen one.
        if (organizerId == 0) {
            organizerId = currentUser.UserID;
            organizerText.setText(currentUser.Name);
        }
    }

    private void bindListeners() {
        titleBackLayout.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        recordImageLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        stopTimeLayout.setOnClickListener(this);
        answerTimeLayout.setOnClickListener(this);
        titleSendLayout.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        titleBackLayout.setOnClickListener(this);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the last child opens the add-photo popup. Any other position opens the
                // browser on that image, with request 121, which can send back a new list.
                if (position == parent.getChildCount() - 1) {
                    showPhotoPopup(view);
                } else if (position < parent.getChildCount()) {
                    chosenImagePath = imagePaths.get(position);
                    Intent browIntent = new Intent(AddMeetingNoticeActivity.this, SendViewPagerActivity.class);
                    browIntent.putExtra("Url", "file:/" + imagePaths.get(position));
                    browIntent.putExtra("chooseimgitem", chosenImagePath);
                    browIntent.putExtra("currentIndex", position);
                    browIntent.putExtra("TAG", 1);
                    browIntent.putStringArrayListExtra("imgpathlist", imagePaths);
                    startActivityForResult(browIntent, 121);
                }
            }
        });
    }

    private String chosenImagePath;

    private void loadSelectedUsers() {
        // Recipients are loaded off the UI thread. Only the add to selectedUsers and the label
        // update go back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fromType == 3) {
                    notice = new Notice();
                    notice.ID = 0;
                    notice.toptime = "";
                    notice.recvusers = sendUser;
                }
                final ArrayList<UserInfor> recvUsers = noticeSender.getRecvUsers(notice, fromType, noticeType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The users are added to the list already held, not swapped in. A result
                        // from the chooser later replaces the whole list in onActivityResult.
                        selectedUsers.addAll(recvUsers);
                        updateSelectedUsersText();
                    }
                });
            }
        }).start();
    }

    private void updateSelectedUsersText() {
        // The label doubles as the send-range check. onSendClicked treats an empty label as "no
        // recipients". One user shows " Name"; for example, 4 users show "4个同事".
        if (selectedUsers != null && selectedUsers.size() > 0) {
            if (selectedUsers.size() == 1) {
                UserInfor user = selectedUsers.get(0);
                allUsersText.setText(" " + user.Name);
            } else {
                allUsersText.setText(selectedUsers.size() + "个同事");
            }
        } else {
            allUsersText.setText("");
        }
    }

    /**
     * Does nothing for a new notice. For a resend it fills the form, records the original*
     * snapshot, and loads the clip, images and attachments only where their files still exist on
     * disk.
     */
    private void fillFromNotice() {
        if (notice != null) {
            titleEdit.setText(notice.Subject);
            contentEdit.setText(notice.content);
            String localRecordFile = notice.LocalRecordFile;
            audioDuration = notice.audioduration;

            originalSubject = notice.Subject;
            originalContent = notice.content;
            originalRecordPath = notice.LocalRecordFile;
            originalConfManager = notice.ConfManager != null ? notice.ConfManager : 0;
            originalConfType = notice.ConfType != null ? notice.ConfType : 0;
            originalQueRen = notice.isQueRen;
            originalRecvUsers = notice.recvusers;

            final File recordFile;
            if (!TextUtils.isEmpty(localRecordFile)) {
                recordFile = new File(localRecordFile);
                if (recordFile.exists()) {
                    recordPath = "" + localRecordFile;
                    recordLayout.setVisibility(View.VISIBLE);
                    recordContentText.setText("录音");
                    // MediaPlayer.create returns null when the file cannot be opened, and the
                    // duration then shows as 0. The player is released at once because only its
                    // length is needed.
                    MediaPlayer player = MediaPlayer.create(this, Uri.fromFile(recordFile));
                    int duration = 0;
                    if (player != null) {
                        duration = player.getDuration();
                        player.release();
                    }
                    // getDuration is in milliseconds, so, for example, 12500 ms shows as 12
                    // seconds.
                    recordTimeText.setText("总时长" + (duration / 1000) + "秒");
                    recordCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recordLayout.setVisibility(View.GONE);
                            // Here closing deletes the saved clip file itself, not just the
                            // reference to it.
                            recordFile.delete();
                            recordPath = null;
                        }
                    });
                }
            }

            String localPictures = notice.LocalPictureFile;
            if (!TextUtils.isEmpty(localPictures)) {
                // LocalPictureFile is a comma-separated path list. Missing files are dropped from
                // both the working list and the snapshot, so they don't count as a change.
                String[] split = localPictures.split(",");
                for (int i = 0; i < split.length; i++) {
                    File pictureFile = new File(split[i]);
                    if (pictureFile.exists()) {
                        imagePaths.add(split[i]);
                        originalImagePaths.add(split[i]);
                    }
                }
            }
            refreshImageGrid();

            // 开始时间
            if (Utility.isDateAvailable(notice.startTime)) {
                String start = "";
                // Stored times are "yyyy-MM-dd HH:mm:ss" (19 characters). The first 16 characters
                // give "yyyy-MM-dd HH:mm", the form the pickers show. A value of 16 characters or
                // fewer is shown as empty. The same applies to the end time and the deadline
                // below.
                if (notice.startTime.length() > 16) {
                    start = notice.startTime.substring(0, 16);
                }
                startTimeText.setText(start);
            }

            // 结束时间
            if (Utility.isDateAvailable(notice.stopTime)) {
                String stop = "";
                if (notice.stopTime.length() > 16) {
                    stop = notice.stopTime.substring(0, 16);
                }
                stopTimeText.setText(stop);
            }

            // 回复期限
            if (Utility.isDateAvailable(notice.answerTime)) {
                String answer = "";
                if (notice.answerTime.length() > 16) {
                    answer = notice.answerTime.substring(0, 16);
                }
                answerTimeText.setText(answer);
            }

            // 地点
            if (!TextUtils.isEmpty(notice.place)) {
                addressEdit.setText(notice.place);
            }

            // 主持
            if (notice.ConfManager != null && notice.ConfManager != 0) {
                addressEdit.setText(notice.place);

                // The stored manager ID replaces the default organizer set by resetTimeFields.
                UserInfor manager = dbSevice.getUserById(notice.ConfManager);
                organizerId = manager.UserID;
                organizerText.setText(manager.Name);
            }

            // 会议类型
            if (notice.ConfType != null && notice.ConfType != 0) {
                ArrayList<IdNamePair> meetingTypes = dbSevice.loadNoticeTypes();
                for (IdNamePair item : meetingTypes) {
                    if (item.id == notice.ConfType) {
                        meetingTypePicker.setSelectedId(notice.ConfType);
                        meetingTypeText.setText(item.name);
                        break;
                    }
                }
            }

            refreshAttachments();
        }
    }

    private void refreshAttachments() {
        // Only reached from fillFromNotice, where notice is non-null. The stored comma list
        // becomes the working list, with no existence or count check.
        String localDocFile = notice.localDocFile;
        attachmentPaths.clear();
        if (!TextUtils.isEmpty(localDocFile)) {
            attachmentPaths.addAll(Arrays.asList(localDocFile.split(",")));
        }
        attachmentAdapter.notifyDataSetChanged();
    }

    private void onSendClicked() {
        // Stops playback so that the clip is not still playing under the confirm dialog.
        recordView.stopPlayback();
        if (Utility.isNetworkAvailable(this) == 0) {
            showToast("请检查网络是否打开");
            return;
        }

        // Must run before the checks below. checkStartTime and checkSignupDeadline read
        // notice.startTime, notice.stopTime and notice.answerTime, not the text views.
        collectDraft();

        if (titleEdit.getText().toString().length() < 1) {
            showToast("请输入标题");
            return;
        }

        // For type 300 the checks run in this order: title, start time, place, content, deadline,
        // then recipients. The first one that fails shows its toast and stops the send.
        if (noticeType == 300) {
            if (!checkStartTime()) {
                return;
            }
        }
        if (noticeType == 300) {
            if (addressEdit.getText().toString().length() < 1) {
                showToast("请输入地点");
                return;
            }
        }
        if (contentEdit.getText().toString().length() < 1) {
            showToast("请输入内容");
            return;
        }
        // Read before the deadline check but tested after it, so a missing recipient list is
        // reported last.
        String allUser = allUsersText.getText().toString().trim();

        if (noticeType == 300) {
            if (!checkSignupDeadline()) {
                return;
            }
        }

        if (TextUtils.isEmpty(allUser)) {
            showToast("请选择发送范围");
            return;
        }

        String promote = "您确认要发送吗？";

        new CommonAlertDialog().show("提示", promote, "取消", "确定", new CommonAlertDialog.ResultCallback() {
            @Override
            public void onCallBack(boolean confirm) {
                if (confirm) {
                    // Confirming here sends and marks lastResult 111, which HanderRecvMsg reports
                    // as a send. exitWithConfirm saves a draft with 222, reported as a save.
                    boolean send = noticeSender.sendNotice(notice, noticeType);
                    if (send) {
                        showLoadingDialog("发送中...");
                        NoticeSender.lastResult = 111;
                    }
                }
            }
        }, this);
    }

    private boolean checkStartTime() {
        boolean result = false;
        // startTime is "" when the placeholder was never replaced (see collectDraft).
        if (TextUtils.isEmpty(notice.startTime)) {
            showToast("请选择开始时间");
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date start = null;
            Date stop = null;
            try {
                start = format.parse(notice.startTime);
                // An empty stopTime throws here after start has been parsed, so stop stays null
                // and the start-before-end check is skipped. That makes the end time optional.
                stop = format.parse(notice.stopTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The start must be in the future. The end may equal the start, because only stop <
            // start is refused.
            if (start != null && start.getTime() > System.currentTimeMillis()) {
                if (start != null && stop != null && stop.getTime() < start.getTime()) {
                    showToast("结束时间不能小于开始时间");
                } else {
                    result = true;
                }
            } else {
                showToast("开始时间不能小于当前时间");
            }
        }
        return result;
    }

    private boolean checkSignupDeadline() {
        boolean result = false;
        // Same pattern as collectDraft's ":00" suffix, so the "yyyy-MM-dd HH:mm:ss" pattern
        // matches.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date start = null;
        Date answer = null;
        try {
            start = format.parse(notice.startTime);
            answer = format.parse(notice.answerTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The deadline may equal the start but not pass it, and it must also be later than now. If
        // answerTime does not parse, answer stays null and the last toast is shown.
        if (start != null && answer != null && answer.getTime() > start.getTime()) {
            showToast("报名截止时间不能大于开始时间");
        } else if (answer != null && answer.getTime() > System.currentTimeMillis()) {
            result = true;
        } else {
            showToast("报名截止时间不能小于当前时间");
        }
        return result;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel_back:
                recordView.stopPlayback();
                exitWithConfirm();
                break;
            case R.id.title_layout_rightRel_send:
                onSendClicked();
                break;
            case R.id.start_parent:
                // The start and deadline pickers are opened with isStopTime false, and the end
                // picker with true. Only the end field's placeholder says the field is optional.
                pickDateTime(startTimeText, false);
                break;
            case R.id.stop_parent:
                pickDateTime(stopTimeText, true);
                break;
            case R.id.meeting_type_spinner:
                showMeetingTypePicker();
                break;
            case R.id.photoPop:
                showPhotoPopup(v);
                break;
            case R.id.record_image:
                recordView.playRecordView(recordImageView);
                break;
            case R.id.voice:
                recordView.setVisibility(View.VISIBLE);
                break;
            case R.id.set_fsgw:
                // Ignores rapid repeat taps so that only one chooser is started.
                if (!FastClickUtil.isFastClick()) {
                    chooseSendUsers();
                }
                break;
            case R.id.answer_parent:
                pickDateTime(answerTimeText, false);
                break;
            case R.id.meeting_organizer_parent:
                chooseOrganizer();
                break;
            case R.id.attachment:
                openAttachmentChooser();
                break;
            default:
                break;
        }
    }

    private void openAttachmentChooser() {
        // The chooser is refused only when exactly 3 attachments are present. onActivityResult
        // keeps its own check when a file comes back.
        if (attachmentPaths.size() == 3) {
            showToast("附件不能大于3个");
        } else {
            Intent intent = new Intent(this, FileChooserManageActivity.class);
            intent.putExtra("type", "attachment");
            startActivityForResult(intent, 201);
        }
    }

    /**
     * 0 until resetTimeFields defaults it to the current user. It is replaced by the reSend
     * notice's ConfManager or by the user chooser (request 3000). collectDraft writes it to
     * notice.ConfManager.
     */
    private int organizerId = 0;

    private void chooseOrganizer() {
        Intent intent = new Intent(this, ChooseSingleUserActivity.class);
        startActivityForResult(intent, 3000);
    }

    private void showMeetingTypePicker() {
        // The extra "其他" entry has ID 0. restoreMeetingType treats 0 as nothing stored, and
        // fillFromNotice skips a ConfType of 0.
        ArrayList<IdNamePair> meetingTypes = dbSevice.loadNoticeTypes();
        IdNamePair other = new IdNamePair();
        other.id = 0;
        other.name = "其他";
        meetingTypes.add(other);
        meetingTypePicker.show(meetingTypeLayout, meetingTypeText, meetingTypes);
    }

    private void pickDateTime(final View targetView, boolean isStopTime) {
        String current = ((TextView) targetView).getText().toString();
        // Placeholder text means no value yet, so the picker starts with an empty current value.
        if (current.equals("请选择(非必填)") || current.equals("请选择(必填)")) {
            current = "";
        }
        QihuaDatePickerDialog datePicker = new QihuaDatePickerDialog(isStopTime);
        datePicker.showPickerView(this, current, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean ok, String date) {
                if (ok) {
                    // Choosing a start time also copies it into the sign-up deadline, so a new
                    // start gives an equal deadline that checkSignupDeadline accepts unless it is
                    // already in the past.
                    if (targetView == startTimeText) {
                        answerTimeText.setText(date);
                    }
                    ((TextView) targetView).setText(date);
                }
            }

            @Override
            public void clearCallBack() {
                ((TextView) targetView).setText("请选择(非必填)");
            }
        });
    }

    private void chooseSendUsers() {
        showLoadingDialog("请稍后...");
        // The snapshot is taken on the UI thread before the worker starts, so the loop never reads
        // the live list.
        final ArrayList<UserInfor> chosenUsers = new ArrayList<UserInfor>(selectedUsers);
        new Thread() {
            public void run() {
                final ArrayList<String> userIds = new ArrayList<String>();
                for (UserInfor item : chosenUsers) {
                    // Only users whose isInCompany is 0 are passed to the chooser as already
                    // chosen.
                    if (item.isInCompany == 0) {
                        userIds.add("" + item.UserID);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(AddMeetingNoticeActivity.this, Message_Choose.class);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", userIds);
                        if (noticeType == 100) {
                            intent.putExtra("fromType", "announce");
                        } else {
                            intent.putExtra("fromType", "notice");
                        }
                        // Request 12. On RESULT_OK, onActivityResult replaces selectedUsers with a
                        // copy of ChooseSelection.selectedUsers.
                        startActivityForResult(intent, 12);
                    }
                });
            }
        }.start();
    }

    private void showPhotoPopup(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard first so that it does not cover the popup.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        ListPopup photoPopup = new ListPopup(this);
        List<String> strings = new ArrayList<String>();
        strings.add("相册");
        strings.add("拍照");
        photoPopup.show(findViewById(R.id.photoPop), strings, popupItemListener);
    }

    /**
     * Up to 5 image paths. It is filled by the gallery (10080), the camera (10086), the photo
     * browser (121) and fillFromNotice, and collectDraft shares it as notice.imgPaths.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();

    private ArrayList<UserInfor> selectedUsers = new ArrayList<UserInfor>();

    private ListPopup.ClickItemListener popupItemListener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int pos) {
            // With 5 images both options are refused. The gallery adds with duplicates removed,
            // and the camera adds one at a time.
            if (imagePaths != null && imagePaths.size() >= 5) {
                Toast.makeText(AddMeetingNoticeActivity.this, "最多支持5张图片", Toast.LENGTH_SHORT).show();
            } else {
                switch (pos) {
                    case 0: {
                        Intent intent = new Intent(AddMeetingNoticeActivity.this, ImageChooserActivity.class);
                        intent.putStringArrayListExtra("imgpaths", imagePaths);
                        intent.putExtra("bool", 99);
                        startActivityForResult(intent, 10080);
                    }
                    break;
                    case 1: {
                        if (CameraUtil.isCameraEnable()) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                // The timestamped target path is kept in the static
                                // QIhuaAPP.fileServerUrl. The 10086 result reads that path back to
                                // find the photo.
                                QIhuaAPP.fileServerUrl = Constent.ImagePath + System.currentTimeMillis() + ".jpg";
                                if (FileHelper.checkFileExists(QIhuaAPP.fileServerUrl)) {
                                    FileHelper.deleteFile(QIhuaAPP.fileServerUrl);
                                }
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(QIhuaAPP.fileServerUrl)));
                                startActivityForResult(intent, 10086);
                            } else {
                                Toast.makeText(AddMeetingNoticeActivity.this, "请检查内存卡", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        MLog.i("yyy", "onActivityResult");
        MLog.i("yyy", "data===" + data);
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // clone gives a separate list, so later changes to the chooser's shared list leave
            // this one alone. onDestroy clears the shared list.
            selectedUsers = (ArrayList<UserInfor>) ChooseSelection.selectedUsers.clone();
            updateSelectedUsersText();
        }

        if (requestCode == 10080) {
            MLog.i("yyy", "ImageChooserActivity");
            if (data == null) {
                return;
            } else {
                // New gallery paths are merged into the list in order, skipping any already there.
                // A null extra leaves the list unchanged.
                if (imagePaths == null) {
                    imagePaths = data.getStringArrayListExtra("data");
                } else {
                    ArrayList<String> tempImagePaths = data.getStringArrayListExtra("data");
                    if (tempImagePaths != null) {
                        for (String path : tempImagePaths) {
                            if (!imagePaths.contains(path)) {
                                imagePaths.add(path);
                            }
                        }
                    }
                }
                MLog.i("yyy", "imagePaths==   " + imagePaths);
                refreshImageGrid();
            }
        }

        if (requestCode == 121) {
            MLog.i("yyy", "browPhotoAcitivity");
            if (resultCode == Activity.RESULT_OK) {
                // The browser's list replaces the current one when it is present. Otherwise the
                // grid is just redrawn.
                if (data.getStringArrayListExtra("imagePaths") != null) {
                    imagePaths = data.getStringArrayListExtra("imagePaths");
                }
                refreshImageGrid();
            } else {
                return;
            }
        }

        if (requestCode == 10086) {
            if (resultCode == Activity.RESULT_OK) {
                // The photo is added only if the camera really wrote the file at the remembered
                // path.
                if (FileHelper.checkFileExists(QIhuaAPP.fileServerUrl)) {
                    imagePaths.add(QIhuaAPP.fileServerUrl);
                    refreshImageGrid();
                }
            } else {
                return;
            }
        }

        // 选择负责人
        if (requestCode == 3000) {
            if (data != null) {
                Serializable selectedUser = data.getSerializableExtra("user");
                if (selectedUser != null) {
                    UserInfor user = (UserInfor) selectedUser;
                    organizerText.setText(user.Name);
                    organizerId = user.UserID;
                }
            }
        }

        // 附件
        if (requestCode == 201) {
            String path = "";
            // RESULT_OK carries a URI, and 10010 carries a Document. Any
            // failure leaves path as "", and new File("").length() is 0, so it ends at the
            // size-zero toast.
            if ((resultCode == Activity.RESULT_OK) || (resultCode == 10010)) {
                if (resultCode == 10010) {
                    if (data != null) {
                        try {
                            Document document = (Document) data.getSerializableExtra("file");
                            path = document.filePath;
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        path = Uri.decode(data.getData().toString().substring(7));
                    } catch (Exception e) {
                    }
                }

                File file = new File(path);
                if (file.length() == 0) {
                    Toast.makeText(this, "附件大小不能为0", Toast.LENGTH_SHORT).show();
                } else {
                    List<String> attachmentPathList = new ArrayList<String>();
                    attachmentPathList.add(path);
                    if (attachmentPathList != null) {
                        for (String attachmentPath : attachmentPathList) {
                            // Duplicates are ignored. The adapter is refreshed even when nothing
                            // was added.
                            if (!attachmentPaths.contains(attachmentPath)) {
                                if (attachmentPaths.size() > 3) {
                                    showToast("附件不能大于3个");
                                } else {
                                    attachmentPaths.add(attachmentPath);
                                }
                            }
                        }
                    }
                    attachmentAdapter.setPaths(attachmentPaths);
                    // Attachments can be picked before any other step has created the notice, so
                    // one is made here to hold localDocFile.
                    if (notice == null) {
                        notice = new Notice();
                        notice.ID = 0;
                        notice.toptime = "";
                    }
                    notice.localDocFile = joinedAttachmentPaths();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, returning true so that super is not called, and goes through the same
        // save prompt as the title back button. Home only stops playback and then falls through to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            recordView.stopPlayback();
            exitWithConfirm();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            MLog.i("aaa", "======KeyEvent.KEYCODE_HOME======");
            recordView.stopPlayback();
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean hasUnsavedChanges() {
        // Each text field counts as unchanged when both values are empty, where TextUtils.isEmpty
        // treats null and "" alike. Otherwise it must be equal. The content snapshot is compared
        // with notice.Summary, the field that collectDraft fills.
        boolean subjectEmpty = TextUtils.isEmpty(originalSubject);
        boolean notSame1 = false;
        if (subjectEmpty) {
            notSame1 = TextUtils.isEmpty(notice.Subject) == false;
        } else {
            notSame1 = originalSubject.equals(notice.Subject) == false;
        }

        boolean contentEmpty = TextUtils.isEmpty(originalContent);
        boolean notSame2 = false;
        if (contentEmpty) {
            notSame2 = TextUtils.isEmpty(notice.Summary) == false;
        } else {
            notSame2 = originalContent.equals(notice.Summary) == false;
        }

        boolean recordIsEmpty = TextUtils.isEmpty(originalRecordPath);
        boolean notSame3 = false;
        if (recordIsEmpty) {
            notSame3 = TextUtils.isEmpty(notice.soundPath) == false;
        } else {
            notSame3 = originalRecordPath.equals(notice.soundPath) == false;
        }

        // ArrayList.equals compares elements in order, so even reordering the images counts as a
        // change.
        boolean notSame4 = notice.imgPaths.equals(originalImagePaths) == false;

        boolean recvEmpty = TextUtils.isEmpty(originalRecvUsers);
        boolean notSame5 = false;
        if (recvEmpty) {
            notSame5 = TextUtils.isEmpty(notice.recvusers) == false;
        } else {
            notSame5 = originalRecvUsers.equals(notice.recvusers) == false;
        }

        boolean same6 = true;
        boolean same7 = true;
        // The organizer and meeting type are compared only for a notice with draftflag 1 whose
        // type is not 100. Otherwise same6 and same7 stay true.
        if (notice.draftflag != null && notice.draftflag == 1 && noticeType != 100) {
            same6 = originalConfManager == notice.ConfManager;
            same7 = originalConfType == notice.ConfType;
        }

        return notSame1 || notSame2 || notSame4 || notSame3 || notSame5 || same6 == false || same7 == false;
    }

    private void exitWithConfirm() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0); // 隐藏键盘
        }
        // Collected first, because hasUnsavedChanges reads the notice fields rather than the
        // views.
        collectDraft();
        String content = "信息尚未发送，是否保存到\"我编写的\"？";
        if (hasUnsavedChanges()) {
            new CommonAlertDialog().show("提示", content, "取消", "确定", new CommonAlertDialog.ResultCallback() {
                @Override
                public void onCallBack(boolean ok) {
                    if (ok) {
                        // On a true return the activity stays open until HanderRecvMsg finishes
                        // it. Cancel leaves without saving.
                        boolean save = noticeSender.saveDraft(notice, noticeType);
                        if (save) {
                            showLoadingDialog("正在保存...");
                            NoticeSender.lastResult = 222;
                        }
                    } else {
                        finish();
                    }
                }
            }, this);
        } else {
            finish();
        }
    }

    private void collectDraft() {
        // A new notice gets ID 0 and an empty toptime. HanderRecvMsg deletes the local copy only
        // when the ID is non-zero.
        if (notice == null) {
            notice = new Notice();
            notice.ID = 0;
            notice.toptime = "";
        }

        notice.Subject = titleEdit.getText().toString();
        notice.Summary = contentEdit.getText().toString();
        if (currentUser != null) {
            notice.sendUser = currentUser.Name;
        }

        notice.soundPath = recordPath;
        notice.imgPaths = imagePaths;

        String userIdsStr = "";
        // Each ID is prefixed with a comma and the leading one is then cut off. For example, users
        // 5 and 9 give ",5,9", then "5,9". No users give "".
        if (selectedUsers != null && selectedUsers.size() > 0) {
            for (int i = 0; i < selectedUsers.size(); i++) {
                userIdsStr = userIdsStr + "," + selectedUsers.get(i).UserID;
            }
            userIdsStr = userIdsStr.substring(1);
        }
        notice.recvusers = userIdsStr;

        String start2 = startTimeText.getText().toString();
        String startTime = "";
        if (!start2.equals("请选择(必填)")) {
            // The picker shows "yyyy-MM-dd HH:mm", so ":00" is added to match the "yyyy-MM-dd
            // HH:mm:ss" parse pattern. The placeholder gives "".
            startTime = start2 + ":00";
        }
        notice.startTime = startTime;

        // 结束时间
        String stop = stopTimeText.getText().toString();
        if (stop.equals("请选择(非必填)")) {
            stop = "";
        }
        if (!TextUtils.isEmpty(stop)) {
            notice.stopTime = "" + stopTimeText.getText().toString() + ":00";
        } else {
            notice.stopTime = "";
        }

        String answer2 = answerTimeText.getText().toString();
        String answerTime = "";
        if (!answer2.equals("请选择(必填)")) {
            answerTime = answer2 + ":00";
        }
        notice.answerTime = answerTime;
        notice.place = addressEdit.getText().toString();
        notice.ConfType = meetingTypePicker.getSelectedId();
        notice.ConfManager = organizerId;
        notice.audioduration = audioDuration;
    }

    @Override
    public void HanderRecvMsg(int msgId, int ErrorCode, int arg2, String str1, String str2, String str3) {
        super.HanderRecvMsg(msgId, ErrorCode, arg2, str1, str2, str3);
        switch (msgId) {
            // Both send and save replies arrive as 200016. NoticeSender.lastResult chooses the
            // toast text, but the screen moves to MeetingNoticeActivity and finishes whether or
            // not ErrorCode is 0.
            case 200016: {
                if (notice != null && notice.ID != null && notice.ID != 0) {
                    dbSevice.deleteNotice(notice.ID);
                    // Remembers the meeting type, and restoreMeetingType then preselects it on the
                    // next new notice.
                    PreferenceHelper.putInt("MEETING_TYPE", notice.ConfType);
                }

                if (ErrorCode == 0) {
                    if (NoticeSender.lastResult == 222) {
                        showToast("保存成功");
                    } else if (NoticeSender.lastResult == 111) {
                        showToast("发送成功");
                    }
                    dismissDialog();
                } else {
                    dismissDialog();
                    if (NoticeSender.lastResult == 222) {
                        showToast("保存失败");
                    } else if (NoticeSender.lastResult == 111) {
                        showToast("发送失败");
                    }
                }
                Intent intent = new Intent(AddMeetingNoticeActivity.this, MeetingNoticeActivity.class);
                intent.putExtra("fromValue", 100);
                startActivity(intent);
                finish();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the chooser's shared selection so that the next screen does not start with these
        // recipients.
        ChooseSelection.clearSelectedUsers();
        meetingTypePicker.dismiss();
    }

    @Override
    public void onClose(int position) {
        // position is the adapter row, so it indexes directly into the shared attachmentPaths
        // list.
        attachmentPaths.remove(position);
        attachmentAdapter.setPaths(attachmentPaths);
        if (notice != null) {
            // Checked for null, because an attachment row can exist here only after notice has
            // been created.
            notice.localDocFile = joinedAttachmentPaths();
        }
    }

    // At most the first 3 paths are joined into localDocFile. For example, [a, b] gives "a,b",
    // and an empty list gives "".
    private String joinedAttachmentPaths() {
        return TextUtils.join(",", attachmentPaths.subList(0, Math.min(3, attachmentPaths.size())));
    }
}
