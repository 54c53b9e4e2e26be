/*
 * Shows a fixed approval-instructions screen: it sets the title and closes when the back area of
 * the title bar is tapped.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;

public class ApproveInstructions extends BaseActivity implements View.OnClickListener{
    private RelativeLayout leftTitleLayout;
    private TextView titleText,instructionsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_instructions_activity);
        initViews();
    }

    private void initViews(){
        leftTitleLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleText = (TextView) findViewById(R.id.title_layout_title);
        titleText.setText("审批说明");
        // Its text is not set here, so the screen shows whatever the layout supplies.
        instructionsText = (TextView)findViewById(R.id.tv_approve_instructions);
        leftTitleLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back area is the only view given this listener, so any other id has no effect.
        switch(v.getId()){
            case R.id.title_layout_leftRel:
                finish();
                break;
        }
    }
}
