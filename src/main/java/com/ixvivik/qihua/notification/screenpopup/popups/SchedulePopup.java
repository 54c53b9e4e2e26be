package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;

import java.util.List;

/**
 * Unread received schedules (popup 1006).
 */
public class SchedulePopup extends QueuedPopup<Schedule> {
    private static SchedulePopup instance;

    protected SchedulePopup() {
    }

    public static synchronized SchedulePopup getInstance() {
        if (instance == null) {
            instance = new SchedulePopup();
        }
        return instance;
    }

    @Override
    protected List<Schedule> loadUnread() {
        return ScheduleDao.getInstance().getUnreadReceivedList();
    }

    @Override
    protected void markSeen(Schedule item) {
        mQihuaJni.SetSeeInfo(11, item.ID);
    }

    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        Schedule schedule = takeFirst();
        if (schedule == null) {
            return;
        }
        Intent intent = new Intent(activity, ScheduleDetailActivity.class);
        intent.putExtra("schedule", schedule);
        activity.startActivityForResult(intent, 100);
    }
}
