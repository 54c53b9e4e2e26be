/*
 * Shows a contacts screen: a ViewPager of five child fragments under a tab indicator, plus a
 * search box that swaps the pager for a result list while it holds text. onAttach requires the
 * host activity to implement OnOrganizeFragmentSelectedListener, and on each page change the
 * activity is told whether the first tab is showing while most tabs are asked to reload. Typing
 * runs three database searches on a background thread, then posts the results back to fill the
 * shared datas list in three sections (users, contacts, chat groups). SearchAdapter draws that
 * list with section headers, and call-button taps come back to onClick, which dials a number,
 * offers a choice or opens a popup.
 */
package com.ixvivik.qihua.fragmentTab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.contacts.CallRecord.CallRecordFragment;
import com.ixvivik.qihua.contacts.MyPhotosFragment;
import com.ixvivik.qihua.contacts.PersonChatGroupFragment;
import com.ixvivik.qihua.contacts.WorkGroupFragment;
import com.ixvivik.qihua.contacts.names.NamesFragment;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.ChatGroupView;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DialogList;
import com.ixvivik.qihua.view.DialogOnitem;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MakeCallPopupWindow;
import com.viewpagerindicator.TabPageIndicator2;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录fragment
 */
public class MyPhoneListFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Host activity callback, assigned in onAttach; onPageSelected uses it to report whether the
	 * organization tab at index 0 is selected.
	 */
	private OnOrganizeFragmentSelectedListener mListener;
	/**
	 * Pages by index; MainPagerAdapter.getItem reads it, so its order must match Tabs and the
	 * position checks in onPageSelected.
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private ViewPager mViewPager;
	public WorkGroupFragment workGroupFragment;// 组织
	private PersonChatGroupFragment personChatGroupFragment;// 组
	private NamesFragment namesFragment; // 百家姓
	private MyPhotosFragment myPhotosFragment;// 个人通讯录
	private CallRecordFragment callRecordFragment; // 通话记录
	private ListView searchListView;
	private ClearEditText searchEdit;
	private SearchAdapter searchAdapter;
	private ImageView searchHide; // 搜索
	private View line;
	private TabPageIndicator2 indicator;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Tab titles; the length is the pager's page count, so it must equal the size of mFragmentList
	 * or getItem will go out of range.
	 */
	private String Tabs[] = new String[] { "组织", "百家姓", "个人通讯录", "最近联系人", "组" };
	/**
	 * User whose call button was tapped last; onClick sets it before makeCall reads its Phone1 and
	 * Name.
	 */
	private UserInfor user;
	/**
	 * Search results laid out as matched users, then matched contacts, then matched chat groups;
	 * SearchAdapter's section sizes describe this layout.
	 */
	private ArrayList<Object> datas = new ArrayList<Object>();
	private MakeCallPopupWindow mMakePopup;
	public int currentPage = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnOrganizeFragmentSelectedListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the interface the host activity failed to implement.
			throw new ClassCastException(activity.toString()
					+ "must implement OnOrganizeFragmentSelectedListener");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The call popup is built from mQihuaJni of the base class and is used later by onClick
		// for users whose isInCompany is not 1.
		mMakePopup=new MakeCallPopupWindow(getActivity(),mQihuaJni);
		View view = inflater.inflate(R.layout.qihuamyphone_layout, container,
				false);
		searchListView = (ListView) view.findViewById(R.id.searchlistview);
		searchEdit = (ClearEditText) view.findViewById(R.id.searchEdit);
		int color = getResources().getColor(R.color.hint_color);
		searchEdit.setHintTextColor(color);// 搜索框颜色
		searchHide = (ImageView) view.findViewById(R.id.searchhide);
		// 初始化fragment
		initFragments();
		// adapter
		mAdapter = new MainPagerAdapter(getChildFragmentManager());
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		line = view.findViewById(R.id.line);
		// A limit of 5 with five pages keeps every page alive, so switching tabs does not destroy
		// child views; data is still reloaded on selection.
		mViewPager.setOffscreenPageLimit(5);
		mViewPager.setAdapter(mAdapter);
		indicator = (TabPageIndicator2) view.findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {// 页面跳转
				currentPage = position;
				// Passes true only for page 0; any other page passes false.
				mListener.onOrganizeSelected(position == 0 ? true : false);
				// Page 0 gets no loadData call here; pages 1 to 4 each reload when selected.
				if (position == 1) {
					namesFragment.loadData();
				} else if (position == 2) {
					myPhotosFragment.loadData();
				} else if (position == 3) {
					callRecordFragment.loadData(getActivity());
				}else if(position==4){
					personChatGroupFragment.loadData();
				}
			}
		});
		// Restores the tab stored under "viewpagerpos" by onSaveInstanceState, falling back to
		// page 0 if the key is absent.
		if(savedInstanceState!=null){
			mViewPager.setCurrentItem(savedInstanceState.getInt("viewpagerpos", 0));
		}
		return view;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("viewpagerpos", mViewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}
	/**
	 * 初始化各个打开的fragment
	 */
	private void initFragments() {
		// Cleared first so that building the view again does not append a second set of pages; the
		// null checks reuse fragment instances that already exist.
		mFragmentList.clear();
		if (workGroupFragment == null) {
			workGroupFragment = new WorkGroupFragment();
		}
		if (namesFragment == null) {
			namesFragment = new NamesFragment();
		}
		if(myPhotosFragment==null){
			myPhotosFragment=new MyPhotosFragment();
		}
		if(callRecordFragment==null){
			callRecordFragment=new CallRecordFragment();
		}
		if(personChatGroupFragment==null){
			personChatGroupFragment=new PersonChatGroupFragment();
		}

		// This add order fixes each fragment's tab index (0 organization, 1 surnames, 2 personal
		// contacts, 3 recent calls, 4 groups) to match Tabs.
		mFragmentList.add(workGroupFragment);
		mFragmentList.add(namesFragment);
		mFragmentList.add(myPhotosFragment);
		mFragmentList.add(callRecordFragment);
		mFragmentList.add(personChatGroupFragment);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initSearchWatcher();
		searchAdapter = new SearchAdapter();
		searchListView.setAdapter(searchAdapter);
		
	}
	@Override
	public void onResume() {
		// Writes the first-check flag through Save only when it is not yet set.
		if (!Save.getCheckFirst(getActivity())) {
			Save.PutCheckFirst(getActivity());
		}
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Clearing the text fires the search watcher's empty branch, which empties the results,
		// hides the list and shows the pager again.
		searchEdit.setText(""); // 关闭页面后搜索框置为空
	}

	public interface OnOrganizeFragmentSelectedListener {
		public void onOrganizeSelected(boolean is);
	}

	/**
	 * Serves the fragments from mFragmentList by position, with titles from Tabs for the
	 * indicator.
	 */
	class MainPagerAdapter extends FragmentPagerAdapter {
		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return Tabs[position];
		}
		@Override
		public int getCount() {
			return Tabs.length;
		}
	}

	/**
	 * Caches the views of one item_contact_search row: a section header, a user block and a
	 * chat-group block, of which getView shows only one.
	 */
	public class ViewHolder {
		// 总标签
		public LinearLayout headLayout;
		public TextView headText;
		// 用户标签
		public ImageView headImage;
		public RelativeLayout userLayout;
		public TextView imageText;
		public TextView nameText;
		public TextView contentText;
		public TextView postText;
		public ImageView callButton;
		// 讨论组标签
		public RelativeLayout chatGroupLayout;
		public ChatGroupView chatGroupHead;
		public TextView chatGroupNameText;
	}

	/**
	 * Renders datas for the search list, highlights the current keyword and places section headers
	 * from the sizes passed in setSectionSizes.
	 */
	public class SearchAdapter extends BaseAdapter {
		private String key = "";
		private int sectionOneSize = 0;
		private int sectionTwoSize = 0;
		private int sectionThreeSize = 0;
		public void setKeyword(String keyword) {
			key = keyword;
		}
		@Override
		public int getCount() {
			return datas.size();
		}
		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Avatar background drawables, chosen by position modulo 6 in imgShow.
		 */
		int[] colors = new int[] { R.drawable.color_blue,
				R.drawable.color_green, R.drawable.color_light_blue,
				R.drawable.color_orange, R.drawable.color_yellow,
				R.drawable.color_pink };
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_contact_search, null, false);
				viewHolder.headLayout = (LinearLayout) convertView
						.findViewById(R.id.search_item_head);
				viewHolder.headText = (TextView) convertView
						.findViewById(R.id.head_tv);
				viewHolder.headImage = (ImageView) convertView
						.findViewById(R.id.imgHead);
				viewHolder.imageText = (TextView) convertView
						.findViewById(R.id.contact_imagetext);
				viewHolder.contentText = (TextView) convertView
						.findViewById(R.id.txtContet);
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.txtName);
				viewHolder.callButton = (ImageView) convertView
						.findViewById(R.id.imgCall);
				viewHolder.postText = (TextView) convertView
						.findViewById(R.id.txtpost);
				viewHolder.chatGroupNameText = (TextView) convertView
						.findViewById(R.id.txtChatGroupName);
				viewHolder.chatGroupHead = (ChatGroupView) convertView
						.findViewById(R.id.view_head);
				viewHolder.userLayout=(RelativeLayout)convertView.findViewById(R.id.rl_user);
				viewHolder.chatGroupLayout=(RelativeLayout)convertView.findViewById(R.id.rl_chatgroup);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so every bind resets the header, the initial-letter text and the
			// call button before the branch for its data type sets them again.
			viewHolder.headLayout.setVisibility(View.GONE);
			viewHolder.imageText.setVisibility(View.GONE);
			viewHolder.callButton.setVisibility(View.VISIBLE);

			Object data = datas.get(pos);
			viewHolder.chatGroupLayout.setVisibility(View.VISIBLE);
			viewHolder.userLayout.setVisibility(View.VISIBLE);
			// User rows with isInCompany equal to 1 get a colored initial avatar through imgShow;
			// all other users get a loaded photo through imgNoShow.
			if(data instanceof UserInfor){
				viewHolder.chatGroupLayout.setVisibility(View.GONE);
				UserInfor user=(UserInfor)data;
				if(user.isInCompany==1){
					imgShow(user, viewHolder, convertView, pos);
				}else{
					imgNoShow(user, viewHolder, convertView, pos);
				}
				// The tag carries the row's user to onClick, which casts it back.
				viewHolder.callButton.setOnClickListener(MyPhoneListFragment.this);
				viewHolder.callButton.setTag(user);
			}
			if(data instanceof ChatGroup){
				viewHolder.userLayout.setVisibility(View.GONE);
				viewHolder.chatGroupLayout.setVisibility(View.VISIBLE);
				final ChatGroup group=(ChatGroup)data;
				viewHolder.chatGroupNameText.setText(group.Groupname);
				viewHolder.chatGroupHead.setUrls(group.images);
				// Marks the first chat group: its index is the count minus the group count. With 3
				// users, 2 contacts and 4 groups the count is 9, so the header goes on row 5; pos
				// 0 covers results that are groups only.
				if (pos == 0 || pos == getCount()-sectionThreeSize) {// 讨论组的第一个
					viewHolder.headText.setText("讨论组");
					viewHolder.headLayout.setVisibility(View.VISIBLE);
				}
				// 进入聊天界面
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chat screen opens only when both service checks return nonzero;
						// otherwise a toast is shown and nothing starts.
						if (mQihuaJni.SupportService(1) == 0
								|| mQihuaJni.AuthServiceCreate(1) == 0) {
							showToast("您未开通此服务");
							return;
						}
			            Intent intent = new Intent(getActivity(),ChatMessageAcivity.class);
			            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            intent.putExtra("ChatGroup", group);
						startActivity(intent);
					}
				});

			}
			return convertView;
		}

		private void imgNoShow(final UserInfor user, ViewHolder viewHolder,
				View convertView, int pos) {
			// The image address is the prefix from getImageUrl joined with the icon name, cropped
			// to a circle, with a default icon shown while it loads.
			Glide.with(QIhuaAPP.getInstance())
					.load(QIhuaAPP.getImageUrl(user.user_icon) + user.user_icon)
					.placeholder(R.drawable.moren_icon)
					.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
					.into(viewHolder.headImage);
			viewHolder.nameText.setText(user.Name);
			highlightText(viewHolder.nameText, user.Name, key);
			highlightText(viewHolder.contentText, user.Mobile, key);
			// A result of 0 replaces the highlighted number with a mask after it has been set.
			if (mQihuaJni.PhoneVisible(user.UserID, 0) == 0) {// 手机号码可公开，显示号码，否则不显示
				viewHolder.contentText.setText("***********");
			}
			viewHolder.postText.setVisibility(View.VISIBLE);
			if(QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance())!=null){
				// Hides the call button on the signed-in user's own row; Account must be non-null
				// for equals.
				if (user.Account.equals(QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance()).Account)) {// 自己不可打电话
					viewHolder.callButton.setVisibility(View.GONE);
				}
			}
			// Positions longer than 9 characters are cut. A 12-character title shows its first 9
			// characters plus "...". Position must not be null.
			if (user.Position.length() > 9) {
				viewHolder.postText.setText(user.Position.substring(0, 9) + "...");
			} else {
				viewHolder.postText.setText(user.Position);
			}
			// Only row 0 gets the organization header, because matched users fill the start of
			// datas.
			if (pos == 0) {
				viewHolder.headText.setText("组织");
				viewHolder.headLayout.setVisibility(View.VISIBLE);
			}
			// 进入联系人和个人信息界面
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the signed-in user's own row opens their personal settings; any
					// other user opens a detail screen with that user as an extra.
					if(QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance())!=null&&user.Account.equals(QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance()).Account)){
						Intent intent = new Intent(getActivity(),PersonalInfoActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(),UserInforAcitvity.class);
						intent.putExtra("User", user);
						startActivity(intent);
					}
				}
			});
		}

		private void imgShow(final UserInfor user, ViewHolder viewHolder,
				View convertView, int pos) {
			viewHolder.imageText.setVisibility(View.VISIBLE);
			// Takes the first character of Name as the avatar text, so Name must be non-empty.
			viewHolder.imageText.setText(user.Name.substring(0, 1));
			// Picks the background by position: row 7 gives 7 % 6 = 1, the green drawable.
			Glide.with(QIhuaAPP.getInstance())
					.load(Integer.valueOf(colors[pos % 6]))
					.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
					.into(viewHolder.headImage);
			String phone = user.Phone1;
			highlightText(viewHolder.nameText, user.Name,key);
			// Phone1 may hold several numbers separated by commas; only the first is shown.
			highlightText(viewHolder.contentText,
					"" + phone.split(",")[0],key);
			viewHolder.postText.setVisibility(View.GONE);
			// Marks the start of the contacts section: the count minus the group and contact
			// sizes. With 3, 2 and 4 results that is 9 - 2 - 4 = 3.
			if (pos == 0 || pos == getCount() - sectionTwoSize - sectionThreeSize) {// 个人的第一个
				viewHolder.headText.setText("个人");
				viewHolder.headLayout.setVisibility(View .VISIBLE);
			}
			// 个人不让进入个人信息
			convertView.setOnClickListener(null);
		}

		/**
		 * Wraps every literal, case-sensitive occurrence of key in a colored bold font tag and
		 * renders the result as HTML; null or the literal string "null" becomes empty text.
		 */
		public void highlightText(TextView targetView, String text, String key) {
			if (key != null && text != null && text.contains(key)) {
				// 按字面替换，关键字不作为正则表达式
				text = text.replace(key, "<font color=\"#4cc1d2\"><b>" + key+ "</b></font>");
			}
			if (text == null || (text != null && "null".equals(text))) {
				text = "";
			}
			targetView.setText(Html.fromHtml(text));
		}
		/**
		 * Called with the three result counts for each applied search; the header checks in
		 * getView depend on these matching the layout of datas.
		 */
		public void setSectionSizes(int sectionOne, int sectionTwo,int sectionThree) {
			sectionOneSize = sectionOne;
			sectionTwoSize = sectionTwo;
			sectionThreeSize=sectionThree;
		}
	}

	@Override
	public void onClick(View view) {
		// Only the call button is handled; the row's tag carries its user.
		switch (view.getId()) {
		case R.id.imgCall:// 打电话
			user=(UserInfor)(view.getTag());
			// Users with isInCompany equal to 1 are dialed straight from their number list; others
			// go through the call popup.
			if(user.isInCompany==1){
				makeCall(view);
			}else{
				mMakePopup.showMakeCallPopup(view, user);
			}
			break;
		}
	}

	@SuppressLint("NewApi")
	public void makeCall(View view) {
		// A single number dials at once with ACTION_CALL; several numbers open a list to choose
		// from; an empty Phone1 splits into one empty entry and dials "tel:".
		String[] phones = user.Phone1.split(",");
		if (phones.length == 1) {
			Uri uri = Uri.parse("tel:" + phones[0]);
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
		} else if (phones.length > 1) {
			// The list shows the name first, then the numbers one slot later: Phone1 "a,b" gives
			// ["Name", "a", "b"].
			String strings[] = new String[phones.length + 1];
			strings[0] = user.Name;
			int i = 0;
			for (String phone : phones) {
				strings[i + 1] = phone;
				i++;
			}
			new DialogList(getActivity(), true, null, strings,
					new DialogOnitem() {
						@Override
						public void onItemClickListener(int index) {
							Uri uri = Uri.parse("tel:" + phones[index]);
							Intent intent = new Intent(Intent.ACTION_CALL, uri);
							startActivity(intent);
						}
					}).create();
		}
	}

	// 搜索
	private void initSearchWatcher() {
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Any non-empty text switches to search mode, and every change starts a new search
				// thread.
				if (searchEdit.getText().toString() != null
						&& searchEdit.getText().toString().length() >= 1) {
					line.setVisibility(View.GONE);// 出现listView隐藏线
					mViewPager.setVisibility(View.GONE);
					indicator.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
					final String text = searchEdit.getText().toString();
					// The three database queries run off the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final ArrayList<UserInfor> searchUsers=mdbSevice.searchUsers(text);
							final ArrayList<UserInfor> friends=mdbSevice.searchContacts(text);
							final ArrayList<ChatGroup> chatGroups=searchChatGroups(text);
							// Results are handed back through the list view's post so that datas
							// and the adapter change only on the UI thread.
							searchListView.post(new Runnable() {
								@Override
								public void run() {
									// Drops results from older searches: after typing "a" then
									// "ab", a late result for "a" no longer matches the box and is
									// ignored.
									if (searchEdit.getText().toString().equals(text)) {
										datas.clear();
										datas.addAll(searchUsers);
										datas.addAll(friends);
										datas.addAll(chatGroups);
										searchAdapter.setKeyword(text);
										searchAdapter.setSectionSizes(searchUsers.size(),friends.size(),chatGroups.size());
										searchAdapter.notifyDataSetChanged();
									}
								}
							});
						}
					}).start();
				} else {
					// Empty text leaves search mode: the results are cleared before the list is
					// hidden and the pager is restored.
					datas.clear();
					line.setVisibility(View.VISIBLE);
					mViewPager.setVisibility(View.VISIBLE);
					indicator.setVisibility(View.VISIBLE);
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
	
	public int getCurrentPage(){
		// Returns 0 before the pager exists, that is, before onCreateView has run.
		return mViewPager==null?0:mViewPager.getCurrentItem();
	}

	/**
	 * Keeps the chat groups whose non-empty name contains text as a case-sensitive substring; it
	 * runs on the search thread and reads every group from the database.
	 */
	public ArrayList<ChatGroup> searchChatGroups(String text) {
		ArrayList<ChatGroup> allGroups=mdbSevice.getAllChatGroups();
		ArrayList<ChatGroup> searchGroups=new ArrayList<ChatGroup>();
		for (ChatGroup chatGroup : allGroups) {
			if(!TextUtils.isEmpty(chatGroup.Groupname)&& chatGroup.Groupname.contains(text)){
				searchGroups.add(chatGroup);
			}
		}
		return searchGroups;
	}

}
