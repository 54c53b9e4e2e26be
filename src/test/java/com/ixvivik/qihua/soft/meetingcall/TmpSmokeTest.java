package com.ixvivik.qihua.soft.meetingcall;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TmpSmokeTest {
    @Before
    public void setUp() {
        MeetingTestSupport.signIn(1002, "李四");
        MeetingTestSupport.sql("insert into qihua_confhistory (ID, ConfTermId, Subject, Accounts, Creator, CreateTime, EndFlag)"
                + " values (1, 'c1', '讨论', '13800000001,13900001002', '13800000001', '2030-01-01 09:00:00', 1)");
        MeetingTestSupport.sql("insert into qihua_telnotify (ID, ServID, Subject, RecvUsers, SendUser, SendName, CreateTime, RecvFlag, NeedAnswer, NotReceive, NotDecide)"
                + " values (1, 1, '消防演练', '13800000001,13900001002', '13900001002', '李四', '2030-01-01 09:00:00', 1, 1, '13800000001', '13800000001')");
        MeetingTestSupport.sql("insert into qihua_telnotifyreply (ID, MsgID, MsgType, account, SendContent, CreateTime)"
                + " values (1, 1, 0, '13900001002', '收到', '2030-01-01 09:10:00')");
        MeetingTestSupport.sql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, Summary, SendFlag, SendStatus,"
                + " recvusers, starttime, joinplace, CreateTime, draftflag, Revoke, fwid, modifyid, Deleted) values (5, 77, 2, 1, '季度例会', '概要', 1, 0, '1002',"
                + " '2030-01-02 09:30:00', '三楼', '2029-12-30 10:00:00', 0, 0, 0, 0, 0)");
    }

    @After
    public void tearDown() {
        MeetingTestSupport.tearDown();
    }

    private void open(Class<? extends Activity> c, Intent i) {
        try {
            Robolectric.buildActivity(c, i).setup();
            MeetingTestSupport.waitFor(() -> false);
            System.out.println("SMOKE OK " + c.getSimpleName());
        } catch (Throwable t) {
            System.out.println("SMOKE FAIL " + c.getSimpleName() + " " + t);
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void smoke() throws Exception {
        UserInfor li = QIhuaAPP.getInstance().getDatabaseHelper().getUserById(1002);
        TelNotice tn = MeetingTestSupport.telNotice(1);
        ArrayList<SelectMeetingPerson> ps = new ArrayList<>();
        SelectMeetingPerson p = new SelectMeetingPerson();
        p.Account = "13900001002"; p.name = "李四"; p.moble = "13900001002"; p.isincompany = 0; p.selectedType = 1;
        ps.add(p);
        open(com.ixvivik.qihua.soft.telmeeting.MeetingofMoreActivity.class, new Intent());
        open(com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity.class, new Intent().putExtra("data", ps));
        open(com.ixvivik.qihua.soft.telmeeting.MeettingStarting.class, new Intent().putExtra("data", ps).putExtra("meetTheme", "t"));
        open(com.ixvivik.qihua.soft.netcall.TongHuaActivity.class, new Intent().putExtra("user", li).putExtra("calling", li.Account));
        open(com.ixvivik.qihua.soft.netcall.TongHuaActivity.class, new Intent().putExtra("calling", li.Account).putExtra("video", "0").putExtra("dialog_id", 5));
        open(com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity.class, new Intent().putExtra("TelNotice", tn));
        open(com.ixvivik.qihua.soft.telNotice.FsfwActivity.class, new Intent().putExtra("recvUsers", tn.RecvUsers));
        open(com.ixvivik.qihua.soft.telNotice.ReplyActivity.class, new Intent().putExtra("id", 1));
        open(com.ixvivik.qihua.soft.telNotice.JoinStatusActivity.class, new Intent().putExtra("id", 1));
        open(com.ixvivik.qihua.soft.callrecord.CallPhoneDetailsActivity.class, new Intent().putExtra("calluser", li.Account).putExtra("user", li));
        open(com.ixvivik.qihua.soft.meetingManager.activities.AssociateNoticeActivity.class, new Intent());
        open(com.ixvivik.qihua.soft.meetingManager.activities.AddMinuteActivity.class, new Intent());
        open(com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity.class, new Intent());
        open(com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity.class, new Intent().putExtra("fromValue", 100));
    }

    @Test
    public void conference() throws Exception {
        UserInfor me = QIhuaAPP.getInstance().getDatabaseHelper().getUserById(1001);
        ArrayList<SelectMeetingPerson> ps = new ArrayList<>();
        for (String[] a : new String[][]{{"13800000001", "张三"}, {"13900001002", "李四"}}) {
            SelectMeetingPerson p = new SelectMeetingPerson();
            p.Account = a[0]; p.name = a[1]; p.moble = a[0]; p.isincompany = 0; p.selectedType = 1;
            ps.add(p);
        }
        final com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity c = Robolectric.buildActivity(
                com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity.class, new Intent().putExtra("data", ps)).setup().get();
        MeetingTestSupport.waitFor(() -> false);
        c.findViewById(com.ixvivik.qihua.R.id.Meeting_btn).performClick();
        boolean ok = MeetingTestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(c).peekNextStartedActivity() != null);
        System.out.println("CONF started=" + ok + " " + org.robolectric.Shadows.shadowOf(c).peekNextStartedActivity() + " toast=" + MeetingTestSupport.toast());
        Intent next = org.robolectric.Shadows.shadowOf(c).getNextStartedActivity();
        if (next != null) {
            final com.ixvivik.qihua.soft.telmeeting.MeettingStarting m = Robolectric.buildActivity(
                    com.ixvivik.qihua.soft.telmeeting.MeettingStarting.class, next).setup().get();
            MeetingTestSupport.waitFor(() -> false);
            android.widget.GridView g = (android.widget.GridView) m.findViewById(com.ixvivik.qihua.R.id.gridView);
            System.out.println("CONF grid=" + g.getAdapter().getCount());
            m.findViewById(com.ixvivik.qihua.R.id.btn_cancel).performClick();
            MeetingTestSupport.waitFor(() -> false);
            System.out.println("CONF finishing=" + m.isFinishing());
        }
        final com.ixvivik.qihua.soft.telmeeting.MeetingofMoreActivity h = Robolectric.buildActivity(
                com.ixvivik.qihua.soft.telmeeting.MeetingofMoreActivity.class).setup().get();
        final android.widget.ListView lv = (android.widget.ListView) h.findViewById(com.ixvivik.qihua.R.id.meeting_fragment_listview);
        MeetingTestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        System.out.println("HIST rows=" + lv.getAdapter().getCount() + " headers=" + lv.getHeaderViewsCount());
        int pos = lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
        System.out.println("HIST next=" + org.robolectric.Shadows.shadowOf(h).getNextStartedActivity());
    }
}
