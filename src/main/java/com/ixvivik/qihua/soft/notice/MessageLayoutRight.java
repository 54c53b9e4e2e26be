/*
 * Fragment that lists the notices returned by listNoticesByType(2, 1), moves pinned ones to the
 * front, and handles drafts, failed sends, re-sending, revoking and deletion. loadNotices reads on
 * a worker thread and refills the notices field on the UI thread. It runs when the activity is
 * created, on pull-to-refresh or load-more, and after successful send or revoke results reach
 * HanderRecvMsg. handleNotice and repeatSend are public, and the adapter is constructed with this
 * fragment. Their native calls report back later through HanderRecvMsg, which closes the loading
 * dialog they open.
 */
package com.ixvivik.qihua.soft.notice;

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
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.soft.notice.send.NoticeSender;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class MessageLayoutRight extends BaseFragment {

    public RightNoticeAdapter adapter;
    private DragListView listView;
    private ImageView emptyView;
    private ArrayList<Notice> notices = new ArrayList<>();
    /**
     * A single dialog instance shared by the delete confirmation in the long-click listener and
     * the revoke confirmation in handleNotice.
     */
    CommonAlertDialog confirmDialog = new CommonAlertDialog();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_layout_right, container, false);
        listView = (DragListView) view.findViewById(R.id.lv_message_right);
        emptyView = (ImageView) view.findViewById(R.id.empty_view);
        listView.setOnItemLongClickListener(longClickListener);
        listView.setRefreshableAndLoadMoreable(true, false);
        listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                loadNotices();
            }

            @Override
            public void onLoadMore() {
                loadNotices();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Besides the list and the database service, the adapter is given this fragment.
        adapter = new RightNoticeAdapter(notices, getActivity(), mdbSevice, MessageLayoutRight.this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(itemClickListener);
        loadNotices();
    }

    public void loadNotices() {
        // Resets the empty-state image that searchNotices may have switched to its no-result
        // picture.
        emptyView.setImageResource(R.drawable.wutongzhi);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads this list's notices on the worker thread.
                final ArrayList<Notice> data = mdbSevice.listNoticesByType(2, 1);
                //置顶
                ArrayList<Notice> notices_top = new ArrayList<Notice>();
                // Looping over this copy lets the loop remove pinned items from data without a
                // ConcurrentModificationException.
                notices_top.addAll(data);
                ArrayList<Notice> top_notices = new ArrayList<Notice>();
                if (notices_top.size() > 0) {
                    for (Notice notice : notices_top) {
                        if (notice.SendStatus.equals("0") && notice.toptime
                                != null && StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
                            data.remove(notice);
                            top_notices.add(0, notice);

                        }
                    }
                }
                if (top_notices.size() > 0) {
                    for (int i = 0; i < top_notices.size(); i++) {
                        // Two reversals keep the pinned items in their original order. Example:
                        // data A, B, C, D with B and D pinned gives top_notices D, B and data A,
                        // C. Inserting gives D, A, C and then B, D, A, C.
                        data.add(0, top_notices.get(i));

                    }
                }
                final Activity activity = getActivity();
                // If the fragment is detached when the read finishes, the result is dropped and
                // the refresh indicators stay open.
                if (null != activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notices.clear();
                            notices.addAll(data);
                            adapter.setData(data); // 更新适配器数据
                            adapter.notifyDataSetChanged();
                            listView.completeLoadMore();
                            listView.completeRefresh();
                        }
                    });

                }
            }
        }).start();
    }

    public void searchNotices(String searchKey) {

        // Runs on the calling thread and builds its own list; the notices field is refilled on
        // the UI thread, so later clicks and deletes use the search results.
        final ArrayList<Notice> found = mdbSevice.searchOtherNotices(2, 1, searchKey);
        //置顶
        ArrayList<Notice> noticesTop = new ArrayList<Notice>();
        noticesTop.addAll(0, found);
        ArrayList<Notice> topNotices = new ArrayList<Notice>();
        if (noticesTop.size() > 0) {
            for (Notice notice : noticesTop) {
                if (notice.SendStatus.equals("0") && notice.toptime != null && StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
                    found.remove(notice);
                    topNotices.add(0, notice);
                }
            }
        }
        if (topNotices.size() > 0) {
            for (int i = 0; i < topNotices.size(); i++) {
                // Pinned entries are inserted at 0 twice, so they keep their found order.
                // Example: found A, B ends up at the front as A, B.
                found.add(0, topNotices.get(i));

            }
        }
        final Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty result now shows the no-search-result image until the next
                    // loadNotices resets it.
                    emptyView.setImageResource(R.drawable.no_search_result);
                    notices.clear();
                    notices.addAll(found);
                    adapter.setData(notices); // 更新适配器数据
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * 项点击事件监听器
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!FastClickUtil.isFastClick()) {
                // Turns the list position into an index into notices by subtracting the footer and
                // header view counts.
                int i = position - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
                // Marks the notice seen in the database before choosing what to open, so drafts
                // and failed sends are marked too.
                mdbSevice.markNoticeSeen(notices.get(i).ID);

                // draftflag is boxed, and the null check avoids unboxing null. A draft is handled
                // here even if its SendStatus is also "1".
                if (null != notices.get(i).draftflag && notices.get(i).draftflag == 1) {  //打开草稿
                    Intent intent = new Intent(getActivity(), NewSendMessageActivity.class);
                    intent.putExtra("title", "通知");
                    intent.putExtra("reSend", notices.get(i));
                    startActivityForResult(intent, 100);
                } else if (notices.get(i).SendStatus.equals("1")) {  //打开发送失败
                    Intent intent = new Intent(getActivity(), NewSendMessageActivity.class);
                    intent.putExtra("reSend", notices.get(i));
                    intent.putExtra("title", "通知");
                    startActivityForResult(intent, 100);
                } else {
                    // Every other notice opens its URL in the web view, with request code 100.
                    startActivityForResult(
                            new Intent(getActivity(), WebViewActivity.class)
                                    .putExtra("key_intowebviewpage", notices.get(i).URL)
                                    .putExtra("key_webviewpagetitle", notices.get(i).Subject)
                                    .putExtra("key_compytitle", notices.get(i).Type + "")
                                    .putExtra("data", notices.get(i))
                                    .putExtra("titleType", "tongzhi"), 100);
                }


            }
        }
    };

    /**
     * 项长点击事件监听器
     */
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Same position-to-index conversion as the click listener.
            final int index = position - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
            // A notice can be deleted once it has been seen or when it is a draft. A draft does
            // not need to be seen first.
            if (notices.get(index).SeeFlag.equals("1") || (null != notices.get(index).draftflag && notices.get(index).draftflag == 1)) {
                final Notice target = notices.get(index);
                confirmDialog.show("删除信息", "是否要删除此条", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean isConfirm) {
                        if (isConfirm) {
                            // The target was captured before the dialog, and this check skips it
                            // if a reload or search has replaced the list meanwhile.
                            if (notices.contains(target)) {
                                mQihuaJni.DeleteNotice(target.ID);
                                mdbSevice.deleteNotice(target.ID);
                                notices.remove(target);
                                adapter.setData(notices);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, getActivity());
            } else {
                Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
            }

            return true;
        }
    };


    public void handleNotice(final Notice notice) {

        // Drafts open with startActivity, so no result comes back here, unlike the
        // request-code-100 opens in the click listener.
        if (null != notice.draftflag && notice.draftflag == 1) {  //草稿
            Intent intent = new Intent(getActivity(), NewSendMessageActivity.class);
            intent.putExtra("title", "通知");
            intent.putExtra("reSend", notice);
            startActivity(intent);
        } else if (notice.SendStatus.equals("1")) {  //发送失败
            repeatSend(notice);
        } else if (notice.Revoke.equals("0")) {
            if (ConUtil.isConn(getActivity())) {
                confirmDialog.show("提示", "确定撤销？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean isConfirm) {
                        if (isConfirm) {
                            // The loading dialog stays up until HanderRecvMsg receives 200017.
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

    public void repeatSend(Notice notice) {
        // Without a connection nothing happens and no message is shown.
        if (ConUtil.isConn(getActivity())) {
            showLoadingDialog("发送中...");
            // A zero return closes the dialog at once. Any other value leaves it open until
            // HanderRecvMsg closes it.
            if (0 == mQihuaJni.RepeatSendMsgNotice(notice.ID)) {
                dismissDialog();
            }

        }
    }

    @Override
    public void HanderRecvMsg(int messageId, int error, int para, String strpara, String strpara2, String strpara3) {
        super.HanderRecvMsg(messageId, error, para, strpara, strpara2, strpara3);
        switch (messageId) {
            case 200016:
                if (error == 0) {
                    // The success toast shows only when NoticeSender.lastResult is 0, and
                    // lastResult is then reset to 0. On the error branch it is left unchanged.
                    dismissDialog();
                    if (NoticeSender.lastResult == 0) {
                        Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                    }
                    NoticeSender.lastResult = 0;
                    // loadNotices is asynchronous, so the notify below redraws the old data. The
                    // new list arrives later through the loader's UI runnable.
                    loadNotices();
                    adapter.notifyDataSetChanged();

                } else {
                    dismissDialog();
                    // The failure toast shows only when NoticeSender.lastResult is 111.
                    if (NoticeSender.lastResult == 111) {
                        Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_LONG).show();
                    }

                }
                break;
            case 200017:
                if (error == 0) {
                    dismissDialog();
                    // A successful revoke reloads the list, so the notice's new state is read back
                    // from the database.
                    loadNotices();
                    adapter.notifyDataSetChanged();
                } else {
                    dismissDialog();
                    showToast("撤回失败");
                }
                break;

        }
    }
}
