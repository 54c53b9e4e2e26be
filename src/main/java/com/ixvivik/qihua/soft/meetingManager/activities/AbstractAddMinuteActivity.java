/*
 * Base screen for composing meeting minutes. Concrete subclasses supply the data and the notice,
 * time, back and send actions through abstract hooks. onCreate builds the recipient and
 * meeting-type helpers, then calls the subclass initData, then binds every view, then calls the
 * subclass loadData, and finally moves focus. Clicks go through a single onClick switch to private
 * helpers or to the hooks. Results come back in onActivityResult, keyed by request code: 12 for
 * recipients read from the static ChooseSelection list, 500 for a linked notice and 201 for an
 * attachment file; that static list is cleared in onDestroy.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.AttachmentAdapter;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.IdNamePair;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.meetingManager.PopupSpinner;
import com.ixvivik.qihua.soft.notice2.UserSelection;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.WidgetUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 新建会议纪要基类
 */
public abstract class AbstractAddMinuteActivity extends BaseActivity
        implements View.OnClickListener, AttachmentAdapter.OnItemCloseListener {

    // ==================== 标题栏 ====================
    protected RelativeLayout leftLayout;
    protected RelativeLayout rightLayout;
    protected TextView rightText;
    protected TextView titleText;

    // ==================== 视图组件 ====================
    // 发送范围
    protected RelativeLayout fsfwLayout;
    /**
     * Shows the selected recipient names, with a leading space, as set by refreshRecipients.
     */
    protected TextView fsfwName;
    /**
     * Shows the recipient count, such as "3人", only when more than one recipient is selected;
     * otherwise it is empty.
     */
    protected TextView fsfwPersonCount;

    // 基本信息
    protected ClearEditText minuteTitle;
    protected TextView minuteStart;
    protected ClearEditText minuteAddress;
    protected TextView minuteConfType;
    protected RelativeLayout meetingTypeLayout;

    // 关联通知
    protected TextView noticeDelete;
    protected TextView noticeName;
    protected ImageView noticeAddImage;
    private RelativeLayout noticeParent;

    // 与会信息
    protected TextView joinText;
    protected EditText joinContent;
    protected EditText editContent;
    protected RelativeLayout startLayout;

    // 附件
    protected RelativeLayout attachmentLayout;
    protected MyListView attachmentList;
    /**
     * Backing list handed to attachmentAdapter in initAttachmentArea; openAttachmentChooser
     * refuses new files once it holds three entries.
     */
    protected List<String> attachmentPaths = new ArrayList<>();
    protected AttachmentAdapter attachmentAdapter;

    // 工具类
    protected UserSelection recipientManager;
    protected PopupSpinner meetingTypePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_minute);
        sethideInputOnTouchOutside(true);
        setSwipeBackEnable(false);
        checkNotice(false);

        // Both helpers are built before initData and initViews run, so subclass hooks and click
        // handlers can rely on them.
        recipientManager = new UserSelection();
        meetingTypePopup = new PopupSpinner(this);

        // initData runs before initViews, so every view field is still null at that point and
        // subclasses must not touch views there.
        initData();
        initViews();
        PopupSpinner.visible = true;
    }

    // ==================== 初始化 ====================

    /**
     * 初始化数据（子类实现）
     */
    protected abstract void initData();

    /**
     * 加载数据（子类实现）
     */
    protected abstract void loadData();

    /**
     * 初始化视图
     */
    private void initViews() {
        initTitleBar();
        initSendRange();
        initBasicInfo();
        initNoticeArea();
        initAttendeeArea();
        initAttachmentArea();
        // loadData runs after all views are bound so subclasses can fill them; initEditFocus runs
        // last so the cursor lands at the end of any loaded content.
        loadData();
        initEditFocus();
    }

    private void initTitleBar() {
        leftLayout = findViewById(R.id.title_layout_leftRel);
        rightLayout = findViewById(R.id.title_layout_rightRel);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        rightLayout.setVisibility(View.VISIBLE);
        rightText = findViewById(R.id.tvRight);
        titleText = findViewById(R.id.title_layout_title);
        rightText.setVisibility(View.VISIBLE);
        titleText.setText("会议纪要");
        rightText.setText("发送");
        rightText.setTextSize(16);
    }

    private void initSendRange() {
        fsfwLayout = findViewById(R.id.set_fsfw);
        fsfwLayout.setOnClickListener(this);
        fsfwPersonCount = findViewById(R.id.fsfw_person_count);
        fsfwName = findViewById(R.id.fsfw_name);
    }

    private void initBasicInfo() {
        minuteTitle = findViewById(R.id.minute_title);
        minuteStart = findViewById(R.id.minute_start);
        minuteAddress = findViewById(R.id.minute_address);
        minuteConfType = findViewById(R.id.minute_conf_type);
        noticeDelete = findViewById(R.id.relative_notice_delete);
        noticeName = findViewById(R.id.relative_notice_name);
        noticeDelete.setOnClickListener(this);
        meetingTypeLayout = findViewById(R.id.meeting_type_spinner);
        meetingTypeLayout.setOnClickListener(this);
    }

    private void initNoticeArea() {
        noticeParent = findViewById(R.id.minute_relative_notice_parent);
        noticeAddImage = findViewById(R.id.relative_notice_add);
        noticeParent.setOnClickListener(this);
    }

    private void initAttendeeArea() {
        joinText = findViewById(R.id.minute_join);
        joinText.setOnClickListener(this);
        joinContent = findViewById(R.id.minute_join_content);
        editContent = findViewById(R.id.minute_edit_content);
        startLayout = findViewById(R.id.minute_start_parent);
        startLayout.setOnClickListener(this);

        joinContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onJoinFocusChanged(hasFocus);
            }
        });
    }

    /**
     * Losing focus collapses the attendee editor into the joinText summary, shortened by
     * ellipsizeText; gaining focus hides the summary. showJoinInput performs the reverse switch.
     */
    private void onJoinFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            joinText.setVisibility(View.GONE);
        } else {
            joinText.setVisibility(View.VISIBLE);
            String content = joinContent.getText().toString();
            joinContent.setVisibility(View.GONE);
            joinText.setText(ellipsizeText(joinText, content));
        }
    }

    /**
     * Allows about 1.6 lines of text, measured against the screen width minus Dp2Px(20) rather
     * than the TextView's own width. For example, with a width of 1020 px and a 100-char text
     * measuring 2040 px, the ratio is 2.0, so 1.6*100*1020/2040 = 80 chars are kept and "..." is
     * appended. Null or empty text gives "".
     */
    protected String ellipsizeText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        float textLength = textView.getPaint().measureText(text);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float textViewWidth = dm.widthPixels - WidgetUtil.Dp2Px(this, 20);
        if ((textLength / textViewWidth) > 1.6f) {
            // The count equals 1.6*length/ratio, and the ratio is above 1.6, so the count is
            // always below text.length() and substring stays in range. This assumes characters
            // have roughly even widths.
            int count = (int) (1.6f * text.length() * textViewWidth / textLength);
            return text.substring(0, count) + "...";
        }
        return text;
    }

    private void initAttachmentArea() {
        attachmentLayout = findViewById(R.id.add_attachment_layout);
        attachmentLayout.setOnClickListener(this);
        attachmentList = findViewById(R.id.lv_attachment_file);
        attachmentList.setVisibility(View.VISIBLE);
        // The activity is passed as the close listener, so concrete subclasses must implement the
        // AttachmentAdapter.OnItemCloseListener method.
        attachmentAdapter = new AttachmentAdapter(this, attachmentPaths, this);
        attachmentList.setAdapter(attachmentAdapter);
    }

    /**
     * Hides the clear icons on the two single-line fields and starts the user typing at the end of
     * the minute body.
     */
    private void initEditFocus() {
        minuteTitle.clearFocus();
        minuteAddress.clearFocus();
        minuteTitle.setClearIconVisible(false);
        minuteAddress.setClearIconVisible(false);
        editContent.requestFocus();
        editContent.setSelection(editContent.getText().length());
    }

    // ==================== 点击事件 ====================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meeting_type_spinner:
                showMeetingTypePicker();
                break;
            case R.id.minute_relative_notice_parent:
                onNoticeChoose();
                break;
            case R.id.relative_notice_delete:
                onNoticeDelete();
                break;
            case R.id.minute_start_parent:
                onStartTimeClick();
                break;
            case R.id.minute_join:
                showJoinInput();
                break;
            case R.id.add_attachment_layout:
                openAttachmentChooser();
                break;
            case R.id.set_fsfw:
                // Skips launching the chooser when FastClickUtil.isFastClick() reports a fast
                // click. The picks are read back in onActivityResult under request code 12 with
                // RESULT_OK.
                if (!FastClickUtil.isFastClick()) {
                    recipientManager.startSelect(this, Message_Choose.class, "confNoticeSummary");
                }
                break;
            case R.id.title_layout_leftRel:
                onBackClick();
                break;
            case R.id.title_layout_rightRel:
                onRightClick();
                break;
        }
    }

    /**
     * 选择关联通知（子类实现）
     */
    protected abstract void onNoticeChoose();

    /**
     * 删除关联通知（子类实现）
     */
    protected abstract void onNoticeDelete();

    /**
     * 开始时间点击（子类实现）
     */
    protected abstract void onStartTimeClick();

    /**
     * 返回点击（子类实现）
     */
    protected abstract void onBackClick();

    /**
     * 发送点击（子类实现）
     */
    protected abstract void onRightClick();

    /**
     * 打开附件选择器
     */
    private void openAttachmentChooser() {
        // The limit relies on the list never exceeding three. Entries are added only through the
        // subclass addAttachment after a file comes back.
        if (attachmentPaths.size() == 3) {
            showToast("附件不能大于3个");
        } else {
            Intent intent = new Intent(this, FileChooserManageActivity.class);
            intent.putExtra("type", "attachment");
            // Request code 201 is matched in onActivityResult, which accepts RESULT_OK or 10010.
            startActivityForResult(intent, 201);
        }
    }

    private void showMeetingTypePicker() {
        // Every time the picker opens, an extra "其他" entry with id 0 is appended after the stored
        // notice types. The popup is anchored to meetingTypeLayout and is given minuteConfType.
        ArrayList<IdNamePair> mtList = dbSevice.loadNoticeTypes();
        IdNamePair other = new IdNamePair();
        other.id = 0;
        other.name = "其他";
        mtList.add(other);
        meetingTypePopup.show(meetingTypeLayout, minuteConfType, mtList);
    }

    private void showJoinInput() {
        joinText.setVisibility(View.GONE);
        joinContent.setVisibility(View.VISIBLE);
        // requestFocus fires the focus listener, which hides joinText again; setSelection puts the
        // cursor after the existing text.
        joinContent.requestFocus();
        joinContent.setSelection(joinContent.getText().length());
        ConUtil.showKeyBoard(getApplicationContext(), joinContent);
    }

    protected void refreshRecipients() {
        String names = recipientManager.getSelectedNames();
        int count = recipientManager.getSelectedCount();
        fsfwName.setText(" " + names);
        // One or zero selected recipients gives an empty count; five gives "5人".
        String countText = count > 1 ? count + "人" : "";
        fsfwPersonCount.setText(countText);
    }

    // ==================== 抽象方法 ====================

    /**
     * 显示通知
     */
    protected abstract void showNotice(Notice notice);

    /**
     * 添加附件
     */
    protected abstract void addAttachment(String path);

    /**
     * 获取用户列表
     */
    protected ArrayList<UserInfor> getUserList(String groups, String acctuid) {
        // groups and acctuid are comma-separated ids. Department users are added first, then
        // individual users; ids with no matching user are skipped. The try surrounds the whole
        // group loop, so a non-numeric group id stops the remaining groups, while users already
        // added are kept.
        ArrayList<UserInfor> user = new ArrayList<>();
        if (!TextUtils.isEmpty(groups)) {
            String[] sl = groups.split(",");
            try {
                for (int i = 0; i < sl.length; i++) {
                    ArrayList<UserInfor> infors = dbSevice.getDeptUsers(Integer.parseInt(sl[i]));
                    user.addAll(infors);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(acctuid)) {
            String[] sl = acctuid.split(",");
            String array = "";
            // Example: acctuid "5,12,5" builds the seen-string ",5" and then ",5,12". On the
            // second "5", the string ",5,12," contains ",5,", so that user is not added twice.
            for (int i = 0; i < sl.length; i++) {
                String acc = sl[i];
                // 以逗号包围比较，避免 "1" 被 ",12" 误判为已添加
                if (!(array + ",").contains("," + acc + ",")) {
                    array = array + "," + acc;
                    UserInfor dep = dbSevice.getUserById(Integer.valueOf(acc));
                    if (dep != null) {
                        user.add(dep);
                    }
                }
            }
        }
        return user;
    }

    // ==================== 生命周期 ====================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12 && resultCode == RESULT_OK) {
            // A shallow copy of the static shared list is stored, so the recipient manager holds
            // its own list object rather than the one cleared in onDestroy.
            recipientManager.setSelectedUsers((ArrayList<UserInfor>) ChooseSelection.selectedUsers.clone());
            refreshRecipients();
        } else if (requestCode == 500 && data != null) {
            int noticeId = data.getIntExtra("associateId", 0);
            if (noticeId != 0) {
                showNotice(dbSevice.getNotice(noticeId));
            }
        } else if (requestCode == 201) {
            // RESULT_OK delivers a URI in data, while 10010 delivers a serialized Document under
            // "file"; any other result is ignored.
            if (resultCode == RESULT_OK || resultCode == 10010) {
                String filePath = "";
                try {
                    if (resultCode == 10010) {
                        if (data == null) {
                            filePath = "";
                        } else {
                            Document document = (Document) data.getSerializableExtra("file");
                            filePath = document.filePath;
                        }
                    } else {
                        Uri uri = data.getData();
                        filePath = uri.toString().substring(7);
                        filePath = Uri.decode(filePath);
                    }
                } catch (Exception e) {
                    // Any failure, such as null data or a null Document, leaves an empty path. new
                    // File("").length() is 0, so these cases show the zero-size toast instead of
                    // adding an attachment.
                    filePath = "";
                }
                File file = new File(filePath);
                if (file.length() == 0) {
                    Toast.makeText(this, "附件大小不能为0", Toast.LENGTH_SHORT).show();
                } else {
                    addAttachment(filePath);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to the subclass onBackClick, which decides whether
        // the screen closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static selection so the next recipient chooser does not start with this
        // screen's picks.
        ChooseSelection.clearSelectedUsers();
    }
}
