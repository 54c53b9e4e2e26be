/*
 * Picks up to eight participants for a conference call and turns them into SelectMeetingPerson
 * entries. onConfirmBlocked dedups the picks and converts them. Depending on the "type" extra read
 * in onCreate, it then starts the meeting-confirmation screen or returns the list to the caller.
 */
package com.ixvivik.qihua.components.choose.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;

import java.util.ArrayList;

public class ConferenceCall extends ChoosePeopleActivity {

	/**
	 * 0 opens ConfirmationMeetingInforAcitvity and 2 returns the list as the result; other values
	 * do nothing after confirm.
	 */
	private int callType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		maxChooseCount = 8;
		currentTab = 1;
		super.onCreate(savedInstanceState);
		callType = getIntent().getIntExtra("type", 0);

	}
	@Override
	public ArrayList<String> getPreDisabledUsers() {
		ArrayList<String> disabledList = new ArrayList<>();
		// The current user's own ID, as a string, is disabled in the picker.
		disabledList.add(mQihuaJni.GetUserID() + "");
		return disabledList;
	}

	@Override
	public void onConfirmBlocked() {
		super.onConfirmBlocked();
		ArrayList<UserInfor> userInfors = new ArrayList<>();
		// In-company users (isInCompany 0) are deduplicated by UserID, all others by Account.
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
			}else {
				boolean flag = false;
				for (UserInfor u : userInfors){
					if (u.Account.equals(user.Account)){
						flag = true;
						break;
					}
				}

				if (!flag){
					userInfors.add(user);
				}
			}
		}

		// At least two unique picks are needed before conversion.
		if (userInfors.size() < 2){
			Toast.makeText(ConferenceCall.this,"请选择联系人",Toast.LENGTH_SHORT).show();
		}else {
			ArrayList<SelectMeetingPerson> selectedUserArray = new ArrayList<>();
			for (UserInfor userInfor : userInfors) {
				SelectMeetingPerson person = new SelectMeetingPerson();
				if (userInfor.isInCompany == 0) {
					// In-company picks are reloaded from the database by account; if no record is
					// found the pick is dropped.
					UserInfor infor = dbSevice.getUserByAccount(userInfor.Account);
					if (infor != null) {
						// Users without SeeFlag 1 or without a visible phone are dropped. The account
						// is used as the number.
						if (infor.SeeFlag == 1 && phoneVisible(infor)) {
							person.isincompany = 0;
							person.name = infor.Name;
							person.Account = infor.Account;
							person.moble = infor.Account;
							if (infor.Account.equals(QIhuaAPP.getUserAccount(this))) {
								// The current user's entry is moved to the front of the list.
								selectedUserArray.add(0, person);
							} else {
								selectedUserArray.add(person);
							}
						}
					}
				} else {
					// Other picks keep only account and name; moble stays unset.
					person.isincompany = 1;
					person.Account = userInfor.Account;
					person.name = userInfor.Name;
					selectedUserArray.add(person);
				}
			}
			// Checked again because filtering can drop picks, e.g. three picks with one failing
			// the SeeFlag test still pass, but with two failing only one is left.
			if (selectedUserArray.size() < 2) {
				Toast.makeText(ConferenceCall.this,"请选择联系人",Toast.LENGTH_SHORT).show();
				return;
			}
			if (callType == 0) {
				Intent intent = new Intent(this, ConfirmationMeetingInforAcitvity.class);
				intent.putExtra("data", selectedUserArray);
				intent.putExtra("confType", getIntent().getIntExtra("confType", 0));
				startActivity(intent);
				finish();
			} else if (callType == 2) {
				// The launching intent is reused, so its extras go back together with data.
				Intent intent = getIntent();
				intent.putExtra("data", selectedUserArray);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

}
