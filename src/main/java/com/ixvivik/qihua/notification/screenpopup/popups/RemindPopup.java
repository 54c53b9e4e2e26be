package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.soft.remind.RemindActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;

import java.util.List;

/**
 * Unseen received reminders (popup 1004).
 */
public class RemindPopup extends QueuedPopup<Recvremind> {
    private static RemindPopup instance;

    protected ApprovalDao dbSevice;

    protected RemindPopup() {
        dbSevice = QIhuaAPP.getInstance().getDatabaseHelper();
    }

    public static synchronized RemindPopup getInstance() {
        if (instance == null) {
            instance = new RemindPopup();
        }
        return instance;
    }

    @Override
    protected List<Recvremind> loadUnread() {
        return dbSevice.getUnseenRecvReminds();
    }

    @Override
    protected void markSeen(Recvremind item) {
        mQihuaJni.SetSeeInfo(6, item.ID);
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
        Recvremind remind = takeFirst();
        if (remind == null) {
            return;
        }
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
                intent = NoticePopup.noticePage(activity, notice);
            }
        }
        activity.startActivityForResult(intent, 100);
    }
}
