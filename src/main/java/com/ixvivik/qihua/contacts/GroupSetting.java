/*
 * Shows and edits the settings of one conversation: a one-to-one chat when the intent carries
 * "UserInfor", or a discussion group when it carries "chatGroup". The extra that is present
 * decides the title, the visible rows and the member adapter. onCreate builds the views through
 * initViews, which hands off to setupSingleChatUi or setupGroupChatUi. loadMembers then fills the
 * member grid on a background thread and switches back to the UI thread to show it. Group actions
 * (rename, add members, mode and exit rules, manager transfer, dissolve, leave) go through
 * mQihuaJni, and HanderRecvMsg reacts to numeric notify codes by closing the loading dialog,
 * reloading members, rebuilding the group UI or finishing with a result code.
 */
package com.ixvivik.qihua.contacts;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.dialog.InputDialog;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.listener.CreatgroupListener;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MyGridView;
import com.ixvivik.qihua.view.SwitchButton;

import java.util.ArrayList;

/**
 * @描述 聊天设置
 */
public class GroupSetting extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, CreatgroupListener {
    private LinearLayout managerLayout;//管理员设置布局
    private RelativeLayout groupParentLayout;//群组布局
    private LinearLayout userParentLayout;//用户布局
    private RelativeLayout userInfoLayout;//用户明细布局
    private ImageView userIcon;
    private TextView userName;
    private TextView userPosition;
    private TextView createGroupButton;
    TextView groupNameText;
    TextView titleText;
    private MyGridView memberGrid;
    private GroupMemberAdapter memberAdapter;
    /**
     * The other party in single-chat mode; it stays null in group mode, and addMember and the
     * clear-history dialog use that to pick their branch.
     */
    private UserInfor targetUser;
    private UserInfor currentUser;
    private TextView notifyText;
    private Button quitButton;
    /**
     * Null in single-chat mode; notify 100203 replaces it with a fresh copy read from the
     * database.
     */
    private ChatGroup chatGroup;
    private RelativeLayout memberCountLayout;
    private RelativeLayout updateChatGroupLayout;
    private TextView memberCountText;
    private SwitchButton istopSwitch;
    private SwitchButton modeSwitch;
    private SwitchButton exitSwitch;//允许退出
    private RelativeLayout istopLayout;
    private RelativeLayout exitLayout;
    private RelativeLayout transferLayout;
    private RelativeLayout dismissLayout;

    public String groupName = "";

    ArrayList<UserInfor> groupMembers = new ArrayList<UserInfor>();
    ArrayList<UserInfor> selectedMembers = new ArrayList<UserInfor>();
    /**
     * Stored member total for the group, used for the count header instead of the size of the
     * fetched list.
     */
    private int memberCount = 0;
    /**
     * One dialog instance is reused for every rename, and its editText is read inside the result
     * callback.
     */
    InputDialog inputDialog = new InputDialog();
    private boolean dialogShowing = false;
    private boolean membersLoaded = false;
    /**
     * chatMode 1 lets ordinary members rename the group, and see the quit button if exit is
     * allowed; 0 hides both. forbidExit 0 means leaving is allowed and 1 means forbidden. Both are
     * resent with every rename so a name change keeps the current rules.
     */
    int chatMode = 0;
    int forbidExit = 0;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.setting);

        // The "UserInfor" extra is tested before "chatGroup", so if both are present the screen
        // opens as a one-to-one chat; the other party is read from "ToUserInfor".
        if (getIntent().getSerializableExtra("UserInfor") != null) {
            targetUser = (UserInfor) getIntent().getSerializableExtra("ToUserInfor");
            currentUser = (UserInfor) getIntent().getSerializableExtra("UserInfor");
        } else if (getIntent().getSerializableExtra("chatGroup") != null) {
            findViewById(R.id.LayoutGroupTop).setVisibility(View.GONE);
            chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");
            currentUser = QIhuaAPP.getCurrentUser(this);
        }

        // initViews must run first, because loadMembers and the listener lines below use the
        // adapter, switches and layouts it looks up.
        initViews();
        loadMembers();
        // In single-chat mode this is the only place these switch listeners are set; in group mode
        // setupGroupChatUi has already reattached them after restoring the switch states.
        modeSwitch.setOnCheckedChangeListener(this);
        exitSwitch.setOnCheckedChangeListener(this);

    }

    /**
     * Runs at creation and again after member-changing notifications; the loading dialog opened
     * here is dismissed by the loader's UI-thread step.
     */
    private void loadMembers() {
        showLoadingDialog("请稍后...");
        if (getIntent().getSerializableExtra("UserInfor") != null) {
            loadChatMembers();
            // bindSingleChatUi runs at once on the UI thread, not after the loader thread
            // finishes; it needs only targetUser.
            bindSingleChatUi();
        } else if (getIntent().getSerializableExtra("chatGroup") != null) {
            loadGroupMembers();
        }

    }

    /**
     * In single-chat mode the list is cleared and gets only the signed-in user, so its size is 1
     * and the count row ends up hidden.
     */
    private void loadChatMembers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                groupMembers.clear();
                UserInfor info = QIhuaAPP.getCurrentUser(getApplicationContext());
                groupMembers.add(info);
                // The adapter and views may only be touched on the UI thread, so the results are
                // posted back with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        memberAdapter.setUsers(groupMembers);
                        if (groupMembers.size() > 10) {
                            memberCountLayout.setVisibility(View.VISIBLE);
                            memberCountText.setText("讨论组成员(" + groupMembers.size() + ")");
                        } else {
                            memberCountLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the group's stored member total and its member list from dbSevice off the UI thread,
     * then shows them on the UI thread.
     */
    private void loadGroupMembers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                memberCount = dbSevice.getGroupMemberCount(chatGroup.GroupID);//根据组id找到成员总数
                // The field is replaced by the returned list object rather than cleared, so the
                // adapter receives that new list.
                groupMembers = dbSevice.getGroupMembers(chatGroup.GroupID, chatGroup.UserAccount + "", 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        memberAdapter.setUsers(groupMembers);
                        // For example, a stored total of 12 shows the row as "讨论组成员(12)"; 10 or
                        // fewer hides it.
                        if (memberCount > 10) {
                            memberCountLayout.setVisibility(View.VISIBLE);
                            memberCountText.setText("讨论组成员(" + memberCount + ")");
                        } else {
                            memberCountLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Looks up every view, wires the shared click listeners, then lets the mode-specific setup
     * decide what is shown.
     */
    private void initViews() {
        groupNameText = (TextView) findViewById(R.id.update_arrow);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        findViewById(R.id.title_layout_rightRel).setVisibility(View.GONE);
        quitButton = (Button) findViewById(R.id.qiut);
        titleText = (TextView) findViewById(R.id.title_layout_title);
        titleText.setText("工作群设置");
        findViewById(R.id.setting_setrel).setOnClickListener(this);
        notifyText = (TextView) findViewById(R.id.TXTnotifi);
        findViewById(R.id.setting_seeMessage).setOnClickListener(this);
        findViewById(R.id.setting_cleanMessage).setOnClickListener(this);
        updateChatGroupLayout = (RelativeLayout) findViewById(R.id.update_chatgroup);
        memberCountText = (TextView) findViewById(R.id.groupChat_count);
        memberCountLayout = (RelativeLayout) findViewById(R.id.groupChat_count_layout);
        memberCountLayout.setOnClickListener(this);

        groupParentLayout = (RelativeLayout) findViewById(R.id.setting_group_parent);
        userParentLayout = (LinearLayout) findViewById(R.id.setting_user_parent);
        userInfoLayout = (RelativeLayout) findViewById(R.id.setting_user_info_parent);
        userIcon = (ImageView) findViewById(R.id.setting_user_icon);
        userName = (TextView) findViewById(R.id.setting_user_name);
        userPosition = (TextView) findViewById(R.id.setting_user_position);
        createGroupButton = (TextView) findViewById(R.id.setting_create_group);
        findViewById(R.id.qiut).setOnClickListener(this);
        memberGrid = (MyGridView) findViewById(R.id.gridView1);
        istopSwitch = (SwitchButton) findViewById(R.id.istop);
        modeSwitch = (SwitchButton) findViewById(R.id.mode);
        exitSwitch = (SwitchButton) findViewById(R.id.exit);
        istopLayout = (RelativeLayout) findViewById(R.id.rl_istop);
        // The pin-to-top row starts hidden, and no code in this class makes it visible.
        istopLayout.setVisibility(View.GONE);
        exitLayout = (RelativeLayout) findViewById(R.id.rl_exit);
        transferLayout = (RelativeLayout) findViewById(R.id.rl_transfer);
        dismissLayout = (RelativeLayout) findViewById(R.id.rl_dismiss);
        managerLayout = (LinearLayout) findViewById(R.id.ll_manger_all);

        transferLayout.setOnClickListener(this);
        dismissLayout.setOnClickListener(this);
        istopSwitch.setOnCheckedChangeListener(this);

        // Same extra test and order as onCreate, so the setup chosen here matches the mode chosen
        // there.
        if (getIntent().getSerializableExtra("UserInfor") != null) {
            setupSingleChatUi();
        } else if (getIntent().getSerializableExtra("chatGroup") != null) {
            setupGroupChatUi();
        }

        // On first creation groupMembers is still the empty list from its field, so this hides the
        // count row until a loader decides again.
        if (groupMembers.size() > 10) {
            memberCountLayout.setVisibility(View.VISIBLE);
            memberCountText.setText("讨论组成员(" + groupMembers.size() + ")");
        } else {
            memberCountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定控件
     */
    private void bindSingleChatUi() {
        // Swaps the group block for the user card; targetUser is set only when the "UserInfor"
        // extra is present.
        userParentLayout.setVisibility(View.VISIBLE);
        groupParentLayout.setVisibility(View.GONE);

        userIcon = (ImageView) findViewById(R.id.setting_user_icon);
        userName = (TextView) findViewById(R.id.setting_user_name);
        userPosition = (TextView) findViewById(R.id.setting_user_position);
        createGroupButton = (TextView) findViewById(R.id.setting_create_group);
        String name = targetUser.Name;
        // A deleted contact keeps its name with a "(已删除)" suffix; onClick also checks Deleted
        // before opening the profile.
        if (targetUser.Deleted == 1) {
            name += "(已删除)";
        }
        userName.setText(name);
        userPosition.setText(targetUser.Position);
        // The image address is the prefix returned by getImageUrl for this icon followed by the
        // icon value itself; it is drawn circular, with moren_icon shown while loading.
        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(targetUser.user_icon) + targetUser.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
                .into(userIcon);
        // The create-group button calls addMember, which in this mode starts from the other user's
        // account.
        createGroupButton.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
    }

    private void setupSingleChatUi() {

        // Hides the quit button, manager block, notify row and rename row, none of which apply to
        // a one-to-one chat.
        findViewById(R.id.qiut).setVisibility(View.GONE);
        titleText.setText("聊天设置");
        istopLayout.setVisibility(View.GONE);
        managerLayout.setVisibility(View.GONE);
        findViewById(R.id.setting_setrel).setVisibility(View.GONE);
        updateChatGroupLayout.setVisibility(View.GONE);
        findViewById(R.id.LayoutGroupTop).setVisibility(View.GONE);
        notifyText.setVisibility(View.GONE);
        memberAdapter = new GroupMemberAdapter(this, false, null);
        memberGrid.setAdapter(memberAdapter);
    }

    /**
     * Rebuilds every group-specific control from live state held by mQihuaJni. It also runs again
     * after notifications 100301 and 200210, so each call sets the views fully, whatever was shown
     * before.
     */
    private void setupGroupChatUi() {
        // Detached while the switches are set from the group state, so a rebuild sends nothing.
        modeSwitch.setOnCheckedChangeListener(null);
        exitSwitch.setOnCheckedChangeListener(null);

        findViewById(R.id.LayoutGroupTop).setVisibility(View.GONE);
        updateChatGroupLayout.setVisibility(View.VISIBLE);
        updateChatGroupLayout.setOnClickListener(this);
        // Message show type 0 reads "接收并提醒" and 1 reads "接收不提醒"; any other value leaves the label
        // as it was.
        if (mQihuaJni.GetGroupMsgShowType(chatGroup.GroupAccount + "") == 0) {
            notifyText.setText("接收并提醒");
        } else if (mQihuaJni.GetGroupMsgShowType(chatGroup.GroupAccount + "") == 1) {
            notifyText.setText("接收不提醒");
        }
        titleText.setText("讨论组设置");
        quitButton.setText("退出讨论组");
        String str = mQihuaJni.GetGroupName(chatGroup.GroupAccount);
        // A name of 8 characters shows its first 6 followed by "..."; a null name is passed to
        // setText as is.
        if (str != null && str.length() > 6) {
            groupNameText.setText(str.substring(0, 6) + "...");
        } else {
            groupNameText.setText(str);
        }
        TextView tv = (TextView) findViewById(R.id.mes_receive_set);
        tv.setText("消息免打扰");
        // Both values are read fresh here and later sent with a rename in modifyGroupName.
        chatMode = mQihuaJni.GroupMode(chatGroup.GroupID);
        forbidExit = mQihuaJni.GroupForbidExit(chatGroup.GroupID);
        //查看当前用户是否管理员
        if (mQihuaJni.IsGroupManager(chatGroup.GroupAccount, mQihuaJni.GetUserAccount()) == 1) {
            // Only a manager sees the mode and exit switches and the transfer and dismiss rows.
            managerLayout.setVisibility(View.VISIBLE);
            MLog.i("aaa", " ChatGroup mode== " + chatMode + "---forbidexit ==" + forbidExit);

            // The exit switch reads as allow-exit, so it is on for forbidExit 0. Its row is shown
            // only in mode 1: mode 1 with forbidExit 1 shows the row with the switch off.
            if (chatMode == 1) {
                modeSwitch.setChecked(true);
                exitLayout.setVisibility(View.VISIBLE);
                if (forbidExit == 0) {
                    exitSwitch.setChecked(true);
                } else {
                    exitSwitch.setChecked(false);
                }
            } else {
                exitLayout.setVisibility(View.GONE);
                modeSwitch.setChecked(false);
                if (forbidExit == 1) {
                    exitSwitch.setChecked(false);
                } else {
                    exitSwitch.setChecked(true);
                }
            }

        }
        //普通用户
        else {
            MLog.i("aaa", " 非管理员 modeId== " + chatMode + "---forbidexit ==" + forbidExit);
            // For ordinary members, mode 1 enables renaming and shows quit only when forbidExit is
            // 0; mode 0 disables renaming and hides quit.
            if (chatMode == 1) {
                setArrowEnabled(true);
                if (forbidExit == 0) {
                    quitButton.setVisibility(View.VISIBLE);
                } else {
                    quitButton.setVisibility(View.GONE);
                }
            } else {
                quitButton.setVisibility(View.GONE);
                setArrowEnabled(false);
            }
            managerLayout.setVisibility(View.GONE);

        }

        // A new adapter is built on every call, so a rebuild after a notification starts from an
        // empty grid until loadMembers fills it.
        memberAdapter = new GroupMemberAdapter(this, true, chatGroup);
        memberGrid.setAdapter(memberAdapter);
        // Reattached only after all the setChecked calls above, so restoring the state sends no
        // ModifyGroup.
        modeSwitch.setOnCheckedChangeListener(this);
        exitSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Type 1 starts from the single-chat partner's account, and type 2 from the group account and
     * name. targetUser is checked first, matching the order in onCreate.
     */
    public void addMember() {
        if (targetUser != null) {
            showChatGroupAddMemberView(this, 1, targetUser.Account, "");
        } else if (chatGroup != null) {
            showChatGroupAddMemberView(this, 2, chatGroup.GroupAccount, chatGroup.Groupname);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the creatgroupListener field on the shared mQihuaJni bridge before the base
        // teardown runs.
        mQihuaJni.creatgroupListener = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 with RESULT_OK carries a member selection in the static
        // ChooseSelection.selectedUsers. The selection is copied into this list, so clearing it
        // later does not empty the shared one.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            selectedMembers.clear();
            selectedMembers.addAll(ChooseSelection.selectedUsers);

            if (selectedMembers.size() == 0) {
                ConUtil.showToast(this, "请选择人员");
            } else {
                // Accounts are joined with commas and no leading comma: the accounts "a", "b", "c"
                // give "a,b,c".
                String str = "";
                for (int i = 0; i < selectedMembers.size(); i++) {
                    if (str.equals("")) {
                        str = selectedMembers.get(i).Account;
                    } else {
                        str += "," + selectedMembers.get(i).Account;
                    }
                }
                mQihuaJni.GroupAddUser(chatGroup.GroupAccount + "", str + "");
                // The loading dialog is closed in HanderRecvMsg, where case 200205 toasts for
                // success, network failure or other failure.
                showLoadingDialog("添加中...");
            }
        } else if (requestCode == 154) {
            if (data != null && data.getSerializableExtra("user") != null) {
                UserInfor user = (UserInfor) data.getSerializableExtra("user");
                MLog.i("aaa", "user.account" + user.Account);
                MLog.i("aaa", "chargroupid" + chatGroup.GroupID);
                mQihuaJni.GroupChangeManager(chatGroup.GroupAccount, user.Account);
            }

        }

    }

    /**
     * 清空聊天记录
     */
    public void showClearHistoryDialog() {
        // The custom view is set on the window after show(), because AlertDialog installs its own
        // layout when it is first shown and would replace an earlier view. Clearing
        // FLAG_ALT_FOCUSABLE_IM lets the window take input-method focus.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.show();
        LayoutInflater layout = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = layout.inflate(R.layout.set_logout_dialog_item,
                null, false);
        Window window = dialog.getWindow();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        window.setLayout(params.width, params.height);
        window.clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(dialogView);

        ((TextView) dialogView.findViewById(R.id.dialog_title)).setText("清空聊天记录");
        ((TextView) dialogView.findViewById(R.id.dialog_content)).setText("您确定要清空聊天记录吗？");
        Button btn1 = (Button) dialogView
                .findViewById(R.id.set_logout_dialog_item_cancleBtn);
        Button btn2 = (Button) dialogView
                .findViewById(R.id.set_logout_dialog_item_sureBtn);
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Group mode clears the messages stored under the group account; single-chat mode
                // deletes the conversation between the two users' accounts.
                if (chatGroup != null) {
                    dbSevice.clearMessagesForUser(chatGroup.GroupAccount);
                } else {
                    dbSevice.deleteConversation(currentUser.Account, targetUser.Account);
                }
                // A local broadcast with this action reaches registered listeners so they can
                // reload. Result 100099 is then returned before the screen closes.
                Intent intent = new Intent();
                intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY");
                LocalBroadcastManager.getInstance(GroupSetting.this).sendBroadcast(intent);
                dialog.cancel();
                setResult(100099);
                finish();
            }
        });

    }

    /**
     * Required by CreatgroupListener; this screen takes no action on status reports.
     */
    @Override
    public void statuas(final int status, final String detail) {
    }

    /**
     * 消息提醒方式选择
     */
    public void showNotifySettingDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .create();
        dialog.setCancelable(true);
        dialog.show();
        LayoutInflater layout = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = layout.inflate(
                R.layout.set_wifi_dialog_item, null, false);
        Window window = dialog.getWindow();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        window.setLayout(params.width, params.height);
        window.clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(dialogView);


        Button wifi_btn = (Button) dialogView
                .findViewById(R.id.set_wifi_dialog_item_linkBtn);
        Button system_btn = (Button) dialogView
                .findViewById(R.id.set_wifi_dialog_item_systemBtn);
        RelativeLayout wifi_check = (RelativeLayout) dialogView.findViewById(R.id.set_wifi);
        RelativeLayout system_check = (RelativeLayout) dialogView.findViewById(R.id.item_system);
        // Type 0 marks the first option as selected, and any other value marks the second.
        if (mQihuaJni.GetGroupMsgShowType(chatGroup.GroupAccount + "") == 0) {
            wifi_btn.setBackgroundResource(R.drawable.select_p);
            system_btn.setBackgroundResource(R.drawable.select_n);
        } else {
            wifi_btn.setBackgroundResource(R.drawable.select_n);
            system_btn.setBackgroundResource(R.drawable.select_p);
        }
        // Only the row layouts listen for clicks; the buttons inside them just show the selection
        // set above.
        wifi_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyText.setText("接收并提醒");
                if (chatGroup != null) {
                    // Type 0 matches the "接收并提醒" label used in setupGroupChatUi, and type 1 below
                    // matches "接收不提醒".
                    mQihuaJni.SetGroupMsgShowType(chatGroup.GroupAccount + "", 0);
                }
                dialog.cancel();
            }
        });
        system_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyText.setText("接收不提醒");
                if (chatGroup != null) {
                    mQihuaJni.SetGroupMsgShowType(chatGroup.GroupAccount + "", 1);
                }
                dialog.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.setting_user_info_parent:
                // A deleted contact's profile is not opened, and the tap is ignored.
                if (targetUser.Deleted == 0) {
                    startActivity(new Intent(this, UserInforAcitvity.class).putExtra("User", targetUser));
                }
                break;
            case R.id.setting_create_group:
                addMember();
                break;
            case R.id.groupChat_count_layout:
                // The count row, shown only above 10 members, opens the full member list for this
                // group.
                intent = new Intent(this, MoreGroupChatPersonActivity.class);
                intent.putExtra("chatGroup", chatGroup);
                startActivity(intent);
                break;
            case R.id.update_chatgroup:
                modifyGroupName();
                break;
            case R.id.setting_setrel:
                showNotifySettingDialog();
                break;
            case R.id.rl_transfer:

                // The same member-list screen is opened for a result under request 154 with
                // "account" set to 1; onActivityResult reads the chosen "user" from it.
                intent = new Intent(this, MoreGroupChatPersonActivity.class);
                intent.putExtra("account", 1);
                intent.putExtra("chatGroup", chatGroup);
                startActivityForResult(intent, 154);
                break;
            case R.id.rl_dismiss:
                dissolveGroup();
                break;
            case R.id.setting_seeMessage:

                // Only returns result 777 and closes; what that code means is up to the caller.
                setResult(777);
                finish();
                break;
            case R.id.setting_cleanMessage:
                showClearHistoryDialog();
                break;
            case R.id.qiut:
                quitGroup();
                break;


        }
    }

    /**
     * 解散群
     */
    private void dissolveGroup() {
        // DropGroup is sent only when the user confirms; case 200204 then reports the result and
        // closes the screen on success.
        new CommonAlertDialog().show("", "解散后所有成员将退出讨论组,确定解散吗?", "取消", "确定", new CommonAlertDialog.ResultCallback() {

            @Override
            public void onCallBack(boolean result) {
                if (result) {
                    showLoadingDialog();
                    mQihuaJni.DropGroup(chatGroup.GroupAccount);
                }
            }
        }, this);

    }


    /**
     * 退出群
     */
    private void quitGroup() {
        // A result of 0 from isNetworkAvailable ends here with a toast before any dialog opens.
        if (Utility.isNetworkAvailable(this) == 0) {
            ConUtil.showToast(this, "连接服务器失败，请检查网络");
            return;
        }
        new CommonAlertDialog().show("退出", "您确定退出讨论组吗?", "取消", "确定", new CommonAlertDialog.ResultCallback() {
            @Override
            public void onCallBack(boolean result) {
                if (result) {
                    if (chatGroup != null) {
                        mQihuaJni.LeaveGroup(chatGroup.GroupAccount + "");
                    } else {
                        mQihuaJni.LeaveGroup(chatGroup.GroupAccount + "");
                    }

                    // Case 200207 closes this dialog and, on success, returns result 1022 to the
                    // caller.
                    showLoadingDialog("退出中...");
                }
            }
        }, this);
    }

    /**
     * 修改群名称
     */
    private void modifyGroupName() {
        // The name is checked when the dialog returns; the keyboard is hidden after a valid name
        // or a cancel, but not after a rejected name.
        inputDialog.show("修改讨论组名称", null, "取消", "确定", "讨论组名称修改限制16个字", new InputDialog.InputResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    groupName = inputDialog.editText.getText().toString();
                    if (groupName != null && !groupName.isEmpty()) {
                        // length() < 17 admits up to 16 characters: a 16-character name is sent, a
                        // 17-character one gets a toast.
                        if (groupName.length() < 17) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(inputDialog.editText.getWindowToken(), 0);
                            // The current chatMode and forbidExit go with the new name so a rename
                            // keeps them; the bulletin argument is empty.
                            mQihuaJni.ModifyGroup(chatGroup.GroupAccount, groupName, "", chatMode,forbidExit);
                            showLoadingDialog("修改中，请稍后...");
                        } else {
                            ConUtil.showLongToast(GroupSetting.this, "讨论组名称超过16个字，请重新修改");
                        }
                    } else {
                        ConUtil.showLongToast(GroupSetting.this, "讨论组名称不能为空");

                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputDialog.editText.getWindowToken(), 0);
                }
            }
        }, this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Handles the manager's mode and exit switches; each change opens a loading dialog and
        // sends ModifyGroup at once.
        switch (buttonView.getId()) {
            case R.id.mode:
                showLoadingDialog();
                // Changing the mode either way also turns exit off, and the request below sends
                // forbidExit 1 to match.
                exitSwitch.setChecked(false);

                // Mode 1 shows the exit row; mode 0 hides it.
                chatMode = isChecked ? 1 : 0;
                if (isChecked) {
                    exitLayout.setVisibility(View.VISIBLE);
                } else {
                    exitLayout.setVisibility(View.GONE);
                }

                MLog.i("aaa", "mode==" + chatMode);
                // The group's current name and the bulletin held in chatGroup are resent
                // unchanged, with only the mode changing.
                mQihuaJni.ModifyGroup(chatGroup.GroupAccount, mQihuaJni.GetGroupName(chatGroup.GroupAccount), chatGroup.Bulletin, chatMode, 1);
                break;
            case R.id.exit:
                showLoadingDialog();
                // Checked means leaving is allowed, so it stores 0 and unchecked stores 1; the
                // mode is re-read from its switch rather than taken from the field.
                forbidExit = isChecked ? 0 : 1;
                chatMode =modeSwitch.isChecked() ? 1: 0;

                MLog.i("aaa", "exit mode== " + chatMode + "---forbidexit ==" + forbidExit);
                mQihuaJni.ModifyGroup(chatGroup.GroupAccount, mQihuaJni.GetGroupName(chatGroup.GroupAccount), chatGroup.Bulletin, chatMode, forbidExit);
                break;
        }
    }

    private void setArrowEnabled(boolean enabled) {
        // setCompoundDrawables draws nothing without bounds, so the arrow is given its minimum
        // size first. Disabling the row keeps its clicks from reaching onClick, and the arrow is
        // removed to match.
        Drawable arrow = getResources().getDrawable(R.drawable.arrow);
        arrow.setBounds(0, 0, arrow.getMinimumWidth(),
                arrow.getMinimumHeight());
        if (enabled) {
            updateChatGroupLayout.setEnabled(true);
            groupNameText.setCompoundDrawables(null, null, arrow, null);
        } else {
            updateChatGroupLayout.setEnabled(false);
            groupNameText.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void HanderRecvMsg(int notify, int paramOne, int paramSecond,
                              String paramOther, String account, String msg) {
        // The base class handles the notification first, then this screen reacts to the codes it
        // uses.
        super.HanderRecvMsg(notify, paramOne, paramSecond, paramOther, account, msg);
        switch (notify) {
            // 100203 reloads chatGroup from the database so later requests use its current fields,
            // such as Bulletin.
            case 100203:
                if (chatGroup != null) {
                    chatGroup = dbSevice.getChatGroupById(chatGroup.GroupID);
                }
                break;
            // 100301 reloads the members and rebuilds the whole group UI from fresh state.
            case 100301:
                dismissDialog();

                loadMembers();
                setupGroupChatUi();

                break;
            case 100302:
                finish();
                break;
            // 200203 is the rename result. On success the account argument is shown as the new
            // name, cut to 6 characters plus "..." as in setupGroupChatUi.
            case 200203:
                dismissDialog();
                if (paramOne == 0) {
                    loadMembers();
                    if (account != null && account.length() > 6) {
                        groupNameText.setText(account.substring(0, 6) + "...");
                    } else {
                        groupNameText.setText(account + "");
                    }
                } else {
                    ConUtil.showToast(this, "修改讨论组名称失败");
                }
                break;
            case 200204:
                dismissDialog();
                if (paramOne == 0) {
                    showToast("已经成功解散");
                    finish();
                } else {
                    showToast("解散失败");
                }
                break;
            // For 200205, paramOne 0 is success, 1 is a network failure, and any other value is a
            // failure that also drops the stored selection.
            case 200205:
                dismissDialog();

                if (paramOne == 0) {
                    ConUtil.showToast(this, "添加成功");
                    loadMembers();
                } else if (paramOne == 1) {
                    ConUtil.showToast(this, "连接服务器失败，请检查网络");
                } else {
                    selectedMembers.clear();
                    ConUtil.showToast(this, "添加用户失败");
                }
                break;
            // 200206 reports a member removal; this case does not touch the loading dialog.
            case 200206:
                if (paramOne == 0) {
                    loadMembers();
                } else if (paramOne == 1) {
                    ConUtil.showToast(this, "连接服务器失败，请检查网络");
                } else {
                    ConUtil.showToast(this, "删除用户失败");
                }
                break;
            case 200207:
                dismissDialog();
                if (paramOne == 0) {
                    ConUtil.showToast(this, "退出成功");
                    setResult(1022);
                    finish();
                } else {
                    ConUtil.showToast(this, "退出失败");
                }
                break;
            // After a manager transfer succeeds, members are reloaded and the group UI is rebuilt,
            // so the manager-only rows follow the new role.
            case 200210:
                dismissDialog();
                if (paramOne == 0) {//成功
                    loadMembers();
                    setupGroupChatUi();
                } else {
                    showToast("转让管理员失败");
                }
                break;
        }
    }
}
