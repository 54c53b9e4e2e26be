/*
 * Shows one saved contact group, lets the user act on all of its members and edits the group
 * through native calls whose results arrive later. onCreate reads the group from the intent,
 * initViews hides the buttons whose service is unavailable or not authorized, and initData binds
 * MemberAdapter to the grid. Notice, meeting and SMS actions build recipient lists from
 * group.GroupMembers, using the local user database for internal members, and then open another
 * screen. Rename, delete and member removal send a request, show a loading dialog and wait for
 * HanderRecvMsg, which dismisses the dialog and refreshes the group from the database.
 */
package com.ixvivik.qihua.contacts.commonGroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.dialog.InputDialog;
import com.ixvivik.qihua.components.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MyGridView;

import java.util.ArrayList;

public class GroupInfo extends BaseActivity implements View.OnClickListener{
	/**
	 * Shared by the activity and MemberAdapter; it stays null when the intent has no "ComGroup"
	 * extra and is replaced by the database copy in restoreGroup and after a successful rename.
	 */
	private ComGroup group;
	private RelativeLayout editLayout,backLayout;
	private RelativeLayout updateNameLayout,moreLayout;
	private TextView groupNameView;
	private ImageView noticeBtn,confNoticeBtn,phoneMeetingBtn,smsBtn;
	private MyGridView memberGrid;
	private TextView  updateNameView,moreMembersView;
	private Button delGroupBtn;
	private MemberAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupinfo_layout);
		// Without this extra, group stays null: initData and the send methods check for that, but
		// the delete, rename and member paths use group directly.
		if(getIntent().getSerializableExtra("ComGroup")!=null){
			group = (ComGroup) getIntent().getSerializableExtra("ComGroup");
		}
		initViews();
		initData();
	}
	
	private void initViews(){
		backLayout = (RelativeLayout)findViewById(R.id.groupInfo_back);
		backLayout.setOnClickListener(this);
		groupNameView = (TextView)findViewById(R.id.groupInfo_group_name);
		editLayout  = (RelativeLayout)findViewById(R.id.groupInfo_edit);
		editLayout.setOnClickListener(this);
		
		noticeBtn = (ImageView)findViewById(R.id.com_group_notice);
		confNoticeBtn = (ImageView)findViewById(R.id.com_group_conf_notice);
		phoneMeetingBtn = (ImageView)findViewById(R.id.com_group_phone_meeting);
		smsBtn = (ImageView)findViewById(R.id.com_group_sms);
		noticeBtn.setOnClickListener(this);
		confNoticeBtn.setOnClickListener(this);
		phoneMeetingBtn.setOnClickListener(this);
		smsBtn.setOnClickListener(this);
		
		memberGrid = (MyGridView)findViewById(R.id.gridView_group_member);
		moreMembersView = (TextView)findViewById(R.id.more_person);
		
		delGroupBtn = (Button)findViewById(R.id.del_Group);
		delGroupBtn.setOnClickListener(this);
		
		
		moreLayout = (RelativeLayout)findViewById(R.id.more_person_layout);
		moreLayout.setOnClickListener(this);
		
		updateNameLayout = (RelativeLayout)findViewById(R.id.update_groupName);
		updateNameLayout.setOnClickListener(this);
		updateNameView = (TextView) findViewById(R.id.updateBtn_groupName);
		
		// The same service ids (3, 13, 5) are checked again when the buttons are tapped, so a
		// hidden button and a refused tap follow the same rule; the SMS button is never hidden.
		if(mQihuaJni.SupportService(3)==0||mQihuaJni.AuthServiceCreate(3)==0)
		{
			noticeBtn.setVisibility(View.GONE);
		}
		if(mQihuaJni.SupportService(13)==0||mQihuaJni.AuthServiceCreate(13)==0)
		{
			confNoticeBtn.setVisibility(View.GONE);
		}
		if(mQihuaJni.SupportService(5)==0||mQihuaJni.AuthServiceCreate(5)==0)
		{
			phoneMeetingBtn.setVisibility(View.GONE);
		}
	}
	
	private void initData(){
		// The adapter reads the activity's group field on every call instead of holding a copy, so
		// replacing group and calling notifyDataSetChanged is enough to redraw the grid.
		adapter = new MemberAdapter(GroupInfo.this);
		memberGrid.setAdapter(adapter);
		if(group!=null){
			groupNameView.setText(group.Groupname);
			updateNameView.setText(group.Groupname);
		}
		updateMemberCount();
	}
	
	/**
	 * The grid shows at most ten members, so the "all members" row is needed only above ten; for
	 * example, 15 members shows it with "( 15 )", while exactly 10 hides it.
	 */
	private void updateMemberCount() {
		if (group != null) {
			if (group.GroupMembers.size() > 10) {
				moreLayout.setVisibility(View.VISIBLE);
				moreMembersView.setText("全部组成员  ( " + group.GroupMembers.size() + " )");
			} else {
				moreLayout.setVisibility(View.GONE);
			}
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid on each return to the screen so that avatars and names read from the
		// database in getView reflect the current data.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.groupInfo_back:
			finish();
			break;
		case R.id.groupInfo_edit:
			break;	
		case R.id.more_person_layout:
			ArrayList<UserInfor> users = new ArrayList<>();
			for(CommonContact contact:group.GroupMembers){
				if(contact.isInCompany==0){
					UserInfor userInfor = dbSevice.getUserByAccount(contact.Account);
					if(users!=null){
						users.add(userInfor);
					}
				}
			}
			
			// Passes the whole group to the full member list screen under "comGroup"; group is not
			// null-checked here.
			Intent intent = new Intent(GroupInfo.this,MoreGroupPersonActivity.class);
			intent.putExtra("comGroup", group);
			startActivity(intent);
			break;
		case R.id.com_group_notice:
			sendNotice();
			break;
		case R.id.com_group_conf_notice:
			sendConferenceNotice();
			break;	
		case R.id.com_group_phone_meeting:
			startPhoneMeeting();
			break;
		case R.id.com_group_sms:
			sendSms();
			break;
		case R.id.update_groupName:
			showRenameDialog();
			break;
			
		case R.id.del_Group:
			deleteGroup();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the recipients only from internal members (isInCompany 0) found in the database,
	 * skipping those with userstate 1 or SeeFlag 0; external members are never added. The list is
	 * built before the service and permission checks, so a refused tap still runs the lookups.
	 */
	private void sendConferenceNotice() {
		String userids = "";
		if(group != null){
			for(CommonContact contact:group.GroupMembers){
				if(contact.isInCompany==0){
					UserInfor userinfor = dbSevice.getUserByAccount(contact.Account);
					if(userinfor!=null){
						if((userinfor.userstate!=null)&&(userinfor.userstate==1)){
							continue;
						}
						if(userinfor.SeeFlag == 0){
							continue;
						}
						userids += contact.Account+",";
					}
				}
			}
		}
		//去掉末尾的逗号
		if(userids.length() > 1){
			// For example, "u1,u2," becomes "u1,u2"; an empty list is left as is because of the
			// length guard.
			userids = userids.substring(0,userids.length()-1);
		}
		
		if(mQihuaJni.SupportService(13)==0){
			showToast("您未开通此服务");
		}else if(mQihuaJni.AuthServiceCreate(13)==0){
			showToast("没有发送权限");
		}else{
				
				
			String str = "";//隐身用户名称
			if(TextUtils.isEmpty(str)){
				startAddMeetingNotice(userids);
			}else{
				//去掉末尾的逗号
				str = str.substring(0, str.length()-1);
				final String tempUsers = userids;
				new CommonAlertDialog().show("提示", str+"的联系方式保密，不能发通知，是否继续？", "取消","继续", new CommonAlertDialog.ResultCallback() {
					@Override
					public void onCallBack(boolean b) {
						if(b){
							startAddMeetingNotice(tempUsers);
						}
					}
				},this);
			}
		}
	}
	
	/**
	 * fromtype 3 is passed with the comma-separated accounts; sendNotice uses the same value for
	 * its target screen.
	 */
	private void startAddMeetingNotice(String users) {
		Intent intent = new Intent(this,AddMeetingNoticeActivity.class);
		intent.putExtra("sendUser",users);
		intent.putExtra("fromtype", 3);
		startActivity(intent);	
		
	}

	/**
	 * 发送通知
	 */
	private void sendNotice(){
		// Same recipient filter as sendConferenceNotice, but it is gated on service 3 and opens
		// the general notice editor.
		String userids = "";
		if(group != null){
			for(CommonContact contact:group.GroupMembers){
				if(contact.isInCompany==0){
					UserInfor userinfor = dbSevice.getUserByAccount(contact.Account);
					if(userinfor!=null){
						if((userinfor.userstate!=null)&&(userinfor.userstate==1)){
							continue;
						}
						if(userinfor.SeeFlag == 0){
							continue;
						}
						userids += contact.Account+",";
					}
				}
			}
		}
		//去掉末尾的逗号
		if(userids.length() > 1){
			userids = userids.substring(0,userids.length()-1);
		}
		
		if(mQihuaJni.SupportService(3)==0){
			showToast("您未开通此服务");
		}else if(mQihuaJni.AuthServiceCreate(3)==0){
			showToast("没有发送权限");
		}else{
			String str = "";//隐身用户名称
			if(TextUtils.isEmpty(str)){
				startNewSendMessage(userids);
			}else{
				//去掉末尾的逗号
				str = str.substring(0, str.length()-1);
				final String tempUsers = userids;
				new CommonAlertDialog().show("提示", str+"的联系方式保密，不能发通知，是否继续？", "取消","继续", new CommonAlertDialog.ResultCallback() {
					@Override
					public void onCallBack(boolean b) {
						if(b){
							startNewSendMessage(tempUsers);
						}
					}
				},this);
			}
		}
	}
	
	/**
	 * The title and hint strings are passed as extras so that the editor shows them as a notice
	 * form.
	 */
	private void startNewSendMessage(String users) {
		Intent intent = null;
		intent = new Intent(this,NewSendMessageActivity.class);
		intent.putExtra("sendUser",users);
		intent.putExtra("title","通知");
		intent.putExtra("titleStr","通知标题");
		intent.putExtra("contentStr","通知内容");
		intent.putExtra("fromtype", 3);
		startActivity(intent);		
	}
	
	/**
	 * 发起电话会议
	 */
	private void startPhoneMeeting(){
		//是否开通
		if(mQihuaJni.SupportService(5)==0){
			Toast.makeText(this, "您未开通此服务", Toast.LENGTH_SHORT).show();
		}else{
			String str = "";//隐身用户名称
			boolean isContain_me = false;
			// Participants for the meeting confirmation screen; an internal member is left out
			// when none of the checked numbers is visible, and that member's name is collected in
			// str for the warning dialog.
			ArrayList<SelectMeetingPerson> persons = new ArrayList<SelectMeetingPerson>();
			if(group!=null){
				for(CommonContact contact:group.GroupMembers){
					if(contact.isInCompany==0){
						UserInfor info = dbSevice.getUserByAccount(contact.Account);
						if(info==null){
							continue;
						}
						// Records whether the current user is already a group member so that they
						// are not added a second time below.
						if(info.Account.equals(mQihuaJni.GetUserAccount())){
							isContain_me = true;
						}
						// Each number is checked only when it is non-empty, and only a
						// PhoneVisible result of 1 counts as visible.
						boolean mobilePer = false;
						if(!TextUtils.isEmpty(info.Mobile)){
							int result = mQihuaJni.PhoneVisible(info.UserID,0);
							if(result==1){
								mobilePer = true;
							}
						}
						boolean phone1Per = false;
						if(!TextUtils.isEmpty(info.Phone1)){
							int result = mQihuaJni.PhoneVisible(info.UserID,2);
							if(result==1){
								phone1Per = true;
							}
						}
						
						boolean phone2Per = false;
						if(!TextUtils.isEmpty(info.Phone2)){
							int result = mQihuaJni.PhoneVisible(info.UserID,3);
							if(result==1){
								phone2Per = true;
							}
						}
						
						boolean phone3Per = false;
						if(!TextUtils.isEmpty(info.Phone3)){
							int result = mQihuaJni.PhoneVisible(info.UserID,4);
							if(result==1){
								phone3Per = true;
							}
						}
						//是否是隐身用户，座机1不参与判断
						if(!mobilePer&&!phone2Per&&!phone3Per){//没有显示权限加到显示此条下
							str += info.Name+",";
						}else{
							// Both Account and moble are set to the contact's account, for
							// internal and external members alike.
							SelectMeetingPerson person = new SelectMeetingPerson();
							person.isincompany = contact.isInCompany;
							person.name = contact.Name;
							person.Account = contact.Account;
							person.moble = contact.Account;
							persons.add(person);
						}
					}else{
						// External contacts are added without database or visibility checks.
						SelectMeetingPerson person = new SelectMeetingPerson();
						person.isincompany = contact.isInCompany;
						person.name = contact.Name;
						person.Account = contact.Account;
						person.moble = contact.Account;
						persons.add(person);
					}
					
					
				}
				
				// Adds the current user as an internal participant when the group does not include
				// them, so the caller is always on the list when group is not null.
				if(!isContain_me){
					SelectMeetingPerson person = new SelectMeetingPerson();
					UserInfor info = dbSevice.getUserByAccount(mQihuaJni.GetUserAccount());
					person.isincompany = 0;
					person.name = info.Name;
					person.Account =info.Account;
					person.moble = info.Account;
					persons.add(person);
				}
			}
			
			// Authorization is checked only after the list is built; without it a toast is shown
			// and no screen opens.
			if(mQihuaJni.AuthServiceCreate(5)!=0){
				//判断隐身用户
				if(TextUtils.isEmpty(str)){
					Intent intent = new Intent(GroupInfo.this, ConfirmationMeetingInforAcitvity.class);
					intent.putExtra("data", persons);
					startActivity(intent);
				}else{
					//去掉末尾的逗号
					str = str.substring(0, str.length()-1);
					// The list is copied into a final local so the dialog callback can use it
					// after the user confirms.
					final ArrayList<SelectMeetingPerson> tempPersons = persons;
					new CommonAlertDialog().show("提示", str+"的联系方式保密，不能拨打，是否继续？", "取消","继续", new CommonAlertDialog.ResultCallback() {
						@Override
						public void onCallBack(boolean b) {
							if(b){
								Intent intent = new Intent(GroupInfo.this, ConfirmationMeetingInforAcitvity.class);
								intent.putExtra("data", tempPersons);
								startActivity(intent);
							}
						}
					},this);
				}
				
			}else{
				showToast("没有召开会议权限");
			}
		}
	}
	
	/**
	 * Builds a ";"-separated number list for the system SMS composer: internal members use their
	 * stored Mobile when PhoneVisible(...,0) returns 1, otherwise their name goes into the
	 * warning, and external contacts use their account as the number.
	 */
	private void sendSms(){
		String mobile = "";
		String name = "";//隐身用户
		if(group != null){
			for(int i=0;i<group.GroupMembers.size();i++){
				CommonContact contact = group.GroupMembers.get(i);
				if(contact.isInCompany==0){
					UserInfor userinfor = dbSevice.getUserByAccount(contact.Account);
					if(userinfor!=null){
						int result = mQihuaJni.PhoneVisible(userinfor.UserID,0);
						if(result==1){
							
						}else{
							name += userinfor.Name+",";
							continue;
						}
						// The separator is omitted only after the last member, so when the last
						// member is hidden or not found the string ends in ";". For example, with
						// members A, B and a hidden C the result is "a;b;", which is trimmed
						// below.
						if(i==group.GroupMembers.size()-1){
							mobile += userinfor.Mobile;
						}else{
							mobile += userinfor.Mobile+";";
						}
					}
				}else{
					if(i==group.GroupMembers.size()-1){
						mobile += contact.Account;
					}else{
						mobile += contact.Account+";";
					}
				}
			}
		
			// Removes the dangling separator left when the last member was skipped.
			if(mobile.endsWith(";")){
				mobile = mobile.substring(0, mobile.length()-1);
			}
			if(TextUtils.isEmpty(name)){
				// ACTION_SENDTO with an "smsto:" URI opens the SMS app with all numbers
				// pre-filled.
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+mobile)));
			}else{
				//去掉末尾的逗号
				name = name.substring(0, name.length()-1);
				final String tempMobile = mobile;
				new CommonAlertDialog().show("提示", name+"的联系方式保密，不能发短信，是否继续？", "取消","继续", new CommonAlertDialog.ResultCallback() {
					@Override
					public void onCallBack(boolean b) {
						if(b){
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+tempMobile));
							startActivity(intent);	
						}
					}
				},this);
			}
		}
	} 
	
	/**
	 * Collects the current members, so the chooser screen can mark them as already chosen, and
	 * then opens it with the group's id and name.
	 */
	private void startChooseGroup(){
		showLoadingDialog("请稍后...");
		// The database lookups run off the UI thread while the loading dialog is shown; the intent
		// is built back on the UI thread.
		new Thread(){
			public void run() {
				final ArrayList<String> users = new ArrayList<String>();
				final ArrayList<String> personContact = new ArrayList<String>();
				for(CommonContact contact:group.GroupMembers){
					if(contact.isInCompany==0){
						// Internal members are matched by account and passed as UserID strings,
						// while other contacts are matched by number and passed as accounts;
						// members not found are dropped.
						UserInfor userInfor = dbSevice.getUserByAccount(contact.Account);
						if(userInfor!=null){
							users.add(userInfor.UserID+"");
						}
					}else{
						UserInfor userInfor = dbSevice.getUserByNumber(contact.Account);
						if(userInfor!=null){
							personContact.add(userInfor.Account);
						}
					}
				}
				
				runOnUiThread(new Runnable() {
					public void run() {
						dismissDialog();
						
						Intent intent = new Intent(GroupInfo.this,ComGroup_Choose.class);
						intent.putExtra("GROUP_NAME", group.Groupname);
						intent.putExtra("GROUP_ID", group.GroupID);
						intent.putExtra("GROUP_TYPE", 200);
						intent.putStringArrayListExtra("organize_allReadyChoosed_users", users);
						intent.putStringArrayListExtra("person_allReadyChoosed_contacts", personContact);
						startActivity(intent);
						
					}
				});	
			}
		}.start();
	}
	
	/**
	 * A non-zero result only means the request was accepted; the activity closes once
	 * HanderRecvMsg reports success, and the loading dialog stays until then.
	 */
	private void deleteGroup() {
		if(!ConUtil.isConn(this)){
			showToast("请检测网络连接");
			return;
		}
		
		int result = mQihuaJni.RemoveCommonGroup(group.GroupID);
		if(result==0){
			showToast("删除常用组失败, 稍后再试");
			return;
		}
		showLoadingDialog("删除中...");
	}

	private void showRenameDialog() {
		final InputDialog dialog = new InputDialog();
		dialog.show("修改组名", group!=null?group.Groupname:"", "取消", "确认", "", new InputDialog.InputResultCallback() {
			@Override
			public void onResult(boolean isOK) {
				if(isOK){
					// A name that is blank after trimming is ignored, and no request is sent.
					String groupName = dialog.editText.getText().toString().trim();
					if(groupName!=null&&groupName.length()>0){
						renameGroup(groupName);
					}
				}
			}
		}, this);
	}
	
	/**
	 * Same request and callback pattern as deleteGroup; the displayed name changes only after the
	 * server confirms and the database copy is reloaded.
	 */
	private void renameGroup(String newName) {
		if(!ConUtil.isConn(this)){
			showToast("请检测网络连接");
			return;
		}
		
		int result = mQihuaJni.ModifyCommonGroupName(group.GroupID, newName);
		if(result==0){
			showToast("修改组名失败, 稍后再试");
			return;
		}
		showLoadingDialog("修改中...");
	}
	
	/**
	 * Reloads the group from the database, which discards local edits such as a removed member; if
	 * the database has no such group the current object is kept.
	 */
	private void restoreGroup(){
		ComGroup g = dbSevice.getCommonGroup(group.GroupID);
		if(g!=null){
			group = g;
		}
		updateMemberCount();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The member is removed locally first so that the full remaining list can be sent to the
	 * server; any failure in syncCommonGroupUsers restores it through restoreGroup.
	 */
	private void removeMember(int position){
		if(!ConUtil.isConn(this)){
			showToast("请检测网络连接");
			return;
		}
		group.GroupMembers.remove(position);
		syncCommonGroupUsers();
	}
	
	/**
	 * The native calls must run in this order: start a new member list, add every remaining
	 * member, encode the list, then send it for this group. Each step reports failure as 0 or an
	 * empty string, and each failure rolls back with restoreGroup.
	 */
	private void syncCommonGroupUsers() {
		int result = mQihuaJni.StartCommonGroupUsers();
		if(result==0){
			restoreGroup();
			showToast("删除联系人失败, 稍后再试");
			return;
		}
		
		for(CommonContact contact:group.GroupMembers){
			result = mQihuaJni.AddCommonGroupUsers(contact.isInCompany, contact.Account, contact.Name);
			if(result==0){
				restoreGroup();
				showToast("删除联系人失败, 稍后再试");
				return;
			}
		}
		
		String encode = mQihuaJni.EncodeCommonGroupUsers();
		if(encode==null||encode.length()==0){
			restoreGroup();
			showToast("删除联系人失败, 稍后再试");
			return;
		}
		
		result = mQihuaJni.ModifyCommonGroupUsers(group.GroupID, encode);
		if(result==0){
			restoreGroup();
			showToast("删除联系人失败, 稍后再试");
			return;
		}
		
		// The dialog is dismissed in HanderRecvMsg, which also reloads the group whether the
		// change succeeded or not.
		showLoadingDialog("删除中...");
	}
	
	/**
	 * Lays out the grid as member cells followed by an "add" cell and a "delete" cell; the last
	 * two cells are always present, even when the group has no members.
	 */
	public class MemberAdapter extends BaseAdapter implements View.OnClickListener{
		class ViewHolder{
			TextView nameText;
			ImageView avatarView;
			ImageView deleteBtn;
		}
		private GroupInfo host;
		private DisplayImageOptions options;
		public MemberAdapter(GroupInfo host) {
			super();
			this.host = host;
			options = new DisplayImageOptions.Builder()// 使用构建器来创建DisplayImageOptions.
				.showImageOnLoading(R.drawable.moren_icon)
				.showImageForEmptyUri(R.drawable.moren_icon)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
				.showImageOnFail(R.drawable.moren_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)// 定义位图解码配置
				.build();// Creates DisplayImageOptions instance

		}
		/**
		 * editMode controls whether the per-member delete icons are shown, and editToggle tracks
		 * which state the next tap on the "delete" cell switches to.
		 */
		private boolean editMode = false;
		boolean editToggle = true;
		public void setEditMode(boolean isEditMode){
			editMode = isEditMode;
			notifyDataSetChanged();
		}
		/**
		 * Ten members at most plus the two action cells: 3 members give 5 cells (positions 0–2
		 * members, 3 add, 4 delete), while 15 members give 12 cells. A null group gives 0 cells.
		 */
		@Override
		public int getCount() {
			int count = 0;
			if(group!=null&&group.GroupMembers.size()>10){
				count = 12;
			}else if(group!=null){
				count = group.GroupMembers.size()+2;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return group.GroupMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(host).inflate(R.layout.groupinfo_gridview_item_layout, null);
				viewHolder.avatarView = (ImageView)convertView.findViewById(R.id.groupinfo_hand_img);
				viewHolder.nameText = (TextView)convertView.findViewById(R.id.groupinfo_person_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			
			viewHolder.avatarView.setClickable(true);
			viewHolder.avatarView.setOnClickListener(this);
			// The position is stored on the avatar so that the shared onClick can tell a member
			// cell from the two action cells.
			viewHolder.avatarView.setTag(position);
			viewHolder.deleteBtn = (ImageView)convertView.findViewById(R.id.groupinfo_del_img);
			if(position<getCount()-2){
				
				CommonContact contact  =group.GroupMembers.get(position);
				if(contact!=null){
					
					viewHolder.nameText.setText(contact.Name);
					// The default icon is loaded first so that a recycled cell never shows the
					// previous member's avatar while the new one loads, or when no user record is
					// found.
					Glide.with(QIhuaAPP.getInstance())
					.load(R.drawable.moren_icon)
					.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
				    .into(viewHolder.avatarView);
					
					if(contact.isInCompany==0){
						UserInfor user = dbSevice.getUserByAccount(contact.Account);
						if(user!=null){
							Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(user.user_icon)+user.user_icon).placeholder(R.drawable.moren_icon)
					      			.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
					      			.into(viewHolder.avatarView);
						}
					}
				}else{
					Glide.with(QIhuaAPP.getInstance())
					.load(R.drawable.moren_icon)
					.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
					.into(viewHolder.avatarView);
				}
				
				if(editMode){
					viewHolder.deleteBtn.setVisibility(View.VISIBLE);
				}else{
					viewHolder.deleteBtn.setVisibility(View.INVISIBLE);
				}
				viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// When the group has one member, removing it would leave the group empty,
						// so the whole group is deleted instead.
						if(getCount()-2 ==1){
							deleteGroup();
						}else{
							removeMember(position);
						}
					}
				});
			}else if(position==getCount()-2){
				viewHolder.nameText.setText("添加");
				viewHolder.deleteBtn.setVisibility(View.INVISIBLE);
				Glide.with(QIhuaAPP.getInstance())
				.load(R.drawable.add_jiahao)
				.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
				.into(viewHolder.avatarView);
			}else if(position==getCount()-1){
				viewHolder.deleteBtn.setVisibility(View.INVISIBLE);
				viewHolder.nameText.setText("删除");
				Glide.with(QIhuaAPP.getInstance())
				.load(R.drawable.del_jianhao)
				.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
				.into(viewHolder.avatarView);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.groupinfo_hand_img:
					Integer position = (Integer) v.getTag();
					if(position<getCount()-2){
			            if (v.getTag() != null) {
			            	CommonContact contact = group.GroupMembers.get(position);
			            	if(contact.isInCompany!=1){
								host.startActivity(new Intent(host, UserInforAcitvity.class).putExtra("contact" , contact));
							}
			            }
					}else if((Integer)v.getTag() == getCount()-2){
						//添加组成员
						startChooseGroup();
					}else if((Integer)v.getTag() == getCount()-1){
						// Each tap on the "delete" cell flips the state: the first shows the
						// delete icons and the next hides them.
						if(editToggle){
							setEditMode(true);
							editToggle = false;
						}else{
							setEditMode(false);
							editToggle = true;
						}
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void HanderRecvMsg(int cmd, int subCmd, int para, String cSipName, String cSipPass, String result) {
		switch(cmd){
			// Called after a member list update; the group is reloaded in both outcomes so that a
			// failed removal reappears in the grid.
			case 200403:{
				dismissDialog();
				if(subCmd!=0){
					showToast("联系人删除失败");
				}
				restoreGroup();
				break;
			}
			// On success, the renamed group is reloaded so that both name views show the stored
			// value.
			case 200402:{
				dismissDialog();
				if(subCmd==0){
					ComGroup g = dbSevice.getCommonGroup(group.GroupID);
					if(g!=null){
						group = g;
					}
					groupNameView.setText(group.Groupname);
					updateNameView.setText(group.Groupname);
				}else{
					showToast("组名修改失败");
				}
				break;
			}
			// On success, the screen closes because the group no longer exists.
			case 200404:{
				dismissDialog();
				if(subCmd==0){
					finish();
				}else{
					showToast("删除组失败");
				}
				break;
			}
			default:
				break;
		}
	}
}
