/*
 * Edits a meeting minute and sends it, or saves it as a draft, through the native client. initData
 * resolves the stored minute and its meeting notice, and loadData fills the screen from one of
 * them and then records a snapshot. collect reads the screen back, both for the change check on
 * back and for send. send only queues the request; the outcome arrives later as event 200033,
 * which HanderRecvMsg matches through the pending field, so no second send starts until that event
 * arrives.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.IdNamePair;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 新建/编辑会议纪要。
 * Started with "confNoticeSummary" (a stored draft, failed or sent minute), with "noticeId" (the
 * ServID of the meeting notice the minute belongs to) or with no extra. Sending runs
 * CreateConfNoticeSummary ... SendConfNoticeSummary and waits for event 200033.
 */
public class AddMinuteActivity extends AbstractAddMinuteActivity {

    /**
     * Values of pending. Any nonzero value blocks further sends and skips the unsaved-changes
     * prompt.
     */
    private static final int SEND = 111;
    private static final int SAVE = 222;

    /** The stored minute being edited; null for a new one. */
    private ConfNoticeSummary summary;
    /** The associated meeting notice; null when none. */
    private Notice notice;
    /** What the screen showed after loading, compared on back. */
    private ConfNoticeSummary snapshot;
    /** SEND or SAVE while waiting for 200033, 0 otherwise. */
    private int pending = 0;

    @Override
    protected void initData() {
        summary = (ConfNoticeSummary) getIntent().getSerializableExtra("confNoticeSummary");
        int noticeId = getIntent().getIntExtra("noticeId", 0);
        // A stored minute's own noticeid wins over the extra.
        if (summary != null) {
            noticeId = summary.noticeid;
        }
        // A noticeId of 0 means no notice. An id not found in the database also leaves notice
        // null.
        if (noticeId != 0) {
            notice = dbSevice.getNoticeByServId(noticeId);
        }
    }

    @Override
    protected void loadData() {
        // The full attendee text stays hidden; joinText shows an ellipsized copy of it.
        joinContent.setVisibility(View.GONE);
        minuteStart.setHint("请选择");
        if (summary != null) {
            minuteTitle.setText(summary.subject);
            minuteStart.setText(shortTime(summary.joinTime));
            minuteAddress.setText(summary.joinPlace);
            setJoinUsers(summary.JoinUser);
            editContent.setText(summary.content);
            recipientManager.setSelectedUsers(getUserList(summary.recvdepartments, summary.recvusers));
            if (!TextUtils.isEmpty(summary.localdocfile)) {
                // Stored attachments are one comma-joined string, the same form collect writes
                // with TextUtils.join.
                attachmentPaths.addAll(Arrays.asList(summary.localdocfile.split(",")));
            }
            attachmentAdapter.setPaths(attachmentPaths);
        } else if (notice != null) {
            // A minute for a meeting notice starts with the notice's subject, time, place and
            // receivers.
            minuteTitle.setText(notice.Subject);
            minuteStart.setText(shortTime(notice.startTime));
            minuteAddress.setText(notice.place);
            recipientManager.setSelectedUsers(getUserList(notice.recvdepartments, notice.recvusers));
        }
        refreshRecipients();
        // With no linked notice, onNoticeDelete resets the notice row to its empty state.
        if (notice != null) {
            showNotice(notice);
            showMeetingType(notice.ConfType);
        } else {
            onNoticeDelete();
        }
        // Taken last, after every field is filled, so that opening and then leaving the screen
        // compares equal and asks nothing.
        snapshot = collect().generateSummary();
    }

    private void setJoinUsers(String users) {
        joinContent.setText(users);
        joinText.setText(ellipsizeText(joinText, users));
    }

    private void showMeetingType(Integer typeId) {
        if (typeId == null) {
            return;
        }
        // The first type whose id equals typeId selects the popup entry and shows its name. No
        // match leaves the type empty.
        ArrayList<IdNamePair> types = dbSevice.loadNoticeTypes();
        for (IdNamePair type : types) {
            if (type.id == typeId) {
                meetingTypePopup.setSelectedId(type.id);
                minuteConfType.setText(type.name);
                return;
            }
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" is shown as the picker's "yyyy-MM-dd HH:mm". */
    private static String shortTime(String time) {
        // Null values and strings of 16 or fewer characters are returned unchanged.
        if (time != null && time.length() > 16) {
            return time.substring(0, 16);
        }
        return time;
    }

    @Override
    protected void onNoticeChoose() {
        Intent intent = new Intent(this, AssociateNoticeActivity.class);
        // The chooser gets the local ID, not the ServID, to mark the current choice; it gets 0
        // when no notice is linked.
        intent.putExtra("associateId", notice == null ? 0 : notice.ID);
        startActivityForResult(intent, 500);
    }

    @Override
    protected void onNoticeDelete() {
        notice = null;
        noticeName.setText("");
        noticeDelete.setVisibility(View.GONE);
        noticeAddImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showNotice(Notice n) {
        if (n == null) {
            return;
        }
        // getNotice (the chooser's result) does not read the place; the ServID row does.
        if (n.place == null && n.ServID != null) {
            Notice full = dbSevice.getNoticeByServId(n.ServID);
            if (full != null) {
                n = full;
            }
        }
        // From here on collect takes noticeid from this notice.
        notice = n;
        noticeName.setText(n.Subject);
        noticeDelete.setVisibility(View.VISIBLE);
        noticeAddImage.setVisibility(View.GONE);
        // Empty fields are taken from the chosen notice.
        if (TextUtils.isEmpty(minuteTitle.getText())) {
            minuteTitle.setText(n.Subject);
        }
        if (TextUtils.isEmpty(minuteStart.getText())) {
            minuteStart.setText(shortTime(n.startTime));
        }
        if (TextUtils.isEmpty(minuteAddress.getText())) {
            minuteAddress.setText(n.place);
        }
    }

    @Override
    protected void onStartTimeClick() {
        new QihuaDatePickerDialog().showPickerView(this, minuteStart.getText().toString(),
                new QihuaDatePickerDialog.DatePickerCallBack() {
                    @Override
                    public void onCallBack(boolean ok, String date) {
                        if (ok) {
                            minuteStart.setText(date);
                        }
                    }

                    @Override
                    public void clearCallBack() {
                        minuteStart.setText("");
                    }
                });
    }

    @Override
    protected void addAttachment(String path) {
        // A path already attached is ignored silently. With 3 attached, a fourth only gives a
        // toast.
        if (attachmentPaths.contains(path)) {
            return;
        }
        if (attachmentPaths.size() >= 3) {
            showToast("附件不能大于3个");
            return;
        }
        attachmentPaths.add(path);
        attachmentAdapter.setPaths(attachmentPaths);
    }

    @Override
    public void onClose(int position) {
        attachmentPaths.remove(position);
        attachmentAdapter.setPaths(attachmentPaths);
    }

    /** The screen's content as a minute (the fields isChanged compares, and the send values). */
    private ConfNoticeSummary collect() {
        ConfNoticeSummary s = new ConfNoticeSummary();
        s.subject = minuteTitle.getText().toString().trim();
        String start = minuteStart.getText().toString();
        // The picker gives minutes only, so seconds are appended: "yyyy-MM-dd HH:mm" becomes
        // "yyyy-MM-dd HH:mm:00". An empty field stays "".
        s.joinTime = TextUtils.isEmpty(start) ? "" : start + ":00";
        s.joinPlace = minuteAddress.getText().toString().trim();
        s.JoinUser = joinContent.getText().toString().trim();
        s.content = editContent.getText().toString();
        s.recvusers = recipientManager.getSelectedIds();
        s.localdocfile = TextUtils.join(",", attachmentPaths);
        // The notice's ServID, or 0 when no notice is linked or the notice has no ServID.
        s.noticeid = notice != null && notice.ServID != null ? notice.ServID : 0;
        return s;
    }

    @Override
    protected void onRightClick() {
        // Ignored while a send or save waits for its 200033 event.
        if (pending != 0) {
            return;
        }
        if (Utility.isNetworkAvailable(this) == 0) {
            showToast("请检查网络是否打开");
            return;
        }
        ConfNoticeSummary s = collect();
        if (TextUtils.isEmpty(s.subject)) {
            showToast("请输入标题");
            return;
        }
        // Content is checked trimmed but sent untrimmed.
        if (TextUtils.isEmpty(s.content.trim())) {
            showToast("请输入内容");
            return;
        }
        if (recipientManager.getSelectedCount() == 0) {
            showToast("请选择发送范围");
            return;
        }
        new CommonAlertDialog().show("提示", "您确认要发送吗？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
            @Override
            public void onCallBack(boolean confirm) {
                if (confirm) {
                    send(false);
                }
            }
        }, this);
    }

    @Override
    protected void onBackClick() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
        }
        // The prompt shows only when nothing is pending and the screen differs from the snapshot.
        // Confirming saves a draft; cancelling leaves without saving.
        if (pending == 0 && collect().isChanged(snapshot)) {
            new CommonAlertDialog().show("提示", "信息尚未发送，是否保存到\"我编写的\"？", "取消", "确定",
                    new CommonAlertDialog.ResultCallback() {
                        @Override
                        public void onCallBack(boolean ok) {
                            if (ok) {
                                send(true);
                            } else {
                                finish();
                            }
                        }
                    }, this);
        } else {
            finish();
        }
    }

    /**
     * Builds the minute on a native handle and sends it (or saves it as a draft). Any step that
     * fails shows a toast and sends nothing. The time, place and meeting type go through
     * SetNoticeExtInfo as for a meeting notice; the attendees go as the remark.
     */
    private void send(boolean draft) {
        ConfNoticeSummary s = collect();
        String fail = draft ? "保存失败,稍后再试" : "发送失败,稍后再试";
        UserInfor me = QIhuaAPP.getCurrentUser(this);
        String drafter = me != null && me.Name != null ? me.Name : "";
        // The last argument is 1 when any attachment exists. The meeting type goes here as its
        // shown name, while its id goes through SetNoticeExtInfo.
        int h = mQihuaJni.CreateConfNoticeSummary(s.noticeid, s.subject, s.content, "", drafter, s.JoinUser,
                minuteConfType.getText().toString(), 0, attachmentPaths.isEmpty() ? 0 : 1);
        // A handle of 0 means creation failed.
        if (h == 0) {
            showToast(fail);
            return;
        }
        mQihuaJni.SetNoticeExtInfo(h, 1, s.joinTime, "", "", s.joinPlace, meetingTypePopup.getSelectedId(), 0);
        if (draft) {
            mQihuaJni.SetDraft(h);
        }
        // The steps run in order and stop at the first failure. Departments are always sent empty,
        // a failed SetRecvUsers aborts only a real send, and SetDocFile runs only when there are
        // attachments. Any failure leaves pending at 0, so the user can try again.
        if (mQihuaJni.SetRecvDepartment(h, "") == 0
                || (mQihuaJni.SetRecvUsers(h, s.recvusers) == 0 && !draft)
                || (!attachmentPaths.isEmpty() && mQihuaJni.SetDocFile(h, s.localdocfile) == 0)
                || mQihuaJni.SendConfNoticeSummary(h) == 0) {
            showToast(fail);
            return;
        }
        // Set only once SendConfNoticeSummary has succeeded.
        pending = draft ? SAVE : SEND;
        showLoadingDialog(draft ? "正在保存..." : "发送中...");
    }

    @Override
    public void HanderRecvMsg(int msgId, int status, int arg2, String str1, String str2, String str3) {
        super.HanderRecvMsg(msgId, status, arg2, str1, str2, str3);
        // Other events, and events that arrive while nothing is pending, are left to the base
        // handler.
        if (msgId != 200033 || pending == 0) {
            return;
        }
        // pending is read and cleared before the outcome is handled, so a failed send can be
        // retried.
        int what = pending;
        pending = 0;
        dismissDialog();
        if (status == 0) {
            // The edited stored copy is replaced by the one just sent or saved.
            if (summary != null && summary.id != 0) {
                dbSevice.deleteConfNotice(summary.id);
            }
            showToast(what == SAVE ? "保存成功" : "发送成功");
            // Opens the minutes list with fromValue 100, which shows the written page, and closes
            // the editor.
            Intent intent = new Intent(this, MeetingMinutesActivity.class);
            intent.putExtra("fromValue", 100);
            startActivity(intent);
            finish();
        } else {
            showToast(what == SAVE ? "保存失败" : "发送失败");
        }
    }
}
