/*
 * Shows a pull-to-refresh list of meeting summaries that `mdbSevice.getConfNotices(false)`
 * returns. The database read runs on a worker thread, and the result is copied into the shared
 * `summaries` list and the `ConfSummaryAdapter` on the UI thread. `onCreateView` must bind the
 * list and empty views before `onActivityCreated` builds the adapter and does the first load,
 * since `loadData` uses both. Tapping an item opens it in `WebViewActivity`. A long press offers
 * deletion only for items whose `SeeFlag` is 1. Two incoming message ids trigger a reload.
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
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.soft.meetingManager.adapters.ConfSummaryAdapter;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

/**
 * 会议纪要页面接收的消息列表
 */
public class MeetingMinutesLeftFragment extends BaseFragment {

    private DragListView listView;
    private ImageView emptyView;
    /**
     * Backing list handed to the adapter; `loadData`, `searchMinutes` and deletion all change it
     * in place rather than replacing it.
     */
    private ArrayList<ConfNoticeSummary> summaries = new ArrayList<>();
    private ConfSummaryAdapter adapter;

    /**
     * Only refresh does anything, because load-more is switched off when the list is set up.
     */
    DragListView.onRefreshAndLoadMoreListener refreshListener =
            new DragListView.onRefreshAndLoadMoreListener() {
                @Override
                public void onRefresh() {
                    loadData();
                }

                @Override
                public void onLoadMore() {
                }
            };

    AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Ignores a tap that `FastClickUtil` reports as too soon after the previous
                    // one.
                    if (FastClickUtil.isFastClick()) {
                        return;
                    }
                    // Turns the list position into an index into summaries by subtracting the
                    // header view count.
                    position = position - listView.getHeaderViewsCount();
                    // Reports the item id to the native layer with code 9 before navigating.
                    mQihuaJni.SetSeeInfo(9, summaries.get(position).id);
                    // Asks `ScreenManager` to pop any `WebViewActivity` before a new one is
                    // started for this item.
                    ScreenManager.getScreenManager().popActivity(WebViewActivity.class);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // The page URL, the whole summary and a title type are passed as extras, and
                    // the activity is started with request code 100.
                    intent.putExtra("key_intowebviewpage", summaries.get(position).URL);
                    intent.putExtra("data", summaries.get(position));
                    intent.putExtra("titleType", "confSummary");
                    startActivityForResult(intent, 100);
                }
            };
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Same header offset as a tap; with one header view, list position 1 gives index 0.
            final int index = position - listView.getHeaderViewsCount();

            // Only an item whose `SeeFlag` is 1 may be deleted; any other value only shows a short
            // toast refusing the deletion.
            if(summaries!=null&&summaries.get(index).SeeFlag==1){
                final ConfNoticeSummary summary = summaries.get(index);
                CommonAlertDialog dialog = new CommonAlertDialog();
                dialog.show("删除信息", "是否要删除此条", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean ok) {
                        if (ok) {
                            // The item was captured when the dialog opened, so a reload or search
                            // in the meantime can mean it is no longer in the list; then nothing
                            // is deleted.
                            if (summaries.contains(summary)) {
                                // Removes the row from the database first, then from the in-memory
                                // list, then redraws.
                                mdbSevice.deleteConfNotice(summary.id);
                                summaries.remove(summary);
                                adapter.setSummaries(summaries);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, getActivity());
        }else{
                Toast.makeText(getActivity(),"此条未读，禁止删除",Toast.LENGTH_SHORT).show();
            }
            // Returning true consumes the long press, so the list does not also deliver a normal
            // click.
            return true;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.message_layout_left_minutes, container, false);
        listView = (DragListView) inflate.findViewById(R.id.lv_message_left);
        emptyView = (ImageView) inflate.findViewById(R.id.empty_view);
        listView.setOnItemLongClickListener(itemLongClickListener);

        // Pull-to-refresh on, load-more off.
        listView.setRefreshableAndLoadMoreable(true, false);
        listView.setOnRefreshAndLoadMoreListener(refreshListener);

        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter shares `summaries` and the database service, and is created only once the
        // activity exists because it needs `getActivity()`.
        adapter = new ConfSummaryAdapter(summaries, getActivity(), mdbSevice);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(itemClickListener);
        loadData();
    }

    /**
     * 加载数据库的信息
     */
    public void loadData() {
        try {
            // Restores the no-minutes empty image, which `searchMinutes` swaps for the
            // no-search-result image.
            emptyView.setImageResource(R.drawable.wujiyao);
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // The database query runs off the UI thread; this fragment passes false where
                    // the right-hand fragment passes true.
                    final ArrayList<ConfNoticeSummary> temp = mdbSevice.getConfNotices(false);
                    final Activity activity = getActivity();
                    // If the fragment is detached by the time the query ends, the result is
                    // dropped.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // A null result leaves the list and the refresh indicator as they
                                // were.
                                if (temp != null) {
                                    summaries.clear();
                                    summaries.addAll(temp);
                                    adapter.setSummaries(temp);
                                    adapter.notifyDataSetChanged();
                                    // Ends both list indicators so a pull-to-refresh spinner stops
                                    // once new data is shown.
                                    listView.completeLoadMore();
                                    listView.completeRefresh();
                                }
                            }
                        });
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The search runs on the calling thread, and its result refills the summaries list.
     */
    public void searchMinutes(String str) {
        final ArrayList<ConfNoticeSummary> result = mdbSevice.searchConfNotices(false, str);
        final Activity activity = getActivity();
        // A null result or a detached fragment leaves the current list unchanged.
        if (result != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyView.setImageResource(R.drawable.no_search_result);
                    summaries.clear();
                    summaries.addAll(result);
                    adapter.setSummaries(summaries);
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }


    @Override
    public void HanderRecvMsg(int wMsgID, int wParam, int lParam, String szBuf1, String szBuf2, String szBuf3) {
        super.HanderRecvMsg(wMsgID, wParam, lParam, szBuf1, szBuf2, szBuf3);
        // Both message ids cause a full reload from the database; other ids are handled only by
        // the base class.
        switch (wMsgID) {
            case 100004: {
                loadData();
            }
            break;
            case 200019: {
                loadData();
            }
            break;

            default:
                break;
        }
    }

}
