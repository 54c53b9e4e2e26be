/*
 * Lists the users that are currently chosen, with section title rows mixed in, and lets the user
 * remove entries. Rows flagged IsSection show only a title. Other rows show avatar and name, plus
 * department and post for tag 1 users or the account for everyone else. Tapping the delete icon
 * reports the removal to ChooseSelection's listener and then drops the entry from the list given
 * to the constructor, which is the caller's own list object.
 */
package com.ixvivik.qihua.components.choose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;

public class SelectedUserAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserInfor> users;
    /**
     * Used only for the department full name of tag 1 users.
     */
    private ApprovalDao dataHelper;

    public SelectedUserAdapter(Context context, ArrayList<UserInfor> users) {
        this.context = context;
        this.users = users;
        this.dataHelper = QIhuaAPP.getInstance().getDatabaseHelper();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (users == null) ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the user.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SelectedViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new SelectedViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.horiitem, null);
            viewHolder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
            viewHolder.headIcon = (ImageView)convertView.findViewById(R.id.imgHeadDept);
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.txtNameDept);
            viewHolder.contentView = (TextView)convertView.findViewById(R.id.txtContetDept);
            viewHolder.postView = (TextView)convertView.findViewById(R.id.txtpost);
            viewHolder.deleteIcon = (ImageView)convertView.findViewById(R.id.deleteDept);
            viewHolder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.rlayoutall);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectedViewHolder)convertView.getTag();
        }

        final UserInfor user = users.get(position);
        // Section rows reuse Name as the title text and hide the whole content layout.
        if (user.IsSection) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.contentLayout.setVisibility(View.GONE);
            viewHolder.titleView.setText(user.Name);
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(user.user_icon) + user.user_icon)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).placeholder(R.drawable.moren_icon)
                    .into(viewHolder.headIcon);
            viewHolder.nameView.setText(user.Name);

            // tag 1 users show the department full name looked up by UserID and a post cut to nine
            // characters: a twelve-character post shows nine plus "...". Other users show their
            // account and a blank post, and the blank is needed because a reused view may still
            // hold an old post.
            if (user.tag == 1) {
                viewHolder.contentView.setText(dataHelper.getDepartmentFullName(user.UserID));

                if (user != null && user.Position.length() > 9) {
                    viewHolder.postView.setText(user.Position.substring(0, 9) + "...");
                } else {
                    viewHolder.postView.setText(user.Position);
                }
            } else {
                viewHolder.contentView.setText(user.Account);
                viewHolder.postView.setText("");
            }

            // Only entries with isChoosed set can be removed here.
            if (user.isChoosed) {
                viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteIcon.setVisibility(View.GONE);
            }

            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> list = new ArrayList<>();
                    OnChooseListener.ChooseChangeType type;

                    // The key depends on the kind: an organisation user is sent as UserID,
                    // "-user-", Account (UserID 12 with account abc gives "12-user-abc") with type
                    // MANAGER_USER, and anyone else by Account alone with type MANAGER_CONTACT.
                    if(user.tag == 1) {
                        type = OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_MANAGER_USER;
                        list.add(user.UserID + "-user-" + user.Account);
                    }  else {
                        list.add(user.Account);
                        type = OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_MANAGER_CONTACT;
                    }

                    // The listener hears of the removal before the row leaves the list.
                    ChooseSelection.getListener().onChooseChanged(list, false, type);

                    // Removes the entry at the position captured at bind time from the caller's
                    // list; notifyDataSetChanged then redraws, so later rows bind again with their
                    // new positions.
                    users.remove(users.get(position));
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    class SelectedViewHolder {
        ImageView headIcon;
        TextView titleView;
        TextView contentView;
        TextView nameView;
        TextView postView;
        RelativeLayout contentLayout;
        ImageView deleteIcon;
    }
}
