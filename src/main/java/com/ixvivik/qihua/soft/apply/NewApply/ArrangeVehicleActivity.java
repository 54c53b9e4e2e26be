/*
 * Lets a user assign a vehicle and a driver to the flow record passed in the "yq" extra, then
 * sends that assignment with mQihuaJni.FlowOutCar. The vehicle comes from ChooseVehicle (request
 * 161) and the driver from ChooseDriver (request 160). Their replies fill plateText,
 * driverNameText and selectedDriverId in onActivityResult. Confirming checks that both texts are
 * filled, shows a loading dialog and sends the request. The outcome arrives later in HanderRecvMsg
 * as id 200706, which closes the screen on success or shows a toast otherwise.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.FastClickUtil;

public class ArrangeVehicleActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout titleLeftLayout;
    private RelativeLayout titleRightLayout;
    private TextView confirmText;
    private TextView titleText;
    private Context context;
    /**
     * Replaced in onCreate by the "yq" extra, which may be null; the views are set up only when it
     * is not null.
     */
    YqflowInfo flowInfo=new YqflowInfo();
    /**
     * Driver user id returned by ChooseDriver under "chooseDriver". It stays 0 until a driver is
     * chosen and is the id FlowOutCar receives.
     */
    int selectedDriverId=0;
    /**
     * Plate string returned by ChooseVehicle under "carI"; plateText shows the same value.
     */
    String selectedCarNumber="";

    private RelativeLayout chapterLayout;
    private RelativeLayout driverLayout;
    private TextView plateText;
    private TextView driverNameText;
    private TextView driverHintText;
    private EditText contentEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrnge_vehicle_activity);
        context=this;
        flowInfo=(YqflowInfo) getIntent().getSerializableExtra("yq");
        if(flowInfo!=null){
            initViews();
        }
    }

    private void initViews() {
        titleLeftLayout=(RelativeLayout)findViewById(R.id.title_layout_leftRel);
        titleRightLayout=(RelativeLayout)findViewById(R.id.title_layout_rightRel);
        titleRightLayout.setVisibility(View.VISIBLE);
        confirmText=(TextView)findViewById(R.id.tvRight);
        confirmText.setText("确定");
        confirmText.setTextSize(16);
        titleText=(TextView)findViewById(R.id.title_layout_title);
        titleText.setText("安排车辆");

        chapterLayout=(RelativeLayout)findViewById(R.id.rl_chapter_parent_type);
        driverLayout=(RelativeLayout)findViewById(R.id.rl__chapter_parent_count);

        plateText=(TextView)findViewById(R.id.chapter_nmb);
        driverNameText=(TextView)findViewById(R.id.tv_inChapter_person);
        driverHintText=(TextView)findViewById(R.id.driver_name);
        String driverName="";
        // driverMan is read as a numeric user id and looked up through dbSevice. Integer.parseInt
        // throws NumberFormatException if it is not a decimal integer. The hint line is hidden
        // when no matching user or name is found.
        if(!TextUtils.isEmpty(flowInfo.driverMan)){
            UserInfor user= dbSevice.getUserById(Integer.parseInt(flowInfo.driverMan));
            if(user!=null){
                driverName=user.Name;
            }
          
        }
        if(!TextUtils.isEmpty(driverName)){
            driverHintText.setText("申请人选择"+driverName+"为驾驶员");
        }else {
            driverHintText.setVisibility(View.GONE);
        }
        contentEdit=(EditText)findViewById(R.id.edit_content);
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        chapterLayout.setOnClickListener(this);
        driverLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.title_layout_leftRel:
                finish();
                break;
            case  R.id.title_layout_rightRel:
                if(!FastClickUtil.isFastClick()){
                    String plate = plateText.getText().toString();
                    String driver = driverNameText.getText().toString();
               
                    // These checks read the displayed texts, which are filled only from the picker
                    // results, so an empty text means nothing has been picked yet. The driver sent
                    // is selectedDriverId, not the displayed name.
                    if( TextUtils.isEmpty(plate)) {
                        showToast("请填写车牌号");
                        return;
                    }
                    if(TextUtils.isEmpty(driver)){
                        showToast("请选择驾驶员");
                        return;
                    }
                    // The loading dialog stays up until HanderRecvMsg receives id 200706 and
                    // dismisses it.
                    showLoadingDialog("");
                    mQihuaJni.FlowOutCar(flowInfo.ID,selectedDriverId,plate,""+contentEdit.getText().toString());
                }

                break;
            case R.id.rl_chapter_parent_type:
                if(!FastClickUtil.isFastClick()){
                    // Request codes 161 here and 160 below are how onActivityResult tells the
                    // vehicle reply from the driver reply.
                    startActivityForResult(new Intent(context, ChooseVehicle.class), 161);
                }

                break;
            case R.id.rl__chapter_parent_count:
                if(!FastClickUtil.isFastClick()){
                    startActivityForResult(new Intent(context, ChooseDriver.class), 160);
                }

                break;
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode and data are checked, not resultCode, because both pickers finish with
        // result code 0. A driver id with no local user record still replaces selectedDriverId but
        // leaves driverNameText unchanged.
        if(requestCode==160){
            if(data!=null){
                selectedDriverId=data.getIntExtra("chooseDriver",0);
                UserInfor user= dbSevice.getUserById(selectedDriverId);
                if(user!=null){
                  driverNameText.setText(""+user.Name);
                }
            }
        }
        if(requestCode==161){
            if(data!=null){
                // The plate is overwritten only when "carI" is present. Leaving ChooseVehicle
                // without setting a result gives null data, so the previous choice is kept.
                if(data.getStringExtra("carI")!=null) {
                    selectedCarNumber=data.getStringExtra("carI");
                    plateText.setText(selectedCarNumber);
                }
            }
        }
    }

    @Override
    public void HanderRecvMsg(int methodiaid, int eventid, int msgid, String notifysrc, String fromuserip, String other) {
        super.HanderRecvMsg(methodiaid, eventid, msgid, notifysrc, fromuserip, other);
        switch (methodiaid){
            case 200706:

                dismissDialog();
                // eventid 0 means success: the original Intent is returned with result code 0 and
                // the screen finishes. Any other value keeps the screen open so the user can send
                // again.
                if(eventid==0){
                    setResult(0,getIntent());
                    finish();
                }else
                    showToast("发送失败");
                break;
            default:break;
        }
    }
}
