/*
 * Lets the user pick people for a group chat, then either asks the native layer to create a
 * discussion group or hands the picks back to the caller. onCreate reads the chat type and the
 * group from the intent. onConfirmBlocked collects unique in-company users, builds a comma list of
 * their accounts without the user's own, and branches on the type. For types 0 and 1 creation is
 * asynchronous: a loading dialog stays up until HanderRecvMsg gets message type 200202, which
 * dismisses it and on success opens the new chat.
 */
package com.ixvivik.qihua.components.choose.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.utils.ConUtil;

import java.util.ArrayList;

public class ChatGroup_choose extends ChoosePeopleActivity{

    /**
     * Read from the "type" extra. 0 and 1 create a discussion group on confirm, 2 returns the
     * selection, and any other value does nothing on confirm.
     */
    private int chatType = 0;
    private ChatGroup chatGroup;


    @Override
    public int getChooseMode() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values are assigned before super.onCreate so they are already set while the base
        // class's onCreate runs.
        maxChooseCount = 1000;
        currentTab = 2;
        super.onCreate(savedInstanceState);
        chatType = getIntent().getIntExtra("type", 0);

        // Only passed back unchanged in the type-2 result.
        chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");
    }

    @Override
    public void onConfirmBlocked() {
        super.onConfirmBlocked();
        ArrayList<UserInfor> userInfors = new ArrayList<>();
        String accounts = "";
        String myAccount = QIhuaAPP.getCurrentUser(this).Account;
        // Only users with isInCompany 0 are taken, each UserID once. The current user is kept in
        // userInfors but left out of accounts.
        for (UserInfor user : users){
            if (user.isInCompany == 0){
                boolean flag = false;
                for (UserInfor u : userInfors){
                    if (u.UserID == user.UserID){
                        flag = true;
                        break;
                    }
                }

                if (!flag){
                    if (chatType == 2) {
                        // In type 2, users for which isOrganizeChosen returns true are skipped
                        // entirely.
                        if (!isOrganizeChosen(user.UserID)) {
                            // The first account that is not the user's own starts the list and
                            // later ones follow after a comma, e.g. self, B, C gives "B,C" while
                            // userInfors holds three users.
                            if (accounts.equals("")) {
                                if (!user.Account.equals(myAccount))
                                    accounts = user.Account;
                            } else {
                                if (!user.Account.equals(myAccount))
                                    accounts = accounts + "," + user.Account;
                            }
                            userInfors.add(user);
                        }
                    }else {
                        if (accounts.equals("")) {
                            if (!user.Account.equals(myAccount))
                                accounts = user.Account;
                        } else {
                            if (!user.Account.equals(myAccount))
                                accounts = accounts + "," + user.Account;
                        }
                        userInfors.add(user);
                    }
                }
            }
        }

        switch (chatType) {
            case 0:
            case 1://新建讨论组
                // The count includes the current user, so picking self, B and C meets the minimum
                // of three even though accounts lists only two.
                if (userInfors.size() < 3) {
                    showToast("新建讨论组需要至少三个人");
                } else {
                    // 创建群聊
                    String groupid = mQihuaJni.CreateGroupAccount(1);

                    // The reply to this request arrives in HanderRecvMsg, which also dismisses the
                    // dialog shown next.
                    mQihuaJni.CreateGroupChat(groupid + "", "", accounts + "", 0, 1);
                    showLoadingDialog("创建中...");
                }
                break;
            case 2://返回选中的联系人
                Intent intent = new Intent();
                // The picks travel through the static ChooseSelection holder rather than the
                // intent; only the chat group rides in the extras.
                ChooseSelection.setSelectedUsers(userInfors);
                intent.putExtra("chatGroup", chatGroup);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

    }

    @Override
    public void HanderRecvMsg(int type, int cmdId, int errorCode, String from, String xml, String strIp) {
        super.HanderRecvMsg(type, cmdId, errorCode, from, xml, strIp);
        switch (type){
            case 200202:
                dismissDialog();
                // cmdId 0 means success, 1 a server connection failure, and anything else a
                // creation failure.
                if (cmdId == 0) {
                    if (chatType == 0 || chatType == 1) {
                        Intent intent = new Intent(this, ChatMessageAcivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The new group is looked up by the account passed in from.
                        intent.putExtra("ChatGroup", dbSevice.getChatGroupByAccount(from));
                        startActivity(intent);

                        finish();

                    }
                } else if (cmdId == 1) {
                    ConUtil.showToast(this,"连接服务器失败，请检查网络");
                } else {
                    ConUtil.showToast(this,"创建讨论组失败");
                }
                break;
        }

    }
}
