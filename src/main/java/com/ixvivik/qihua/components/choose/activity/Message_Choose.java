/*
 * Picks in-company users for message-related callers and returns them through ChooseSelection with
 * an empty RESULT_OK intent. fromType tunes the behaviour: the limit, the choose mode and whether
 * the team tab shows. allowsMultiSelect returns false, which in ChooseAdapter keeps items with
 * inCompany 1 from being checked.
 */
package com.ixvivik.qihua.components.choose.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

public class Message_Choose extends ChoosePeopleActivity {

    public String chatText = "";
    public int maxSelect = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate. After it returns, fromType is read, and "remind" or
        // "telNotice" lower the limit to 100.
        maxChooseCount = 1000000;
        currentTab = 4;
        super.onCreate(savedInstanceState);

        if (fromType.equals("remind") || fromType.equals("telNotice")) {
            maxChooseCount = 100;
        }
    }

    @Override
    public void onConfirmBlocked() {
        super.onConfirmBlocked();

        ArrayList<UserInfor> userInfors = new ArrayList<>();
        // Users whose isInCompany is not 0 are dropped, and each UserID is kept once.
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
                    userInfors.add(user);
                }
            }
        }
        ChooseSelection.setSelectedUsers(userInfors);
        setResult(RESULT_OK, new Intent());
        finish();
    }



    @Override
    protected void updateTabStyle(int currentTab) {
        // Case 0 highlights the organization tab and case 1 the team tab; other indexes leave the
        // styles as they are.
        switch (currentTab) {
            case 0:
                organizeTab.setBackgroundResource(R.drawable.corners_bgleft);
                teamTab.setBackgroundResource(R.drawable.corners_bgright1);
                organizeTabText.setTextColor(getResources().getColor(R.color.white));
                teamTabText.setTextColor((getResources().getColor(R.color.qihua_blue_style)));
                break;
            case 1:
                organizeTab.setBackgroundResource(R.drawable.corners_bgleft1);
                teamTab.setBackgroundResource(R.drawable.corners_bgright);
                organizeTabText.setTextColor((getResources().getColor(R.color.qihua_blue_style)));
                teamTabText.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }
    @Override
    public int getChooseMode() {
        // Returns 0 for "addpart", "addjoin" and "flow_choose_driver", and 1 for every other
        // fromType.
        return fromType.equals("addpart")
                || fromType.equals("addjoin")
                || fromType.equals("flow_choose_driver")?
                0:1;
    }

    @Override
    public boolean allowsMultiSelect() {
        return false;
    }

    @Override
    public boolean isTeamVisible() {
        // The team tab is hidden only for "flow_choose_driver"; otherwise the base class decides.
        return fromType.equals("flow_choose_driver")?
                false:super.isTeamVisible();
    }

    @Override
    public boolean isPersonalSelectable() {
        return super.isPersonalSelectable();
    }




}
