package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread received notices (Type 2): meeting notices (subtype 1, popup 1001) or other notices
 * (popup 1002).
 */
public class NoticePopup implements ScreenPopupInterface<Notice> {
    private static NoticePopup meetingInstance;
    private static NoticePopup noticeInstance;

    private final boolean meeting;
    private ArrayList<Notice> data = new ArrayList<>();
    protected QihuaJni mQihuaJni;
    protected ApprovalDao dbSevice;

    protected NoticePopup(boolean meeting) {
        this.meeting = meeting;
        mQihuaJni = QIhuaAPP.getInstance().getQihuaJni();
        dbSevice = QIhuaAPP.getInstance().getDatabaseHelper();
    }

    public static synchronized NoticePopup getInstance(boolean meeting) {
        if (meeting) {
            if (meetingInstance == null) {
                meetingInstance = new NoticePopup(true);
            }
            return meetingInstance;
        }
        if (noticeInstance == null) {
            noticeInstance = new NoticePopup(false);
        }
        return noticeInstance;
    }

    @Override
    public List<Notice> getDataList() {
        data.clear();
        ArrayList<Notice> list = meeting ? dbSevice.listSpecialNotices() : dbSevice.listRegularNotices();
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
    public Notice getFirstData() {
        return data.size() > 0 ? data.get(0) : null;
    }

    /**
     * Same marking and page as a tap on the notice's system notification.
     */
    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        if (data.isEmpty()) {
            return;
        }
        Notice notice = data.remove(0);
        mQihuaJni.SetSeeInfo(meeting ? 8 : 1, notice.ID);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("key_intowebviewpage", notice.URL)
                .putExtra("key_webviewpagetitle", notice.Subject)
                .putExtra("key_compytitle", notice.Type + "")
                .putExtra("data", notice)
                .putExtra("titleType", "tongzhi");
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public void release() {
        data.clear();
    }
}
