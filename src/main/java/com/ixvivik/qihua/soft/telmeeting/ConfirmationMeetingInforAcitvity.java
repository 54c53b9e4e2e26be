/*
 * Lets the user confirm who joins a conference call and what its theme is, then asks the native
 * layer to create the conference. onCreate reads the conference type, builds the views and calls
 * loadData. loadData fills members from a chat group or from a passed list, puts the current user
 * first and preselects accounts. The shared selectedAccounts list is changed by the select-all
 * box, by the add-member result and by loadData, and it is read when the meeting button is
 * pressed. The button validates the count, gathers the chosen people and calls CreateConf; the
 * 200301 reply in HanderRecvMsg either opens MeettingStarting or shows an error.
 */
package com.ixvivik.qihua.soft.telmeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.DialogUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

/**
 * 确认会议信息
 */
public class ConfirmationMeetingInforAcitvity extends BaseActivity implements View.OnClickListener, DialogUtil.DoialogUtilListener
{
    /**
     * Looked up in loadData from the native user ID; if the lookup fails, loadData returns before
     * the adapter is created.
     */
    private UserInfor                      currentUser;				// 会议发起者
    /**
     * Resolved from the chat group only while still 0, so a repeated loadData keeps the first
     * value.
     */
    private int                           groupId = 0;
    private DialogUtil dialogUtil;
    // 选中的人员和传递过来的intent参数
    public ArrayList<SelectMeetingPerson>  members  = new ArrayList<SelectMeetingPerson>();
    private ConfirmMeetingAdapter 					memberAdapter;
    // 最多容纳人数
    private int                           maxMembers         = 8;
    /**
     * Checked programmatically in loadData and by selectAllListener; it is ticked only when every
     * member's account is in selectedAccounts.
     */
    public CheckBox selectAllCheck;
    private String meetingTheme;
	private Button meetingButton;
	private EditText contentEdit;
	private ImageView addImage;
	private String content;
	//会议类型
	private int confType;
    /**
     * Accounts of ticked participants; loadData places the current user at index 0, and its size
     * is what the meeting button checks against 2 and maxMembers (8).
     */
    public ArrayList<String> selectedAccounts = new ArrayList<String>();
    public ArrayList<String> extraAccounts = new ArrayList<String>();
    private DragListView memberListView ;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 初始化组件
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_confirmation);
        // Defaults to 0 when the extra is absent, and only 0 leads to CreateConf on the meeting
        // button.
        confType=getIntent().getIntExtra("confType", 0);
        initViews();
        loadData(0);
        MLog.i("node", "initData");
    }
    
    /**
     * 初始化组件
     */
    private void initViews()
    {
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        RelativeLayout rightRelativeLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        rightRelativeLayout.setVisibility(View.GONE);
        rightRelativeLayout.setOnClickListener(this);

        // 设置全选组件
        RelativeLayout  selectAllLayout = ((RelativeLayout) findViewById(R.id.conmeet_layout_selectAll));
        selectAllLayout.setVisibility(View.VISIBLE);
        selectAllCheck = ((CheckBox) findViewById(R.id.check_selectAll));
        selectAllCheck.setOnClickListener(selectAllListener);
        
        // 设置标题
        TextView title = (TextView) findViewById(R.id.title_layout_title);
        title.setText("确认会议信息");
        dialogUtil  =  new DialogUtil(this);
        dialogUtil.setmDoialogUtilListener(this);
        memberListView = (DragListView) findViewById(R.id.listview_conmeet);
        meetingButton = (Button) findViewById(R.id.Meeting_btn);
        meetingButton.setOnClickListener(this);
        memberListView.setRefreshableAndLoadMoreable(false, false);
        contentEdit = (EditText) findViewById(R.id.EditContent);
        addImage = (ImageView) findViewById(R.id.iv_add);
        addImage.setVisibility(View.VISIBLE);
        addImage.setOnClickListener(this);
    }
    private void loadData(int state) {
    	currentUserId=mQihuaJni.GetUserID();
		currentUser = dbSevice.getUserById(currentUserId);
		if (currentUser == null) {
			return;
		}
		ChatGroup chatGroup=(ChatGroup)getIntent().getSerializableExtra("chatGroup");
        if(chatGroup!=null){
        	if(groupId == 0){
        		// The group members' Account is copied into both Account and moble, and
        		// isincompany is forced to 0, so each one later gets the phone-visibility check.
        		groupId=dbSevice.getGroupId(chatGroup.GroupID);
    		}
        	ArrayList<UserInfor> details = dbSevice.getGroupMembersReversed(chatGroup.GroupID, ""+chatGroup.GroupAccount);
    		members =new ArrayList<SelectMeetingPerson>();
    		for(int i =0;i<details.size();i++){
    			SelectMeetingPerson selectData =new SelectMeetingPerson();
    			selectData.isincompany=0;
    			selectData.name=details.get(i).Name;
    			selectData.Account=details.get(i).Account;
    			selectData.moble=details.get(i).Account;
    			members.add(selectData);
    		}
    	}
        // A "data" extra replaces the group-derived list entirely rather than merging with it.
        if(getIntent().getSerializableExtra("data")!=null){
        	members =(ArrayList<SelectMeetingPerson>)getIntent().getSerializableExtra("data");
        }
		
		// 将当前用户移到列表首位
		for (int i = 0; i < members.size(); i++) {
			UserInfor temp = dbSevice.getUserByAccount(members.get(i).Account);
			if(temp == null){
				continue;
			}
			// Moves the first member whose database user matches the current user to the front,
			// e.g. [A, B, Me] becomes [Me, A, B]; members with no database record are skipped.
			if (temp.UserID == currentUserId) {
				SelectMeetingPerson pMeetingPerson = members.get(i);
				members.remove(i);
				members.add(0, pMeetingPerson);
				break;
			}
		}
        memberAdapter = new ConfirmMeetingAdapter(this,currentUserId,extraAccounts,currentUser);
        memberListView.setAdapter(memberAdapter);
        
        // 设置选中的会议人员
        if (members != null && members.size() > 0) {
        	//参会人员不超过最大支持人数时直接选中
            if(members.size()<=maxMembers){
            	// Preselection happens only when there are at most 8 members; otherwise only the
            	// current user ends up selected. Members with isincompany 0 are left out when
            	// their database record exists and isPhoneVisible is false.
            	for (int i = 0; i < members.size(); i++) {
    				if (!members.get(i).Account.equals(currentUser.Account)) {
    						if(members.get(i).isincompany == 0){
    							UserInfor info = dbSevice.getUserByAccount(members.get(i).Account);
    							if(info != null && !isPhoneVisible(info)){
    								continue;
    							}
    					   }
    					selectedAccounts.add(members.get(i).Account);
    					}
    				}
            }
		}
		// The loop above skips the current user's account, so inserting it here at index 0 does
		// not duplicate it.
		selectedAccounts.add(0, currentUser.Account);
		// For example, with 5 members all visible, selectedAccounts holds 5 entries and the box is
		// ticked; one hidden member leaves 4 and unticks it.
		if(selectedAccounts.size()==members.size()){
			selectAllCheck.setChecked(true);
		}else{
			selectAllCheck.setChecked(false);
		}
		memberAdapter.notifyDataSetChanged();
		
		if(getIntent().getStringExtra("content")==null){
			content="";
		}else{
			content=getIntent().getStringExtra("content");
		}
		// Prefills the theme with the passed content, or with "<current user name>召集的会议" when
		// content is empty.
		if(members != null && members.size() >0){
			if(content != null && content.length() >0){
				contentEdit.setText(content);
			}else{
				contentEdit.setText(currentUser.Name+"召集的会议");
			}
		}
    }
    
    @Override
    public void cancelBtn(int msg) {
    	
    }
    
    @Override
    public void sureBtn(int msg) {
		// msg is used as an index into members; the removed person's account stays in
		// selectedAccounts.
		members.remove(msg);
		memberAdapter.notifyDataSetChanged();
	}
    /**
     * 组件点击事件
     * @param view
     */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_layout_leftRel:
			// Hides the soft keyboard from the focused view before finishing, so it does not
			// linger after the screen closes.
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			View focusView = getCurrentFocus();
			if (focusView != null) {
				imm.hideSoftInputFromWindow(focusView.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			ConfirmationMeetingInforAcitvity.this.finish();
			break;
		case R.id.Meeting_btn://点击召开会议按钮
			// The count includes the current user, so at least one other participant must be
			// ticked.
			if (selectedAccounts.size()<2) {
				ConUtil.showToast(this, "会议人员不能少于2人");
				break;
			}
			if (selectedAccounts.size()>maxMembers) {
				ConUtil.showToast(this, "您选择的成员超过了会议室最多容纳人数"+maxMembers+"人");
				break;
			}
			meetingTheme=contentEdit.getText().toString();
			if(meetingTheme == null || meetingTheme.trim().length()==0){
				// After the reordering in loadData, index 0 is normally the current user, so the
				// fallback theme names the organiser.
				meetingTheme=members.get(0).name+"召集的会议";
			}
			// selectedPersons must be filled here before the 200301 reply arrives, because
			// HanderRecvMsg passes it on. The method's null return is ignored.
			this.collectSelectedPersons();
			selectedTels=memberAdapter.buildConfUsers();
			// Any confType other than 0 passes validation but sends no request and shows no
			// dialog.
			if(confType==0){
				mQihuaJni.CreateConf(""+meetingTheme, ""+selectedTels);
				showLoadingDialog("请稍等");
			}
			
			break;
		case R.id.iv_add:
			// Request code 10090 is matched in onActivityResult, and the currently selected
			// members are passed along.
			this.showMeetingAddMemberView(ConfirmationMeetingInforAcitvity.this, 2, 10090, getSelectedMembers());
			break;
		default:
			break;
		}
	}
	private String selectedTels ="";
	private ArrayList<SelectMeetingPerson> selectedPersons =new ArrayList<SelectMeetingPerson>();
	/**
	 * Keeps the order of members, so the current user normally stays first in selectedPersons.
	 */
	public String collectSelectedPersons() {
		selectedPersons.clear();
		for (SelectMeetingPerson person : members) {
			if(this.selectedAccounts.contains(person.Account)){
				selectedPersons.add(person);
			}
		}
    	return null;
    }
	 @Override
		public void HanderRecvMsg(int type,int flag,int defindId,String strTmpJson,String strsson,String another)
		{
		 	super.HanderRecvMsg(type, flag, defindId, strTmpJson, strsson, another);
			switch (type) {
			case 200301:
				// Closes the "请稍等" dialog shown after CreateConf, whatever the outcome.
				dismissDialog();
			
				// Flag 0 starts MeettingStarting with the people, theme and phone string, then
				// finishes. Flag 1 reports a connection failure, and any other flag reports a
				// failure to add users. With fewer than two people the conference is closed
				// instead.
				if(selectedPersons!=null && selectedPersons.size()>1){
					if (flag==0) {
						Intent intent = new Intent(ConfirmationMeetingInforAcitvity.this, MeettingStarting.class);
						intent.putExtra("data", selectedPersons);
						intent.putExtra("meetTheme", meetingTheme);
						intent.putExtra("selectedTels", selectedTels);
						startActivity(intent);
						ConfirmationMeetingInforAcitvity.this.finish();
					}else if(flag==1){
						ConUtil.showToast(ConfirmationMeetingInforAcitvity.this, "连接服务器失败，请检查网络");
					} else {
	                    ConUtil.showToast(ConfirmationMeetingInforAcitvity.this, "添加用户失败");
	                }
				}else{
					ConUtil.showToast(ConfirmationMeetingInforAcitvity.this, "参会人员不能小于两人");
					mQihuaJni.CloseConf();
				}
				
				break;
				
			}
		}

		 /**
		  * Static, so it is shared by every instance of this activity and is overwritten on each
		  * loadData.
		  */
		 private static int  currentUserId;
	    @Override
	    protected void onStop(){
	    	dismissDialog();
	    	super.onStop();
	    }
	    public boolean isPhoneVisible(UserInfor info) {
			// A phone counts as visible when PhoneVisible returns 1 for either mode 0 or mode 2.
			return mQihuaJni.PhoneVisible(info.UserID, 0) == 1
					|| mQihuaJni.PhoneVisible(info.UserID, 2) == 1;
		}
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	if(resultCode == RESULT_OK && requestCode == 10090){
	    		// New accounts are appended to members and selected; accounts already present are
	    		// only selected if not yet ticked. For example, with [B, X] returned where B
	    		// exists unticked, B gets ticked and X is appended and ticked. The 8-person limit
	    		// is enforced later by the meeting button.
	    		ArrayList<SelectMeetingPerson> list = (ArrayList<SelectMeetingPerson>) data.getSerializableExtra("data");
	    		ArrayList<SelectMeetingPerson> noExistMembers = new ArrayList<>();
	    		for(SelectMeetingPerson person :list){
	    			if(!this.containsMember(person.Account)){
	    				noExistMembers.add(person);
	    				selectedAccounts.add(person.Account);
	    			}else {
	    				if(selectedAccounts.contains(person.Account) ==false){
	    					selectedAccounts.add(person.Account);
	    				}
	    			}
	    		}
	    		members.addAll(noExistMembers);
	    		memberAdapter.notifyDataSetChanged();
	    	}
	    	
	    }
	    /**
	     * Linear scan comparing Account strings; it throws if a member's Account is null.
	     */
	    private boolean containsMember(String account){
    		for(SelectMeetingPerson person : members){
    			if(person.Account.equals(account)){
    				return true;
    			}
    		}
    		return false;
    	}
	    private View.OnClickListener selectAllListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(selectAllCheck.isChecked())
				{
					// Refuses when the list itself exceeds 8, even if hidden members would have
					// been skipped.
					if(members.size()>maxMembers){
						ConUtil.showToast(ConfirmationMeetingInforAcitvity.this, "您选择的成员超过了会议室最多容纳人数"+maxMembers+"人");
						selectAllCheck.setChecked(false);
						return;
					}
					
					// Rebuilds the selection with the same visibility filter as loadData,
					// inserting the current user at index 0.
					selectedAccounts.clear();
					for(int i = 0;i < members.size();i ++){
						if(!members.get(i).Account.equals(currentUser.Account)){
							if(members.get(i).isincompany == 0){
								UserInfor info = dbSevice.getUserByAccount(members.get(i).Account);
								if(info != null && !isPhoneVisible(info)){
									continue;
								}
						   }
							selectedAccounts.add(members.get(i).Account);
						}else{
							selectedAccounts.add(0, members.get(i).Account);
						}
					}
				}else{
					// Unticking resets the selection to just the current user, but only if some
					// other member exists; a list with only the current user leaves the selection
					// untouched.
					for(int i = 0;i < members.size();i ++){
						if(!members.get(i).Account.equals(currentUser.Account)){
							selectedAccounts.clear();
							selectedAccounts.add(currentUser.Account);
						}
					}
					
				}
				memberAdapter.notifyDataSetChanged();
			}
		};
		private ArrayList<SelectMeetingPerson> getSelectedMembers()
    	{
    		// Members whose accounts are ticked, in list order, handed to the add-member screen.
    		ArrayList<SelectMeetingPerson> list = new ArrayList<>();
    		for(SelectMeetingPerson person :members){
    			if(selectedAccounts.contains(person.Account)){
    				list.add(person);
    			}
    		}
    		return list;
    	}
}
