package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Context;
import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;

import java.util.List;

/**
 * Unread received notices (Type 2): meeting notices (subtype 1, popup 1001) or other notices
 * (popup 1002).
 */
public class NoticePopup extends QueuedPopup<Notice> {
    private static NoticePopup meetingInstance;
    private static NoticePopup noticeInstance;

    private final boolean meeting;
    protected ApprovalDao dbSevice;

    protected NoticePopup(boolean meeting) {
        this.meeting = meeting;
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
    protected List<Notice> loadUnread() {
        return meeting ? dbSevice.listSpecialNotices() : dbSevice.listRegularNotices();
    }

    @Override
    protected void markSeen(Notice item) {
        mQihuaJni.SetSeeInfo(meeting ? 8 : 1, item.ID);
    }

    /**
     * Same marking and page as a tap on the notice's system notification.
     */
    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        Notice notice = takeFirst();
        if (notice == null) {
            return;
        }
        activity.startActivityForResult(noticePage(activity, notice), 100);
    }

    /** The notice's web page, as the notice list opens it. */
    static Intent noticePage(Context context, Notice notice) {
        return new Intent(context, WebViewActivity.class)
                .putExtra("key_intowebviewpage", notice.URL)
                .putExtra("key_webviewpagetitle", notice.Subject)
                .putExtra("key_compytitle", notice.Type + "")
                .putExtra("data", notice)
                .putExtra("titleType", "tongzhi");
    }
}
