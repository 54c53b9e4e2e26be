/*
 * Shows the users currently chosen in ChatChooseUserActivity and lets the user remove any of them.
 * The adapter is given the static ChatChooseUserActivity.selectedUsers list itself, so a delete
 * here changes the selection that the choosing screen reads again in onActivityResult. Each row
 * shows an avatar, the name, a department name looked up through the app's database helper, and a
 * shortened position.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Context;
import android.os.Bundle;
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
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ChatAtUserManagerActivity extends BaseActivity implements
        View.OnClickListener {
    private RelativeLayout backLayout;
    private TextView titleText;
    private DragListView listView;

    public ArrayList<UserInfor> users = new ArrayList<UserInfor>();
    private AtUserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_at_user_manager);
        initViews();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        backLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_layout_title);
        titleText.setText("选择联系人");

        listView = (DragListView) findViewById(R.id.listView);
        listView.setRefreshableAndLoadMoreable(false, false);
        // The adapter gets the shared static list itself, not a copy, and that is what lets
        // deletions reach the choosing screen.
        adapter = new AtUserAdapter(ChatAtUserManagerActivity.this, ChatChooseUserActivity.selectedUsers);
        listView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Binds rows straight to the list passed in. getCount follows that list's current size, so a
     * removal shrinks the list on the next notifyDataSetChanged.
     */
    class AtUserAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<UserInfor> users;
        private ApprovalDao contactLookup;

        public AtUserAdapter(Context context, ArrayList<UserInfor> users) {
            this.context = context;
            this.users = users;
            // The helper comes from the QIhuaAPP singleton, and getView uses it on every bind to
            // fetch each user's department name.
            contactLookup = QIhuaAPP.getInstance().getDatabaseHelper();
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            UserViewHolder holder = null;
            if (convertView == null) {
                holder = new UserViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_chat_at_manager, null);
                holder.headImage = (ImageView) convertView
                        .findViewById(R.id.imgHeadDept);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.txtNameDept);
                holder.contentText = (TextView) convertView
                        .findViewById(R.id.txtContetDept);
                holder.positionText = (TextView) convertView
                        .findViewById(R.id.txtpost);

                holder.deleteImage = (ImageView) convertView
                        .findViewById(R.id.deleteDept);
                convertView.setTag(holder);
            } else {
                holder = (UserViewHolder) convertView.getTag();
            }

            final UserInfor user = users.get(position);
            Glide
                    .with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getImageUrl(user.user_icon) + user.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(
                            new GlideCircleTransform(QIhuaAPP
                                    .getInstance())).into(holder.headImage);

            holder.nameText.setText(user.Name);
            holder.contentText.setText(contactLookup
                    .getDepartmentName(user.UserID));
            // A position longer than nine characters is cut to its first nine characters plus an
            // ellipsis. For example, a 12-character position shows 9 characters and then "...".
            if (user != null && user.Position.length() > 9) {
                holder.positionText
                        .setText(user.Position.substring(0, 9) + "...");
            } else {
                holder.positionText.setText(user.Position);
            }

            holder.deleteImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ArrayList.remove(Object) drops the first element equal to this row's user.
                    // notifyDataSetChanged then rebinds the list with the shifted positions.
                    users.remove(users.get(position));
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the row's child views so that getView calls findViewById only when a row is first
     * inflated.
     */
    class UserViewHolder {
        ImageView headImage;
        TextView nameText, contentText, positionText;
        ImageView deleteImage;
    }
}
