package com.ixvivik.qihua.setting;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.gesturelock.ResetGestureAuthActivity;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.setting.userinfo.WarnActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRecordActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRemindListActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleShareUserListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzSmokeTmpTest {
    @Before public void setUp() { SettingsTestSupport.signIn(1002, "李四"); }
    @After public void tearDown() { SettingsTestSupport.tearDown(); }

    private void open(Class<? extends Activity> c, Intent i) throws Exception {
        try {
            Robolectric.buildActivity(c, i).setup();
            SettingsTestSupport.waitFor(() -> false);
            System.out.println("SMOKE OK " + c.getSimpleName());
        } catch (Throwable t) {
            System.out.println("SMOKE FAIL " + c.getSimpleName() + " " + t);
            t.printStackTrace(System.out);
        }
    }

    @Test public void all() throws Exception {
        UserInfor other = com.ixvivik.qihua.QIhuaAPP.getInstance().getDatabaseHelper().getUserById(1002);
        open(PersonalInfoActivity.class, new Intent());
        open(UserInforAcitvity.class, new Intent().putExtra("User", other));
        open(WarnActivity.class, new Intent().putExtra("mobile", "13800000001"));
        open(SwitchEnterprise.class, new Intent());
        open(ResetGestureAuthActivity.class, new Intent().putExtra("type", "set_gesture"));
        open(ScheduleRecordActivity.class, new Intent());
        open(ScheduleRemindListActivity.class, new Intent());
        open(ScheduleShareUserListActivity.class, new Intent().putExtra("userIds", "1001,1002"));
        open(com.ixvivik.qihua.setting.gesturelock.set.WakeProtectActivity.class, new Intent());
    }
}
