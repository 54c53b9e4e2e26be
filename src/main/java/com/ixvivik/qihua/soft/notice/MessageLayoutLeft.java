/*
 * Fragment that lists the notices returned by listNoticesByType(2, 0), moves pinned ones to the
 * front, and lets the user open or delete them. loadNotices reads on a worker thread and refills
 * the notices field and adapter data on the UI thread. It runs when the activity is created, on
 * each resume, on pull-to-refresh or load-more, and when HanderRecvMsg gets message 100004 or
 * 200019. searchNotices fills the same field with search results, and the click and long-click
 * handlers index into that field, so they act on whichever list was shown last.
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
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class MessageLayoutLeft extends BaseFragment {
    private DragListView listView;
    private LeftNoticeAdapter adapter;
    private ImageView emptyView;
    /**
     * Shared by the adapter and both listeners. It is cleared and refilled inside the UI-thread
     * runnables of loadNotices and searchNotices, and the delete callback shrinks it.
     */
    private ArrayList<Notice> notices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_layout_left, container, false);
        listView = (DragListView) view.findViewById(R.id.lv_message_left);
        emptyView = (ImageView) view.findViewById(R.id.empty_view);
        listView.setOnItemLongClickListener(longClickListener);
        // Pull-to-refresh is on and load-more is off. Both listener callbacks simply reload the
        // whole list.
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
    public void onResume() {
        super.onResume();
        // Reloads on every resume, on top of the load in onActivityCreated, so the list reflects
        // changes made while another screen was in front.
        loadNotices();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here and gets the same notices list. loadNotices depends on this
        // having run, because its UI runnable dereferences adapter.
        adapter = new LeftNoticeAdapter(notices, getActivity(), mdbSevice);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(itemClickListener);
        loadNotices();
    }

    public void loadNotices() {
        // The try covers only the image reset and the thread start. Exceptions thrown inside the
        // worker's run are not caught here.
        try {
            // Resets the empty-state image that searchNotices may have switched to its no-result
            // picture.
            emptyView.setImageResource(R.drawable.wutongzhi);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The database read runs off the UI thread. A null result skips the pinning
                    // step.
                    final ArrayList<Notice> data = mdbSevice.listNoticesByType(2, 0);
                    if (null != data) {
                        //置顶
                        ArrayList<Notice> noticesTop = new ArrayList<Notice>();
                        // Looping over this copy lets the loop remove pinned items from data
                        // without a ConcurrentModificationException.
                        noticesTop.addAll(0, data);
                        ArrayList<Notice> topNotices = new ArrayList<Notice>();
                        if (noticesTop.size() > 0) {
                            for (Notice notice : noticesTop) {
                                // A notice counts as pinned when SendStatus is "0", toptime is set
                                // and StringUtils.isShowTopImg accepts its endtoptime and istop.
                                if (notice.SendStatus.equals("0") && notice.toptime != null && StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
                                    data.remove(notice);
                                    topNotices.add(0, notice);

                                }
                            }
                        }
                        if (topNotices.size() > 0) {
                            for (int i = 0; i < topNotices.size(); i++) {
                                // topNotices holds the pinned items reversed, and inserting each
                                // at 0 reverses them again. Example: data A, B, C with A and C
                                // pinned gives topNotices C, A and data B. Inserting gives C, B
                                // and then A, C, B.
                                data.add(0, topNotices.get(i));

                            }
                        }
                    }
                    final Activity activity = getActivity();
                    // If the fragment is detached when the read finishes, the result is dropped
                    // and the refresh indicators are not completed.
                    if (null != activity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notices.clear();
                                notices.addAll(data);
                                adapter.setData(data); // 更新适配器数据
                                adapter.notifyDataSetChanged();
                                // Ends both indicators, whichever gesture started the load.
                                listView.completeLoadMore();
                                listView.completeRefresh();
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the query on the calling thread and refills the notices field with the results on the
     * UI thread. Later clicks and deletes then index into the search results.
     */
    public void searchNotices(String searchKey) {
        final ArrayList<Notice> found = mdbSevice.searchOtherNotices(2, 0, searchKey);
        // A null result leaves the list and the empty-state image unchanged.
        if (null != found) {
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
                // Revoked notices ("1") only show an alert. They are neither marked as seen nor
                // opened.
                if (notices.get(i).Revoke.equals("1")) {
                    CommonAlertDialog dialog = new CommonAlertDialog();
                    dialog.show("提示", "该通知已被撤回，无法阅读", "", "确定", new CommonAlertDialog.ResultCallback() {
                        @Override
                        public void onCallBack(boolean isConfirm) {
                        }
                    }, getActivity());

                } else {
                    // 告知底层消息已经阅读了
                    mQihuaJni.SetSeeInfo(1, notices.get(i).ID);
                    // Opened with request code 100, and the whole Notice is passed under the data
                    // extra.
                    startActivityForResult(
                            new Intent(getActivity(), WebViewActivity.class)
                                    .putExtra("key_intowebviewpage", notices.get(i).URL)
                                    .putExtra("key_webviewpagetitle", notices.get(i).Subject)
                                    .putExtra("key_compytitle", notices.get(i).Type + "")
                                    .putExtra("key_webviewpagetitle", "官网")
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
            //判断未读消息是否可以删除
            if (notices != null && notices.get(index).SeeFlag.equals("1")) {
                //进行删除操作
                final Notice target = notices.get(index);
                CommonAlertDialog dialog = new CommonAlertDialog();
                dialog.show("删除信息", "是否要删除此条", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean isConfirm) {
                        if (isConfirm) {
                            if (notices.contains(target)) {
                                // Deletes through the native bridge first, then from the local
                                // database, then from the in-memory list before redrawing.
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
                // Only notices whose SeeFlag is "1" can be deleted. Every other notice gets this
                // toast.
                Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
            }

            // Returning true consumes the long press, so a normal item click does not follow it.
            return true;
        }
    };

    @Override
    public void HanderRecvMsg(int messageId, int error, int para, String strpara, String strpara2, String strpara3) {
        super.HanderRecvMsg(messageId, error, para, strpara, strpara2, strpara3);
        // Both ids trigger a full reload, and any other id is left to the base class.
        switch (messageId) {
            case 100004:
                loadNotices();

                break;
            case 200019:
                loadNotices();
                break;
        }
    }


}
