/*
 * Shows the users a schedule is shared with, given as a comma-separated id string in the userIds
 * extra, and opens a profile when one is tapped. Each id is looked up through dbSevice, and the
 * users found fill the list behind the adapter. A tap on the signed-in user's own row opens
 * PersonalInfoActivity; any other row opens UserInforAcitvity.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleShareUserListAdapter;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleShareUserListActivity extends BaseActivity implements
        View.OnClickListener {

    private RelativeLayout titleleft;
    private TextView titlecontext;

    private DragListView listview_all;

    /**
     * Backs the adapter directly, so it is changed in place and each change is followed by
     * notifyDataSetChanged.
     */
    public ArrayList<UserInfor> list = new ArrayList<UserInfor>();

    private ScheduleShareUserListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_share_user_list);
        initView();
    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleleft.setOnClickListener(this);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("分享范围");

        listview_all = (DragListView) findViewById(R.id.lv_all);
        // Pull-to-refresh and load-more are both turned off, as the list is filled once on open.
        listview_all.setRefreshableAndLoadMoreable(false, false);
        adapter = new ScheduleShareUserListAdapter(this, list);
        listview_all.setAdapter(adapter);

        String userIds = getIntent().getStringExtra("userIds");
        if (!TextUtils.isEmpty(userIds)) {
            // Each piece must parse as an integer or Integer.valueOf throws. split drops trailing
            // empty pieces, so "1,2," gives two ids, but "1,,2" gives an empty middle piece that
            // fails.
            String[] ids = userIds.split(",");
            List<UserInfor> userInfors = new ArrayList<>();
            for (String id : ids) {
                UserInfor userInfor = dbSevice.getUserById(Integer.valueOf(id));
                // Ids with no stored user are skipped, so the list can be shorter than the id
                // string.
                if (userInfor != null) {
                    userInfors.add(userInfor);
                }
            }
            list.clear();
            list.addAll(userInfors);
            adapter.notifyDataSetChanged();
        }

        listview_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The click position counts header rows, so they are subtracted to get an index
                // into list.
                position = position - listview_all.getHeaderViewsCount();

                // Rows are matched to the signed-in user by Account. With no signed-in user, every
                // row opens the other-user screen.
                if (QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance()) != null
                        && list.get(position).Account.equals(QIhuaAPP
                        .getCurrentUser(QIhuaAPP.getInstance()).Account)) {
                    Intent user_intent = new Intent(ScheduleShareUserListActivity.this,
                            PersonalInfoActivity.class);
                    user_intent.putExtra("User", list.get(position));
                    startActivity(user_intent);
                } else {
                    Intent user_intent = new Intent(ScheduleShareUserListActivity.this,
                            UserInforAcitvity.class);
                    user_intent.putExtra("User", list.get(position));
                    startActivity(user_intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;

            default:
                break;
        }
    }
}
