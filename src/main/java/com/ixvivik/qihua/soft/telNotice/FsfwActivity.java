/*
 * Shows the recipients of a phone notice as a paged list. The account list arrives in the
 * "recvUsers" intent extra and is converted to a comma-separated ID string. That string is split
 * once into recipientIds. Each load takes a 20-item slice, looks up each user and their department
 * in the local database on a worker thread, and hands the slice back to the UI thread. pageIndex
 * is shared between the refresh/load-more callbacks and the loader: 0 replaces the list, and
 * higher values append.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

/**
 * 电话通知 发送范围
 */
public class FsfwActivity extends BaseActivity implements View.OnClickListener,DragListView.onRefreshAndLoadMoreListener{

    private TextView titleView;
    private RelativeLayout leftLayout;
    private DragListView listView;
    private UserListAdapter adapter;
    private ArrayList<UserInfor> users = new ArrayList<UserInfor>();

    /**
     * Only the first load shows the blocking "请稍等" dialog; refresh and load-more rely on the
     * list's own indicators.
     */
    private boolean firstLoad = true;
    private String recvUsers;
    private int pageSize = 20;
    private int pageIndex =0;
    String[] recipientIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fsfw);
        initViews();
        loadUsers();
    }

    private void loadUsers() {
        // The extra is re-read and converted on every load, but queryUsers only splits it while
        // recipientIds is unset, so later loads keep paging through the first split.
        recvUsers = getIntent().getStringExtra("recvUsers");//传递过来的是账号
        recvUsers=mQihuaJni.AccountToUserID(recvUsers);
        if(firstLoad){
            showLoadingDialog("请稍等");
        }
        firstLoad = false;
        new Thread(new Runnable() {

            @Override
            public void run() {
                final ArrayList<UserInfor> loaded = queryUsers(recvUsers);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissDialog();
                        // Page 0 comes from the first load or a refresh, so it replaces the list;
                        // other pages append.
                        if(pageIndex == 0){
                            users.clear();
                        }
                        users.addAll(loaded);
                        adapter.notifyDataSetChanged();
                        listView.completeRefresh();
                        listView.completeLoadMore();
                    }
                });
            }
        }).start();
    }

    private void initViews() {
        leftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleView = (TextView) findViewById(R.id.title_layout_title);
        titleView.setText("发送范围");
        leftLayout.setOnClickListener(this);
        listView = (DragListView) findViewById(R.id.fsfw_list);
        listView.setRefreshableAndLoadMoreable(true, true);
        listView.setOnRefreshAndLoadMoreListener(this);
        adapter = new UserListAdapter(users);
        listView.setAdapter(adapter);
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

    @Override
    public void onRefresh() {
        pageIndex = 0;
        listView.setRefreshableAndLoadMoreable(true, true);
        loadUsers();
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        loadUsers();
    }

    public ArrayList<UserInfor> queryUsers(String recvUsers){

        ArrayList<UserInfor> users = new ArrayList<UserInfor>();

        if(!TextUtils.isEmpty(recvUsers)) {
            if(recipientIds == null || recipientIds.length == 0){
                recipientIds = recvUsers.split(",");
            }
            int size = recipientIds.length;//当前人数

            if(size==0){
                listView.setRefreshableAndLoadMoreable(false,false);
            }else {
                // With 45 IDs, page 0 covers 0–19 and page 1 covers 20–39. Page 2 would end at 60,
                // so its end is clamped to 45 and load-more is turned off.
                int pageStartIndex = pageIndex * pageSize;
                int pageEndIndex = (pageIndex + 1) * pageSize;

                if (pageEndIndex >= size){
                    listView.setRefreshableAndLoadMoreable(true, false);
                    pageEndIndex = size;
                }
                // A page that starts past the end (page 3 with 45 IDs starts at 60) gets end
                // size-1, which is below its start. The loop then runs zero times and an empty
                // list comes back.
                if (pageStartIndex >= size) {
                    pageEndIndex = size - 1;
                    listView.setRefreshableAndLoadMoreable(true, false);
                }

                for (int i = pageStartIndex; i < pageEndIndex; i++) {
                    String string = recipientIds[i];
                    // Each entry must parse as an integer, since Integer.valueOf throws otherwise;
                    // IDs with no database row are skipped.
                    UserInfor user = dbSevice.getUserById(Integer.valueOf(string));
                    if (user != null) {
                        String department = dbSevice.getDepartmentName(user.UserID);
                        user.Address = department;
                        // contains checks only this page's list, so duplicates are dropped within
                        // a page but not across pages.
                        if (!users.contains(user)) {
                            users.add(user);
                        }
                    }
                }
            }
        }
        return users;
    }

}
