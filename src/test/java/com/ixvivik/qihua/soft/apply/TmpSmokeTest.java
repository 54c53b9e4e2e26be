package com.ixvivik.qihua.soft.apply;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.YqflowInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpSmokeTest {
    @Before
    public void setUp() {
        ApplyTestSupport.signIn(2002, "李四", 3003, "王五");
        ApplyTestSupport.sql("insert into qihua_yqflowinfo (id, ServID, flowtype, starttime, reason, approvalusers, exeuser,"
                + " usecartype, fromplace, toplace, crtime, updatetime, sendflag, recvflag, sendstatus, deleted, seeflag,"
                + " draftflag, approvflag, handleflag, sendUser, sendname, handlestate, Revoke, docfile)"
                + " values (50, 900, 1, '2026-12-20 09:00:00', '去机场接客户', '1001', '3003', 0, '公司', '机场',"
                + " '2026-12-15 10:00:00', '2026-12-15 10:00:00', 1, 1, 0, 0, 0, 0, 1, 1, 1001, '张三', 7, 0, 'url=/tmp/a.jpg\nname=a.jpg\nsize=12')");
        ApplyTestSupport.sql("insert into qihua_yqflowinfo (id, ServID, flowtype, reason, approvalusers, exeuser,"
                + " crtime, updatetime, sendflag, sendstatus, deleted, draftflag, sendUser, sendname, handlestate, Revoke, sealtype, sealcount)"
                + " values (51, 901, 2, '盖章', '2002', '3003', '2026-12-15 10:00:00', '2026-12-15 10:00:00', 1, 0, 0, 0, 1001, '张三', 0, 0, 1, 2)");
        ApplyTestSupport.sql("insert into qihua_flowapproval (flowID, userid, usertype, state, content, sortorder, crtime) values (50, 1001, 0, 1, 'ok', 0, '2026-12-15 10:00:00')");
        ApplyTestSupport.sql("insert into qihua_flowapproval (flowID, userid, usertype, state, content, sortorder, crtime) values (51, 2002, 0, 0, '', 0, '2026-12-15 10:00:00')");
        ApplyTestSupport.sql("insert into qihua_flowhandle (flowid, userid, state, content, crtime, deleted) values (50, 3003, 2, 'car=京A1\ndriver=2002\ndesc=go\ntime=2026-12-15 11:00:00', '2026-12-15 11:00:00', 0)");
        ApplyTestSupport.sql("insert into qihua_flowtext (id, userID, content, crtime, msgId) values (50, 2002, 'hello', '2026-12-15 11:00:00', 1)");
        ApplyTestSupport.sql("insert into qihua_flowcarinfo (carnumber, cartype, carstate, carbrand, carmodel, kmvalue, cardesc, crtime) values ('京A1', 1, 1, 'b', 'm', 10, 'd', '2026-12-15 10:00:00')");
        ApplyTestSupport.sql("insert into qihua_flowtypetoname (type, subtype, name, crtime) values (1, 0, '小车', '2026')");
        ApplyTestSupport.sql("insert into qihua_flowtypetoname (type, subtype, name, crtime) values (2, 1, '公章', '2026')");
        ApplyTestSupport.sql("insert into qihua_flowdriverinfo (userid, crtime) values (2002, '2026-12-15 10:00:00')");
        ApplyTestSupport.sql("insert into qihua_usershow (id, compname, username, duty, pictrue, industryname, sortindex, url) values (1, 'c', 'u', 'd', 'p', 'a、b', 1, 'http://x')");
        ApplyTestSupport.sql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, Summary, content, URL, Senduser, sendname, CreateTime, SendFlag, RecvFlag, SendStatus, SeeFlag, Deleted, Revoke, draftflag) values (5, 5, 0, 0, '公告一', 's', 'c', 'u', '13900002002', '李四', '2026-12-15 10:00:00', 0, 1, 0, 0, 0, 0, 0)");
        ApplyTestSupport.sql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, Summary, content, URL, Senduser, sendname, CreateTime, SendFlag, RecvFlag, SendStatus, SeeFlag, Deleted, Revoke, draftflag) values (6, 6, 1, 0, '调查一', 's', 'c', 'u', '13900002002', '李四', '2026-12-15 10:00:00', 0, 1, 0, 0, 0, 0, 0)");
        ApplyTestSupport.sql("insert into qihua_appmessage (ID, ServID, relationid, fromacc, fromname, msgdesc, servtype, msgtime, SeeFlag, Deleted, ExtData) values (1, 1, 1, '13900002002', '李四', 'm', 4, '2026-12-15 10:00:00', 0, 0, 'http://x?noticeid=3')");
        ApplyTestSupport.sql("insert into qihua_fileclass (id, fileclass, subject, createtime, parentid) values (1, 1, '制度', '2026-12-15', 0)");
        ApplyTestSupport.sql("insert into qihua_companyfile (id, fileclass, subject, filename, filesize, filepath, senduser, sendname, createtime) values (1, 0, 's', 'a.pdf', '12', '/f/a.pdf', '2002', '李四', '2026-12-15')");
    }

    @After
    public void tearDown() {
        ApplyTestSupport.tearDown();
    }

    private void open(Class<? extends Activity> c, Intent i) throws Exception {
        try {
            Activity a = ApplyTestSupport.open(c, i);
            ApplyTestSupport.waitFor(() -> false);
            a.finish();
            System.out.println("SMOKE OK " + c.getSimpleName());
        } catch (Throwable t) {
            System.out.println("SMOKE FAIL " + c.getSimpleName() + " " + t);
            t.printStackTrace(System.out);
        }
    }

    private Intent in(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    @Test
    public void nativeSteps() throws Exception {
        com.ixvivik.qihua.jni.QihuaJni jni = com.ixvivik.qihua.jni.QihuaJni.getInstance(null);
        ApplyTestSupport.sql("insert into qihua_yqflowinfo (id, ServID, flowtype, reason, crtime, updatetime, sendflag, sendstatus, deleted, draftflag, sendUser, handlestate, Revoke, handleflag) values (52, 952, 1, 'r', '2026', '2026', 0, 0, 0, 0, 2002, 1, 0, 1)");
        jni.FlowOutCar(52, 2002, "京A2", "早点到");
        ApplyTestSupport.waitFor(() -> false);
        System.out.println("STEP state=" + ApplyTestSupport.intValue("select handlestate from qihua_yqflowinfo where id = 52"));
        java.util.List<com.ixvivik.qihua.enty.ArgDecoder> h = QIhuaAPP.getInstance().getDatabaseHelper().getFlowHandles(52);
        System.out.println("STEP handles=" + h.size() + " flags=" + h.get(0).flags + " car=" + h.get(0).decode("car") + " driver=" + h.get(0).decode("driver") + " desc=" + h.get(0).decode("desc"));
        jni.FlowCloseCar(52, "120", "35.5", "2026-12-16 10:00:00");
        ApplyTestSupport.waitFor(() -> false);
        h = QIhuaAPP.getInstance().getDatabaseHelper().getFlowHandles(52);
        System.out.println("STEP state=" + ApplyTestSupport.intValue("select handlestate from qihua_yqflowinfo where id = 52") + " handles=" + h.size() + " km=" + h.get(1).decode("km") + " cost=" + h.get(1).decode("cost") + " t=" + h.get(1).decode("closetime"));
        open(com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity.class,
                in(com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity.class).putExtra("flowId", 52).putExtra("from", "inform"));
    }

    @Test
    public void revoke() throws Exception {
        Activity d = ApplyTestSupport.open(com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity.class,
                in(com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity.class).putExtra("flowId", 51).putExtra("from", "apply"));
        android.view.View bar = d.findViewById(com.ixvivik.qihua.R.id.flowBar);
        android.view.View b = ApplyTestSupport.find(bar, "撤回");
        System.out.println("REV button=" + b);
        b.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(com.ixvivik.qihua.R.id.alertDialog_ok).performClick();
        ApplyTestSupport.waitFor(() -> false);
        System.out.println("REV toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " revoke=" + ApplyTestSupport.intValue("select Revoke from qihua_yqflowinfo where id = 51") + " upd=" + ApplyTestSupport.count("select * from qihua_yqflowinfo where id = 51 and updatetime like '20%'"));
    }

    @Test
    public void smoke() throws Exception {
        String[] names = {
            "soft.apply.ApplyForOffice", "soft.apply.MyApply.MyApplyActivity", "soft.apply.MyApproval.MyApprovalActivity",
            "soft.apply.InformMe.InformMeActivity", "soft.apply.NewApply.ChooseApplyTypeActivity",
            "soft.apply.NewApply.AddVehicleApply", "soft.apply.NewApply.AddChapterApply",
            "soft.apply.NewApply.InputCommentsActivity", "soft.apply.NewApply.ChooseVehicle", "soft.apply.NewApply.ChooseDriver",
            "soft.apply.NewApply.AddCarActivity", "soft.apply.NewApply.NoticeFlowActivity", "soft.apply.NewApply.ApproveInstructions",
            "soft.apply.NewApply.SpecificApprovalOpinionActivity",
            "soft.ApprovalMsg.ApprovalMsgActivity", "soft.appmsg.AppMessageActivity", "soft.AllyMeni.AllyActivity",
            "soft.announce.NoticeActivity", "soft.survey.SurveyofMoreActivity", "soft.filecabinet.CompanyFileCabinet",
            "soft.filecabinet.CompanyInfoFileCabinet", "soft.collect.MyCollectActivity"};
        for (String n : names) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName("com.ixvivik.qihua." + n);
            open(c, in(c));
        }
        YqflowInfo car = QIhuaAPP.getInstance().getDatabaseHelper().findYqflowById(50);
        open(com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity.class,
                in(com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity.class).putExtra("flowId", 50).putExtra("from", "apply"));
        open(com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity.class,
                in(com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity.class).putExtra("flowId", 50).putExtra("from", "inform"));
        open(com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity.class,
                in(com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity.class).putExtra("flowId", 51).putExtra("from", "apply"));
        open(com.ixvivik.qihua.soft.apply.activities.ApplyMessageActivity.class,
                in(com.ixvivik.qihua.soft.apply.activities.ApplyMessageActivity.class).putExtra("flowID", 50));
        open(com.ixvivik.qihua.soft.apply.NewApply.ArrangeVehicleActivity.class,
                in(com.ixvivik.qihua.soft.apply.NewApply.ArrangeVehicleActivity.class).putExtra("yq", car));
        open(com.ixvivik.qihua.soft.apply.NewApply.TheCarFillingInformation.class,
                in(com.ixvivik.qihua.soft.apply.NewApply.TheCarFillingInformation.class).putExtra("yq", car));
        open(com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply.class,
                in(com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply.class).putExtra("YqflowInfo", car));
    }
}
