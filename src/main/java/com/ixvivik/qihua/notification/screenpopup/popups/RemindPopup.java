package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupInterface;
import com.ixvivik.qihua.soft.remind.RemindActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Unseen received reminders (popup 1004).
 */
public class RemindPopup implements ScreenPopupInterface<Recvremind> {
    private static RemindPopup instance;

    private ArrayList<Recvremind> data = new ArrayList<>();
    protected QihuaJni mQihuaJni;
    protected ApprovalDao dbSevice;

    protected RemindPopup() {
        mQihuaJni = QIhuaAPP.getInstance().getQihuaJni();
        dbSevice = QIhuaAPP.getInstance().getDatabaseHelper();
    }

    public static synchronized RemindPopup getInstance() {
        if (instance == null) {
            instance = new RemindPopup();
        }
        return instance;
    }

    @Override
    public List<Recvremind> getDataList() {
        data.clear();
        ArrayList<Recvremind> list = dbSevice.getUnseenRecvReminds();
        if (list != null) {
            data.addAll(list);
        }
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Recvremind getFirstData() {
        return data.size() > 0 ? data.get(0) : null;
    }

    /**
     * Marks the first reminder seen and drops it.
     */
    public void close() {
        if (!data.isEmpty()) {
            mQihuaJni.SetSeeInfo(6, data.remove(0).ID);
        }
    }

    /**
     * Moves the first reminder to the end of the queue, so the next one shows.
     */
    public void next() {
        if (data.size() > 1) {
            data.add(data.remove(0));
        }
    }

    /**
     * Same pages as a tap on the reminder's system notification: the reminder list, or the phone
     * notice or notice the reminder points to.
     */
    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        if (data.isEmpty()) {
            return;
        }
        Recvremind remind = data.remove(0);
        mQihuaJni.SetSeeInfo(6, remind.ID);
        Intent intent = new Intent(activity, RemindActivity.class);
        if (remind.RemindType == 5) {
            TelNotice telNotice = dbSevice.getNoticeByServId2(remind.NotifyId);
            mQihuaJni.SetSeeInfo(5, remind.NotifyId);
            if (telNotice != null && telNotice.ID != 0) {
                intent = new Intent(activity, TelNoticeDetailActivity.class);
                intent.putExtra("TelNotice", telNotice);
            }
        } else if (remind.RemindType != 1) {
            Notice notice = dbSevice.getNoticeByServId(remind.NotifyId);
            if (notice != null && notice.ID != null && notice.ID != 0) {
                intent = new Intent(activity, WebViewActivity.class)
                        .putExtra("key_intowebviewpage", notice.URL)
                        .putExtra("key_webviewpagetitle", notice.Subject)
                        .putExtra("key_compytitle", notice.Type + "")
                        .putExtra("data", notice)
                        .putExtra("titleType", "tongzhi");
            }
        }
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public void release() {
        data.clear();
    }
}
