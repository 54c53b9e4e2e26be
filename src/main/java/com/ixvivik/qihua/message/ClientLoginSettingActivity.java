/*
 * Shows one on/off setting kept through Save and lets the user flip it with a checkbox. initViews
 * reads the stored value and sets the checkbox, the icon and the notice to match it, and only then
 * attaches stateChangeListener. Each later toggle writes the new value with Save.PutClientState
 * and updates the same two views. The back area in the title bar closes the screen.
 */
package com.ixvivik.qihua.message;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.Save;

public class ClientLoginSettingActivity extends BaseActivity implements
        View.OnClickListener {

    private RelativeLayout backLayout;
    private TextView loginNotice;
    private ImageView stateIcon;
    private CheckBox voiceCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_login_setting_layout);
        initViews();
    }

    private void initViews() {
        stateIcon = (ImageView) findViewById(R.id.pc_icon_state);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        loginNotice = (TextView) findViewById(R.id.pc_login_notice);
        backLayout.setOnClickListener(this);
        voiceCheckBox = (CheckBox) findViewById(R.id.pc_voice_icon_state);
        // setChecked runs before the listener is attached further down, so setting up the screen
        // does not write the value back through Save.PutClientState.
        voiceCheckBox.setChecked(Save.getClientState(ClientLoginSettingActivity.this));
        // A checked state shows the alternate icon and hides the notice, and an unchecked state
        // shows the default icon and the notice. The listener repeats this mapping, so change both
        // places together.
        if(Save.getClientState(ClientLoginSettingActivity.this)){
            stateIcon.setBackgroundResource(R.drawable.pc_login_jingyin);
            loginNotice.setVisibility(View.INVISIBLE);
        }else{
            stateIcon.setBackgroundResource(R.drawable.pc_login);
            loginNotice.setVisibility(View.VISIBLE);
        }
        voiceCheckBox.setOnCheckedChangeListener(stateChangeListener);
    }

    private CheckBox.OnCheckedChangeListener stateChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Save.PutClientState(ClientLoginSettingActivity.this, isChecked);
            if (isChecked) {
                stateIcon.setBackgroundResource(R.drawable.pc_login_jingyin);
                loginNotice.setVisibility(View.INVISIBLE);
            } else {
                stateIcon.setBackgroundResource(R.drawable.pc_login);
                loginNotice.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_layout_leftRel:
            finish();
            break;

        default:
            break;
        }

    }
}
