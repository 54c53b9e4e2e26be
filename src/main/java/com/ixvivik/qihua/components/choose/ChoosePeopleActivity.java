/*
 * Screen for picking people from up to three tabbed lists (organization, personal contacts, teams)
 * held in a ViewPager, plus a search list that takes the pager's place while text is entered.
 * onCreate registers this activity as the static ChooseSelection listener and binds the views.
 * initData then builds the fragments and a ChooseSelection over them. The fragments report each
 * change through onChooseChanged, which mirrors it into the sibling fragments so the same person
 * shows as chosen on every tab. The selected label opens ChoosePeopleManagerActivity with the
 * current ids. The confirm button collects the selection off the main thread and runs the
 * ContactPrivacyChecker.
 */
package com.ixvivik.qihua.components.choose;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.components.choose.adapter.UserListAdapter;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.components.choose.select.ContactPrivacyChecker;
import com.ixvivik.qihua.components.choose.fragment.ChooseContactFragment;
import com.ixvivik.qihua.components.choose.fragment.ChooseOrganizeFragment;
import com.ixvivik.qihua.components.choose.fragment.ChooseTeamFragment;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;
import java.util.Set;

/**
 * Implements OnChooseListener for the fragments; isTeamVisible, getPreDisabledUsers and
 * onConfirmBlocked are hooks with fixed or empty bodies here that subclasses can override.
 */
public class ChoosePeopleActivity extends BaseActivity implements View.OnClickListener,OnChooseListener {

	protected RelativeLayout organizeTab,contactsTab,teamTab;//三个界面切换选项背景
	protected TextView organizeTabText,contactsTabText,teamTabText;//三个界面切换选项文字

	private TextView titleText;//标题TextView
	private TextView selectedText;//已选择
	private TextView confirmButton;//确定按钮
	private RelativeLayout titleLeftLayout;//返回RelativeLayout
	private LinearLayout titleBar;//三个页面切换栏
	public ClearEditText searchEdit;//搜索edittext
	private ListView searchListView;//搜索结果

	private UserListAdapter searchAdapter;//搜索结果适配器

	/**
	 * Chooses the tab layout in initData: 0 and 1 show all three tabs, 2 shows only organization
	 * with every header hidden, 3 shows organization and contacts, and 4 shows organization plus
	 * team when isTeamVisible. It is read when initData runs, so a later change does not rebuild
	 * the pages.
	 */
	public int currentTab = 0;  //页面类型
	public String fromType;  //跳转类型

	private ArrayList<String> chosenOrganizeUsers;  //组织选人
	private ArrayList<String> chosenPersonContacts; //个人选人

	/**
	 * 0 means no limit, because hasChooseLimit is then false; isOverLimit compares totals against
	 * this value.
	 */
	public Integer maxChooseCount = 0; //最大选择数量

	//共用选择模块
	private ChooseSelection chooseManager;
	private ContactPrivacyChecker userSelector;

	private ViewPager viewPager;//三个界面的切换
	private ArrayList<Fragment> fragments = new ArrayList<>(); 

	private ChooseOrganizeFragment organizeFragment;
	private ChooseContactFragment contactFragment;
	private ChooseTeamFragment teamFragment;


	/**
	 * Ids passed as disabled to the organization and team fragments; filled from
	 * getPreDisabledUsers and also forwarded to the manager screen.
	 */
	private ArrayList<String> tempDisabledUsers = new ArrayList<>();    //临时过滤人员

	/**
	 * Scratch list that filterUsers rebuilds on a worker thread; afterwards it holds the selected
	 * users minus those in the checker's allowed list.
	 */
	protected ArrayList<UserInfor> users = new ArrayList<>();

	private void initData() {
		// getPreDisabledUsers returns null in this class, so nothing is copied unless a subclass
		// supplies a list.
		if (getPreDisabledUsers() != null) {
			tempDisabledUsers.addAll(getPreDisabledUsers());
		}

		chosenOrganizeUsers = getIntent().getStringArrayListExtra("organize_allReadyChoosed_users");
		chosenPersonContacts = getIntent().getStringArrayListExtra("person_allReadyChoosed_contacts");
		fromType = getIntent().getStringExtra("fromType");

		titleText.setText("选择联系人");

		// currentTab is passed by value, so the checker keeps the mode it had at this moment.
		userSelector = new ContactPrivacyChecker(this,this,mQihuaJni,currentTab,fromType);

		fragments.clear();
		// The organization and team fragments share chosenOrganizeUsers and tempDisabledUsers, so
		// both mark the same people as preselected or disabled.
		organizeFragment = ChooseOrganizeFragment.newInstance(chosenOrganizeUsers, tempDisabledUsers);
		contactFragment = ChooseContactFragment.newInstance(chosenPersonContacts);
		teamFragment = ChooseTeamFragment.newInstance(chosenOrganizeUsers, chosenPersonContacts, tempDisabledUsers);
		chooseManager = new ChooseSelection(organizeFragment,contactFragment,teamFragment);

		searchAdapter = new UserListAdapter(this, organizeFragment);
		searchListView.setAdapter(searchAdapter);

		// The adapter receives the fragments list before the switch below fills it; setAdapter is
		// called only after the list is complete.
		FragmentViewPagerAdapter chooseViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),fragments);    //配置三个界面的切换


		// In mode 4 with isTeamVisible true the pages are [organize, team], so page 1 is the team
		// page, which updateTabStyle remaps. With it false only organize remains and all three
		// headers end up hidden.
		switch (currentTab) {
			case 0:{
				fragments.add(organizeFragment);			//组织
				fragments.add(contactFragment);			//个人
				fragments.add(teamFragment);				//团队
				viewPager.setOffscreenPageLimit(4);
				break;
			}
			case 1:{
				fragments.add(organizeFragment);			//组织
				fragments.add(contactFragment);			//个人
				fragments.add(teamFragment);				//团队
				viewPager.setOffscreenPageLimit(4);
				break;
			}
			case 2:{		//只显示组织，隐藏切换选项
				fragments.add(organizeFragment);			//组织
				viewPager.setOffscreenPageLimit(2);
				organizeTab.setVisibility(View.GONE);
				contactsTab.setVisibility(View.GONE);
				teamTab.setVisibility(View.GONE);
				break;
			}
			case 3:{
				fragments.add(organizeFragment);			//组织
				fragments.add(contactFragment);			//个人
				viewPager.setOffscreenPageLimit(3);
				teamTab.setVisibility(View.GONE);
				break;
			}
			case 4:{
				fragments.add(organizeFragment);			//组织
				if(isTeamVisible())
				{
					fragments.add(teamFragment);				//团队
				}
				else
				{
					organizeTab.setVisibility(View.GONE);
					teamTab.setVisibility(View.GONE);
				}

				viewPager.setOffscreenPageLimit(3);
				contactsTab.setVisibility(View.GONE);
				break;
			}
		}
		viewPager.setAdapter(chooseViewPagerAdapter);
		// Starts with the organization header highlighted to match page 0; these are the same
		// styles updateTabStyle applies for position 0.
		organizeTab.setBackgroundResource(R.drawable.corners_bgleft);
		contactsTab.setBackgroundResource(R.drawable.corners_bg_middler1);
		teamTab.setBackgroundResource(R.drawable.corners_bgright1);
		organizeTabText.setTextColor(getResources().getColor(R.color.white));
		contactsTabText.setTextColor(getResources().getColor(R.color.qihua_blue_style));
		teamTabText.setTextColor(getResources().getColor(R.color.qihua_blue_style));
		selectedText.setText("已选择： ");

		// Keeps the header styling in step when the user swipes between pages.
		initPageListener();


		organizeTab.setOnClickListener(this);
		contactsTab.setOnClickListener(this);
		teamTab.setOnClickListener(this);
		titleLeftLayout.setOnClickListener(this);
		selectedText.setOnClickListener(this);
		

	}

	public boolean isTeamVisible ()
	{
		return true;
	}

	private void initPageListener() {
		// Only page selection matters; the scroll callbacks are left empty.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				updateTabStyle(index);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}


	/**
	 * Position 0, 1 and 2 map to the organize, contacts and team tabs, except in tab mode 4 where
	 * position 1 is the team tab. The selected tab gets the filled background and white text.
	 */
	protected void updateTabStyle(int position) {
		if (currentTab == 4 && position == 1) {
			position = 2;
		}
		switch (position) {
			case 0:
				organizeTab.setBackgroundResource(R.drawable.corners_bgleft);
				contactsTab.setBackgroundResource(R.drawable.corners_bg_middler1);
				teamTab.setBackgroundResource(R.drawable.corners_bgright1);
				organizeTabText.setTextColor(getResources().getColor(R.color.white));
				contactsTabText.setTextColor(getResources().getColor(R.color.qihua_blue_style));
				teamTabText.setTextColor(getResources().getColor(R.color.qihua_blue_style));
				break;
			case 1:
				organizeTab.setBackgroundResource(R.drawable.corners_bgleft1);
				contactsTab.setBackgroundResource(R.drawable.corners_bg_middler);
				teamTab.setBackgroundResource(R.drawable.corners_bgright1);
				organizeTabText.setTextColor(getResources().getColor(R.color.qihua_blue_style));
				contactsTabText.setTextColor(getResources().getColor(R.color.white));
				teamTabText.setTextColor(getResources().getColor(R.color.qihua_blue_style));
				break;
			case 2:
				organizeTab.setBackgroundResource(R.drawable.corners_bgleft1);
				contactsTab.setBackgroundResource(R.drawable.corners_bg_middler1);
				teamTab.setBackgroundResource(R.drawable.corners_bgright);
				organizeTabText.setTextColor(getResources().getColor(R.color.qihua_blue_style));
				contactsTabText.setTextColor(getResources().getColor(R.color.qihua_blue_style));
				teamTabText.setTextColor(getResources().getColor(R.color.white));
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_people);

		// Registered before the fragments are created so their callbacks reach this activity;
		// onDestroy clears the registration.
		ChooseSelection.registerOnChooseListener(this);

		sethideInputOnTouchOutside(true);

		// initViews must run before initData, which writes to the views it binds.
		initViews();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initData();
	}

	private void initViews() {
		titleLeftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleText = (TextView) findViewById(R.id.title_layout_title);
		searchEdit = (ClearEditText)findViewById(R.id.search_choose);
		searchListView = (ListView) findViewById(R.id.searchlistview);
		titleBar = (LinearLayout) findViewById(R.id.choose_title_bar);
		organizeTab = (RelativeLayout)findViewById(R.id.choose_ll_zuzhi);
		contactsTab = (RelativeLayout) findViewById(R.id.choose_ll_contacts);
		teamTab = (RelativeLayout)findViewById(R.id.choose_ll_zu);
		organizeTabText = (TextView) findViewById(R.id.choose_tv_zuzhi);
		contactsTabText = (TextView) findViewById(R.id.choose_tv_contacts);
		teamTabText = (TextView) findViewById(R.id.tv_zu);
		selectedText = (TextView) findViewById(R.id.choose_hlist);
		confirmButton = (TextView) findViewById(R.id.choose_BtnYes);
		confirmButton.setOnClickListener(this);
		viewPager = (ViewPager)findViewById(R.id.choose_viewPage);

		initSearchListener();
	}

	private void initSearchListener() {
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Any non-empty text hides the tab bar and pager and shows the result list;
				// clearing the box clears old results and restores the pager.
				if(searchEdit.getText().toString()!=null
						&&searchEdit.getText().toString().length()>=1)
				{
					searchListView.setVisibility(View.VISIBLE);
					titleBar.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
					viewPager.setVisibility(View.GONE);

					final String search = searchEdit.getText().toString();
					// Each text change starts a new thread for the database query; its results are
					// posted back to the list's UI thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							// !isSearchEnabled() is the second argument, so modes 2 and 4 query
							// with true and every other mode with false.
							final ArrayList<UserInfor> result = !TextUtils.isEmpty(search)?dbSevice.searchUserInfos(search,!isSearchEnabled()):null;
							// The organization fragment's disabled accounts are read on the same
							// thread and handed to the adapter together with the results.
							final Set<String> accounts = organizeFragment.getDisabledUsers();
							searchListView.post(new Runnable() {

								@Override
								public void run() {
									// Threads can finish out of order: if the user types "ab" and
									// then "abc", results for "ab" that arrive while the box reads
									// "abc" are dropped here, so only the latest query fills the
									// list.
									if (!search.equals(searchEdit.getText().toString())) {
										return;
									}
									searchAdapter.setSelectedAccounts(accounts);
									searchAdapter.setUsers(result);
								}
							});
						}
					}).start();
				}else
				{
					searchAdapter.clearUsers();
					viewPager.setVisibility(View.VISIBLE);
					titleBar.setVisibility(View.VISIBLE);
					searchAdapter.notifyDataSetChanged();
					searchListView.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_layout_leftRel:	//返回
				finish();
				break;
			// Header clicks jump to a page without animation, and the page listener then restyles
			// the headers.
			case R.id.choose_ll_zuzhi:		//组织导航栏
				viewPager.setCurrentItem(0, false);
				break;
			case R.id.choose_ll_contacts: //个人导航栏
				viewPager.setCurrentItem(1, false);
				break;
			case R.id.choose_ll_zu: //团队导航栏
				viewPager.setCurrentItem(2, false);
				break;
			case R.id.choose_hlist: //已选择列表
				openManagerActivity();
				break;
			case R.id.choose_BtnYes: 	//确定按钮
				confirmSelection();
				break;
		}
	}

	/**
	 * Passes the current selection ids along with the original preselected and disabled lists; the
	 * extra keys must match the ones ChoosePeopleManagerActivity reads.
	 */
	private void openManagerActivity() {
		final Intent intent = new Intent(ChoosePeopleActivity.this,ChoosePeopleManagerActivity.class);
		chooseManager.getOrganizeCount();
		chooseManager.getContactAccounts();

		intent.putExtra("organizeUsers", chooseManager.getOrganizeIds());
		intent.putExtra("contacts", chooseManager.getContactAccounts());
		intent.putExtra("teamContacts",chooseManager.getTeamIds());
		intent.putExtra("chosen_users", chosenOrganizeUsers);	//组织
		intent.putExtra("chosen_contact", chosenPersonContacts); //个人
		intent.putExtra("temp_disable_users", tempDisabledUsers);	//过滤人员
		startActivity(intent);
	}

	/**
	 * The loading dialog stays up while filterUsers runs on a worker thread. Back on the UI thread
	 * the dialog is dismissed and the privacy check runs; a false result calls onConfirmBlocked,
	 * which is empty here.
	 */
	private void confirmSelection() {
		showLoadingDialog("请稍后...");
		new Thread() {
			@Override
			public void run() {
				filterUsers();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissDialog();
						boolean confirm = userSelector.confirmPrivacyWarning();
						if (!confirm) {
							onConfirmBlocked();
						}
					}
				});
			};
		}.start();
	}

	/**
	 * clearAllowed runs first so allowed users from an earlier confirm do not carry over. Only
	 * users with isInCompany equal to 0 are offered to the checker, and removeAll then drops every
	 * user the checker reports from getAllowedUsers.
	 */
	private void filterUsers() {
		users.clear();
		userSelector.clearAllowed();
		users.addAll(chooseManager.collectSelectedUsers());

		for (UserInfor userInfor : users) {
			if (userInfor.isInCompany == 0) {
				userSelector.addIfVisible(userInfor);
			}
		}
		users.removeAll(userSelector.getAllowedUsers());
	}

	@Override
	public boolean hasChooseLimit() {
		// maxChooseCount is unboxed here; it stays 0 unless set from outside, so by default no
		// limit applies.
		return maxChooseCount > 0;
	}

	@Override
	public void onChooseChanged(ArrayList<String> accountIds,boolean isSelected,ChooseChangeType type) {
		// Null or empty id lists return early, so no fragment is touched when nothing changed.
		if(accountIds == null || accountIds.size() == 0)
		{
			return;
		}
		// Each change is pushed only to the other fragments. The isAdded checks skip any fragment
		// that is not attached, such as the team fragment in mode 2, where it is never paged in.
		switch (type) {
			case CHOOSE_CHANGE_TYPE_ORGANIZE:		//组织
				if (teamFragment != null && teamFragment.isAdded()) {
					// 0 is passed for organization-side changes and 1 for contact-side ones.
					teamFragment.updateChosen(accountIds, isSelected,0);
				}
				break;
			case CHOOSE_CHANGE_TYPE_CONTACT:		//个人
				if (teamFragment != null && teamFragment.isAdded()) {
					teamFragment.updateChosen(accountIds, isSelected,1);
				}
				break;

			case CHOOSE_CHANGE_TYPE_TEAM_CONTACT:	//团队联系人
				if (contactFragment != null && contactFragment.isAdded()) {
					contactFragment.setChosenContacts(accountIds, isSelected);
				}
				break;
			case CHOOSE_CHANGE_TYPE_TEAM_USER:
				if (organizeFragment != null && organizeFragment.isAdded()) {
					organizeFragment.setChosenIds(accountIds, isSelected);
				}
				break;
			case CHOOSE_CHANGE_TYPE_MANAGER_USER:			//管理人员类型
				final ArrayList<String> organizeAccounts = new ArrayList<String>();
				final ArrayList<String> contactAccounts = new ArrayList<String>();

				for (String id:accountIds) {
					// Manager ids join two parts with "-user-": "12-user-abc" sends "12" to the
					// organization fragment and "abc" to the team fragment. An id without the
					// separator makes index 1 throw.
					organizeAccounts.add(id.split("-user-")[0]);				//按"-user-"分割
					contactAccounts.add(id.split("-user-")[1]);
				}
				if (teamFragment != null && teamFragment.isAdded()) {
					teamFragment.updateChosen(contactAccounts, isSelected,0);
				}
				if (organizeFragment != null && organizeFragment.isAdded()) {
					organizeFragment.setChosenIds(organizeAccounts, isSelected);
				}
				// Manager changes come from outside the fragments, so the selected label is
				// refreshed here as well.
				updateSelectedText();
				break;
			case CHOOSE_CHANGE_TYPE_MANAGER_CONTACT:				//管理联系人类型
				if (teamFragment != null && teamFragment.isAdded()) {
					teamFragment.updateChosen(accountIds, isSelected,1);
				}
				if (contactFragment != null && contactFragment.isAdded()) {
					contactFragment.setChosenContacts(accountIds, isSelected);
				}
				updateSelectedText();
				break;
			default:
				break;
		}
	}

	@Override
	public void onConfirmBlocked() {
	}

	@Override
	public int getChooseMode() {
		return 1;
	}

	@Override
	public boolean isSearchEnabled() {
		// Modes 2 and 4 report false; the search thread passes the negation to the database query.
		return currentTab != 2 && currentTab != 4;
	}

	@Override
	public void updateSelectedText() {
		// Counts are refreshed before the label is read, so the label reflects the latest fragment
		// state.
		chooseManager.updateCounts();
		String text = chooseManager.getSelectedLabel();
		selectedText.setText(text);
	}

	@Override
	public boolean isOverLimit(int count) {
		chooseManager.updateCounts();
		// True when the pending count would pass the limit: with a limit of 5 and 4 already
		// chosen, adding 2 gives 6 > 5 and returns true, while adding 1 gives 5 and returns false.
		return chooseManager.getTotalCount() + count > maxChooseCount;
	}

	@Override
	public boolean isUserAllowed(UserInfor user) {
		return userSelector.checkUserAllowed(user);
	}

	@Override
	public boolean allowsMultiSelect() {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static listener registered in onCreate.
		ChooseSelection.clearListener();
	}

	/**
	 * Preselected ids are strings, so the int is converted: 42 is looked up as "42". Returns false
	 * when no list arrived in the intent.
	 */
	public boolean isOrganizeChosen (int userId) {
		return chosenOrganizeUsers != null && chosenOrganizeUsers.contains(userId + "");
	}

	/**
	 * Subclass hook; null here means initData adds no extra disabled users.
	 */
	public ArrayList<String> getPreDisabledUsers() {
		return null;
	}

	@Override
	public boolean isPersonalSelectable() {
		return true;
	}
}
