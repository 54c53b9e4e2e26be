/*
 * Shows the schedules that ScheduleDao.getSentList returns in a pull-to-refresh DragListView, and
 * keeps them in step with the DAO and with incoming messages. The schedules field is the adapter's
 * backing list, so every change to it is followed by notifyDataSetChanged. The views are bound in
 * onCreateView, but the adapter is only built in onActivityCreated, which then runs the first
 * initData. A tap opens ScheduleDetailActivity, and a confirmed long press marks the row deleted
 * in the DAO and drops it. HanderRecvMsg reloads the list for some message types and, for 200802,
 * removes the schedule last chosen for deletion.
 */
package com.ixvivik.qihua.soft.schedule.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleCreateFragmentAdapter;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleCreateFragment extends BaseFragment {
    /**
     * 数据listView
     */
    private DragListView dragListView;
    /**
     * Shown by the list whenever the adapter is empty, and searchData swaps its image to the
     * no-result drawable.
     */
    private ImageView empty_view;
    /**
     * Adapter
     */
    private ScheduleCreateFragmentAdapter adapter;
    /**
     * 日程列表
     */
    private ArrayList<Schedule> schedules = new ArrayList<Schedule>();

    /**
     * Schedule most recently confirmed for deletion; HanderRecvMsg reads it when a 200802 message
     * arrives.
     */
    private Schedule revokeSchedule;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_create, container, false);
        dragListView = (DragListView) view.findViewById(R.id.lv_announcement_left);
        empty_view = (ImageView) view.findViewById(R.id.empty_view);
        // Pull-to-refresh is on and load-more is off, so onLoadMore is left empty.
        dragListView.setRefreshableAndLoadMoreable(true, false);
        dragListView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                initData();
                // initData already calls completeRefresh, so this second call only repeats it.
                dragListView.completeRefresh();
            }

            @Override
            public void onLoadMore() {

            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter wraps the same schedules list that initData and the listeners change in
        // place, so no new list is passed on reload.
        adapter = new ScheduleCreateFragmentAdapter(schedules, getActivity());
        dragListView.setAdapter(adapter);
        dragListView.setEmptyView(empty_view);
        dragListView.setOnItemClickListener(onItemClickListener);
        dragListView.setOnItemLongClickListener(delonItemLongClickListener);
        // Runs after the adapter exists; a refresh before this point would reach a null adapter
        // inside initData's try block.
        initData();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Replaces the whole list with a fresh DAO read instead of merging, so rows removed
        // elsewhere disappear on reload.
        List<Schedule> list = ScheduleDao.getInstance().getSentList();
        schedules.clear();
        schedules.addAll(list);

        // Any exception from the adapter or list calls, including a null adapter before
        // onActivityCreated, is printed and swallowed.
        try {
            adapter.notifyDataSetChanged();
            dragListView.completeLoadMore();
            dragListView.completeRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void searchData(String regEx) {
        // The DAO query runs on the caller's thread, and only the list and view updates are posted
        // to the UI thread.
        final List<Schedule> list = ScheduleDao.getInstance().searchSent(regEx);
        final Activity activity = getActivity();
        // When the fragment is detached, getActivity is null and the results are dropped.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    empty_view.setImageResource(R.drawable.no_search_result);
                    schedules.clear();
                    schedules.addAll(list);
                    adapter.setList(schedules);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 日程长按删除
     */
    private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
            // Turns the list row into a schedules index, for example with one header and no
            // footer, row i = 1 maps to index 0.
            final int position = i - dragListView.getFooterViewsCount() - dragListView.getHeaderViewsCount();
            final Schedule target = schedules.get(position);
            new CommonAlertDialog().show("提示", "确定从列表中删除吗？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                @Override
                public void onCallBack(boolean result) {
                    if (result) {
                        // Kept in the field so a later 200802 message can act on the same
                        // schedule.
                        revokeSchedule = target;
                        ScheduleDao.getInstance().markDeleted(revokeSchedule.ID);
                        schedules.remove(revokeSchedule);
                        adapter.notifyDataSetChanged();
                    }
                }
            }, getActivity());
            return true;
        }
    };
    /**
     * 日程点击
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (FastClickUtil.isFastClick())
                return;

            // Same row-to-index mapping as the long-press listener, so both listeners must stay in
            // step with any header or footer change.
            int pos = i - dragListView.getFooterViewsCount() - dragListView.getHeaderViewsCount();
            Schedule schedule = schedules.get(pos);
            mQihuaJni.SetSeeInfo(11, schedule.ID);
            Intent intent = new Intent(getActivity(), ScheduleDetailActivity.class);
            intent.putExtra("schedule", schedule);
            // The request goes through the hosting activity, so its onActivityResult gets the
            // result, not this fragment.
            getActivity().startActivityForResult(intent, ScheduleDetailActivity.REQUEST_CODE_SCHEDULE_EDIT);
        }
    };

    @Override
    public void HanderRecvMsg(int msgType, int param1, int param2, String param3, String param4, String param5) {
        super.HanderRecvMsg(msgType, param1, param2, param3, param4, param5);
        switch (msgType) {
            case 100004:
                initData();
                break;

            case 200015:
                initData();
                break;


            case 200019:
                initData();
                break;
            // Closes the progress dialog for every reply, but param1 == 0 is the only case that
            // flags and removes revokeSchedule; the list is redrawn either way.
            case 200802:
                dismissDialog();
                if (param1 == 0) {
                    if (revokeSchedule != null) {
                        revokeSchedule.RevokeFlag = 1;
                        ScheduleDao.getInstance().markDeleted(revokeSchedule.ID);
                        schedules.remove(revokeSchedule);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                break;

        }
    }
}
