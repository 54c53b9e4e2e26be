/*
 * Shows received meeting notices in a pull-to-refresh list, with pinned notices moved to the top.
 * loadNotices reads the notices on a background thread, moves pinned ones to the front, and then
 * swaps the result into the shared notices list and the adapter on the UI thread. searchNotices
 * does the same for a keyword, but it runs its query on the calling thread. A tap opens a notice
 * in a web view unless it was revoked, and a long press offers to delete a read notice. The
 * adapter is built in onActivityCreated, and every later reload relies on it existing.
 */
package com.ixvivik.qihua.soft.meetingManager.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class MeetingNoticeReceiveFragment extends BaseFragment {


    private DragListView listView;
    private ImageView emptyView;

    /**
     * Backing list shared with the adapter and indexed by the click handlers. It changes only
     * inside the loaders' runOnUiThread blocks and in the delete callback.
     */
    private ArrayList<Notice> notices = new ArrayList<>();

    /**
     * Null until onActivityCreated, so the loaders' UI-thread step can only run after that
     * callback.
     */
    private com.ixvivik.qihua.soft.meetingManager.adapters.NoticeLeftAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.message_layout_left_receive, container, false);

        listView = (DragListView) contentView.findViewById(R.id.lv_message_left);   //收到的通知
        emptyView = (ImageView) contentView.findViewById(R.id.empty_view);
        listView.setOnItemLongClickListener(itemLongClickListener);

        // Pull-to-refresh is on and load-more is off, so only onRefresh of refreshListener does
        // any work.
        listView.setRefreshableAndLoadMoreable(true, false);
        listView.setOnRefreshAndLoadMoreListener(refreshListener);

        return contentView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Reloads on every resume so the list follows database changes made while the fragment was
        // hidden. Together with the call in onActivityCreated, the first display starts two loads.
        loadNotices();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new com.ixvivik.qihua.soft.meetingManager.adapters.NoticeLeftAdapter(notices, getActivity(),mdbSevice);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);



        listView.setOnItemClickListener(itemClickListener);


        loadNotices();

    }

    public void loadNotices() {

        try {
            // Resets to the no-notices image, because searchNotices switches it to the
            // no-search-result image.
            emptyView.setImageResource(R.drawable.wutongzhi);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // The query runs off the UI thread. A null result ends the thread without
                    // touching the list or ending a running refresh indicator.
                    final ArrayList loadNotices = mdbSevice.listNotices(0);
                    if (loadNotices == null)
                        return;
                    // Iterating over this copy lets pinned items be removed from loadNotices
                    // inside the loop without a ConcurrentModificationException.
                    ArrayList clonedLoadNotices = new ArrayList();
                    clonedLoadNotices.addAll(0, loadNotices);

                    //处理置顶
                    final ArrayList topNotices = new ArrayList();

                    if(clonedLoadNotices.size()>0){
                        for(Object ob:clonedLoadNotices){
                            Notice notice=(Notice)ob;
                            // Only notices with SendStatus "0" can be pinned; any other notice
                            // keeps its place.
                            if(notice.SendStatus.equals("0")){//正常状态
                                if(notice.toptime!=null&& StringUtils.isShowTopImg(notice.endtoptime,notice.istop)){//时间有效
                                    loadNotices.remove(notice);
                                    // Pinned items are collected in reverse here and then inserted
                                    // at 0 again below, which restores query order. Query order A,
                                    // B gives topNotices [B, A] and then loadNotices [A, B, rest].
                                    topNotices.add(0,notice);
                                }
                            }
                        }
                    }
                    if(topNotices.size()>0){
                        for(int z=0;z< topNotices.size();z++){
                            loadNotices.add(0,topNotices.get(z));
                        }
                    }

                    // getActivity() is null once the fragment is detached, and in that case the
                    // loaded list is dropped.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notices.clear();
                                notices.addAll(loadNotices);
                                // The adapter gets loadNotices while notices holds the same
                                // elements. The delete path later hands notices back to the
                                // adapter.
                                adapter.setNotices(loadNotices);
                                adapter.notifyDataSetChanged();

                                // Stops whichever DragListView indicator a pull started.
                                listView.completeLoadMore();
                                listView.completeRefresh();
                            }
                        });
                    }


                }
            }).start();
        } catch (Exception e) {
        }
    }

    public void searchNotices(final String keyword) {
        final ArrayList<Notice> found = mdbSevice.searchNotices(2, 0, keyword);
        // A null result leaves the current list and empty image as they are.
        if (found == null)
            return;
        ArrayList clonedLoadNotices = new ArrayList();
        clonedLoadNotices.addAll(0, found);

        //处理置顶
        final ArrayList<Notice> topNotices = new ArrayList<>();

        if(clonedLoadNotices.size()>0){
            for(Object ob:clonedLoadNotices){
                Notice notice=(Notice)ob;
                if(notice.SendStatus.equals("0")){//正常状态
                    if(notice.toptime!=null&& StringUtils.isShowTopImg(notice.endtoptime,notice.istop)){//时间有效
                        found.remove(notice);
                        // Inserted at 0 here and again below, so pinned hits lead in query
                        // order: A, B gives [A, B, ...].
                        topNotices.add(0, notice);
                    }
                }
            }
        }
        if(topNotices.size()>0){
            for(int z=0;z< topNotices.size();z++){
                found.add(0,topNotices.get(z));
            }
        }
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Switches the image so that an empty result shows the no-search-result
                    // picture.
                    emptyView.setImageResource(R.drawable.no_search_result);
                    notices.clear();
                    notices.addAll(found);
                    adapter.setNotices(notices);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    DragListView.onRefreshAndLoadMoreListener refreshListener = new DragListView.onRefreshAndLoadMoreListener() {

        @Override
        public void onRefresh() {

            loadNotices();
        }

        @Override
        public void onLoadMore() {
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (!FastClickUtil.isFastClick()) {
                // Turns the list position into a notices index. With one header and no footer,
                // position 1 maps to index 0.
                int pos = position - listView.getFooterViewsCount() - listView.getHeaderViewsCount();

                // A revoked notice only shows an alert and opens nothing.
                if(notices.get(pos).Revoke.equals("1")) {
                    new CommonAlertDialog().show("提示", "该通知已被撤回，无法阅读", "", "确定", new CommonAlertDialog.ResultCallback() {
                        @Override
                        public void onCallBack(boolean isConfirm) {

                        }
                    }, getActivity());
                }else {
                    // Reports the notice as seen through the native bridge before the page opens.
                    mQihuaJni.SetSeeInfo(8, notices.get(pos).ID);
                    // The whole Notice travels as the "data" extra, which needs Notice to be
                    // Serializable for this cast.
                    startActivityForResult(new Intent(getActivity(), WebViewActivity.class)
                                    .putExtra("key_intowebviewpage", notices.get(pos).URL)
                                    .putExtra("key_webviewpagetitle", notices.get(pos).Subject)
                                    .putExtra("key_compytitle", notices.get(pos).Type + "")
                                    .putExtra("data", (Serializable) notices.get(pos))
                                    .putExtra("titleType", "tongzhi")
                            , 100);
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
            final int pos = position - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
            // Only notices with SeeFlag "1" can be deleted; any other value shows the unread
            // toast.
            if (notices != null && notices.get(pos).SeeFlag.equals("1")) {
                final Notice notice = notices.get(pos);
                new CommonAlertDialog().show("删除信息", "是否要删除此条", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean isConfirm) {

                        if (isConfirm) {
                            // Checks again because a reload may have replaced the list while the
                            // dialog was open. The notice is then deleted natively, from the
                            // database and from the list.
                            if (notices.contains(notice)) {
                            mQihuaJni.DeleteNotice(notice.ID);
                            mdbSevice.deleteNotice(notice.ID);
                            notices.remove(notice);
                            adapter.setNotices(notices);
                            adapter.notifyDataSetChanged();
                        }
                        }

                    }
                }, getActivity());
            } else {
                Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
            }
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    };


    @Override
    public void HanderRecvMsg(int nMsgType, int ID, int nparam1, String strparam1, String strparam2, String strparam3) {
        // The base handler runs first, and both message types handled here only reload the list.
        super.HanderRecvMsg(nMsgType, ID, nparam1, strparam1, strparam2, strparam3);
        switch (nMsgType) {
            case 100004:
                loadNotices();
                break;

            case 200019: {
                loadNotices();
            }


        }

    }

}
