/*
 * Shows the pull-to-refresh list that `mdbSevice.getConfNotices(true)` returns. Reads run on a
 * worker thread and refill the shared `summaries` list and the `MinutesAdapter` on the UI thread.
 * A tap opens a sent, non-draft summary in `WebViewActivity`; any other item opens in
 * `AddMinuteActivity`. `handleSummary` either resends a summary through the native layer or opens
 * it for editing. The reply to a resend arrives in `HanderRecvMsg` as message 200033, which closes
 * the loading dialog and, unless the static `PopupSpinner.visible` flag is set, shows a result
 * toast. It then clears that flag again.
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
import com.ixvivik.qihua.soft.meetingManager.adapters.MinutesAdapter;
import com.ixvivik.qihua.soft.meetingManager.PopupSpinner;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMinuteActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class MeetingMinutesRightFragment extends BaseFragment {
    private DragListView listView;
    private ImageView emptyView;
    private ArrayList<ConfNoticeSummary> summaries = new ArrayList<>();

    /**
     * Built with this fragment as an argument, so the adapter holds a reference back to it.
     */
    public MinutesAdapter adapter;

    /**
     * A single dialog instance is reused for every long-press confirmation.
     */
    CommonAlertDialog dialog = new CommonAlertDialog();


    /**
     * 下拉刷新布局监听
     */
    DragListView.onRefreshAndLoadMoreListener refreshListener = new DragListView.onRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            loadData();
        }

        @Override
        public void onLoadMore() {
        }
    };

    /**
     * 点击监听
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (FastClickUtil.isFastClick()) {
                return;
            }

            // Subtracts footer as well as header views; with one header and one footer, list
            // position 2 gives index 0.
            position = position - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
            ConfNoticeSummary summarie = summaries.get(position);
            // Reports the item id to the native layer with code 9 whatever destination is chosen
            // below.
            mQihuaJni.SetSeeInfo(9, summarie.id);
            // `SendStatus` 0 with `draftflag` not 1 opens the page URL in `WebViewActivity`. Every
            // other item, such as a draft or an unsent one, goes to `AddMinuteActivity`. Both use
            // request code 100.
            if (summarie != null && summarie.SendStatus == 0 && summarie.draftflag != 1

                    ) {
                ScreenManager.getScreenManager().popActivity(WebViewActivity.class);
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("key_intowebviewpage", summaries.get(position).URL);
                intent.putExtra("data", summaries.get(position));
                intent.putExtra("titleType", "confSummary");
                startActivityForResult(intent, 100);
            } else {
                Intent intent = new Intent(getActivity(), AddMinuteActivity.class);
                intent.putExtra("confNoticeSummary", summaries.get(position));
                startActivityForResult(intent, 100);
            }

        }
    };

    /**
     * 长按监听
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Unlike the left-hand list, any item can be offered for deletion here, with no
            // read-flag check.
            final int index = position - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
            final ConfNoticeSummary summary = summaries.get(index);
            dialog.show("删除信息", "是否要删除此条", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                @Override
                public void onCallBack(boolean ok) {
                    if (ok) {
                        // Skips deletion if a reload or search replaced the list while the dialog
                        // was open; otherwise deletes from the database, then the list, then
                        // redraws.
                        if (summaries.contains(summary)) {
                            mdbSevice.deleteConfNotice(summary.id);
                            summaries.remove(summary);
                            adapter.setSummaries(summaries);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }, getActivity());
            // Consumes the long press so no normal click follows.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.message_layout_right_minutes, container, false);
        listView = (DragListView) inflate.findViewById(R.id.lv_message_right);
        emptyView = (ImageView) inflate.findViewById(R.id.empty_view);
        listView.setOnItemLongClickListener(itemLongClickListener);

        listView.setRefreshableAndLoadMoreable(true, false);
        listView.setOnRefreshAndLoadMoreListener(refreshListener);
        // Clears the shared static flag so a later send result is reported with a toast and a
        // reload.
        PopupSpinner.visible = false;

        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MinutesAdapter(summaries, getActivity(), mdbSevice, this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(itemClickListener);
        loadData();
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Resets the empty image to the no-minutes picture after a search may have changed it.
        emptyView.setImageResource(R.drawable.wujiyao);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the query with true on a worker thread; the UI is updated only if the
                // fragment is still attached.
                final ArrayList<ConfNoticeSummary> temp = mdbSevice.getConfNotices(true);
                final Activity activity = getActivity();
                if (activity!=null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            summaries.clear();
                            summaries.addAll(temp);
                            adapter.setSummaries(temp);
                            adapter.notifyDataSetChanged();
                            listView.completeLoadMore();
                            listView.completeRefresh();
                        }
                    });
                }

            }
        });
        thread.start();
    }

    /**
     * The search runs on the calling thread, and its result refills the summaries list.
     */
    public void searchMinutes(String name) {
        // The query itself runs on the calling thread; only the list update is posted to the UI
        // thread.
        final ArrayList<ConfNoticeSummary> result = mdbSevice.searchConfNotices(true, name);
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Switches the empty image so an empty search result shows the no-result
                    // picture.
                    emptyView.setImageResource(R.drawable.no_search_result);
                    summaries.clear();
                    summaries.addAll(result);
                    adapter.setSummaries(summaries);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 处理纪要
     *
     * @param summarie 纪要实体
     */
    public void handleSummary(ConfNoticeSummary summarie) {
        // `SendStatus` 1 triggers an immediate resend. Any other value opens the summary in
        // `AddMinuteActivity` with request code 100.
        if (summarie.SendStatus == 1) {
            resendSummary(summarie);
        } else {
            Intent intent = new Intent(getActivity(), AddMinuteActivity.class);
            intent.putExtra("confNoticeSummary", summarie);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void HanderRecvMsg(int wMsgID, int wParam, int lParam, String szBuf1, String szBuf2, String szBuf3) {
        super.HanderRecvMsg(wMsgID, wParam, lParam, szBuf1, szBuf2, szBuf3);
        switch (wMsgID) {

            // `wParam` 0 takes the success branch, and any other value the failure branch; both
            // close the loading dialog that `resendSummary` opened.
            case 200033: {
                if (wParam == 0) {
                    dismissDialog();
                    // While `PopupSpinner.visible` is true, the toast and reload are suppressed.
                    if (!PopupSpinner.visible){
                        Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                        loadData();
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    dismissDialog();
                    if (!PopupSpinner.visible)
                        Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_LONG).show();

                }
                // Resets the flag after every 200033 message, so only the reply that follows a set
                // flag is silenced.
                PopupSpinner.visible = false;
            }
            break;
        }
    }

    /**
     * 重新发送纪要
     *
     * @param summarie 纪要实体
     */
    public void resendSummary(ConfNoticeSummary summarie) {
        // Nothing happens, not even a message, when `ConUtil` reports no connection.
        if (ConUtil.isConn(getActivity())) {
            showLoadingDialog("发送中...");
            // When the native resend returns 0, the dialog closes at once. Any other value leaves
            // "发送中..." showing until the 200033 reply dismisses it.
            int rval = mQihuaJni.RepeatSendConfNoticeSummary(summarie.id);
            if (rval == 0) {
                dismissDialog();
            }
        }
    }
}
