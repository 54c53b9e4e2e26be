/*
 * Binds a list of Device records to ListView rows and reuses each row's child views through a
 * holder kept in the view's tag. Each row shows an icon and a name chosen by device type, the last
 * login time cut to minutes, and a marker when the record is this phone. The owning screen passes
 * a new list to setDevices, which swaps the reference and asks the list to redraw.
 */
package com.ixvivik.qihua.setting.gesturelock.set;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.DeviceUtil;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {
    private ArrayList<Device> devices = new ArrayList<>();;
    private Context context;

    public DeviceAdapter(ArrayList<Device> list, Context context) {
        this.devices = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list, which the constructor or setDevices can pass in, counts as zero rows.
        return devices == null? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder viewHolder;
        // Only a fresh row is inflated and has its children looked up. A recycled row carries its
        // holder in the tag, so findViewById runs once per row view.
        if (convertView == null) {
            viewHolder = new DeviceViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.equitment_item, null);
            viewHolder.phoneIcon = (ImageView)convertView.findViewById(R.id.img_phone);
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.name);
            viewHolder.currentIcon = (ImageView)convertView.findViewById(R.id.current_device);
            viewHolder.loginTimeText = (TextView)convertView.findViewById(R.id.last_loigin_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }

        
        Device device = devices.get(position);
        
        String loginTime = device.LoginTime;
        //登录时间只显示到分钟
        if(!TextUtils.isEmpty(device.LoginTime) && device.LoginTime.length() > 16) {
            loginTime = device.LoginTime.substring(0, 16);
        }
        viewHolder.loginTimeText.setText("最近登录:" + loginTime);
        String deviceName = "";
        // Type 1 shows the PC icon with PWinInfo as its name. Type 2 shows the phone icon and type
        // 0 the combined icon, both with brand and model. Any other type leaves the name empty.
        if(device.DevType == 1) {
            viewHolder.phoneIcon.setImageResource(R.drawable.device_pc);
            deviceName = device.PWinInfo;
        } else if(device.DevType == 2) {
            viewHolder.phoneIcon.setImageResource(R.drawable.device_phone);
            deviceName = device.MBrand + " " + device.MModel;
            // A name over 20 characters is cut: a 25-character brand and model keeps 20 and gains
            // an ellipsis, 23 characters in all.
            if(deviceName.length() > 20 ) {
                deviceName = deviceName.substring(0, 20) + "...";
            }
        } else if(device.DevType == 0) {
            viewHolder.phoneIcon.setImageResource(R.drawable.device_pcphone);
            deviceName = device.MBrand + " " + device.MModel;
            if(deviceName.length() > 20 ) {
                deviceName = deviceName.substring(0, 20) + "...";
            }
        }
        viewHolder.nameText.setText(deviceName);
        // Shows the marker only on the row whose DeviceID equals this phone's unique ID. The else
        // branch hides it again on recycled rows.
        if(DeviceUtil.getUniqueId(context).equals(device.DeviceID)) {
            viewHolder.currentIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.currentIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    class DeviceViewHolder {
        ImageView phoneIcon;
        TextView nameText;
        ImageView currentIcon;
        TextView loginTimeText;
    }
}
