package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupInterface;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Unseen schedule reminders whose schedule is still live (popup 1007).
 */
public class ScheduleRemindPopup implements ScreenPopupInterface<ScheduleRemind> {
    private static ScheduleRemindPopup instance;

    private ArrayList<ScheduleRemind> data = new ArrayList<>();
    protected QihuaJni mQihuaJni;

    protected ScheduleRemindPopup() {
        mQihuaJni = QIhuaAPP.getInstance().getQihuaJni();
    }

    public static synchronized ScheduleRemindPopup getInstance() {
        if (instance == null) {
            instance = new ScheduleRemindPopup();
        }
        return instance;
    }

    @Override
    public List<ScheduleRemind> getDataList() {
        data.clear();
        List<ScheduleRemind> list = ScheduleDao.getInstance().getUnseenReminders();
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
    public ScheduleRemind getFirstData() {
        return data.size() > 0 ? data.get(0) : null;
    }

    /**
     * Marks the first reminder seen and drops it.
     */
    public void close() {
        if (!data.isEmpty()) {
            mQihuaJni.SetSeeInfo(12, data.remove(0).ID);
        }
    }

    /**
     * Opens the reminded schedule; a schedule no longer stored opens nothing.
     */
    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        if (data.isEmpty()) {
            return;
        }
        ScheduleRemind remind = data.remove(0);
        mQihuaJni.SetSeeInfo(12, remind.ID);
        Schedule schedule = ScheduleDao.getInstance().getByServId(remind.SchID);
        if (schedule != null) {
            Intent intent = new Intent(activity, ScheduleDetailActivity.class);
            intent.putExtra("schedule", schedule);
            activity.startActivityForResult(intent, 100);
        } else {
            activity.configView();
        }
    }

    @Override
    public void release() {
        data.clear();
    }
}
