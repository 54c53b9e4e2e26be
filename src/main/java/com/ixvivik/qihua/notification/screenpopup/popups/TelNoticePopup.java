/*
 * Supplies unread received telephone notices to the screen-popup activity through the shared popup
 * interface. getDataList reloads the in-memory list from the database. getCount and getFirstData
 * read that list. switchToDetail consumes the head of the list: it marks the notice as seen
 * through the JNI object, opens the detail screen and removes the entry. getDataList has to run
 * before the other calls, and one instance holds the list for every caller.
 */
package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupInterface;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class TelNoticePopup implements ScreenPopupInterface<TelNotice> {
    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the same
     * pending list.
     */
    private static TelNoticePopup instance;

    /**
     * 待显示的电话通知
     */
    private ArrayList<TelNotice> data = new ArrayList<>();
    /**
     * 云信通JNI对象
     */
    protected QihuaJni mQihuaJni;
    /**
     * 数据库操作服务
     */
    protected ApprovalDao dbSevice;

    /**
     * Both collaborators are taken from the application object once, when the single instance is
     * built.
     */
    protected TelNoticePopup() {
        mQihuaJni = QIhuaAPP.getInstance().getQihuaJni();
        dbSevice = QIhuaAPP.getInstance().getDatabaseHelper();
    }

    public static TelNoticePopup getInstance() {
        if (instance == null) {
            instance = new TelNoticePopup();
        }
        return instance;
    }

    /**
     * 获取信息通知的数据
     */
    @Override
    public List<TelNotice> getDataList(){
        // The list is cleared first so it mirrors the database exactly; a null result from the DAO
        // leaves it empty.
        data.clear();
        ArrayList<TelNotice> list = dbSevice.listUnreadReceivedNotices();
        if (list != null){
            data.addAll(list);
        }
        return data;
    }
    /**
     * 将要显示的弹屏的个数
     */
    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * 将要显示的弹屏数据的第一条
     */
    @Override
    public TelNotice getFirstData() {
        // Returns null on an empty list instead of throwing.
        return data != null && data.size() > 0 ?data.get(0):null;
    }

    /**
     * 跳转到消息详情
     */
    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        // The list must not be empty here, or get(0) throws IndexOutOfBoundsException.
        TelNotice telNotice = data.get(0);
        // Marks this notice ID as seen before the detail screen opens.
        mQihuaJni.SetSeeInfo(5, telNotice.ID);
        Intent intent = new Intent(activity, TelNoticeDetailActivity.class);
        intent.putExtra("TelNotice", telNotice);
        activity.startActivityForResult(intent, 100);
        // The notice is removed only after the launch, so getCount drops by one and getFirstData
        // moves to the next notice.
        data.remove(0);
    }

    @Override
    public void release() {

    }
}
