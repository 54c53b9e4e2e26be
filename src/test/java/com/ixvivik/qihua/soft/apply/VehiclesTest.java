/*
 * Tests the vehicle screens under Robolectric. setUp seeds two car type names, two cars, one
 * driver and one car flow with a pending handle record. One test follows the flow from its detail
 * screen through arranging a car and a driver and then filling in the return. The others manage
 * the car list and the driver list. Sub-screens are started for a result; startedFrom opens each
 * one, and returnTo then takes the started intent and delivers the finished screen's result to its
 * caller. State is checked in the flow, handle, car and driver tables as well as in the views.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.soft.apply.NewApply.AddCarActivity;
import com.ixvivik.qihua.soft.apply.NewApply.ArrangeVehicleActivity;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseDriver;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseVehicle;
import com.ixvivik.qihua.soft.apply.NewApply.TheCarFillingInformation;
import com.ixvivik.qihua.soft.apply.NewApply.VehicleInstructionActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Vehicles: the executor arranges a car and a driver for an approved car application (FlowOutCar,
 * 200706) and fills in the return (FlowCloseCar, 200707); cars are added, edited and removed and
 * drivers added (AddCar / AddDriver + upload, 200704).
 */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {

    @Before
    public void setUp() {
        // Both ids are signed in; 3003 is also the seeded driver and the approver of flow 1.
        TestSupport.signIn(2002, "李四", 3003, "王五");
        TestSupport.resetFastClick();
        // These type names back the 用车类型 popup and the type text on the vehicle screen; subtype 1
        // (商务车) is what the added car later stores as cartype.
        TestSupport.sql("insert into qihua_flowtypetoname (type, subtype, name, crtime) values (1, 0, '轿车', '2026-01-01 00:00:00')");
        TestSupport.sql("insert into qihua_flowtypetoname (type, subtype, name, crtime) values (1, 1, '商务车', '2026-01-01 00:00:01')");
        // Car 1 (carstate 1) is the one that can be chosen. Car 2 (carstate 2) is shown with its
        // check box disabled in the chooser.
        TestSupport.sql("insert into qihua_flowcarinfo (carnumber, cartype, carstate, carbrand, carmodel, kmvalue, cardesc, crtime)"
                + " values ('京A12345', 1, 1, '别克', 'GL8', 30000, '', '2026-01-01 00:00:00')");
        TestSupport.sql("insert into qihua_flowcarinfo (carnumber, cartype, carstate, carbrand, carmodel, kmvalue, cardesc, crtime)"
                + " values ('京B54321', 0, 2, '大众', '帕萨特', 80000, '保养中', '2026-01-01 00:00:00')");
        // With this one driver, the driver chooser lists one row and passes ["3003"] as the
        // already-chosen users when a driver is added.
        TestSupport.sql("insert into qihua_flowdriverinfo (userid, crtime) values (3003, '2026-01-01 00:00:00')");
        // an approved car application from 李四 for this user (its executor) to handle
        TestSupport.sql("insert into qihua_yqflowinfo (id, ServID, flowtype, starttime, reason, approvalusers, exeuser,"
                + " usecartype, fromplace, toplace, personcount, crtime, updatetime, handleflag, seeflag, sendUser, sendname,"
                + " handlestate) values (1, 801, 1, '2026-12-20 09:00:00', '接待用车', '3003', '1001', 1, '公司', '机场', 2,"
                + " '2026-12-15 09:00:00', '2026-12-15 09:00:00', 1, 1, 2002, '李四', 1)");
        // A state 0 handle record for user 1001; the detail first shows it as the pending row, and
        // the arrange and return steps each add another record for 1001.
        TestSupport.sql("insert into qihua_flowhandle (flowid, userid, state, content, crtime) values (1, 1001, 0, '', '2026-12-16 10:00:00')");
    }

    /** The handler rows of the detail (state text, then the car line). */
    private static String handlers(Activity detail) {
        // Each handler row becomes name + state text, a space, the car line and ';'. A pending row
        // with an empty car line therefore ends in " ;".
        ListView rows = (ListView) detail.findViewById(R.id.listView_inform);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            b.append(((TextView) row.findViewById(R.id.txtName)).getText())
                    .append(((TextView) row.findViewById(R.id.urgent)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.carumb)).getText()).append(';');
        }
        return b.toString();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
        // selectedUsers is static and filled by the driver test, so it is cleared here to keep it
        // from reaching later tests.
        ChooseSelection.selectedUsers.clear();
    }

    private static View row(ListView list, int i) {
        // With a null convertView, getView inflates a new detached view: it is fine for reading a
        // state but is not the laid-out row, which is why taps go through shownRow.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static int shown(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row of the list that shows this text, as laid out on the screen. */
    private static View shownRow(ListView list, String text) {
        // Runs pending main-looper work first, so the list has loaded and laid out its rows before
        // the text is searched.
        shadowOf(Looper.getMainLooper()).idle();
        View v = TestSupport.find(list, text);
        // Climbs from the matched text view to the list's direct child, which is the row as laid
        // out on screen.
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Joins the text of the bar's TextView children with spaces and trims the trailing one.
     */
    private static String bar(Activity detail) {
        StringBuilder b = new StringBuilder();
        ViewGroup bar = (ViewGroup) detail.findViewById(R.id.flowBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                b.append(((TextView) bar.getChildAt(i)).getText()).append(' ');
            }
        }
        return b.toString().trim();
    }

    /** Opens the screen the caller started for a result, lets the test act on it, and hands its result back. */
    private static <T extends Activity> T startedFrom(Activity caller, Class<T> screen) {
        // Peeks, so the intent stays queued; the later returnTo takes it with
        // getNextStartedActivityForResult. For this reason every startedFrom must be matched by
        // one returnTo.
        Intent started = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return TestSupport.open(screen, started);
    }

    private static void returnTo(Activity caller, Activity done) {
        // Takes the queued request, checks that the screen finished, and replays its result code
        // and data into the caller's onActivityResult.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @Test
    public void arrangeCarAndDriverThenReturnTheCar() throws Exception {
        // The detail is opened for flow 1 with from = "inform".
        ApplyCarDetailActivity detail = TestSupport.open(ApplyCarDetailActivity.class,
                new Intent().putExtra("flowId", 1).putExtra("from", "inform"));
        assertEquals("安排车辆 无法办理 留言", bar(detail));
        assertEquals("张三(待办理) ;", handlers(detail));
        TestSupport.tap(detail, "安排车辆");
        ArrangeVehicleActivity arrange = startedFrom(detail, ArrangeVehicleActivity.class);

        // Confirming with nothing filled in stops at the plate number check.
        TestSupport.tap(arrange, "确定");
        assertEquals("请填写车牌号", TestSupport.toast());

        // Reset before each later tap, because taps in quick succession would otherwise be
        // ignored.
        TestSupport.resetFastClick();
        TestSupport.tap(arrange, "车辆");
        ChooseVehicle cars = startedFrom(arrange, ChooseVehicle.class);
        ListView carList = (ListView) cars.findViewById(R.id.list_choose_vehicle);
        assertEquals(2, shown(carList));
        // The disabled check box belongs to the second car, which has carstate 2.
        assertFalse(((CheckBox) row(carList, 1).findViewById(R.id.Check1)).isEnabled()); // not available
        TestSupport.tap(shownRow(carList, "京A12345"), "选择");
        TestSupport.resetFastClick();
        TestSupport.tap(cars, "确定");
        returnTo(arrange, cars);
        assertEquals("京A12345", ((TextView) arrange.findViewById(R.id.chapter_nmb)).getText().toString());

        TestSupport.resetFastClick();
        TestSupport.tap(arrange, "驾驶员");
        ChooseDriver drivers = startedFrom(arrange, ChooseDriver.class);
        ListView driverList = (ListView) drivers.findViewById(R.id.list_choose_driver);
        assertEquals(1, shown(driverList));
        TestSupport.tap(shownRow(driverList, "王五"), "选择");
        TestSupport.resetFastClick();
        TestSupport.tap(drivers, "确定");
        returnTo(arrange, drivers);
        assertEquals("王五", ((TextView) arrange.findViewById(R.id.tv_inChapter_person)).getText().toString());

        ((EditText) arrange.findViewById(R.id.edit_content)).setText("8点楼下");
        TestSupport.resetFastClick();
        TestSupport.tap(arrange, "确定");
        // Saving completes asynchronously, so the test polls until the screen is finishing before
        // returning its result.
        assertTrue(TestSupport.waitFor(arrange::isFinishing));
        returnTo(detail, arrange);
        // After arranging, the flow has handlestate 7 and driverman "3003". The bar changes to the
        // fill-in action, and the handle row shows 已派车 with the plate.
        assertEquals(7, TestSupport.intValue("select handlestate from qihua_yqflowinfo where id = 1"));
        assertEquals("3003", TestSupport.strValue("select driverman from qihua_yqflowinfo where id = 1"));
        assertEquals("填写用车信息 留言", bar(detail));
        assertEquals("张三(已派车) 车牌号：京A12345;", handlers(detail));
        // the handling record shows on the detail and opens its opinion
        TestSupport.tap(detail, "车牌号：京A12345");
        // Tapping a handling record starts a screen with v1 = state text, v3 = remark and v5 =
        // driver line.
        Intent opinion = shadowOf(detail).getNextStartedActivity();
        assertEquals("(已派车)", opinion.getStringExtra("v1"));
        assertEquals("8点楼下", opinion.getStringExtra("v3"));
        assertTrue(opinion.getStringExtra("v5").startsWith("驾驶员：王五("));

        TestSupport.tap(detail, "填写用车信息");
        TheCarFillingInformation back = startedFrom(detail, TheCarFillingInformation.class);
        TestSupport.resetFastClick();
        // An empty mileage is rejected before anything is saved.
        TestSupport.tap(back, "确定");
        assertEquals("请填写里程数", TestSupport.toast());
        ((EditText) back.findViewById(R.id.edit_kvalue)).setText("56");
        ((EditText) back.findViewById(R.id.edit_money)).setText("30");
        TestSupport.resetFastClick();
        TestSupport.tap(back, "确定");
        assertTrue(TestSupport.waitFor(back::isFinishing));
        returnTo(detail, back);
        // After the return, handlestate is 4 and only 留言 remains. User 1001 now has 2 records in
        // qihua_flowhandle, the pending record having become 已派车 and a 已收车 record having been
        // added, so the list shows two rows.
        assertEquals(4, TestSupport.intValue("select handlestate from qihua_yqflowinfo where id = 1"));
        assertEquals("留言", bar(detail));
        assertEquals("张三(已派车) 车牌号：京A12345;张三(已收车) 里程数：56公里;", handlers(detail));
        assertEquals(2, TestSupport.count("select * from qihua_flowhandle where flowid = 1 and userid = 1001"));
        TestSupport.tap(detail, "里程数：56公里");
        assertEquals("(已收车)", shadowOf(detail).getNextStartedActivity().getStringExtra("v1"));
        TestSupport.tap(detail, "返回");
        assertTrue(detail.isFinishing());
    }

    @Test
    public void carsAreAddedEditedAndRemoved() throws Exception {
        // Uses today's DAY_OF_WEEK (Sunday = 1 to Saturday = 7) as the week, so the limit row
        // matches on whatever day the test runs.
        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
        TestSupport.sql("insert into qihua_flowlimitinfo (week, content, crtime) values (" + today
                + ", '4和9', '2026-01-01 00:00:00')");
        ChooseVehicle cars = TestSupport.open(ChooseVehicle.class, null);
        ListView list = (ListView) cars.findViewById(R.id.list_choose_vehicle);
        // The limit content "4和9" is placed inside the fixed banner sentence.
        assertEquals("今日停驶尾号4和9及临时限行，请谨慎选择车辆",
                ((TextView) cars.findViewById(R.id.tv_limit)).getText().toString());

        TestSupport.tap(cars, "添加");
        AddCarActivity add = startedFrom(cars, AddCarActivity.class);
        TestSupport.tap(add, "确定");
        assertEquals("请填写车牌号", TestSupport.toast());
        ((EditText) add.findViewById(R.id.edit_cph)).setText("京C88888");
        // Choosing 商务车 in the popup stores cartype 1, as checked after the edit.
        TestSupport.tap(add, "用车类型");
        TestSupport.tapPopupRow("商务车");
        ((EditText) add.findViewById(R.id.edit_pp)).setText("丰田");
        TestSupport.tap(add, "确定");
        assertTrue(TestSupport.waitFor(add::isFinishing));
        returnTo(cars, add);
        assertTrue(TestSupport.waitFor(() -> shown(list) == 3));

        // Finds the new car by its plate instead of assuming where the list sorts it; added stays
        // −1 if the plate is missing.
        int added = -1;
        for (int i = 0; i < 3; i++) {
            if ("京C88888".equals(((CarInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).carNumber)) {
                added = i;
            }
        }
        // A plain row tap starts VehicleInstructionActivity, not for a result.
        list.performItemClick(null, list.getHeaderViewsCount() + added, 0);
        Intent shownCar = shadowOf(cars).getNextStartedActivity();
        VehicleInstructionActivity car = TestSupport.open(VehicleInstructionActivity.class, shownCar);
        assertEquals("商务车", ((TextView) car.findViewById(R.id.tv_vehicle_type)).getText().toString());
        TestSupport.tap(car, "编辑");
        // Editing reuses AddCarActivity, started for a result from the vehicle screen.
        AddCarActivity edit = startedFrom(car, AddCarActivity.class);
        ((EditText) edit.findViewById(R.id.edit_pp)).setText("丰田埃尔法");
        TestSupport.tap(edit, "确定");
        assertTrue(TestSupport.waitFor(edit::isFinishing));
        returnTo(car, edit);
        // The brand changes and the type stays 1, so the edit keeps the fields it does not touch.
        assertEquals("丰田埃尔法", TestSupport.strValue("select carbrand from qihua_flowcarinfo where carnumber = '京C88888'"));
        assertEquals(1, TestSupport.intValue("select cartype from qihua_flowcarinfo where carnumber = '京C88888'"));

        // Long-pressing the same position and confirming removes the car row from
        // qihua_flowcarinfo entirely, unlike the flag-based deletes of flows and surveys.
        int p = list.getHeaderViewsCount() + added;
        list.getOnItemLongClickListener().onItemLongClick(list, null, p, p);
        TestSupport.confirmDialog();
        assertTrue(TestSupport.waitFor(() -> shown(list) == 2));
        assertEquals(0, TestSupport.count("select * from qihua_flowcarinfo where carnumber = '京C88888'"));
    }

    @Test
    public void driversAreAddedFromTheDirectoryAndRemoved() throws Exception {
        ChooseDriver drivers = TestSupport.open(ChooseDriver.class, null);
        ListView list = (ListView) drivers.findViewById(R.id.list_choose_driver);
        TestSupport.tap(drivers, "添加驾驶员");
        // Adding a driver starts Message_Choose for a result and passes the current driver ids as
        // already chosen.
        Intent pick = shadowOf(drivers).getNextStartedActivityForResult().intent;
        assertEquals(Message_Choose.class.getName(), pick.getComponent().getClassName());
        assertEquals("[3003]", pick.getStringArrayListExtra("organize_allReadyChoosed_users").toString());

        // The chooser itself is not run: the test fills the shared static selection with 2002 and
        // 3003 and then delivers RESULT_OK to the driver screen.
        ChooseSelection.selectedUsers.clear();
        ChooseSelection.selectedUsers.add(QIhuaAPP.getInstance().getDatabaseHelper().getUserById(2002));
        ChooseSelection.selectedUsers.add(QIhuaAPP.getInstance().getDatabaseHelper().getUserById(3003));
        shadowOf(drivers).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // 3003 was already a driver, so the table ends with 2 rows, not 3: only 2002 is added.
        assertTrue(TestSupport.waitFor(() -> shown(list) == 2));
        assertEquals(2, TestSupport.count("select * from qihua_flowdriverinfo"));

        int p = list.getHeaderViewsCount();
        // The first data row is removed after confirmation, which leaves 1 row in
        // qihua_flowdriverinfo.
        list.getOnItemLongClickListener().onItemLongClick(list, null, p, p);
        TestSupport.confirmDialog();
        assertTrue(TestSupport.waitFor(() -> shown(list) == 1));
        assertEquals(1, TestSupport.count("select * from qihua_flowdriverinfo"));
    }
}
