/*
 * Lists the members of one organisation group for the people picker, each with a checkbox. Each
 * row's tick state comes from the fragment's countChosen, checked against the set given through
 * setSelectedAccounts. A click passes the activity's limit and permission checks, then updates
 * that set, tells the fragment through setUserChosen and reports the user's Account to the
 * activity. The set is held by reference, so the caller sees every add and remove.
 */
package com.ixvivik.qihua.components.choose.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.fragment.ChooseOrganizeFragment;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class UserListAdapter extends BaseAdapter {
    /**
     * setUsers replaces this list, and clearUsers empties it in place.
     */
    public ArrayList<UserInfor> users = new ArrayList<UserInfor>();
    private ChoosePeopleActivity activity;
    private ChooseOrganizeFragment fragment;
    private ApprovalDao dataHelper;
    private Set<String> selectedAccounts = new HashSet<>();

    public UserListAdapter(ChoosePeopleActivity activity, ChooseOrganizeFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;

        this.dataHelper = QIhuaAPP.getInstance().getDatabaseHelper();
    }

    public void setUsers(ArrayList<UserInfor> list) {
        // A null list becomes an empty one, so getCount and getView never see null.
        users = list == null ? new ArrayList<UserInfor>() : list;
        notifyDataSetChanged();
    }

    public void clearUsers() {
        if (users != null) {
            // clear() empties the same list object that was passed to setUsers, so the caller's
            // list is emptied too.
            users.clear();
        }
        notifyDataSetChanged();
    }

    public void setSelectedAccounts(Set<String> users) {
        // The set is kept by reference; the click handler adds and removes ids in it, and
        // countChosen reads it on each bind.
        selectedAccounts = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null; callers cannot get a user through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new UserViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qihua_group_user_item, null, false);
            viewHolder.headIcon = (ImageView)convertView.findViewById(R.id.imgHead);
            viewHolder.contentView = (TextView)convertView.findViewById(R.id.txtContet);
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.txtName);
            viewHolder.callIcon = (ImageView)convertView.findViewById(R.id.imgCall);
            viewHolder.postView = (TextView)convertView.findViewById(R.id.txtpost);
            viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.Check1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserViewHolder)convertView.getTag();
        }
        // The avatar URL is the prefix from getImageUrl plus the icon name, cropped to a circle,
        // with moren_icon shown while it loads.
        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(users.get(position).user_icon) + users.get(position).user_icon)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).placeholder(R.drawable.moren_icon)
                .into(viewHolder.headIcon);
        viewHolder.contentView.setText(users.get(position).Position);
        // This text replaces the Position set on the line above, so the content view shows the
        // department name looked up by UserID, and the post goes to postView below.
        viewHolder.contentView.setText(dataHelper.getDepartmentName(users.get(position).UserID));
        viewHolder.nameView.setText(users.get(position).Name);
        viewHolder.checkBox.setTag(position);
        viewHolder.callIcon.setTag(position);
        // A post over nine characters is cut: a twelve-character post shows nine plus "...".
        if (users.get(position).Position.length() > 9) {
            viewHolder.postView.setText(users.get(position).Position.substring(0, 9) + "...");
        } else {
            viewHolder.postView.setText(users.get(position).Position);
        }
        // This picker always hides the call icon and shows the checkbox.
        viewHolder.callIcon.setVisibility(View.GONE);
        viewHolder.checkBox.setVisibility(View.VISIBLE);
        // 0: checked and locked, 1: checked, otherwise unchecked
        int count = fragment.countChosen(users.get(position).UserID, selectedAccounts);
        if (count == 0) {
            // The locked state uses the grey drawable and a disabled box, so the user stays
            // chosen.
            viewHolder.checkBox.setButtonDrawable(R.drawable.xzlxr_xz_disable);
            viewHolder.checkBox.setChecked(true);
            viewHolder.checkBox.setEnabled(false);
        } else if (count == 1) {
            viewHolder.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
            viewHolder.checkBox.setChecked(true);
            viewHolder.checkBox.setEnabled(true);
        } else {
            viewHolder.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
            viewHolder.checkBox.setChecked(false);
            viewHolder.checkBox.setEnabled(true);
        }

        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isCheck = ((CheckBox)v).isChecked();

                // When the limit check refuses a tick, the box is unticked and nothing is
                // recorded. Ticks of users that fail isUserAllowed are undone the same way.
                if(isCheck && activity.hasChooseLimit() && activity.isOverLimit(1)) {
                    Toast.makeText(activity, "超过最大人数上限", Toast.LENGTH_SHORT).show();
                    ((CheckBox)v).setChecked(false);
                }else if (!isCheck || activity.isUserAllowed(users.get(position))) {
                    // Ids are kept as decimal strings: UserID 42 is stored as "42".
                    if (isCheck) {
                        selectedAccounts.add("" + users.get(position).UserID);
                    } else {
                        selectedAccounts.remove("" + users.get(position).UserID);
                    }

                    // The fragment is told after the set is changed. The activity then gets the
                    // Account, not the UserID, with type ORGANIZE.
                    fragment.setUserChosen(users.get(position).UserID, isCheck);

                    ArrayList<String> list = new ArrayList<>();
                    list.add(users.get(position).Account);
                    activity.onChooseChanged(list, isCheck, OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_ORGANIZE);

                    activity.updateSelectedText();
                } else {
                    ((CheckBox)v).setChecked(false);
                }

            }
        });

        return convertView;
    }

    public class UserViewHolder {
        public ImageView headIcon;
        public TextView contentView;
        public TextView nameView;
        public TextView postView;
        public ImageView callIcon;
        public CheckBox checkBox;
    }
}
