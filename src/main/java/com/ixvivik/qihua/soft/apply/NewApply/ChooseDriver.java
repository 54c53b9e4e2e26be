/*
 * Manages the list of flow drivers loaded by dbSevice.loadFlowDrivers and returns the driver
 * selected in DriverChooseAdapter as the "chooseDriver" int extra. Drivers are added by picking
 * users in Message_Choose and removed by long-pressing a row. Both kinds of change go through
 * mQihuaJni, followed by UploadUserFlowInfoToServer. The visible list is rebuilt only when
 * HanderRecvMsg receives id 200704, so changes appear after that reply rather than at once.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.UserEntry;
import com.ixvivik.qihua.soft.apply.DriverChooseAdapter;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseDriver extends BaseActivity  implements View.OnClickListener {
    private RelativeLayout titleLeftLayout;
    private RelativeLayout titleRightLayout;
    private TextView confirmText;
    private TextView titleText;
    private Context context;
    private DragListView driverList;
    private DriverChooseAdapter adapter;
    private TextView addText;

    /**
     * Backing list for the adapter. Each entry's type is compared as a string with user ids when
     * adding, and is passed to RemoveDriver when deleting.
     */
    private List<UserEntry> drivers=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_driver_activity);
        context=this;
        initViews();
    }

    private void initViews() {
        titleLeftLayout=(RelativeLayout)findViewById(R.id.title_layout_leftRel);
        titleRightLayout=(RelativeLayout)findViewById(R.id.title_layout_rightRel);
        titleRightLayout.setVisibility(View.VISIBLE);
        confirmText=(TextView)findViewById(R.id.tvRight);
        confirmText.setText("确定");
        confirmText.setTextSize(16);
        titleText=(TextView)findViewById(R.id.title_layout_title);
        titleText.setText("选择驾驶员");
        addText=(TextView)findViewById(R.id.add);
        driverList=(DragListView)findViewById(R.id.list_choose_driver);
        List<UserEntry> userEntry= dbSevice.loadFlowDrivers();
        drivers.clear();
        drivers.addAll(userEntry);
        adapter=new DriverChooseAdapter(context,drivers);
        driverList.setAdapter(adapter);
        driverList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the header count turns the ListView position into an index into
                // drivers; with one header, position 1 maps to drivers[0].
                final int p = position-driverList.getHeaderViewsCount();
                CommonAlertDialog commonAlertDialog = new CommonAlertDialog();
                commonAlertDialog.show("删除", "确定删除吗？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean bl) {
                        if(bl) {
                            // The loading dialog is dismissed when the 200704 reply arrives and
                            // the list is reloaded.
                            showLoadingDialog();
                            mQihuaJni.RemoveDriver(drivers.get(p).type);
                            mQihuaJni.UploadUserFlowInfoToServer();
                        }
                    }
                }, context);
                return true;
            }
        });


        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        addText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.title_layout_leftRel:
               finish();
                break;
            case  R.id.add:
               openUserPicker();
                break;
            case  R.id.title_layout_rightRel:
                if(!FastClickUtil.isFastClick()){
                    // The adapter's selected id is returned with result code 0;
                    // ArrangeVehicleActivity checks only the request code and data, then looks the
                    // id up as a user.
                    int driverId=adapter.getSelectedUserId();
                    Intent intent=new Intent();
                    intent.putExtra("chooseDriver",driverId);
                    setResult(0,intent);
                    finish();
                }

                break;
            default:break;
        }

    }
    private void openUserPicker() {
        Intent intent = new Intent(this, Message_Choose.class);
        // The current drivers' type strings are passed to the picker as users already chosen.
        // Request code 150 is matched in onActivityResult together with RESULT_OK.
        ArrayList<String> strings=new ArrayList<>();
        for(UserEntry entry:drivers){
            strings.add(""+entry.type);
        }
        intent.putStringArrayListExtra("organize_allReadyChoosed_users",strings);
        intent.putExtra("fromType","flow_choose_driver");
        startActivityForResult(intent, 150);
    }
    @Override
    public void HanderRecvMsg(int methodiaid, int eventid, int msgid, String notifysrc, String fromuserip, String other) {
        super.HanderRecvMsg(methodiaid, eventid, msgid, notifysrc, fromuserip, other);
        MLog.i("aaa", "methodiaid======" + methodiaid);
        switch (methodiaid){
            case 200704://刷新驾驶员列表
                dismissDialog();
                this.drivers.clear();
                // drivers is replaced by a fresh list and handed to the adapter, so both refer to
                // the new list; the clear only empties the old one.
                this.drivers= dbSevice.loadFlowDrivers();
                adapter.setItems(this.drivers);
                break;
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shared selection is cloned so later changes to
        // ChooseSelection.selectedUsers do not alter this list.
        if (requestCode == 150 && resultCode == RESULT_OK) {
            // 添加联系人到驾驶列表
            ArrayList<UserInfor> userInfors=(ArrayList<UserInfor>) ChooseSelection.selectedUsers.clone();
            addDrivers(userInfors);

        }
    }
    private void addDrivers(ArrayList<UserInfor> users) {
        // Nothing is sent for a null or empty selection, so no upload happens either.
        if (users == null || users.size() <= 0) {
            return;
        }
        ArrayList<String> strings=new ArrayList<>();
        for(UserEntry entry:drivers){
            strings.add(""+entry.type);
        }

        // Users whose UserID already matches a driver's type are skipped, and one upload follows
        // all additions. Example: with drivers of type 5 and 7 and a selection of users 5 and 9,
        // only AddDriver(9) is sent.
        for (UserInfor user : users) {
            if (!strings.contains(user.UserID + ""))
                mQihuaJni.AddDriver(user.UserID);
        }
        mQihuaJni.UploadUserFlowInfoToServer();
    }

}
