/*
 * Lets the user turn wake protection on or off, choose whether it unlocks by login password or by
 * gesture, and choose the period it applies to. As the code reads them, lock type 0 is off, 1 is
 * gesture and 2 is password, and wake time 1 is the whole period and 2 the offline period. Changes
 * that need proof go through an auth screen started for a result, and onActivityResult applies
 * them by request code: 100 opens gesture setup, 200 and 400 switch to password lock, and 300
 * clears all lock settings. refreshState redraws the page after each change and on every resume.
 */
package com.ixvivik.qihua.setting.gesturelock.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureLockManager;
import com.ixvivik.qihua.setting.gesturelock.GestureSetupActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureStorage;
import com.ixvivik.qihua.setting.gesturelock.ResetGestureAuthActivity;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势/密码唤醒保护设置页面
 */
public class WakeProtectActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private TextView titleView;

    //非激活状态
    private LinearLayout offParent;
    private SwitchButton wakeSwitch;
    //唤醒保护
    private LinearLayout awakeParent;
    private RelativeLayout protectTypeLayout;
    private TextView protectTypeText;
    private RelativeLayout protectTimeLayout;
    private TextView protectTimeText;
    //唤醒提醒
    private TextView awakeNotice;
    //修改手势密码，在手势密码激活状态下才显示
    private RelativeLayout modifyGestureLayout;
    private RelativeLayout showPathLayout;
    private SwitchButton showPathSwitch;

    /**
     * This instance answers the type, time and active queries. The other actions go through static
     * GestureLockManager methods.
     */
    private GestureLockManager lockState;
    /**
     * Both popup menus share this list. Each menu clears and refills it before showing, and its
     * click handler reads the chosen label back by index.
     */
    private List<String> popupItems = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wake_protect);
        initLockState();
        initView();
    }

    private void initLockState() {
        lockState = new GestureLockManager();
        // The sync runs before initView reads the lock type, so the first draw already reflects
        // the server mode.
        GestureLockManager.syncLockWithServerMode();
    }

    private void initView(){
        backLayout = (RelativeLayout)findViewById(R.id.title_layout_leftRel);
        backLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_layout_title);
        titleView.setText("唤醒保护");
        //非激活状态
        offParent = (LinearLayout)findViewById(R.id.awake_off_parent);
        wakeSwitch = (SwitchButton)findViewById(R.id.set_wakeup_off);
        //唤醒保护
        protectTypeLayout = (RelativeLayout) findViewById(R.id.set_layout_protect_type);
        protectTypeText = (TextView) findViewById(R.id.set_layout_protect_type_tv);
        modifyGestureLayout = (RelativeLayout) findViewById(R.id.set_modify_gesture);
        showPathLayout = (RelativeLayout) findViewById(R.id.set_show_gesture_path);
        showPathSwitch = (SwitchButton) findViewById(R.id.set_show_gesture_path_btn);
        protectTimeLayout = (RelativeLayout) findViewById(R.id.awake_protect_time);
        protectTimeText = (TextView) findViewById(R.id.awake_protect_time_tv);

        awakeParent = (LinearLayout)findViewById(R.id.awake_parent);
        awakeNotice = (TextView)findViewById(R.id.awake_auth_notice);

        // 刷新状态
        refreshState();

        protectTypeLayout.setOnClickListener(this);
        protectTimeLayout.setOnClickListener(this);
        modifyGestureLayout.setOnClickListener(this);
        offParent.setOnClickListener(this);

        // This listener is attached after the first refreshState, so the initial setChecked call
        // runs with no change listener registered.
        wakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                int type = lockState.getLockType();
                // Turning protection off needs proof that matches the current type: the gesture
                // check for type 1 and the password check for type 2, both under request 300. With
                // type 0 nothing is started.
                if(!checked) {
                    if(type == 1) {
                        Intent intent = new Intent(WakeProtectActivity.this, ResetGestureAuthActivity.class);
                        intent.putExtra("type", "close_auth");
                        startActivityForResult(intent, 300);
                    } else if(type == 2) {
                        Intent intent = new Intent(WakeProtectActivity.this, PasswordAuthActivity.class);
                        intent.putExtra("type", "close_auth");
                        startActivityForResult(intent, 300);
                    }
                } else {
                    // Turning protection on from the off state asks for the login password under
                    // request 400. onActivityResult then sets the whole period and enables
                    // password lock.
                    int lockType = lockState.getLockType();
                    if(lockType == 0) {
                        // 开启前先验证登录密码
                        Intent intent = new Intent(WakeProtectActivity.this, PasswordAuthActivity.class);
                        intent.putExtra("type", "open_auth");
                        startActivityForResult(intent, 400);
                    }
                }
            }
        });

        // The show-path setting defaults to true when nothing is stored and is saved on each
        // toggle, whatever the lock type.
        showPathSwitch.setChecked(GestureStorage.loadBoolean("showGesturePath", true));
        showPathSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                GestureStorage.saveBoolean("showGesturePath", checked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When an auth screen is cancelled, no result handler runs, so this redraw puts the switch
        // back to match the stored lock type.
        refreshState();
    }

    private void refreshState() {
        // When isWakeActive is true the switch is disabled so protection cannot be turned off
        // here. No code in this class enables it again.
        if(lockState.isWakeActive())
            wakeSwitch.setEnabled(false);

        final int lockType = lockState.getLockType();
        // Values other than 0, 1 and 2 leave the page as it was.
        switch(lockType)
        {
            case 0:
                showOffState();
                break;
            case 1:
                showGestureState();
                break;
            case 2:
                showPasswordState();
                break;
            default:
                break;
        }
    }

    //非激活状态
    private void showOffState() {
        wakeSwitch.setChecked(false);
        awakeParent.setVisibility(View.GONE);
        awakeNotice.setVisibility(View.GONE);
    }

    //密码保护
    private void showPasswordState() {
        wakeSwitch.setChecked(true);
        awakeParent.setVisibility(View.VISIBLE);
        awakeNotice.setVisibility(View.VISIBLE);
        protectTypeLayout.setVisibility(View.VISIBLE);
        protectTimeLayout.setVisibility(View.VISIBLE);
        modifyGestureLayout.setVisibility(View.GONE);
        showPathLayout.setVisibility(View.GONE);
        protectTypeText.setText("登录密码");
        refreshProtectTime();
    }

    //手势保护
    private void showGestureState() {
        wakeSwitch.setChecked(true);
        awakeParent.setVisibility(View.VISIBLE);
        awakeNotice.setVisibility(View.VISIBLE);
        protectTypeLayout.setVisibility(View.VISIBLE);
        protectTimeLayout.setVisibility(View.VISIBLE);
        modifyGestureLayout.setVisibility(View.VISIBLE);
        showPathLayout.setVisibility(View.VISIBLE);
        protectTypeText.setText("手势密码");
        refreshProtectTime();
    }

    private void refreshProtectTime() {
        // Only times 1 and 2 set a label. Any other value keeps the current text.
        int time = lockState.getWakeTime();
        switch (time) {
            case 1:
                protectTimeText.setText("全程时段");
                break;
            case 2:
                protectTimeText.setText("断网时段");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.awake_off_parent:
                // Tapping the off area shows the notice, that an administrator turned protection
                // on and it cannot be closed, only while isWakeActive is true. Otherwise the tap
                // does nothing.
                if(lockState.isWakeActive()) {
                    Toast.makeText(this, "单位管理员开启，不能关闭", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.set_layout_protect_type:
                showProtectTypeMenu();
                break;
            case R.id.set_modify_gesture:
                openGestureModify();
                break;
            case R.id.awake_protect_time:
                showProtectTimeMenu();
                break;
        }
    }

    private void showProtectTypeMenu() {
        popupItems.clear();
        popupItems.add("登录密码");
        popupItems.add("手势密码");
        new ListPopup(this).show(protectTypeLayout, popupItems, new ListPopup.ClickItemListener(){
            @Override
            public void onClick(int index) {
                String type = popupItems.get(index);
                // Login password is applied at once, with a success notice, unless it is already
                // the type. Choosing it again does nothing.
                if(type.contains("登录密码")) {
                    if(lockState.getLockType() != 2) {
                        GestureLockManager.enablePasswordLock();
                        refreshState();
                        Toast.makeText(WakeProtectActivity.this, "登录密码设置成功", Toast.LENGTH_SHORT).show();
                    }
                } else if(type.contains("手势密码")) {
                    //手势解锁需要重新设置
                    if (lockState.getLockType() != 1) {
                        // Gesture lock is not applied here. The login password is checked first
                        // (request 100); RESULT_OK then opens the setup screen.
                        Intent gestureIntent = new Intent(WakeProtectActivity.this, PasswordAuthActivity.class);
                        gestureIntent.putExtra("type", "set_gesture");
                        startActivityForResult(gestureIntent, 100);
                    }
                }
            }
        });
    }

    private void showProtectTimeMenu() {
        // The period can be changed only when isWakeInstant is true. Otherwise a notice says an
        // administrator set it, and no menu is shown.
        if(!lockState.isWakeInstant()) {
            Toast.makeText(this, "单位管理员设置，不能修改", Toast.LENGTH_SHORT).show();
            return;
        }

        popupItems.clear();
        popupItems.add("断网时段");
        popupItems.add("全程时段");
        new ListPopup(this).show(protectTimeLayout, popupItems, new ListPopup.ClickItemListener(){
            @Override
            public void onClick(int index) {
                // Offline period is stored as 2 and whole period as 1, the same values
                // refreshProtectTime reads.
                String time = popupItems.get(index);
                if (time.contains("断网时段")) {
                    lockState.setWakeTime(2);
                } else if (time.contains("全程时段")) {
                    lockState.setWakeTime(1);
                }
                refreshProtectTime();
            }
        });
    }

    private void openGestureModify() {
        // Changing an existing gesture goes through the gesture reset screen with the set_gesture
        // type. No result is awaited, so the page updates only through onResume.
        Intent intent = new Intent(this, ResetGestureAuthActivity.class);
        intent.putExtra("type", "set_gesture");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            //手势密码设置页面
            Intent gestureIntent = new Intent(WakeProtectActivity.this, GestureSetupActivity.class);
            startActivity(gestureIntent);
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            //重新设置防护类型
            GestureLockManager.enablePasswordLock();
            refreshState();
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            //关闭成功
            GestureLockManager.clearAllLockSettings();
            refreshState();
        } else if(requestCode == 400 && resultCode == RESULT_OK) {
            //默认时间为全程时段
            lockState.setWakeTime(1);
            GestureLockManager.enablePasswordLock();
            refreshState();
        }
    }
}
