/*
 * Lists the notices this user wrote, drafts included, in a pull-to-refresh list with pinned
 * notices first. loadNotices reads them on a worker thread and swaps them into the shared notices
 * list and adapter on the UI thread, while searchNotices filters them by keyword. A tap opens a
 * draft or a SendStatus "1" notice in AddMeetingNoticeActivity and any other notice in a web view,
 * and a long press deletes a read notice or a draft. handleNoticeAction and resendNotice edit,
 * resend or revoke a notice through the native bridge and show a loading dialog. HanderRecvMsg
 * closes that dialog and reloads when the send and revoke result messages arrive.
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
import com.ixvivik.qihua.soft.meetingManager.adapters.NoticeRightAdapter;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;
import com.ixvivik.qihua.soft.notice.send.NoticeSender;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class MeetingNoticeWriteFragment extends BaseFragment {


    private DragListView listView;
    private ImageView emptyView;
    /**
     * Public, and built in onActivityCreated with this fragment passed in.
     */
    public NoticeRightAdapter adapter;
    private ArrayList<Notice> notices = new ArrayList<>();

    /**
     * A single dialog instance is reused for the delete and revoke confirmations.
     */
    CommonAlertDialog dialog = new CommonAlertDialog();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.message_layout_right_write, container, false);
        listView = (DragListView) contentView.findViewById(R.id.lv_message_right);
        emptyView = (ImageView) contentView.findViewById(R.id.empty_view);
        listView.setOnItemLongClickListener(itemLongClickListener);

        listView.setRefreshableAndLoadMoreable(true, false);
        listView.setOnRefreshAndLoadMoreListener(refreshListener);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new NoticeRightAdapter(notices, getActivity(), mdbSevice, this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(itemClickListener);
        // This is the only initial load, since the class does not override onResume.
        loadNotices();

    }

    public void loadNotices() {
        // Resets the image that searchNotices switches to no-search-result.
        emptyView.setImageResource(R.drawable.wutongzhi);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread. The 1 passed here is where the receive list passes 0.
                final ArrayList loadNotices = mdbSevice.listNotices(1);
                // Iterating over this copy lets pinned items be removed from loadNotices without a
                // ConcurrentModificationException.
                ArrayList clonedLoadNotices=new ArrayList();
                clonedLoadNotices.addAll(loadNotices);

                //处理置顶
                final ArrayList topNotices = new ArrayList();
                if(clonedLoadNotices.size()>0){
                    for(Object ob:clonedLoadNotices){
                        Notice notice=(Notice)ob;
                        if(notice.SendStatus.equals("0")){//正常状态
                            if(notice.toptime!=null&& StringUtils.isShowTopImg(notice.endtoptime,notice.istop)){//时间有效
                               loadNotices.remove(notice);
                                // Reverse insertion here plus insertion at 0 below keeps the
                                // pinned items in query order: A, B becomes [A, B, rest].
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


                // A detached fragment has no activity, so the result is dropped.
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notices.clear();
                            notices.addAll(loadNotices);


                            // The adapter is given loadNotices, and later deletions hand it
                            // notices instead.
                            adapter.setNotices(loadNotices);
                            adapter.notifyDataSetChanged();

                            listView.completeLoadMore();
                            listView.completeRefresh();
                        }
                    });
                }

            }
        }).start();
    }

    public void searchNotices(final String keyword) {
        // Runs on the calling thread and builds its own list; notices is refilled on the UI
        // thread. Pinned hits are inserted at 0 here and again below, so A, B ends up as
        // [A, B, ...].
        final ArrayList<Notice> found = mdbSevice.searchNotices(2, 1, keyword);
        ArrayList clonedLoadNotices=new ArrayList();
        clonedLoadNotices.addAll(0,found);

        //处理置顶
        final ArrayList<Notice> topNotices = new ArrayList<>();
        if(clonedLoadNotices.size()>0){
            for(Object ob:clonedLoadNotices){
                Notice notice=(Notice)ob;
                if(notice.SendStatus.equals("0")){//正常状态
                    if(notice.toptime!=null&& StringUtils.isShowTopImg(notice.endtoptime,notice.istop)){//时间有效
                        found.remove(notice);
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
                    // An empty search result shows the no-search-result image through the list's
                    // empty view.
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
                // With one header and no footer, position 1 maps to index 0.
                int pos = position - listView.getFooterViewsCount() - listView.getHeaderViewsCount();

                // Marks every tapped notice as seen in the local database before choosing where it
                // opens.
                mdbSevice.markNoticeSeen(notices.get(pos).ID);


                // draftflag may be null, so it is checked first, which avoids unboxing null in the
                // == 1 test. A draft opens the editor with the notice as reSend and noticeType
                // 300, and the result comes back under request code 100.
                if (notices.get(pos).draftflag != null && notices.get(pos).draftflag == 1) {
                    Intent intent = new Intent(getActivity(), AddMeetingNoticeActivity.class);
                    intent.putExtra("title", "通知");
                    intent.putExtra("reSend", (Serializable) notices.get(pos));
                    intent.putExtra("noticeType", 300);
                    startActivityForResult(intent, 100);
                } else if (notices.get(pos).SendStatus.equals("1")) {
                    Intent intent = new Intent(getActivity(), AddMeetingNoticeActivity.class);
                    intent.putExtra("reSend", (Serializable) notices.get(pos));
                    intent.putExtra("title", "通知");
                    intent.putExtra("noticeType", 300);
                    startActivityForResult(intent, 100);
                } else
                {
                    // Every other notice is reported as seen through the native bridge and then
                    // shown in the web view.
                    mQihuaJni.SetSeeInfo(8, notices.get(pos).ID);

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
            final int index = position - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
            // Deleting is allowed when SeeFlag is "1" or draftflag is 1. An unread draft (SeeFlag
            // "0", draftflag 1) can be deleted, but an unread non-draft cannot.
            if (!notices.get(index).SeeFlag.equals("1") && (notices.get(index).draftflag == null || notices.get(index).draftflag != 1)) {
                Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
            } else {
                final Notice notice = notices.get(index);
                dialog.show("删除信息", "是否要删除此条", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean isConfirm) {

                        if (isConfirm) {
                            // Checks again because a reload may have replaced the list while the
                            // dialog was open.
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
            }
            // Consumes the long press so no item click follows it.
            return true;
        }
    };

    @Override
    public void HanderRecvMsg(int nMsgType, int ID, int nparam1, String strparam1, String strparam2, String strparam3) {
        super.HanderRecvMsg(nMsgType, ID, nparam1, strparam1, strparam2, strparam3);
        switch (nMsgType) {
            case 200016:
                // ID 0 is the success branch. The toast appears only when NoticeSender.lastResult
                // is 0, and lastResult is reset to 0 in either case before reloading.
                if (ID == 0) {
                    dismissDialog();
                    if (NoticeSender.lastResult == 0) {
                        Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                    }
                    NoticeSender.lastResult = 0;
                    loadNotices();
                    // Notifies on the current list right away. The reload's own notify comes later
                    // from the worker.
                    adapter.notifyDataSetChanged();
                } else {
                    dismissDialog();
                    // The loading dialog always closes here, but the failure toast appears only
                    // for lastResult 111.
                    if (NoticeSender.lastResult == 111) {
                        Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 200017: {
                // Revoke result: ID 0 closes the dialog and reloads so the notice shows as
                // revoked, and any other ID closes it with a failure toast.
                if (ID == 0) {
                    dismissDialog();
                    loadNotices();
                    adapter.notifyDataSetChanged();

                } else {
                    dismissDialog();
                    showToast("撤回失败");
                }
            }
            break;
        }

    }

    /**
     * Checks the notice in a fixed order and acts on the first match. A draft opens the editor
     * with startActivity, so no result comes back. SendStatus "1" means resend, and Revoke "0"
     * asks to revoke. Any other notice does nothing.
     */
    public void handleNoticeAction(Notice notice) {
        if (notice.draftflag != null && notice.draftflag == 1) {
            Intent intent = new Intent(getActivity(), AddMeetingNoticeActivity.class);
            intent.putExtra("title", "会议通知");
            intent.putExtra("reSend", notice);
            intent.putExtra("noticeType", 300);
            startActivity(intent);
        } else if (notice.SendStatus.equals("1")) {
            resendNotice(notice);
        } else if (notice.Revoke.equals("0")) {
            // The revoke dialog opens only with a connection; otherwise a network toast is shown.
            if (ConUtil.isConn(getActivity())) {
                dialog.show("提示", "确定撤销？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean isConfirm) {
                        if (isConfirm) {
                            // The dialog stays up until HanderRecvMsg receives the revoke result.
                            showLoadingDialog("正在撤回，请稍后");
                            mQihuaJni.RevokeMsgNotice(notice.ID);
                        }
                    }
                }, getActivity());
            } else {
                showToast("请检查网络");
            }

        }
    }

    /**
     * Without a connection this returns silently, with no dialog and no toast.
     */
    public void resendNotice(Notice notice) {
        if (ConUtil.isConn(getActivity())) {
            int ret;
            showLoadingDialog("发送中...");
            ret = mQihuaJni.RepeatSendMsgNotice(notice.ID);
            // A zero return closes the dialog at once. Otherwise it stays until HanderRecvMsg
            // dismisses it on the send result.
            if (ret == 0) {
                dismissDialog();
            }
        }
    }
}
