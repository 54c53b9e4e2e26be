package com.ixvivik.qihua.notification.screenpopup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.notification.screenpopup.popups.ApprovalPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.NoticePopup;
import com.ixvivik.qihua.notification.screenpopup.popups.RemindPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.SchedulePopup;
import com.ixvivik.qihua.notification.screenpopup.popups.ScheduleRemindPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.TelNoticePopup;
import com.ixvivik.qihua.setting.gesturelock.GestureLockManager;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.Utility;

/**
 * In-app popups for unread items, shown one kind at a time by ScreenPopupActivity: 1001 meeting
 * notice, 1002 notice, 1003 phone notice, 1004 reminder, 1005 urgent approval, 1006 schedule, 1007
 * schedule reminder. The kind shown is the first of these that still has items.
 */
public class ScreenPopupManager {
    private static final int[] TYPES = {1001, 1002, 1003, 1004, 1005, 1006, 1007};

    private static ScreenPopupManager instance;

    public static synchronized ScreenPopupManager getInstance() {
        if (instance == null) {
            instance = new ScreenPopupManager();
        }
        return instance;
    }

    private ScreenPopupInterface<?> getPopup(int type) {
        switch (type) {
            case 1001:
                return NoticePopup.getInstance(true);
            case 1002:
                return NoticePopup.getInstance(false);
            case 1003:
                return TelNoticePopup.getInstance();
            case 1004:
                return RemindPopup.getInstance();
            case 1005:
                return ApprovalPopup.getInstance();
            case 1006:
                return SchedulePopup.getInstance();
            case 1007:
                return ScheduleRemindPopup.getInstance();
            default:
                return null;
        }
    }

    /**
     * Loads every kind at app start and shows the popup when something is unread.
     */
    public void init() {
        notifyDataSetChanged(0);
    }

    /**
     * Shows the popup for items already loaded (called whenever a screen resumes).
     */
    public void checkUnreadNotice() {
        if (isHasUnReadMessage(false)) {
            showPopup();
        }
    }

    /**
     * Reloads one kind (0 = all) and shows or refreshes the popup. Returns whether it was shown;
     * when the app is not in front or still locked, the items wait for checkUnreadNotice.
     */
    public synchronized boolean notifyDataSetChanged(int type) {
        for (int t : TYPES) {
            if (type == 0 || type == t) {
                getPopup(t).getDataList();
            }
        }
        if (!isHasUnReadMessage(false)) {
            return false;
        }
        return showPopup();
    }

    private boolean showPopup() {
        Context context = QIhuaAPP.getInstance();
        if (!Save.isLogged(context) || !GestureLockManager.isNoAuthNeeded() || !Utility.isRunningForeground(context)) {
            return false;
        }
        Activity popup = ScreenManager.getScreenManager().getActivity(ScreenPopupActivity.class);
        // A popup under a detail page refreshes itself when that page returns.
        if (popup != null && popup != ScreenManager.getScreenManager().currentActivity()) {
            return true;
        }
        Intent intent = new Intent(context, ScreenPopupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        return true;
    }

    /**
     * The kind to show now, or 0 when nothing is left.
     */
    public int getCurrentType() {
        for (int t : TYPES) {
            if (getPopup(t).getCount() > 0) {
                return t;
            }
        }
        return 0;
    }

    public Object getViewData(int type) {
        ScreenPopupInterface<?> popup = getPopup(type);
        return popup == null ? null : popup.getFirstData();
    }

    public int getDataCount(int type) {
        ScreenPopupInterface<?> popup = getPopup(type);
        return popup == null ? 0 : popup.getCount();
    }

    public void switchToDetail(ScreenPopupActivity activity, int type) {
        ScreenPopupInterface<?> popup = getPopup(type);
        if (popup != null) {
            popup.switchToDetail(activity);
        }
    }

    /**
     * With reload true every kind is read again from the database first.
     */
    public synchronized boolean isHasUnReadMessage(boolean reload) {
        if (reload) {
            for (int t : TYPES) {
                getPopup(t).getDataList();
            }
        }
        return getCurrentType() != 0;
    }

    public void release() {
        for (int t : TYPES) {
            getPopup(t).release();
        }
    }
}
