/*
 * Shows the schedules that ScheduleDao.getReceivedList returns in a DragListView, with the same
 * refresh, search and long-press delete flow as the sent list. The schedules field backs the
 * adapter, so each change to it is followed by notifyDataSetChanged. The adapter is created in
 * onActivityCreated after onCreateView binds the views, and the first initData runs only then.
 * Before opening ScheduleDetailActivity through the hosting activity, a tap checks the schedule's
 * flags and shows a toast instead for revoked, deleted or DeleteMe entries.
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
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleShareFragmentAdapter;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleShareFragment extends BaseFragment {
    private ImageView empty_view;
    private DragListView lv_announcement_right;
    public ScheduleShareFragmentAdapter adapter;
    private ArrayList<Schedule> schedules = new ArrayList<Schedule>();
    private CommonAlertDialog uialert = new CommonAlertDialog();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_share, container, false);
        lv_announcement_right = (DragListView) view.findViewById(R.id.lv_announcement_right);
        empty_view = (ImageView) view.findViewById(R.id.empty_view);
        lv_announcement_right.setRefreshableAndLoadMoreable(true, false);
        lv_announcement_right.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Pull-down and load-more both reload the whole received list rather than fetching
                // an extra page.
                initData();
            }

            @Override
            public void onLoadMore() {
                initData();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ScheduleShareFragmentAdapter(schedules, getActivity());
        lv_announcement_right.setEmptyView(empty_view);
        lv_announcement_right.setAdapter(adapter);
        lv_announcement_right.setOnItemClickListener(lv_messageOnClick);


        lv_announcement_right.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Subtracts header and footer counts from the row, for example one header and no
                // footer turn row 3 into index 2.
                int pos = i - lv_announcement_right.getFooterViewsCount() - lv_announcement_right.getHeaderViewsCount();
                // Captured as final so the dialog callback removes this exact object even if the
                // list changes before the user confirms.
                final Schedule schedule = schedules.get(pos);
                new CommonAlertDialog().show("提示", "确定从列表中删除吗？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean result) {
                        if (result) {
                            ScheduleDao.getInstance().markDeleted(schedule.ID);
                            schedules.remove(schedule);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, getActivity());
                return true;
            }
        });

        initData();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        List<Schedule> list = ScheduleDao.getInstance().getReceivedList();
        // Clears the no-search-result image that searchData may have set, so a plain reload's
        // empty state shows no image.
        empty_view.setImageResource(0);
        schedules.clear();
        schedules.addAll(list);

        // Exceptions from the adapter or list calls are printed and ignored, which also covers a
        // refresh before the adapter is built.
        try {
            adapter.notifyDataSetChanged();
            lv_announcement_right.completeLoadMore();
            lv_announcement_right.completeRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void searchData(String regEx) {
        // Queries on the calling thread; only the list swap and redraw run on the UI thread, and
        // nothing happens once the fragment is detached.
        final List<Schedule> list = ScheduleDao.getInstance().searchReceived(regEx);
        final Activity activity = getActivity();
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

    AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (FastClickUtil.isFastClick())
                return;

            int pos = i - lv_announcement_right.getFooterViewsCount() - lv_announcement_right.getHeaderViewsCount();
            Schedule schedule = schedules.get(pos);
            // Revoked or deleted entries stay listed but cannot be opened; a null entry gets the
            // same toast.
            if (schedule == null || schedule.RevokeFlag == 1 || schedule.Deleted == 1) {
                Toast.makeText(getActivity(), "该日程已被删除，不可看", Toast.LENGTH_SHORT).show();
                return;
            }

            // A DeleteMe entry is blocked with a separate message, and is only checked after the
            // revoked and deleted cases.
            if (schedule.DeleteMe == 1) {
                Toast.makeText(getActivity(), "该日程不可看", Toast.LENGTH_SHORT).show();
                return;
            }

            mQihuaJni.SetSeeInfo(11, schedule.ID);
            Intent intent = new Intent(getActivity(), ScheduleDetailActivity.class);
            intent.putExtra("schedule", schedule);
            // The request goes through the hosting activity, so its onActivityResult gets the
            // result.
            getActivity().startActivityForResult(intent, ScheduleDetailActivity.REQUEST_CODE_SCHEDULE_EDIT);
        }
    };
}
