package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;

import java.util.List;

/**
 * Unseen, unhandled urgent ("fast") flow approvals (popup 1005).
 */
public class ApprovalPopup extends QueuedPopup<ApproveMsg> {
    private static ApprovalPopup instance;

    protected ApprovalDao dbSevice;

    protected ApprovalPopup() {
        dbSevice = QIhuaAPP.getInstance().getDatabaseHelper();
    }

    public static synchronized ApprovalPopup getInstance() {
        if (instance == null) {
            instance = new ApprovalPopup();
        }
        return instance;
    }

    @Override
    protected List<ApproveMsg> loadUnread() {
        return dbSevice.getFastApproveMsgs();
    }

    @Override
    protected void markSeen(ApproveMsg item) {
        mQihuaJni.SetSeeInfo(10, item.ID);
    }

    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        if (takeFirst() == null) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, ApprovalMsgActivity.class), 100);
    }
}
