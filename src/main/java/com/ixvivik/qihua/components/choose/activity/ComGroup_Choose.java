/*
 * Picks contacts for a common group and sends them to the native layer, either creating a new
 * group under the name passed in or adding the picks to an existing group by id. onCreate reads
 * GROUP_NAME, GROUP_ID and GROUP_TYPE and styles the organization tab as active. onConfirmBlocked
 * checks the network, then runs one of two methods that both encode every picked user and submit
 * the request. A loading dialog stays up until HanderRecvMsg gets the reply, which closes the
 * screen on success.
 */
package com.ixvivik.qihua.components.choose.activity;

import android.os.Bundle;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ConUtil;

/**
 * 常用组 添加联系人
 */
public class ComGroup_Choose extends ChoosePeopleActivity {
	public String groupName = "";// 常用组名
	public int groupId;
	/**
	 * 100 creates a new common group on confirm, 200 adds to the group in groupId; any other value
	 * does nothing.
	 */
	public int groupType = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		maxChooseCount = 100000;
		currentTab = 3;
		super.onCreate(savedInstanceState);
		// Same styling as updateTabStyle case 0, applied once for the starting tab.
		organizeTab.setBackgroundResource(R.drawable.corners_bgleft);
		contactsTab.setBackgroundResource(R.drawable.corners_bgright1);
		organizeTabText.setTextColor(getResources().getColor(R.color.white));
		contactsTabText.setTextColor((getResources().getColor(R.color.qihua_blue_style)));

		if (getIntent().getStringExtra("GROUP_NAME") != null) {
			groupName = getIntent().getStringExtra("GROUP_NAME");
		}
		groupId = getIntent().getIntExtra("GROUP_ID", 0);
		groupType = getIntent().getIntExtra("GROUP_TYPE", 100);
	}

	@Override
	public void onConfirmBlocked() {
		super.onConfirmBlocked();
		if (ConUtil.isConn(this)) {
			if(groupType == 100){

				initSearchListener();
			}else if(groupType == 200){
				// 添加联系人到聊天组群
				initViews();
			}
		} else {
			showToast("请检测网络连接");
		}
	}

	private void initViews() {
		// The Start, Add and Encode calls run in this order, and every entry of users is added
		// with no dedup or in-company filter. A null or empty encoding, or a zero return from the
		// modify call, ends with a failure toast and no dialog.
		mQihuaJni.StartCommonGroupUsers();
		for (UserInfor userInfor : users) {
			mQihuaJni.AddCommonGroupUsers(userInfor.isInCompany, userInfor.Account, userInfor.Name);
		}
		String encodeStr = mQihuaJni.EncodeCommonGroupUsers();
		if (encodeStr == null || encodeStr.length() == 0) {
			showToast("添加联系人失败, 稍后再试");
		} else {
			if (mQihuaJni.ModifyCommonGroupUsers(groupId, encodeStr) == 0) {
				showToast("添加联系人失败, 稍后再试");
			} else {
				showLoadingDialog("添加中...");
			}
		}
	}

	@Override
	public void HanderRecvMsg(int type, int cmdId, int errorCode, String strAccount, String strXml, String strIp) {
		switch (type) {
		case 200401: {
			dismissDialog();
			if (cmdId == 0) {
				showToast("创建成功");
				finish();
			} else {
				showToast("创建失败，稍后再试");
			}
		}
			break;
		case 200404:

			break;
		case 200403: {// 请求添加联系人
			dismissDialog();
			if (cmdId == 0) {
				showToast("联系人添加成功");
				finish();
			} else {
				showToast("联系人添加失败，稍后再试");
			}
		}
			break;
		}
	}



	@Override
	protected void updateTabStyle(int currentTab) {
		switch (currentTab){
			case 0:
				organizeTab.setBackgroundResource(R.drawable.corners_bgleft);
				contactsTab.setBackgroundResource(R.drawable.corners_bgright1);
				organizeTabText.setTextColor(getResources().getColor(R.color.white));
				contactsTabText.setTextColor((getResources().getColor(R.color.qihua_blue_style)));
				break;
			case 1:
				organizeTab.setBackgroundResource(R.drawable.corners_bgleft1);
				contactsTab.setBackgroundResource(R.drawable.corners_bgright);
				organizeTabText.setTextColor((getResources().getColor(R.color.qihua_blue_style)));
				contactsTabText.setTextColor(getResources().getColor(R.color.white));
				break;
		}
	}

	@Override
	public int getChooseMode() {
		return 0;
	}

	private void initSearchListener() {
		// Same sequence as initViews, but submits a new group under groupName; the dialog then
		// waits for reply type 200401.
		mQihuaJni.StartCommonGroupUsers();
		for (UserInfor userInfor : users) {
			mQihuaJni.AddCommonGroupUsers(userInfor.isInCompany, userInfor.Account, userInfor.Name);
		}
		String encodeStr = mQihuaJni.EncodeCommonGroupUsers();
		if (encodeStr == null || encodeStr.length() == 0) {
			showToast("新建常用组失败, 稍后再试");
		} else {
			if (mQihuaJni.CreateCommonGroup(groupName, encodeStr) == 0) {
				showToast("新建常用组失败, 稍后再试");
			} else {
				showLoadingDialog("创建中...");
			}
		}
	}



}
