package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupInterface;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread received schedules (popup 1006).
 */
public class SchedulePopup implements ScreenPopupInterface<Schedule> {
    private static SchedulePopup instance;

    private ArrayList<Schedule> data = new ArrayList<>();
    protected QihuaJni mQihuaJni;

    protected SchedulePopup() {
        mQihuaJni = QIhuaAPP.getInstance().getQihuaJni();
    }

    public static synchronized SchedulePopup getInstance() {
        if (instance == null) {
            instance = new SchedulePopup();
        }
        return instance;
    }

    @Override
    public List<Schedule> getDataList() {
        data.clear();
        List<Schedule> list = ScheduleDao.getInstance().getUnreadReceivedList();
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
    public Schedule getFirstData() {
        return data.size() > 0 ? data.get(0) : null;
    }

    /**
     * Marks the first schedule seen and drops it.
     */
    public void close() {
        if (!data.isEmpty()) {
            mQihuaJni.SetSeeInfo(11, data.remove(0).ID);
        }
    }

    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        if (data.isEmpty()) {
            return;
        }
        Schedule schedule = data.remove(0);
        mQihuaJni.SetSeeInfo(11, schedule.ID);
        Intent intent = new Intent(activity, ScheduleDetailActivity.class);
        intent.putExtra("schedule", schedule);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public void release() {
        data.clear();
    }
}
