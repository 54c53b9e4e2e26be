/*
 * Shows a read-only list of the users passed in the "data" intent extra, each with a round avatar
 * and a name. Company users, whose isInCompany is 1, get a colour avatar and their first phone
 * number. Everyone else gets a loaded icon, their department and their position. The adapter reads
 * the userList field on every call, so the list assigned by readUserList at the end of onCreate is
 * the one that gets drawn. The left title button only closes the screen.
 */
package com.ixvivik.qihua.soft.remind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class SendScopePeopleListActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private ScopePeopleAdapter adapter;
    private TextView titleView;
    private RelativeLayout leftLayout;
    private ArrayList<UserInfor> userList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_scope_people_list);
        initViews();
        readUserList();
    }

    /**
     * When the extra is absent, the empty list created with the field is kept.
     */
    private void readUserList() {
        if(getIntent().getSerializableExtra("data")!=null){
            userList= (ArrayList<UserInfor>) getIntent().getSerializableExtra("data");
        }
    }


    private void initViews() {
        leftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        leftLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_layout_title);
        titleView.setText("发送范围");
        listView = (ListView) findViewById(R.id.people_list);
        adapter = new ScopePeopleAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
        }
    }

    public class PeopleViewHolder {
        public ImageView headView;
        public TextView nameView;
        public TextView departmentView;
        public TextView postView;
    }

    class ScopePeopleAdapter extends BaseAdapter {
        /**
         * Six avatar colour drawables, cycled by row position for company users.
         */
        int[] avatarColors={R.drawable.color_blue,R.drawable.color_green,R.drawable.color_light_blue,R.drawable.color_orange
                ,R.drawable.color_yellow,R.drawable.color_pink};

        @Override
        public int getCount() {
            return userList ==null?0: userList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PeopleViewHolder holder = null;
            if (convertView == null) {
                holder = new PeopleViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.send_scope_people_list_item, null, false);

                holder.headView = (ImageView) convertView.findViewById(R.id.imgHead);
                holder.nameView = (TextView) convertView.findViewById(R.id.txtName);
                holder.departmentView = (TextView) convertView.findViewById(R.id.txtDepartment);
                holder.postView = (TextView) convertView.findViewById(R.id.txtpost);
                convertView.setTag(holder);

            } else {
                holder = (PeopleViewHolder) convertView.getTag();
            }

            // isInCompany picks the binding; only the value 1 counts as a company user.
            UserInfor user = userList.get(position);
            if(user.isInCompany==1){
                bindCompanyUser(user,holder,convertView,position);
            }else{
                bindExternalUser(user,holder,convertView,position);
            }
            return convertView;
        }

        /** 绑定公司内用户数据 */
        private void bindCompanyUser(UserInfor user,PeopleViewHolder holder,View convertView,int position){
            // The avatar colour is chosen by position modulo 6, e.g. row 7 gives index 1
            // (color_green). It is drawn through the circle transform with the default icon as
            // placeholder.
            Glide.with(QIhuaAPP.getInstance()).load(Integer.valueOf(avatarColors[position%6])).placeholder(R.drawable.moren_icon)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).into(holder.headView);

            String phone = user.Phone1;
            // Phone1 may hold several comma-separated numbers; only the part before the first
            // comma is shown, e.g. "a,b" shows "a". The department view is reused to hold it.
            holder.departmentView.setText("" + phone.split(",")[0]);
            holder.nameView.setText(user.Name);
            // The position line is hidden for company users; bindExternalUser turns it back on,
            // since rows are recycled between both kinds.
            holder.postView.setVisibility(View.GONE);

        }
        /** 绑定外部用户数据 */
        private void bindExternalUser(UserInfor user,PeopleViewHolder holder,View convertView,int position){
            // The image address is built from getImageUrl of the icon followed by the icon value
            // itself.
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(user.user_icon)+user.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).into(holder.headView);
            // The department name comes from a database lookup by UserID each time the row is
            // bound.
            holder.departmentView.setText(dbSevice.getDepartmentName(user.UserID));
            holder.nameView.setText(user.Name);
            holder.postView.setVisibility(View.VISIBLE);
            holder.postView.setText(user.Position);
        }
    }

}
