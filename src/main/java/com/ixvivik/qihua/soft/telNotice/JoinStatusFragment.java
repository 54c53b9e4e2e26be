/*
 * Lists the users of one answer group of a phone notice, 20 per page. The arguments from
 * JoinStatusActivity give the comma-separated ID string, the notice ID and whether this is the 不参加
 * group. onActivityCreated reads them, attaches the adapter and header, and starts the first load.
 * Each load runs queryUsers on a worker thread and posts the page to mHandler, where pageIndex 0
 * replaces the list and later pages append.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

/**
 * 查看状态
 */
public class JoinStatusFragment extends BaseFragment implements DragListView.onRefreshAndLoadMoreListener{

    private DragListView listView;
    private UserContentAdapter adapter;
    private String ids;
    private String[] userIds;
    private int noticeId;
    private ArrayList<UserInfor> users = new ArrayList<UserInfor>();

    private int pageIndex =0;
    private boolean isNotJoin = false;

    /**
     * Without arguments, ids stays null and queryUsers returns an empty list every time.
     */
    private void readArguments(){
        Bundle args = getArguments();
        if(args != null){
            ids = args.getString("ids");
            noticeId =args.getInt("telNoticeID");
            isNotJoin = args.getBoolean("isNotJoin");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_join_status, container, false);
        listView = (DragListView) root.findViewById(R.id.join_status_list);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        adapter = new UserContentAdapter(users,mdbSevice);
        listView.setAdapter(adapter);
        // Pull-to-refresh is off; only load-more is enabled.
        listView.setRefreshableAndLoadMoreable(false, true);
        listView.setOnRefreshAndLoadMoreListener(this);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.join_status_header, null);
        listView.addHeaderView(header);
        pageIndex = 0;
        loadUsers();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    private void loadUsers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<UserInfor> loaded = queryUsers(ids);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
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

    @Override
    public void onRefresh() {
        pageIndex = 0;
        // Refresh stays disabled here as well; onRefresh only resets to page 0 and re-enables
        // load-more.
        listView.setRefreshableAndLoadMoreable(false, true);
        loadUsers();

    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        loadUsers();
    }

    public ArrayList<UserInfor> queryUsers(String ids){
        ArrayList<UserInfor> users = new ArrayList<UserInfor>();
        if(!TextUtils.isEmpty(ids)) {
            if(userIds == null || userIds.length == 0){
                // The split is cached in userIds on first use, so later pages reuse it.
                userIds = ids.split(",");
            }
            int size = userIds.length;//当前人数

            if(size==0){
                listView.setRefreshableAndLoadMoreable(false,false);
            }else {
                // Paging uses a fixed 20: 45 IDs give pages 0–19, 20–39 and 40–44, and the last of
                // these turns load-more off. Any later page returns nothing, because its end,
                // size-1, is below its start.
                int pageStartIndex = pageIndex * 20;
                int pageEndIndex = (pageIndex + 1) * 20;

                if (pageEndIndex >= size){
                    listView.setRefreshableAndLoadMoreable(false, false);
                    pageEndIndex = size;
                }
                if (pageStartIndex >= size) {
                    pageEndIndex = size - 1;
                    listView.setRefreshableAndLoadMoreable(false, false);
                }

                for (int i = pageStartIndex; i < pageEndIndex; i++) {
                    String string = userIds[i];
                    // Each ID must parse as an integer; users missing from the database are
                    // skipped.
                    UserInfor user =mdbSevice.getUserById(Integer.valueOf(string));
                    if (user != null) {
                        // The reply text is looked up by account and notice ID and stored in the
                        // user's Areacode field, so it travels with the user object into the
                        // adapter's list.
                        if(isNotJoin){//获取“不参加”人的回复内容
                            String reason = mdbSevice.getReplyContent(user.Account, noticeId);
                            MLog.i("tag", "reason:"+reason);
                            user.Areacode = reason;
                        }
                        String department = mdbSevice.getDepartmentName(user.UserID);
                        user.Address = department;
                        // Only this page's list is checked, so a user repeated across pages can
                        // appear twice.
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
