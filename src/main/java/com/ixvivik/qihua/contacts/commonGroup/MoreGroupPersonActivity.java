/*
 * Shows the members of one common group and lets the user delete a member with a long press, open
 * a member's profile with a tap, or open the chooser from the title bar. The group arrives in the
 * "comGroup" intent extra and is reloaded from the local database by reloadMembers in onResume and
 * after server replies. MemberAdapter reads the activity's group field directly, so replacing that
 * field and calling notifyDataSetChanged is what redraws the list. A deletion removes the member
 * locally, then sends the whole remaining list through the native calls; the reply arrives later
 * in HanderRecvMsg.
 */
package com.ixvivik.qihua.contacts.commonGroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class MoreGroupPersonActivity extends BaseActivity implements View.OnClickListener {

    private DragListView listView;
    /**
     * Starts as an empty ComGroup so later reads work even when the intent has no extra.
     */
    private ComGroup group = new ComGroup();
    private MemberAdapter memberAdapter;
    private RelativeLayout leftLayout, rightLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_groupperson_layout);

        if (getIntent().getSerializableExtra("comGroup") != null) {
            group = (ComGroup) getIntent().getSerializableExtra("comGroup");
        }

        initViews();
        initAdapter();
    }

    public void initViews() {
        listView = (DragListView) findViewById(R.id.more_geoupperson_lv);
        listView.setOnItemLongClickListener(longClickListener);
        listView.setOnItemClickListener(itemClickListener);
        leftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        leftLayout.setOnClickListener(this);
        rightLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        rightLayout.setOnClickListener(this);
        // Pull-to-refresh and load-more are both turned off, since the list is filled only from
        // the group.
        listView.setRefreshableAndLoadMoreable(false, false);
    }

    public void initAdapter() {
        memberAdapter = new MemberAdapter(this);
        listView.setAdapter(memberAdapter);
    }

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View view, final int position, long arg3) {
            // List positions count header rows, so the header count is subtracted; with one
            // header, position 3 maps to member 2.
            final int truePosition = position - listView.getHeaderViewsCount();
            new CommonAlertDialog().show("提示", "确定要删除" + group.GroupMembers.get(truePosition).Name + "吗?", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                        @Override
                        public void onCallBack(boolean isConfirm) {
                            if (isConfirm) {
                                removeMember(truePosition);
                            }
                        }
                    },
                    MoreGroupPersonActivity.this);
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            return true;
        }
    };

    private void removeMember(int position) {
        // The network check comes before the local removal so the in-memory list is not changed
        // while offline.
        if (!ConUtil.isConn(this)) {
            showToast("请检测网络连接");
            return;
        }
        // The member is removed from memory before the server call; every failure path in
        // saveMembers calls reloadMembers to restore the list from the database.
        group.GroupMembers.remove(position);
        saveMembers();
    }

    // Re-sends the remaining member list to the server
    private void saveMembers() {
        // The native calls run in a fixed order: start, one add per remaining member, encode, then
        // modify. A result of 0, or an empty XML string, is treated as failure at that step.
        int commonGroupResult = mQihuaJni.StartCommonGroupUsers();
        if (commonGroupResult == 0) {
            showToast("删除联系人失败, 稍后再试");
            reloadMembers();
            return;
        }
        for (CommonContact contact : group.GroupMembers) {
            commonGroupResult = mQihuaJni.AddCommonGroupUsers(contact.isInCompany, contact.Account, contact.Name);
            if (commonGroupResult == 0) {
                showToast("删除联系人失败, 稍后再试");
                reloadMembers();
                return;
            }
        }
        String XML = mQihuaJni.EncodeCommonGroupUsers();
        if (XML == null || XML.length() == 0) {
            showToast("删除联系人失败, 稍后再试");
            reloadMembers();
            return;
        }
        // 修改成员列表
        commonGroupResult = mQihuaJni.ModifyCommonGroupUsers(group.GroupID, XML);
        if (commonGroupResult == 0) {
            showToast("删除联系人失败, 稍后再试");
            reloadMembers();
        } else {
            // Success here only means the request was sent; the dialog is closed in HanderRecvMsg
            // when the reply arrives.
            showLoadingDialog("删除中...");
        }
    }

    private void reloadMembers() {
        // If the database has no record for this GroupID, the current in-memory group is kept.
        ComGroup comG = dbSevice.getCommonGroup(group.GroupID);
        if (comG != null) {
            group = comG;
        }
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume picks up member changes made while another screen, such as the
        // chooser, was in front.
        reloadMembers();
    }

    @Override
    public void HanderRecvMsg(int iType, int serial, int param1, String param2, String param3, String param4) {
        if (iType == 200403) {// 删除成员
            dismissDialog();
            // A nonzero serial marks failure; either way the list is reloaded, so a failed delete
            // shows the member again from the database.
            if (serial != 0) {
                showToast("联系人删除失败");
            }
            reloadMembers();
        } else if (iType == 200402) {// 修改组名
            dismissDialog();
            if (serial == 0) {
                // On success only the group field is replaced; the list is not notified here.
                ComGroup comG = dbSevice.getCommonGroup(group.GroupID);
                if (comG != null) {
                    group = comG;
                }
            } else {
                showToast("组名修改失败");
            }
        } else if (iType == 200404) {// 删除组
            dismissDialog();
            if (serial == 0) {
                // The group no longer exists, so the screen closes.
                finish();
            } else {
                showToast("删除组失败");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                this.finish();
                break;
            case R.id.title_layout_rightRel:
                openGroupChoose();
                break;
            default:
                break;
        }
    }

    private void openGroupChoose() {
        // Database lookups run on a background thread; the dialog is dismissed and the chooser
        // started back on the UI thread through runOnUiThread.
        showLoadingDialog("请稍后...");
        new Thread() {
            public void run() {
                final ArrayList<String> userIds = new ArrayList<>();
                final ArrayList<String> accounts = new ArrayList<>();
                for (CommonContact contact : group.GroupMembers) {
                    // Members with isInCompany 0 are found by account and passed as already chosen
                    // user IDs; others are found by number and passed as already chosen accounts.
                    // Members with no local record are skipped.
                    if (contact.isInCompany == 0) {
                        UserInfor info = dbSevice.getUserByAccount(contact.Account);
                        if (info == null)
                            continue;
                        userIds.add(info.UserID + "");
                    } else {
                        UserInfor info = dbSevice.getUserByNumber(contact.Account);
                        if (info == null)
                            continue;
                        accounts.add(info.Account);
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(MoreGroupPersonActivity.this, ComGroup_Choose.class);
                        intent.putExtra("GROUP_NAME", group.Groupname);
                        intent.putExtra("GROUP_ID", group.GroupID);
                        intent.putExtra("GROUP_TYPE", 200);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", userIds);
                        intent.putStringArrayListExtra("person_allReadyChoosed_contacts", accounts);
                        startActivity(intent);
                    }
                });
            }
        }.start();
    }

    /**
     * Inner adapter that reads the outer group field, so it always shows whatever group
     * reloadMembers last set; the activity field is used only for inflating.
     */
    public class MemberAdapter extends BaseAdapter {

        private MoreGroupPersonActivity activity;

        public MemberAdapter(MoreGroupPersonActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return group.GroupMembers == null ? 0 : group.GroupMembers.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the contact; callers read GroupMembers instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new MemberViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.more_groupperson_item_layout, null);
                viewHolder.headImage = (ImageView) convertView.findViewById(R.id.groupperson_headimg);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.person_name);
                viewHolder.professionText = (TextView) convertView.findViewById(R.id.person_profession);
                viewHolder.postText = (TextView) convertView.findViewById(R.id.person_post);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MemberViewHolder) convertView.getTag();
            }
            CommonContact contact = group.GroupMembers.get(position);
            if (contact != null) {
                // Visibilities are reset on every bind because a recycled row may have hidden them
                // for an external contact.
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.professionText.setVisibility(View.VISIBLE);
                viewHolder.postText.setVisibility(View.VISIBLE);
                viewHolder.nameText.setText(contact.Name);
                if (contact.isInCompany == 0) {
                    UserInfor info = dbSevice.getUserByAccount(contact.Account);
                    if (info != null) {
                        Glide.with(QIhuaAPP.getInstance())
                                .load(QIhuaAPP.getImageUrl(info.user_icon)+info.user_icon)
                                .placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                                .into(viewHolder.headImage);
                        viewHolder.postText.setText(info.Position);
                        viewHolder.professionText.setText(dbSevice.getDepartmentName(info.UserID));
                    } else {
                        Glide.with(QIhuaAPP.getInstance()).load(R.drawable.moren_icon).placeholder(R.drawable.moren_icon)
                                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                                .into(viewHolder.headImage);
                        // Texts are cleared so a recycled row does not keep the previous member's
                        // position and department.
                        viewHolder.postText.setText("");
                        viewHolder.professionText.setText("");
                    }
                } else {
                    Glide.with(QIhuaAPP.getInstance()).load(R.drawable.moren_icon).placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(viewHolder.headImage);
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    // Contacts outside the isInCompany 0 branch show only the default avatar and
                    // name.
                    viewHolder.professionText.setVisibility(View.GONE);
                    viewHolder.postText.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        class MemberViewHolder {
            ImageView headImage;
            TextView nameText, professionText, postText;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Same header offset as the long-press handler.
            int truePosition = position - listView.getHeaderViewsCount();
            CommonContact contact = group.GroupMembers.get(truePosition);
            // Members with isInCompany 1 do not open a profile; every other value does.
            if (contact != null && contact.isInCompany != 1) {
                startActivity(new Intent(MoreGroupPersonActivity.this, UserInforAcitvity.class).putExtra("contact", contact));
            }
        }
    };

}
