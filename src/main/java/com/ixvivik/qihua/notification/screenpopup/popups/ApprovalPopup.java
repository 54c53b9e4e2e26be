package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupInterface;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Unseen, unhandled urgent ("fast") flow approvals (popup 1005).
 */
public class ApprovalPopup implements ScreenPopupInterface<ApproveMsg> {
    private static ApprovalPopup instance;

    private ArrayList<ApproveMsg> data = new ArrayList<>();
    protected QihuaJni mQihuaJni;
    protected ApprovalDao dbSevice;

    protected ApprovalPopup() {
        mQihuaJni = QIhuaAPP.getInstance().getQihuaJni();
        dbSevice = QIhuaAPP.getInstance().getDatabaseHelper();
    }

    public static synchronized ApprovalPopup getInstance() {
        if (instance == null) {
            instance = new ApprovalPopup();
        }
        return instance;
    }

    @Override
    public List<ApproveMsg> getDataList() {
        data.clear();
        List<ApproveMsg> list = dbSevice.getFastApproveMsgs();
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
    public ApproveMsg getFirstData() {
        return data.size() > 0 ? data.get(0) : null;
    }

    /**
     * Marks the first approval message seen and drops it.
     */
    public void close() {
        if (!data.isEmpty()) {
            mQihuaJni.SetSeeInfo(10, data.remove(0).ID);
        }
    }

    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        if (data.isEmpty()) {
            return;
        }
        mQihuaJni.SetSeeInfo(10, data.remove(0).ID);
        activity.startActivityForResult(new Intent(activity, ApprovalMsgActivity.class), 100);
    }

    @Override
    public void release() {
        data.clear();
    }
}
