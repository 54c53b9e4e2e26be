/*
 * Callback contract that ChoosePeopleActivity implements and registers with ChooseSelection.
 * Changes arrive tagged with a ChooseChangeType so the host can mirror them into its other lists,
 * and the host is asked for limits, permission and mode settings.
 */
package com.ixvivik.qihua.components.choose;

import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

public interface OnChooseListener {
	public enum ChooseChangeType{
		CHOOSE_CHANGE_TYPE_ORGANIZE,
		CHOOSE_CHANGE_TYPE_CONTACT,
		CHOOSE_CHANGE_TYPE_TEAM_USER,   //团队人员改变
		CHOOSE_CHANGE_TYPE_TEAM_CONTACT, //团队联系人改变
		CHOOSE_CHANGE_TYPE_MANAGER_USER,
		CHOOSE_CHANGE_TYPE_MANAGER_CONTACT
	}//切换类型
	public boolean hasChooseLimit();
	public void onChooseChanged(ArrayList<String> accountIds, boolean isChooesd,
			ChooseChangeType type);//选择回调
	public boolean isUserAllowed(UserInfor user);
	public void onConfirmBlocked();
	public boolean isOverLimit(int count); 
	/**
	 * ChoosePeopleManagerActivity lists preselected entries unchecked only when this returns 0;
	 * ChoosePeopleActivity returns 1.
	 */
	public int getChooseMode();
	public boolean isSearchEnabled();
	public void updateSelectedText();
	public boolean allowsMultiSelect();
	public boolean isPersonalSelectable();
}
