package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;

import java.util.List;

/**
 * Unseen schedule reminders whose schedule is still live (popup 1007).
 */
public class ScheduleRemindPopup extends QueuedPopup<ScheduleRemind> {
    private static ScheduleRemindPopup instance;

    protected ScheduleRemindPopup() {
    }

    public static synchronized ScheduleRemindPopup getInstance() {
        if (instance == null) {
            instance = new ScheduleRemindPopup();
        }
        return instance;
    }

    @Override
    protected List<ScheduleRemind> loadUnread() {
        return ScheduleDao.getInstance().getUnseenReminders();
    }

    @Override
    protected void markSeen(ScheduleRemind item) {
        mQihuaJni.SetSeeInfo(12, item.ID);
    }

    /**
     * Opens the reminded schedule; a schedule no longer stored opens nothing.
     */
    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        ScheduleRemind remind = takeFirst();
        if (remind == null) {
            return;
        }
        Schedule schedule = ScheduleDao.getInstance().getByServId(remind.SchID);
        if (schedule != null) {
            Intent intent = new Intent(activity, ScheduleDetailActivity.class);
            intent.putExtra("schedule", schedule);
            activity.startActivityForResult(intent, 100);
        } else {
            activity.configView();
        }
    }
}
