/*
 * Offers two entries that open AddVehicleApply or AddChapterApply; the back area finishes the
 * screen.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.FastClickUtil;

/**
 * 选择是车辆还是用印申请
 */

public class ChooseApplyTypeActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout titleLeftLayout;
    private RelativeLayout vehicleLayout;
    private RelativeLayout chapterLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_apply_type_layout);
        initViews();
    }

    /**
     * All three areas share this activity as their click listener, and onClick tells them apart by
     * view id.
     */
    private void initViews() {
        titleLeftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        TextView titleText=(TextView)findViewById(R.id.title_layout_title) ;
        titleText.setText("选择申请类型");
        vehicleLayout=(RelativeLayout)findViewById(R.id.r_vehicle_relay);
        chapterLayout=(RelativeLayout)findViewById(R.id.r_chapter_relay);
        titleLeftLayout.setOnClickListener(this);
        vehicleLayout.setOnClickListener(this);
        chapterLayout.setOnClickListener(this);
     
       
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.r_vehicle_relay:
                // FastClickUtil.isFastClick guards each launch so a quick double tap does not open
                // the form twice. The form is started without expecting a result, so this screen
                // stays below it in the back stack.
                if(!FastClickUtil.isFastClick()){
                    Intent intent=new Intent(this, AddVehicleApply.class);
                    startActivity(intent);
                }
                break;
            case R.id.r_chapter_relay:
                if(!FastClickUtil.isFastClick()){
                    Intent intent=new Intent(this, AddChapterApply.class);
                    startActivity(intent);
                }
                break;
            default:break;
        }
    }
}
