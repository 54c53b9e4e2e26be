/*
 * Lets the user pick members of a chat group and returns their names as one string. loadData reads
 * the group from the intent and loads its members on a worker thread. On the UI thread it then
 * shows them under an all-members row, and the search box filters that member list by substring.
 * Picks go into the static selectedUsers list, which ChatAtUserManagerActivity edits directly and
 * onDestroy clears. refreshSelection keeps the summary label, the rows' checkboxes and the confirm
 * button in step with that list, and submitSelection builds the result string.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ChatChooseUserActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The list is static so that ChatAtUserManagerActivity can read and edit the same list. It is
	 * emptied only in onDestroy.
	 */
	public static ArrayList<UserInfor> selectedUsers = new ArrayList<UserInfor>();
	/**
	 * Stays empty until the worker thread in loadData replaces it with the group's members. Both
	 * filtering and the all-members checks read it.
	 */
	private ArrayList<UserInfor> allUsers = new ArrayList<UserInfor>();

	private RelativeLayout backLayout;
	private TextView titleText, selectedLabel;
	public ClearEditText searchEdit;
	private ListView searchListView;
	private TextView confirmButton;
	private ChooseUserAdapter adapter;
	/**
	 * Read from the intent before the worker thread starts, because that thread and
	 * bindGroupHeader both use it.
	 */
	private ChatGroup chatGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_choose_user);
		initViews();
		loadData();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleText = (TextView) findViewById(R.id.title_layout_title);
		searchEdit = (ClearEditText) findViewById(R.id.search_choose);
		searchListView = (ListView) findViewById(R.id.searchlistview);
		selectedLabel = (TextView) findViewById(R.id.choose_hlist);
		confirmButton = (TextView) findViewById(R.id.choose_BtnYes);
		backLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// Disabled until a member is picked: submitSelection needs at least one.
		confirmButton.setEnabled(false);
		selectedLabel.setOnClickListener(this);

		adapter = new ChooseUserAdapter();
		searchListView.setAdapter(adapter);
	}

	private void loadData() {
		titleText.setText("选择联系人");
		showLoadingDialog("请稍等");
		chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");
		// The database read runs off the UI thread. The loading dialog stays up until the posted
		// runnable dismisses it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The returned member list replaces allUsers outright. UserAccount is passed as a
				// String built by concatenation.
				allUsers = dbSevice.getGroupMembersReversed(chatGroup.GroupID, "" + chatGroup.UserAccount);
				// Adapter changes must happen on the UI thread, so dismissing the dialog and
				// showing the list are posted back with runOnUiThread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissDialog();
						showAllUsers();
					}
				});
			}
		}).start();

		// The watcher is added right away, so typing before the load finishes filters the
		// still-empty allUsers and shows no rows.
		searchEdit.addTextChangedListener(textWatcher);
	}

	/**
	 * Returns true as soon as one non-empty text contains key. The test is String.contains, so it
	 * is case-sensitive, and null or empty fields never match. For example, key "li" matches a
	 * Name holding "li" but not one holding only "Li".
	 */
	private boolean matchesText(String key, String... texts) {
		for (String s : texts) {
			if (!TextUtils.isEmpty(s) && s.contains(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows allUsers under a first entry that stands for all members of the group. setItems copies
	 * into the adapter's own list, so later changes to allUsers do not alter the rows on screen.
	 */
	private void showAllUsers() {
		ArrayList<UserInfor> users = new ArrayList<UserInfor>();
		UserInfor userInfor = new UserInfor();
		userInfor.Name = "全体成员";
		users.add(userInfor);
		users.addAll(allUsers);
		adapter.setItems(users);
	}

	/**
	 * Builds a list of the members in allUsers that have any matching field, without the
	 * all-members row. An empty key returns without touching the adapter, and afterTextChanged
	 * handles that case by calling showAllUsers instead.
	 */
	private void filterUsers(String key) {
		ArrayList<UserInfor> newList = new ArrayList<UserInfor>();
		if (!TextUtils.isEmpty(key)) {
			for (UserInfor userInfor : allUsers) {
				if (matchesText(key, userInfor.Name, userInfor.InitSpell, userInfor.Mobile,
						userInfor.Position, userInfor.PhoneExt, userInfor.Phone1, userInfor.Phone2)) {
					newList.add(userInfor);
				}
			}
			adapter.setItems(newList);
		}

	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the box itself rather than s; both hold the same text once the change is done.
			String key = searchEdit.getText().toString();
			if (!TextUtils.isEmpty(key)) {
				filterUsers(key);
			} else {
				// Clearing the search shows allUsers again, with the all-members row at
				// position 0.
				showAllUsers();
			}
		}
	};

	public class ChooseUserAdapter extends BaseAdapter {

		private ArrayList<UserInfor> items = new ArrayList<UserInfor>();

		/**
		 * Clears and refills items in place, then asks the ListView to redraw every row.
		 */
		public void setItems(ArrayList<UserInfor> users) {
			items.clear();
			items.addAll(users);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ChooseUserViewHolder holder = null;
			if (convertView == null) {
				holder = new ChooseUserViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.qihua_chat_select_user_item, null, false);
				holder.avatar = (ImageView) convertView.findViewById(R.id.imgHead);
				holder.contentText = (TextView) convertView.findViewById(R.id.txtContet);
				holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
				holder.positionText = (TextView) convertView.findViewById(R.id.txtpost);
				holder.allText = (TextView) convertView.findViewById(R.id.all);
				holder.textLayout = (RelativeLayout) convertView.findViewById(R.id.layoutTxt);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.Check1);

				holder.avatarImage = (ImageView) convertView.findViewById(R.id.imgHead);

				holder.groupTopLinear = (LinearLayout) convertView
						.findViewById(R.id.qihua_person_team_topLinear);
				holder.groupHeadLayout = (LinearLayout) convertView
						.findViewById(R.id.qihua_person_team_headLayout);
				holder.groupTopLayout = (RelativeLayout) convertView
						.findViewById(R.id.qihua_person_team_topRel_1);
				holder.groupBottomLayout = (RelativeLayout) convertView
						.findViewById(R.id.qihua_person_team_bottomRel_1);
				holder.groupImage1 = (ImageView) convertView
						.findViewById(R.id.qihua_person_team_imgHead01);
				holder.groupImage2 = (ImageView) convertView
						.findViewById(R.id.qihua_person_team_imgHead02);
				holder.groupImage3 = (ImageView) convertView
						.findViewById(R.id.qihua_person_team_imgHead03);
				holder.groupImage4 = (ImageView) convertView
						.findViewById(R.id.qihua_person_team_imgHead04);
				convertView.setTag(holder);
			} else {
				holder = (ChooseUserViewHolder) convertView.getTag();
			}

			final UserInfor user = items.get(position);

			// The header is recognised because it comes first and carries the name set in
			// showAllUsers. A filtered list has no such row, so its first member takes the member
			// branch.
			if (position == 0 && user.Name.equals("全体成员")) {
				bindGroupHeader(user, holder);
			} else {
				Glide
						.with(QIhuaAPP.getInstance())
						.load(QIhuaAPP.getImageUrl(user.user_icon) + user.user_icon)
						.transform(
								new GlideCircleTransform(QIhuaAPP.getInstance()))
						.placeholder(R.drawable.moren_icon).into(holder.avatar);

				holder.groupHeadLayout.setVisibility(View.GONE);
				holder.groupImage1.setVisibility(View.GONE);
				holder.groupImage2.setVisibility(View.GONE);
				holder.groupImage3.setVisibility(View.GONE);
				holder.groupImage4.setVisibility(View.GONE);
				holder.allText.setVisibility(View.GONE);
				holder.textLayout.setVisibility(View.VISIBLE);
				holder.contentText.setText(user.Position);
				// The department name is fetched from dbSevice on every bind, and it is what
				// contentText finally shows.
				holder.contentText.setText(dbSevice.getDepartmentName(user.UserID));
				holder.nameText.setText(user.Name);
				holder.checkBox.setTag(position);
				holder.positionText.setText(user.Position);
				// contains compares with UserInfor.equals, so whether a row shows as checked
				// depends on how that class defines equality.
				if (selectedUsers.contains(user)) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
			}
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					// Checking the header replaces the selection with every loaded member, and
					// unchecking it clears the selection.
					if (position == 0 && user.Name.equals("全体成员")) {
						if (checkBox.isChecked()) {
							selectedUsers.clear();
							for (UserInfor u : allUsers) {
								selectedUsers.add(u);
							}
						} else {
							selectedUsers.clear();
						}
					} else {
						if (checkBox.isChecked()) {
							// The contains guard keeps selectedUsers free of duplicates. The size
							// comparisons in bindGroupHeader and submitSelection rely on this.
							if (!selectedUsers.contains(user)) {
								selectedUsers.add(user);
							}
						} else {
							selectedUsers.remove(user);
						}
					}

					// Redraws all rows so that the header checkbox follows member picks, and
					// updates the label and the confirm button.
					refreshSelection();
				}
			});

			return convertView;
		}

		/**
		 * Sets the header checkbox from a size comparison, then lays out up to four group avatars
		 * from chatGroup.images.
		 */
		public void bindGroupHeader(final UserInfor user, ChooseUserViewHolder holder) {

			// Compares counts only: with three members and three picks, the header is checked.
			// Before the load finishes both sizes are 0, so the header also shows as checked then.
			if (selectedUsers.size() == allUsers.size()) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			holder.allText.setVisibility(View.VISIBLE);
			holder.textLayout.setVisibility(View.GONE);

			// The first and second images load when the list has at least one and at least two
			// entries. The branches below pick the layout. Four or more use groupTopLinear with
			// four images, and three hide the fourth image. Two and one use the top and bottom
			// layouts. Zero hides images one and two and all three layouts.
			if (chatGroup.images != null) {
				holder.groupHeadLayout.setVisibility(View.VISIBLE);
				if (chatGroup.images.size() >= 1) {
					MLog.i("tag","group url:" +
							QIhuaAPP.getImageUrl(chatGroup.images.get(0))
									+ chatGroup.images.get(0));
					Glide
							.with(QIhuaAPP.getInstance())
							.load(QIhuaAPP.getImageUrl(chatGroup.images.get(0))
									+ chatGroup.images.get(0))
							.placeholder(R.drawable.moren_icon)
							.transform(
									new GlideCircleTransform(QIhuaAPP.getInstance()))
							.into(holder.groupImage1);
				}
				if (chatGroup.images.size() >= 2) {
					Glide
							.with(QIhuaAPP.getInstance())
							.load(QIhuaAPP.getImageUrl(chatGroup.images.get(1))
									+ chatGroup.images.get(1))
							.placeholder(R.drawable.moren_icon)
							.transform(
									new GlideCircleTransform(QIhuaAPP.getInstance()))
							.into(holder.groupImage2);
				}

				if (chatGroup.images.size() >= 4) {
					holder.groupTopLinear.setVisibility(View.VISIBLE);
					holder.groupImage4.setVisibility(View.VISIBLE);
					holder.groupImage3.setVisibility(View.VISIBLE);
					holder.groupImage2.setVisibility(View.VISIBLE);
					holder.groupImage1.setVisibility(View.VISIBLE);
					holder.groupTopLayout.setVisibility(View.GONE);
					holder.groupBottomLayout.setVisibility(View.GONE);
					Glide
							.with(QIhuaAPP.getInstance())
							.load(QIhuaAPP.getImageUrl(chatGroup.images.get(2))
									+ chatGroup.images.get(2))
							.placeholder(R.drawable.moren_icon)
							.transform(
									new GlideCircleTransform(QIhuaAPP.getInstance()))
							.into(holder.groupImage3);
					Glide
							.with(QIhuaAPP.getInstance())
							.load(QIhuaAPP.getImageUrl(chatGroup.images.get(3))
									+ chatGroup.images.get(3))
							.placeholder(R.drawable.moren_icon)
							.transform(
									new GlideCircleTransform(QIhuaAPP.getInstance()))
							.into(holder.groupImage4);

				} else if (chatGroup.images.size() == 3) {
					holder.groupTopLinear.setVisibility(View.VISIBLE);
					holder.groupTopLayout.setVisibility(View.GONE);
					holder.groupBottomLayout.setVisibility(View.GONE);
					holder.groupImage4.setVisibility(View.GONE);
					holder.groupImage3.setVisibility(View.VISIBLE);
					holder.groupImage2.setVisibility(View.VISIBLE);
					holder.groupImage1.setVisibility(View.VISIBLE);
					Glide
							.with(QIhuaAPP.getInstance())
							.load(QIhuaAPP.getImageUrl(chatGroup.images.get(2))
									+ chatGroup.images.get(2))
							.placeholder(R.drawable.moren_icon)
							.transform(
									new GlideCircleTransform(QIhuaAPP.getInstance()))
							.into(holder.groupImage3);
				} else if (chatGroup.images.size() == 2) {
					holder.groupTopLinear.setVisibility(View.GONE);
					holder.groupTopLayout.setVisibility(View.VISIBLE);
					holder.groupBottomLayout.setVisibility(View.VISIBLE);
					holder.groupImage1.setVisibility(View.VISIBLE);
					holder.groupImage2.setVisibility(View.VISIBLE);
				} else if (chatGroup.images.size() == 1) {
					holder.groupTopLinear.setVisibility(View.GONE);
					holder.groupImage2.setVisibility(View.GONE);
					holder.groupImage1.setVisibility(View.VISIBLE);
					holder.groupTopLayout.setVisibility(View.VISIBLE);
					holder.groupBottomLayout.setVisibility(View.VISIBLE);
				} else {
					holder.groupImage2.setVisibility(View.GONE);
					holder.groupImage1.setVisibility(View.GONE);
					holder.groupTopLayout.setVisibility(View.GONE);
					holder.groupBottomLayout.setVisibility(View.GONE);
					holder.groupTopLinear.setVisibility(View.GONE);
				}
			} else {
				// Without an images list, the whole avatar area and all four images are hidden.
				holder.groupHeadLayout.setVisibility(View.GONE);
				holder.groupImage1.setVisibility(View.GONE);
				holder.groupImage2.setVisibility(View.GONE);
				holder.groupImage3.setVisibility(View.GONE);
				holder.groupImage4.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Filled once for each inflated row in getView and stored as that row's tag. avatar and
	 * avatarImage both refer to the same imgHead view.
	 */
	public class ChooseUserViewHolder {
		public ImageView avatar;
		public TextView nameText, contentText, positionText, allText;
		public CheckBox checkBox;
		public RelativeLayout textLayout;

		public ImageView avatarImage;

		public LinearLayout groupTopLinear;
		public LinearLayout groupHeadLayout;
		public RelativeLayout groupTopLayout, groupBottomLayout;
		public ImageView groupImage1, groupImage2, groupImage3, groupImage4;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		// Opens the removal screen only when something is picked. That screen works on
		// selectedUsers directly, and onActivityResult refreshes the view afterwards.
		case R.id.choose_hlist:
			if (selectedUsers.size() > 0) {
				Intent intent = new Intent(ChatChooseUserActivity.this,
						ChatAtUserManagerActivity.class);
				startActivityForResult(intent, 1000);
			}
			break;
		case R.id.choose_BtnYes:
			submitSelection();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends back the all-members label when the pick count equals the member count, and the joined
	 * names otherwise, under the extra "selectedUser". The screen then closes.
	 */
	private void submitSelection() {
		Intent intent = new Intent();
		String userName = "";
		int allCount = allUsers.size();
		int selectCount = selectedUsers.size();

		// The allCount check keeps a group with no loaded members out of this branch, where 0 == 0
		// would otherwise be true.
		if (allCount != 0 && allCount == selectCount) {
			userName = "全体成员 ";
		} else {
			for (UserInfor user : selectedUsers) {
				// Each name adds " @Name ", and substring(2) then drops the leading " @". For
				// example, A and B give " @A  @B ", which becomes "A  @B ". The confirm button is
				// enabled only while at least one user is selected.
				userName += " @" + user.Name + " ";
			}
			userName = userName.substring(2, userName.length());
		}

		intent.putExtra("selectedUser", userName);
		// Result code 1000 is the same number this screen uses as its request code for
		// ChatAtUserManagerActivity.
		setResult(1000, intent);
		finish();
	}

	/**
	 * Refreshes for any request or result code, because the removal screen changes selectedUsers
	 * in place without returning data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshSelection();
	}

	/**
	 * The label is empty with no picks, shows the picked user's name with one, and shows the count
	 * followed by a fixed suffix with more, so four picks show "4" and then the suffix. The
	 * confirm button is enabled only while the count is above zero.
	 */
	private void refreshSelection() {
		int selectedCount = selectedUsers.size();
		String label = "";
		if (selectedCount == 1) {
			UserInfor selectedUserInfo = selectedUsers.get(0);
			if (selectedUserInfo != null) {
				label = selectedUserInfo.Name;
			}
		} else if (selectedCount > 1) {
			label = selectedCount + "个同事";
		}

		selectedLabel.setText(label);
		adapter.notifyDataSetChanged();
		confirmButton.setEnabled(selectedCount > 0);
	}

	/**
	 * Clearing the static list here keeps a later instance from starting with this instance's
	 * picks.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		selectedUsers.clear();
	}
}
