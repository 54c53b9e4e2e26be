/*
 * Shows the user's login devices. The list is filled at once from the locally stored devices, and
 * a native request then asks for a fresh list. When a message with source 200038 arrives, the
 * stored devices are read again and handed to the adapter, and the refresh indicator is closed.
 * Pulling down to refresh sends the same request again.
 */
package com.ixvivik.qihua.setting.gesturelock.set;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class MyEquipmentActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private TextView titleView;
    private DragListView deviceList;
    private DeviceAdapter adapter;
    private Context context;
    private ArrayList<Device> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_equipment);
        context = this;
        initView();
        loadDevices();
    }

    private void loadDevices() {
        mQihuaJni.GetLoginDevice();
    }

    private void initView() {
        backLayout = (RelativeLayout)findViewById(R.id.title_layout_leftRel);
        backLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_layout_title);
        titleView.setText("我的设备");
        deviceList = (DragListView) findViewById(R.id.lv_my_equipment);
        // The adapter gets this list object. Later updates go through setDevices and do not use
        // this field.
        devices = dbSevice.loadUserDevices();
        adapter = new DeviceAdapter(devices, context);
        deviceList.setAdapter(adapter);
        // Refresh is enabled and load-more is disabled, which is why onLoadMore has an empty body.
        deviceList.setRefreshableAndLoadMoreable(true, false);
        deviceList.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
               loadDevices();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case  R.id.title_layout_leftRel:
                finish();
                break;
        }
    }

    @Override
    public void HanderRecvMsg(int source, int action, int ret, String uid, String extern, String extra) {
        super.HanderRecvMsg(source, action, ret, uid, extern, extra);
        switch (source) {
            // login device list received
            case 200038:
                // The refresh is completed on every device-list message, including the one
                // answering the request sent from onCreate.
                deviceList.completeRefresh();
                ArrayList<Device> devices = dbSevice.loadUserDevices();
                if(adapter != null){
                    adapter.setDevices(devices);
                }
                break;
        }
    }
}
