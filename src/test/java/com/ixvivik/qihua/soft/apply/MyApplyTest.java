/*
 * Drives the my-applications list and the seal and vehicle forms opened from its rows. setUp seeds
 * three applications, and the list shows them newest first. Row 0 is seal draft id 3, row 1 is
 * finished seal application id 2 (handlestate 4), and row 2 is car application id 1, still in
 * approval. The helpers turn a data index into an adapter position by skipping header views, and
 * filter clicks a status or type option by its index in a popup. The tests cover the filters, how
 * each row opens, which rows may be deleted, drafts saved and then replaced on sending, and a
 * picture attachment.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.soft.apply.NewApply.AddChapterApply;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My applications: the status and type filters, a draft reopening in its form (and, sent from there,
 * leaving the drafts), a sent one opening its detail, and deleting only what has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplyTest {

    private MyApplyActivity mine;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn(2002, "李四", 3003, "王五");
        TestSupport.resetFastClick();
        // Registers seal subtype 1 under type 2 as 公章, the row that tapPopupRow("公章") picks in the
        // form tests.
        TestSupport.sql("insert into qihua_flowtypetoname (type, subtype, name, crtime) values (2, 1, '公章', '2026-01-01 00:00:00')");
        // The column list shared by the three seeded applications. Each test reads crtime to order
        // rows, draftflag to mark drafts and handlestate for status.
        String cols = "insert into qihua_yqflowinfo (id, ServID, flowtype, reason, approvalusers, exeuser, starttime, crtime,"
                + " sendflag, draftflag, sealtype, sealcount, sendUser, sendname, handlestate) values ";
        // Application id 1 is a car request (flowtype 1) with handlestate 0. It has the earliest
        // crtime, so it is the last row and shows 审批中.
        TestSupport.sql(cols + "(1, 801, 1, '出差用车', '2002', '3003', '2026-12-20 09:00:00', '2026-12-15 09:00:00', 1, 0, 0, 0, 1001, '张三', 0)");
        // Application id 2 is a seal request with handlestate 4. It is shown as 已盖章 and is the one
        // row that may be deleted.
        TestSupport.sql(cols + "(2, 802, 2, '合同盖章', '2002', '3003', '', '2026-12-15 09:10:00', 1, 0, 1, 2, 1001, '张三', 4)");
        // Application id 3 has draftflag 1, making it the draft. With the latest crtime it is row
        // 0, and it has ServID 0.
        TestSupport.sql(cols + "(3, 0, 2, '证明盖章', '2002', '3003', '', '2026-12-15 09:20:00', 1, 1, 1, 1, 1001, '张三', 0)");
        mine = TestSupport.open(MyApplyActivity.class, null);
        list = (ListView) mine.findViewById(R.id.list_apply);
        // Rows load after the activity opens, so nothing is read until all three are shown.
        assertTrue(TestSupport.waitFor(() -> shown() == 3));
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Counts data rows only. With one header and one footer around three rows, for example, the
     * count is 5 - 1 - 1 = 3.
     */
    private int shown() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Adds the header count so index 0 is the first data row, not a header.
     */
    private YqflowInfo row(int i) {
        return (YqflowInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    /** Picks an entry in one of the two filter boxes. */
    private void filter(int box, int index) throws Exception {
        // Box 1 is the status spinner and any other value is the type spinner. The index must
        // follow the order of the options that spinner lists.
        mine.findViewById(box == 1 ? R.id.qihua_spinner1 : R.id.qihua_spinner2).performClick();
        // The options live in the popup the click just opened, so the latest popup window must be
        // that one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = (ListView) popup.getContentView().findViewById(R.id.spinner_list);
        options.performItemClick(null, index, index);
    }

    private void longPress(int i) {
        // Calls the long-click listener directly with a null view. The adapter position serves as
        // both position and id.
        int p = list.getHeaderViewsCount() + i;
        list.getOnItemLongClickListener().onItemLongClick(list, null, p, p);
    }

    private String state(int i) {
        // Reads the status label from a freshly built row view rather than from what is on screen.
        android.view.View r = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
        return ((android.widget.TextView) r.findViewById(R.id.isType)).getText().toString();
    }

    @Test
    public void filtersByStatusAndType() throws Exception {
        assertEquals("草稿", state(0));
        assertEquals("已盖章", state(1));
        assertEquals("审批中", state(2));
        filter(1, 5); // 其他: drafts, revoked, cancelled
        // Of the three seeds, only the draft id 3 falls under 其他.
        assertTrue(TestSupport.waitFor(() -> shown() == 1));
        assertEquals(3, row(0).ID);

        // Status goes back to 全部 first, or the type filter would apply on top of 其他 and hide car
        // application id 1.
        filter(1, 0); // 全部
        filter(2, 1); // 车辆申请
        assertTrue(TestSupport.waitFor(() -> shown() == 1 && row(0).ID == 1));

        filter(2, 2); // 用章申请
        filter(1, 4); // 已办理
        // Seal type together with 已办理 leaves only id 2, the one with handlestate 4.
        assertTrue(TestSupport.waitFor(() -> shown() == 1 && row(0).ID == 2));
    }

    @Test
    public void sentOneOpensDetailAndDraftReopensForSending() throws Exception {
        // Position header + 2 is the oldest row, car application id 1. The id argument is not used
        // by these tests.
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 0); // 出差用车, oldest
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(ApplyCarDetailActivity.class.getName(), detail.getComponent().getClassName());
        // flowId carries the local row id (1), not ServID 801.
        assertEquals(1, detail.getIntExtra("flowId", 0));
        assertEquals("apply", detail.getStringExtra("from"));
        // Opening a sent application marks it as seen.
        assertEquals(1, TestSupport.intValue("select seeflag from qihua_yqflowinfo where id = 1"));

        // A draft opens the editable seal form rather than a detail screen.
        list.performItemClick(null, list.getHeaderViewsCount(), 0); // the draft
        Intent edit = shadowOf(mine).getNextStartedActivity();
        assertEquals(AddChapterApply.class.getName(), edit.getComponent().getClassName());

        AddChapterApply form = TestSupport.open(AddChapterApply.class, edit);
        assertEquals("证明盖章", ((android.widget.TextView) form.findViewById(R.id.edit_content)).getText().toString());
        form.findViewById(R.id.inform_imgHead).performClick(); // the executor
        // The executor chooser is started for a result. Its answer carries the user row for 3003.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("user", QIhuaAPP.getInstance().getDatabaseHelper().getUserById(3003)));
        // The send button asks for confirmation, and confirmDialog accepts it.
        form.findViewById(R.id.title_layout_rightRel).performClick();
        TestSupport.confirmDialog();

        assertTrue(TestSupport.waitFor(() -> form.isFinishing()));
        assertEquals("发送成功", TestSupport.toast());
        // Exactly one live row keeps the reason and none is still a draft, so sending updates or
        // replaces the draft instead of adding a second copy.
        assertEquals(1, TestSupport.count("select * from qihua_yqflowinfo where reason = '证明盖章' and deleted = 0"));
        assertEquals(0, TestSupport.count("select * from qihua_yqflowinfo where reason = '证明盖章' and deleted = 0 and draftflag = 1"));
        // The draft's approvalusers value 2002 becomes an approval row for that user on sending.
        assertEquals(1, TestSupport.count("select * from qihua_flowapproval a, qihua_yqflowinfo b"
                + " where a.flowID = b.id and b.reason = '证明盖章' and a.userid = 2002"));
    }

    @Test
    public void draftSentAsItIsKeepsItsExecutor() throws Exception {
        // The executor is left as loaded from the draft's exeuser column.
        list.performItemClick(null, list.getHeaderViewsCount(), 0); // the draft, executor 3003
        AddChapterApply form = TestSupport.open(AddChapterApply.class, shadowOf(mine).getNextStartedActivity());
        // The executor field shows the name of user 3003, looked up from the draft's exeuser.
        assertEquals("王五", ((android.widget.TextView) form.findViewById(R.id.inform_imgName)).getText().toString());
        form.findViewById(R.id.title_layout_rightRel).performClick();
        TestSupport.confirmDialog();

        assertTrue(TestSupport.waitFor(() -> form.isFinishing()));
        // Sending unchanged keeps exeuser as '3003' and clears draftflag.
        assertEquals(1, TestSupport.count("select * from qihua_yqflowinfo where reason = '证明盖章' and deleted = 0"
                + " and draftflag = 0 and exeuser = '3003'"));
    }

    @Test
    public void onlyEndedApplicationsAreDeleted() throws Exception {
        // Index 2 is id 1, with handlestate 0. Even after the confirmation it is refused with a
        // toast and stays listed.
        longPress(2); // in approval
        TestSupport.confirmDialog();
        assertEquals("不能删除流程未结束的申请", TestSupport.toast());
        assertEquals(3, shown());

        // Index 1 is id 2, with handlestate 4. It leaves the list, and its row is only flagged
        // deleted = 1, not removed.
        longPress(1); // finished seal application
        TestSupport.confirmDialog();
        assertEquals(2, shown());
        assertEquals(1, TestSupport.intValue("select deleted from qihua_yqflowinfo where id = 2"));
    }

    @Test
    public void savedDraftIsReplacedWhenSent() throws Exception {
        // A form opened with no intent starts empty, as a new application.
        AddChapterApply form = TestSupport.open(AddChapterApply.class, null);
        form.findViewById(R.id.rl_vehicle_parent_type).performClick();
        TestSupport.tapPopupRow("公章");
        ((android.widget.EditText) form.findViewById(R.id.edit_person_count)).setText("2");
        ((android.widget.EditText) form.findViewById(R.id.edit_content)).setText("刻新章");
        // Backing out of a filled form asks whether to save. Confirming stores it as a draft and
        // closes the form.
        form.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        TestSupport.confirmDialog();
        assertTrue(TestSupport.waitFor(() -> form.isFinishing()));
        assertEquals("保存成功", TestSupport.toast());

        filter(1, 5); // 其他
        // 其他 now lists the seeded draft and the saved one, and the saved one is expected first.
        assertTrue(TestSupport.waitFor(() -> shown() == 2 && "刻新章".equals(row(0).reason)));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        AddChapterApply draft = TestSupport.open(AddChapterApply.class, shadowOf(mine).getNextStartedActivity());
        draft.findViewById(R.id.gridView_approve);
        ((com.ixvivik.qihua.view.MyGridView) draft.findViewById(R.id.gridView_approve)).performItemClick(null, 0, 0);
        // Grid cell 0 opens the approver chooser, answered with user 2002. The next chooser, for
        // the executor, is answered with 3003.
        Intent pick = shadowOf(draft).getNextStartedActivityForResult().intent;
        shadowOf(draft).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("user", QIhuaAPP.getInstance().getDatabaseHelper().getUserById(2002)));
        draft.findViewById(R.id.inform_imgHead).performClick();
        pick = shadowOf(draft).getNextStartedActivityForResult().intent;
        shadowOf(draft).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("user", QIhuaAPP.getInstance().getDatabaseHelper().getUserById(3003)));
        draft.findViewById(R.id.title_layout_rightRel).performClick();
        TestSupport.confirmDialog();
        assertTrue(TestSupport.waitFor(() -> draft.isFinishing()));
        // showedToast accepts the message among any toasts shown, not only the latest.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("发送成功"));

        // The saved draft ends as one live, non-draft row, so sending replaced it.
        assertEquals(1, TestSupport.count("select * from qihua_yqflowinfo where reason = '刻新章' and deleted = 0"));
        assertEquals(0, TestSupport.count("select * from qihua_yqflowinfo where reason = '刻新章' and deleted = 0 and draftflag = 1"));
    }

    @Test
    public void untouchedNewSealApplicationLeavesWithoutAsking() throws Exception {
        AddChapterApply form = TestSupport.open(AddChapterApply.class, null);
        // Nothing was entered, so back closes at once with no dialog.
        form.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(form.isFinishing());
        // Only seed id 3 is a draft, so leaving the untouched form saved nothing.
        assertEquals(1, TestSupport.count("select * from qihua_yqflowinfo where draftflag = 1"));
    }

    @Test
    public void albumPictureIsSentAndShownInTheDetail() throws Exception {
        // A three-byte picture in the attachment folder. Its length shows up as size=3 below.
        java.io.File picture = new java.io.File(com.ixvivik.qihua.utils.Constent.FLOW_ATTACHMENT_PATH, "seal.jpg");
        java.nio.file.Files.write(picture.toPath(), new byte[] {1, 2, 3});
        AddChapterApply form = TestSupport.open(AddChapterApply.class, null);
        form.findViewById(R.id.rl_vehicle_parent_type).performClick();
        TestSupport.tapPopupRow("公章");
        ((android.widget.EditText) form.findViewById(R.id.edit_person_count)).setText("1");
        ((android.widget.EditText) form.findViewById(R.id.edit_content)).setText("附图盖章");
        // photoPop opens a menu. 相册 starts the album picker, and its answer is the picture's file
        // URI.
        form.findViewById(R.id.photoPop).performClick();
        TestSupport.tapPopupRow("相册");
        Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        // The attachment row becomes visible once a picture has been chosen.
        assertEquals(android.view.View.VISIBLE, form.findViewById(R.id.rl_file).getVisibility());
        ((com.ixvivik.qihua.view.MyGridView) form.findViewById(R.id.gridView_approve)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("user", QIhuaAPP.getInstance().getDatabaseHelper().getUserById(2002)));
        form.findViewById(R.id.inform_imgHead).performClick();
        pick = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("user", QIhuaAPP.getInstance().getDatabaseHelper().getUserById(3003)));
        form.findViewById(R.id.title_layout_rightRel).performClick();
        TestSupport.confirmDialog();
        assertTrue(TestSupport.waitFor(() -> form.isFinishing()));

        int id = TestSupport.intValue("select id from qihua_yqflowinfo where reason = '附图盖章' and deleted = 0");
        // docfile holds three newline-separated lines: url= with the full path, name= with the
        // file name, and size= with the byte count (3 here).
        assertEquals("url=" + picture.getPath() + "\nname=seal.jpg\nsize=3",
                TestSupport.strValue("select docfile from qihua_yqflowinfo where id = " + id));
        // The seal detail, opened by local id from the applications side, shows the attachment
        // area for this row.
        Activity detail = TestSupport.open(com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity.class,
                new Intent().putExtra("flowId", id).putExtra("from", "apply"));
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.flow_attachment).getVisibility());
    }

    @Test
    public void vehicleDraftReopensWithItsFields() throws Exception {
        // Type 1 subtype 2 is 商务车, which matches usecartype 2 in vehicle draft id 4.
        TestSupport.sql("insert into qihua_flowtypetoname (type, subtype, name, crtime) values (1, 2, '商务车', '2026-01-01 00:00:00')");
        // Vehicle draft id 4 (flowtype 1, draftflag 1) fills the car columns the form must load
        // back.
        TestSupport.sql("insert into qihua_yqflowinfo (id, ServID, flowtype, reason, approvalusers, exeuser, starttime, endtime,"
                + " usecartype, fromplace, toplace, personcount, driverman, crtime, sendflag, draftflag, sendUser, sendname)"
                + " values (4, 0, 1, '送样品', '2002', '3003', '2026-12-21 08:30:00', '', 2, '公司', '客户厂区', 2, '3003',"
                + " '2026-12-15 09:30:00', 1, 1, 1001, '张三')");
        filter(1, 5); // 其他
        // 其他 now holds the two drafts, and id 4 is expected first.
        assertTrue(TestSupport.waitFor(() -> shown() == 2 && row(0).ID == 4));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent edit = shadowOf(mine).getNextStartedActivity();
        // A draft with flowtype 1 reopens in the vehicle form, not the seal form.
        assertEquals(com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply.class.getName(), edit.getComponent().getClassName());

        android.app.Activity form = TestSupport.open(com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply.class, edit);
        // usecartype 2 is shown as its subtype name.
        assertEquals("商务车", text(form, R.id.tv_vehicle_type));
        // starttime is shown to the minute, with the seconds dropped.
        assertEquals("2026-12-21 08:30", text(form, R.id.start_time));
        assertEquals("客户厂区", text(form, R.id.edit_bourn));
        assertEquals("送样品", text(form, R.id.edit_content));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }
}
