/*
 * Lists the members of the group passed in the "chatGroup" extra, a page at a time from dbSevice,
 * and lets the user search, open a member's profile, delete members or add new ones. loadMembers
 * fetches a page on a worker thread and appends it on the UI thread. There, members (the adapter's
 * only data) and totalCount decide when load-more is switched off. With the "account" extra set to
 * 1, the screen instead lists candidates for a management transfer, drops the current user's row
 * and returns the picked member in the result intent. Adds and deletes go through mQihuaJni, and
 * their outcome arrives in HanderRecvMsg, which clears the list and reloads it from offset 0.
 */
package com.ixvivik.qihua.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class MoreGroupChatPersonActivity extends BaseActivity implements View.OnClickListener {
    private DragListView memberList;
    private RelativeLayout leftButton;
    private TextView titleText;
    private RelativeLayout rightButton;
    private ClearEditText searchInput;
    private ImageView searchHideIcon;
    /**
     * Read once from the "chatGroup" extra in onCreate. The search, paging, delete, add and result
     * handlers all dereference it without a check, so the screen needs the extra to be present.
     */
    private ChatGroup chatGroup;
    // 适配器
    private MemberAdapter adapter;
    // group成员集合
    private ArrayList<UserInfor> members = new ArrayList<UserInfor>();
    /**
     * Member count of the group from dbSevice and 0 until the first query. The loader thread
     * writes it, and the UI thread compares it with members.size() to tell when every row is
     * shown.
     */
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_groupperson_layout);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        chatGroup = (ChatGroup)getIntent().getSerializableExtra("chatGroup");
        initViews();
        // The first page starts at offset 0, and members is still empty here, so the page fills
        // the list from its top.
        loadMembers(0);
        sethideInputOnTouchOutside(true);
    }

    public void initViews() {
        memberList = (DragListView) findViewById(R.id.more_geoupperson_lv);

        /** 长按删除群成员 */
        memberList.setOnItemLongClickListener(itemLongClickListener);
        memberList.setOnItemClickListener(itemClickListener);

        leftButton = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        leftButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_layout_title);
        rightButton = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        rightButton.setOnClickListener(this);

        searchInput = (ClearEditText) findViewById(R.id.searchEdit);
        searchInput.setHintTextColor(getResources().getColor(R.color.hint_color));
        searchHideIcon = (ImageView) findViewById(R.id.searchhide);
        Glide.with(QIhuaAPP.getInstance())
                .load(R.drawable.search_bar_icon_normal)
                .into(searchHideIcon);

        // An "account" extra of 1 selects transfer mode, with no add button and a transfer title.
        if(getIntent().getIntExtra("account",0)==1){
            rightButton.setVisibility(View.GONE);
            titleText.setText("转让组管理权");
        }else{
            titleText.setText("成员信息");
            // Outside transfer mode, the add button shows for group managers and when chatGroup is
            // null. For other users it shows only when GroupMode of the group returns 1.
            if (chatGroup != null && mQihuaJni.IsGroupManager(chatGroup.GroupAccount, mQihuaJni.GetUserAccount()) != 1) {
                rightButton.setVisibility(mQihuaJni.GroupMode(chatGroup.GroupID) == 1 ? View.VISIBLE : View.GONE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
            }
        }

        // Pull-to-refresh is off and load-more is on. onLoadMore asks for the page that starts
        // after the rows already held.
        memberList.setRefreshableAndLoadMoreable(false, true);
        memberList.setOnRefreshAndLoadMoreListener(refreshListener);
        adapter = new MemberAdapter(this);
        memberList.setAdapter(adapter);
        addSearchWatcher();
    }

    private void addSearchWatcher() {

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is read rather than the changed range. The worker then
                // replaces members with the offset-0 result, so every keystroke restarts the list
                // from its first row.
                final String search = searchInput.getText().toString();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        final ArrayList<UserInfor> infors = dbSevice.searchGroupMembers(chatGroup.GroupID, "" + chatGroup.UserAccount,
                                0, search);
                        // In transfer mode the current user is found by UserID and removed.
                        // Breaking right after the removal ends the for-each before its iterator
                        // could throw a ConcurrentModificationException.
                        if(getIntent().getIntExtra("account",0)==1){
                            for (UserInfor user: infors){
                                if(user.UserID==mQihuaJni.GetUserID()){
                                    infors.remove(user);
                                    break;
                                }
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clear and refill run on the UI thread, because the adapter reads
                                // members there.
                                members.clear();
                                members.addAll(infors);
                                adapter.notifyDataSetChanged();
                            }
                        });

                    }
                }).start();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /** 长按删除群成员 **/
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int index, long arg3) {
            // List positions count header views, so they are subtracted to index members. For
            // example, with one header, a press on row 3 gives members.get(2).
            final int position = index - memberList.getHeaderViewsCount();
            // Only a group manager may delete. Returning true for everyone else still consumes the
            // long press, so no item click follows it.
            if (mQihuaJni.IsGroupManager(chatGroup.GroupAccount, QIhuaAPP.getUserAccount(MoreGroupChatPersonActivity.this)) != 1) {
                return true;
            }
            final UserInfor user = members.get(position);
            // Accounts are compared so the signed-in user never gets a delete dialog for their own
            // row.
            if(!user.Account.equals(mQihuaJni.GetUserAccount())) {
                new CommonAlertDialog().show("提示", "确定要删除" + user.Name +
                                "吗?", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                            @Override
                            public void onCallBack(boolean isOk) {
                                if (isOk) {
                                    try {
                                        // The member was picked at the long press, so a reload
                                        // while the dialog is open cannot change who is deleted.
                                        mQihuaJni.GroupDelUser(chatGroup.GroupAccount, user.Account);
                                        // The row is dropped locally at once. A successful 200206
                                        // reply in HanderRecvMsg then reloads the whole list from
                                        // the store.
                                        members.remove(user);
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        , MoreGroupChatPersonActivity.this);
            }
            else {
                showToast("不能删除自己");
            }


            return true;
        }

    };
    /** 点击查看成员详细信息 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            // Header views are subtracted here as in the long-press handler.
            int position = index - memberList.getHeaderViewsCount();
            final UserInfor user = members.get(position);
            // In transfer mode, a confirmed pick ends the screen under result code
            // RESULT_CANCELED, with the chosen member in the "user" extra of the result intent.
            // Otherwise the member's profile screen opens with the member passed as "User".
            if(getIntent().getIntExtra("account",0)==1)
            {
                new CommonAlertDialog().show("确定将组管理权转让给：",user.Name+"("+user.Position+")","取消","确定", new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean isOk) {
                        if(isOk){
                            Intent intent = new Intent();
                            intent.putExtra("user", user);
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        }
                    }
                }, MoreGroupChatPersonActivity.this);
            }
            else {
                startActivity(new Intent(MoreGroupChatPersonActivity.this, UserInforAcitvity.class).putExtra("User", user));
            }
        }
    };

    private DragListView.onRefreshAndLoadMoreListener refreshListener = new DragListView.onRefreshAndLoadMoreListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // The offset is the number of rows already held, so each page continues where the last
            // one ended.
            loadMembers(members.size());
        }
    };

    /**
     * Fetches one page of members matching the current search text, starting at startPos, and
     * appends it. Callers that start at 0 must have cleared members first, or rows would repeat;
     * onCreate starts with the list empty. The loading dialog stays up until the UI-thread part
     * runs.
     */
    public void loadMembers(final int startPos) {
        showLoadingDialog("请稍后...");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The count is queried again on a load from offset 0, which follows an add or a
                // delete, and on every load while an empty group leaves it at 0.
                if(startPos == 0 || totalCount == 0){
                    totalCount = dbSevice.getGroupMemberCount(chatGroup.GroupID);
                }
                // Load-more pages apply the search text too, so paging continues through the
                // filtered results.
                final String search = searchInput.getText().toString();
               final ArrayList<UserInfor> infors = dbSevice.searchGroupMembers(chatGroup.GroupID, "" + chatGroup.UserAccount,
                                startPos, search);
                // In transfer mode the first row of every page returned is dropped: on the first
                // page that is the manager (this user, listed first); later pages start one row
                // early, since the offset counts the rows shown, so it is the repeated row.
                final boolean transfer = getIntent().getIntExtra("account",0)==1;
                if(transfer && !infors.isEmpty()){
                    infors.remove(0);
                }
                        runOnUiThread(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          // An empty page still notifies the adapter,
                                                          // dismisses the dialog and ends the load-more
                                                          // spinner.
                                                          if (infors.size() > 0) {
                                                              members.addAll(infors);
                                                          }
                                                          adapter.notifyDataSetChanged();
                                                          dismissDialog();
                                                          memberList.completeLoadMore();

                                                          // Transfer mode shows one row fewer than the group
                                                          // holds, so the target drops by one. For example,
                                                          // with totalCount 5, four rows mean everything is
                                                          // shown. Reaching the target turns load-more off.
                                                          // The toast is skipped for an empty group, whose
                                                          // count stays 0.
                                                          if (members.size() >= (transfer ? totalCount - 1 : totalCount)) {
                                                              if(totalCount != 0) {
                                                                  showToast("已显示全部内容");
                                                              }
                                                              memberList.setRefreshableAndLoadMoreable(false, false);
                                                          }
                                                      }
                                                  });
                                          }
                                      }).start();
           }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                // The right title button starts the add-member flow for this group's account and
                // name.
                showChatGroupAddMemberView(this, 2,chatGroup.GroupAccount,chatGroup.Groupname);
                break;
        }
    }

    public class MemberAdapter extends BaseAdapter {
        private MoreGroupChatPersonActivity activity = null;

        public MemberAdapter(MoreGroupChatPersonActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return members.size();
        }

        /**
         * getItem returns the position itself, not a member, so the click handlers read members
         * directly.
         */
        @Override
        public Object getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;

            // A new row inflates the item layout and caches its views in the tag. A recycled row
            // reuses the cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.more_groupperson_item_layout, null);
                holder.headImage = (ImageView) convertView.findViewById(R.id.groupperson_headimg);
                holder.nameText = (TextView) convertView.findViewById(R.id.person_name);
                holder.professionText = (TextView) convertView.findViewById(R.id.person_profession);
                holder.postText = (TextView) convertView.findViewById(R.id.person_post);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The avatar URL is the prefix from QIhuaAPP.getImageUrl for the icon name, followed
            // by that name. It is drawn circular over a default placeholder. A null icon skips the
            // load.
            if (members.get(position).user_icon != null) {
                Glide.with(QIhuaAPP.getInstance())
                        .load(QIhuaAPP.getImageUrl(members.get(position).user_icon)
                                + members.get(position).user_icon)
                        .placeholder(R.drawable.moren_icon)
                        .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
                        .into(holder.headImage);
            }
            holder.nameText.setText(members.get(position).Name);
            // The department column comes from a dbSevice lookup by UserID on every bind.
            holder.professionText.setText(dbSevice.getDepartmentName(members.get(position).UserID));
            // A null Position leaves the text view as it was.
            if(members.get(position).Position!=null) {
                holder.postText.setText("" + members.get(position).Position);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView headImage; // 头像
            TextView nameText; // 姓名
            TextView professionText; // 职业
            TextView postText; // 级别
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The selection for request 1001 is read from ChooseSelection.selectedUsers, not from
            // data, and is copied into a local list first.
            case 1001:
                if (resultCode == RESULT_OK) {
                    ArrayList<UserInfor> addMembers = new ArrayList<UserInfor>();
                    addMembers.addAll(ChooseSelection.selectedUsers);
                    if (addMembers.size() == 0) {
                        showToast("请选择人员");
                    } else {
                        // Accounts are joined with commas and no leading comma. For example,
                        // accounts a, b and c become "a,b,c".
                        StringBuffer account= new StringBuffer();
                        for(int i=0;i<addMembers.size();i++){
                            if(account.toString().equals("")){
                                account.append(addMembers.get(i).Account);
                            }else {
                                account.append(","+addMembers.get(i).Account);
                            }
                           }
                        mQihuaJni.GroupAddUser(""+chatGroup.GroupAccount,""+account.toString());
                        // This dialog is dismissed when the 200205 reply arrives.
                        showLoadingDialog("添加中...");
                    }
                }

                break;
            default:
        }
    }
    @Override
    public void HanderRecvMsg(int what, int arg1, int arg2, String obj, String filename, String path) {
        super.HanderRecvMsg(what, arg1, arg2, obj, filename, path);
        switch (what) {
            // 200205 reports the add: arg1 0 is success, 1 is a failed server connection, and
            // anything else is a failed add. Success turns load-more back on, since a fully shown
            // list may have switched it off. It then clears the list and reloads from offset 0 so
            // totalCount is read again.
            case 200205:
                dismissDialog();
                if(arg1==0){
                    ConUtil.showToast(MoreGroupChatPersonActivity.this,"添加成功");
                    memberList.setRefreshableAndLoadMoreable(false, true);
                    members.clear();
                    adapter.notifyDataSetChanged();
                    loadMembers(0);
                }else if(arg1==1){
                    ConUtil.showToast(MoreGroupChatPersonActivity.this,"连接服务器失败，请检查网络");
                }else {
                    ConUtil.showToast(MoreGroupChatPersonActivity.this,"添加用户失败");
                }
                break;
            // 200206 reports a delete with the same arg1 codes. No dialog was shown for it, so
            // none is dismissed.
            case 200206:
                if(arg1==0){
                    memberList.setRefreshableAndLoadMoreable(false, true);
                    members.clear();
                    adapter.notifyDataSetChanged();
                    loadMembers(0);
                }else if(arg1==1){
                    ConUtil.showToast(MoreGroupChatPersonActivity.this,"连接服务器失败，请检查网络");
                }else {
                    ConUtil.showToast(MoreGroupChatPersonActivity.this,"删除用户失败");
                }
                break;
        }
    }
}
