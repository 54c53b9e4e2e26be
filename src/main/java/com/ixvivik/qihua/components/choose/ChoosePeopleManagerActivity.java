/*
 * Shows the people currently chosen, opened from ChoosePeopleActivity's selected label. onCreate
 * binds a DragListView with refresh and load-more off to displayUsers. loadUsers then reads the id
 * arrays and preselected lists from the intent, looks users up in the database on a worker thread,
 * and swaps the combined list in on the UI thread. The list has an organization section, then
 * personal contacts, then common groups, each opened by a header row. Within a section, entries
 * marked not chosen come before chosen ones.
 */
package com.ixvivik.qihua.components.choose;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.adapter.SelectedUserAdapter;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

/**
 * 选择联系人 管理
 */
public class ChoosePeopleManagerActivity extends BaseActivity implements
		View.OnClickListener {
	
	
	private TextView titleText;
	private RelativeLayout titleLeftLayout;
	
	private DragListView dragListView;
	private SelectedUserAdapter userAdapter;
	
	private ArrayList<String> chosenUsers;
	private ArrayList<String> chosenContacts;
	private ArrayList<String> tempDisabledUsers;
	
	/**
	 * Backing list shared with the adapter; it is changed only on the UI thread and followed by
	 * notifyDataSetChanged.
	 */
	public ArrayList<UserInfor> displayUsers = new ArrayList<UserInfor>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_people_manager);
		
		initViews();
		loadUsers();
	}

	private void initViews() {
		titleLeftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleLeftLayout.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_layout_title);
		titleText.setText("选择联系人");
		dragListView = (DragListView) findViewById(R.id.lv_all);
		dragListView.setRefreshableAndLoadMoreable(false,false);
		userAdapter = new SelectedUserAdapter(this,displayUsers);
		dragListView.setAdapter(userAdapter);
		
	}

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

	private void loadUsers() {
		// Read before the worker starts, because the builder methods consult these fields.
		chosenUsers = getIntent().getStringArrayListExtra("chosen_users");
		chosenContacts = getIntent().getStringArrayListExtra("chosen_contact");
		tempDisabledUsers = getIntent().getStringArrayListExtra("temp_disable_users");
		showLoadingDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {	
				final String[] organizeUserIds = getIntent().getStringArrayExtra("organizeUsers");	
				final String[] contacts = getIntent().getStringArrayExtra("contacts");	
				final String[] teamContacts = getIntent().getStringArrayExtra("teamContacts");

				final ArrayList<UserInfor> organizeUsers = buildOrganizeUsers(organizeUserIds);				
				// Team users are built before contacts so buildContactUsers can skip accounts
				// already listed under a group; the display order is still organization, contacts,
				// team.
				final ArrayList<UserInfor> teamUsers = buildTeamUsers(teamContacts);
				final ArrayList<UserInfor> contactUsers = buildContactUsers(contacts,teamUsers);
				final ArrayList<UserInfor> allUsers = new ArrayList<UserInfor>();
				allUsers.addAll(organizeUsers);
				allUsers.addAll(contactUsers);
				allUsers.addAll(teamUsers);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						displayUsers.clear();
						displayUsers.addAll(allUsers);
						userAdapter.notifyDataSetChanged();
						dismissDialog();
					}
				});
			}
		}).start();
	}

	/**
	 * Returns a header plus entries, or an empty list when no ids came in; ids the database cannot
	 * resolve are dropped. tag 1 marks organization rows.
	 */
	private ArrayList<UserInfor> buildOrganizeUsers(String[] organizeUserIds) {
		final ArrayList<UserInfor> result = new ArrayList<UserInfor>();
		final ArrayList<UserInfor> chosen = new ArrayList<UserInfor>();
		if(organizeUserIds!=null&&organizeUserIds.length>0)
		{
			UserInfor userInfor = new UserInfor();
			userInfor.IsSection =true;
			userInfor.Name = "组织";
			result.add(userInfor);
			
			for(String userId:organizeUserIds)				{
				UserInfor infor = dbSevice.queryUserByAccount(userId,false);
				if(infor!=null)
				{
					infor.tag = 1;
					infor.isChoosed = true;
					// && binds tighter than ||, so an entry goes first and unchecked if it was
					// preselected while the listener's mode is 0, or if it is temporarily disabled
					// in any mode. ChoosePeopleActivity reports mode 1, so there only disabled ids
					// go first.
					if(chosenUsers!=null
							&&chosenUsers.contains(infor.UserID+"")
							&& ChooseSelection.getListener().getChooseMode()==0 || (tempDisabledUsers != null && tempDisabledUsers.contains(infor.UserID+"")))
					{	
						infor.isChoosed = false;
						result.add(infor);
					}
					else
					{
						chosen.add(infor);
					}
				}
			}
			result.addAll(chosen);
		}
		return result;
	}
	
	
	private ArrayList<UserInfor> buildTeamUsers(String[] teamContacts) {
		final ArrayList<UserInfor> result = new ArrayList<UserInfor>();
		final ArrayList<UserInfor> chosen = new ArrayList<UserInfor>();
		if(teamContacts!=null&&teamContacts.length>0)
		{
			UserInfor userInfor = new UserInfor();
			userInfor.IsSection =true;
			userInfor.Name = "常用组";
			result.add(userInfor);
			
			for (String teamAccount : teamContacts) {
				// Each value is "name-team-account": "x-team-y" gives Name "x" and Account "y". A
				// value without the separator makes index 1 throw.
				final String contact = teamAccount.split("-team-")[0];
				final String account = teamAccount.split("-team-")[1];
				UserInfor infor = new UserInfor();
				infor.Name = contact;
				infor.Account = account;
				infor.tag = 3;
				infor.isChoosed = true;
				// Group entries have no disabled check; only preselection in mode 0 marks them
				// unchecked.
				if(chosenContacts!=null&& chosenContacts.contains(account)
				&& ChooseSelection.getListener().getChooseMode()==0)
				{
					infor.isChoosed = false;
					result.add(infor);
				}
				else
				{
					chosen.add(infor);
				}
			}
			result.addAll(chosen);
		}
		return result;
	}

	private ArrayList<UserInfor> buildContactUsers(String[] contacts,ArrayList<UserInfor> teamUsers) {
		final ArrayList<UserInfor> result = new ArrayList<UserInfor>();
		final ArrayList<UserInfor> chosen = new ArrayList<UserInfor>();
		if(contacts!=null&&contacts.length>0
				)
		{	
			for(String account:contacts)				{
				// Accounts already present as group rows are skipped, so the same person is not
				// listed twice.
				if(!containsAccount(account,teamUsers) )
				{
					UserInfor infor = dbSevice.getUserByNumber(account);
					if(infor!=null)
					{
						infor.tag = 2;
						infor.isChoosed = true;
						if(chosenContacts!=null
								&&chosenContacts.contains(account)&&
								ChooseSelection.getListener().getChooseMode()==0)
						{	
							infor.isChoosed = false;
							result.add(infor);
						}else
						{
							chosen.add(infor);
						}
					}
				}
			}
			result.addAll(chosen);
		}
		
		// The header is inserted last, at index 0, and only if some contact remained; if every
		// account was skipped or unresolved, no header is shown.
		if(result.size()>0)
		{
			UserInfor userInfor = new UserInfor();
			userInfor.IsSection =true;
			userInfor.Name = "个人";
			result.add(0, userInfor);
		}
		return result;
	}
	

	
	/**
	 * Linear scan comparing account with each entry's Account; returns false for a null list.
	 */
	private boolean containsAccount(String account, ArrayList<UserInfor> users) {
		if(users!=null)
		{
			for (UserInfor infor:users) {
				if(account.equals(infor.Account))
				{
					return true;
				}
			}
		}
		return false;
	}

	
	
}
