/*
 * Shows the details of one vehicle-use request and the actions the viewer may take on it. The
 * inherited detail screen supplies flowInfo, dbSevice, mQihuaJni and the button bar. Once its
 * views are bound, this subclass fills the vehicle fields, and its three button hooks add labels
 * chosen from revoke, handlestate or the viewer's approval record. A tapped label returns through
 * onMenuItemSelected, which opens an input, arrangement or fill-in screen for a result.
 * onActivityResult then either sends the cancellation through mQihuaJni or reloads the flow.
 */
package com.ixvivik.qihua.soft.apply.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.ApplyUtils;
import com.ixvivik.qihua.soft.apply.NewApply.ArrangeVehicleActivity;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.NewApply.TheCarFillingInformation;

public class ApplyCarDetailActivity extends AbsApplyDetailActivity {
    private TextView vehicleTypeView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView startPlaceView;
    private TextView destinationView;
    private TextView routeView;
    private TextView personCountView;
    private LinearLayout driverLayout;
    private TextView driverView;

    /**
     * Request codes tell onActivityResult which child screen returned; they only need to differ
     * from each other within this activity.
     */
    private final int REQUEST_CANCEL = 200;
    private final int REQUEST_ARRANGE = 201;
    private final int REQUEST_FILL = 202;

    @Override
    protected void initSubclassViews() {
        vehicleTypeView = (TextView) findViewById(R.id.tv_vehicle_type);
        startTimeView = (TextView) findViewById(R.id.start_time);
        endTimeView = (TextView) findViewById(R.id.tv_vehicle_endTime);
        startPlaceView = (TextView) findViewById(R.id.edit_place_start);
        destinationView = (TextView) findViewById(R.id.edit_bourn);
        routeView = (TextView) findViewById(R.id.edit_way_to_place);
        personCountView = (TextView) findViewById(R.id.edit_person_count);
        driverLayout = (LinearLayout) findViewById(R.id.ll_car_parent_driver);
        driverView = (TextView) findViewById(R.id.tv_vehicle_driver);

        // Runs after every lookup above because it writes straight into those views.
        fillInfo();
    }

    private void fillInfo() {
        // The subtype label comes from a lookup keyed by both the flow type and useCarType.
        vehicleTypeView.setText(""
                + dbSevice.findFlowTypeName(flowInfo.flowtype, flowInfo.useCarType).text);
        if (!TextUtils.isEmpty(flowInfo.startTime)) {
            // Keeps the first 16 characters, so a yyyy-MM-dd HH:mm:ss value loses its seconds
            // part.
            startTimeView.setText("" + flowInfo.startTime.substring(0, 16));
        }
        // A null or empty end time is passed on unchanged; only a non-empty value is blanked or
        // trimmed.
        String endTime = flowInfo.endTime;
        if (!TextUtils.isEmpty(flowInfo.endTime)) {
            // An all-zero end time means no end time was set
            if (flowInfo.endTime.equals("0000-00-00 00:00:00")) {
                endTime = "";
            } else {
                endTime = "" + flowInfo.endTime.substring(0, 16);
            }
        }
        endTimeView.setText("" + endTime);
        startPlaceView.setText("" + flowInfo.fromPlace);
        destinationView.setText("" + flowInfo.toPlace);
        routeView.setText("" + flowInfo.passPlace);
        personCountView.setText(flowInfo.personCount + "人");
        // The driver row is shown only when driverMan is set and its id, parsed with
        // Integer.valueOf, matches a stored user; text that is not a number makes valueOf throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(flowInfo.driverMan)) {
            UserInfor driver = dbSevice.getUserById(Integer
                    .valueOf(flowInfo.driverMan));
            if (driver != null) {
                driverLayout.setVisibility(View.VISIBLE);
                driverView.setText(driver.Name);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.apply_car_info;
    }

    @Override
    protected void showApplyButtons() {
        // A revoked request offers only the modify button, with no message button.
        if (flowInfo.revoke == 1) {
            addButton("修改");
        } else {
            // State 0 offers withdraw, states 1 and 7 offer cancel, and states 2, 3 and 5 offer
            // modify; any other state adds nothing before the message button.
            switch (flowInfo.handlestate) {
                case 0:
                    addButton("撤回");
                    break;
                case 1:
                case 7:
                    addButton("取消用车");
                    break;
                case 2:
                case 3:
                case 5:
                    addButton("修改");
                    break;
            }
            addButton("留言" + getCountSuffix());
        }
    }

    @Override
    protected void showApprovalButtons() {
        // Only the viewer's own approval record counts, and the three decision buttons appear only
        // while its state is 0.
        switch (dbSevice.findFlowApproval(flowId, mQihuaJni.GetUserID()).state) {
            case 0:
                // 等待处理
                addButton("同意");
                addButton("不同意");
                addButton("驳回");
                break;
        }
        addButton("留言" + getCountSuffix());
    }

    @Override
    protected void showInformButtons() {
        // State 1 lets the handler arrange a vehicle or decline, and state 7 asks for the trip
        // details; other states leave only the message button.
        switch (flowInfo.handlestate) {
            case 1:
                addButton("安排车辆");
                addButton("无法办理");
                break;

            case 7:
                addButton("填写用车信息");
                break;
        }
        addButton("留言" + getCountSuffix());
    }

    @Override
    protected String getTypeLabel() {
        return "车辆申请";
    }

    @Override
    protected String getRightTitle() {
        // The dispatch-slip title appears only for flow type 1 in state 7 or 4 when sendFlag or
        // handleflag is 1. For example, flowtype 1, state 4, sendFlag 0 and handleflag 1
        // qualifies; every other case returns null.
        if (flowInfo.flowtype == 1
                && (flowInfo.handlestate == 7 || flowInfo.handlestate == 4)
                && (flowInfo.sendFlag == 1 || flowInfo.handleflag == 1)) {

            return "派车单";

        }
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_layout_rightRel:
                // Tapping the title only shows a toast asking the user to export the slip on the
                // PC side.
                showToast("请在pc端导出派车单");
                break;
        }
    }

    @Override
    public void onMenuItemSelected(String data) {
        // The base class call runs first; only the cancel, arrange and fill-in labels are routed
        // here.
        super.onMenuItemSelected(data);
        if (data.equals("取消用车")) {
            startOpinion(data);
        } else if (data.equals("安排车辆")) {
            openArrangeVehicle();
        } else if (data.equals("填写用车信息")) {
            openFillingInformation();
        }
    }

    private void openFillingInformation() {
        // Reads the flow again from dbSevice instead of using flowInfo, then refuses with a toast
        // when its state is 6, the applicant-cancelled case.
        YqflowInfo yqFlow = dbSevice.findYqflowById(flowId);
        if (yqFlow.handlestate == 6) {
            Toast.makeText(this, "申请人已取消用车", Toast.LENGTH_SHORT).show();
        } else {
            // A non-empty handler name for this action means another user has already handled it,
            // so the screen is not opened.
            String handlerName = ApplyUtils.getHandlerName(dbSevice, yqFlow.ID, "填写用车信息");
            if (!TextUtils.isEmpty(handlerName)) {
                Toast.makeText(this, "该申请已被" + handlerName + "处理", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, TheCarFillingInformation.class);
                intent.putExtra("yq", yqFlow);
                startActivityForResult(intent, REQUEST_FILL);
            }
        }
    }


    private void openArrangeVehicle() {
        YqflowInfo yqFlow = dbSevice.findYqflowById(flowId);
        if (yqFlow.handlestate == 6) {
            Toast.makeText(this, "申请人已取消用车", Toast.LENGTH_SHORT).show();
        } else {
            String handlerName = ApplyUtils.getHandlerName(dbSevice, yqFlow.ID, "安排车辆");
            if (!TextUtils.isEmpty(handlerName)) {
                Toast.makeText(this, "该申请已被" + handlerName + "处理", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, ArrangeVehicleActivity.class);
                intent.putExtra("yq", yqFlow);
                startActivityForResult(intent, REQUEST_ARRANGE);
            }
        }
    }

    private void startOpinion(String title) {
        Intent intent = new Intent(this,
                InputCommentsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", "填写取消原因（非必填，最多200字）");
        startActivityForResult(intent, REQUEST_CANCEL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancellation is sent only when the input screen returned RESULT_OK with data; a missing
        // or empty reason is sent as an empty string.
        if (requestCode == REQUEST_CANCEL
                && resultCode == RESULT_OK && data != null) {
            showLoadingDialog();
            String reason = data.getStringExtra("reason");
            if (TextUtils.isEmpty(reason))
                reason = "";
            mQihuaJni.FlowCancel(flowInfo.ID, reason);
        }
        // Arrangement and fill-in results reload the flow whenever data comes back, whatever the
        // result code.
        if (requestCode == REQUEST_ARRANGE && data != null) {
            reloadFlow();
        }
        if (requestCode == REQUEST_FILL && data != null) {
            reloadFlow();
        }
    }
}
