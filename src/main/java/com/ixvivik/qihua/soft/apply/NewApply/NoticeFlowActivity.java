/*
 * Lists the current user's application flows from the local database and lets the user filter,
 * open or delete them. initFilter runs from initFlowList during onCreate and fills the filter
 * labels and adapter. getFilterType needs both when onResume reloads the list. The list adapter is
 * built over the flowList instance, so loadFlows refills that same list in place on every resume
 * or filter pick. Tapping a row opens the car or seal detail screen by flow type, and a long press
 * offers a soft delete for rows in deletable states.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.soft.apply.flow.FlowListAdapter;
import com.ixvivik.qihua.soft.appmsg.FilterAdapter;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class NoticeFlowActivity extends BaseActivity implements View.OnClickListener
{
    private RelativeLayout backLayout;
    private ImageView filterButton;
    private DragListView flowListView;
    private FlowListAdapter flowAdapter;
    /**
     * flowAdapter was given this instance, so the list must be changed in place (clear, addAll,
     * remove) rather than reassigned. Otherwise the adapter would keep showing the old list.
     */
    private List<YqflowInfo> flowList = new ArrayList<YqflowInfo>();
    private RelativeLayout filterLayout;
    private ListView filterListView;
    private FilterAdapter filterAdapter;
    /**
     * Holds the filter labels in the order initFilter adds them; getFilterType maps the selected
     * index back through these labels to a flow type.
     */
    private ArrayList<String> filterItems = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fow_notice);
        initHeader();
        initFlowList();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads on every resume, keeping the selected filter, so changes made in the detail
        // screens show up when the user comes back.
        loadFlows(getFilterType());
    }

    private void initHeader()
    {
        backLayout = (RelativeLayout) findViewById(R.id.title_btnBack);
        filterButton = (ImageView) findViewById(R.id.iv_filter);

        backLayout.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }

    private void initFlowList()
    {
        flowListView = (DragListView) findViewById(R.id.lv_flow_msg);
        flowAdapter = new FlowListAdapter(this, flowList);
        flowListView.setAdapter(flowAdapter);

        initFilter();

        flowListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The DragListView's positions count its header views, so the header count is
                // subtracted to index into flowList. With one header, tapping position 3 reads
                // flowList element 2.
                position = position - flowListView.getHeaderViewsCount();
                final YqflowInfo flow = flowList.get(position);
                mQihuaJni.SetSeeInfo(10, flow.ID);
                // A flowtype of 1 opens the car detail screen; every other value opens the seal
                // detail screen. Both receive the flow id under the "flowId" extra.
                if (flow.flowtype == 1)
                {
                    Intent intent = new Intent(NoticeFlowActivity.this, ApplyCarDetailActivity.class);
                    intent.putExtra("flowId", flow.ID);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(NoticeFlowActivity.this, ApplySealDetailActivity.class);
                    intent.putExtra("flowId", flow.ID);
                    startActivity(intent);
                }
            }
        });

        flowListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                position = position - flowListView.getHeaderViewsCount();
                final YqflowInfo flow = flowList.get(position);
                // Final copy of the adjusted index for the dialog callback, which removes the row
                // by this index when the user confirms.
                final int position2 = position;
                {
                    // Only drafts, revoked flows and flows in handle states 4, 5 or 6 can be deleted
                    if (flow.draftFlag == 1 || flow.revoke == 1 || flow.handlestate == 4 || flow.handlestate == 5 || flow.handlestate == 6)
                    {
                        // Only on confirm is the row soft-deleted in the database and dropped from
                        // the in-memory list; cancelling leaves both untouched.
                        new CommonAlertDialog().show("删除信息", "是否要删除此条", "取消", "确定", new CommonAlertDialog.ResultCallback()
                        {
                            @Override
                            public void onCallBack(boolean isFlag)
                            {
                                if (isFlag) {
                                    dbSevice.softDeleteYqflow(flow.ID);
                                    flowList.remove(position2);
                                    flowAdapter.notifyDataSetChanged();
                                }
                            }
                        }, NoticeFlowActivity.this);
                    }
                }
                // Returning true consumes the long press even for rows that cannot be deleted, so
                // no regular item click follows it.
                return true;
            }
        });

    }

    private void loadFlows(int flowType)
    {
        // Clears first so a filter change replaces the rows rather than appending to them;
        // notifyDataSetChanged then redraws from the refilled list.
        flowList.clear();
        List<YqflowInfo> list = dbSevice.queryUserYqflows(flowType, mQihuaJni.GetUserID());
        flowList.addAll(list);
        flowAdapter.notifyDataSetChanged();
    }

    private int getFilterType()
    {

        // Index 1 gives the second label and returns 1, and index 2 returns 2. The first label or
        // any other text returns 0. The comparisons depend on the exact strings added in
        // initFilter.
        String selectName = filterItems.get(filterAdapter.getSelectedIndex());
        if (selectName.equals("车辆申请"))
        {
            return 1;
        }
        else if (selectName.equals("用章申请"))
        {
            return 2;
        }
        else
        {
            return 0;
        }
    }

    private void initFilter()
    {
        filterLayout = (RelativeLayout) findViewById(R.id.flow_filter);
        filterLayout.setOnClickListener(this);

        filterListView = (ListView) findViewById(R.id.flow_filter_list);
        // The order of these adds fixes the index-to-type mapping in getFilterType; reordering or
        // renaming them changes which flows a selection loads.
        filterItems.add("全部");
        filterItems.add("车辆申请");
        filterItems.add("用章申请");

        filterAdapter = new FilterAdapter(this, filterItems);
        filterListView.setAdapter(filterAdapter);

        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                filterAdapter.setSelectedIndex(position);
                // The panel is open when an item is picked, so toggling here closes it before the
                // list reloads with the new type.
                toggleFilter();
                loadFlows(getFilterType());

            }
        });
    }

    private void toggleFilter()
    {
        if (filterLayout.getVisibility() == View.VISIBLE)
        {
            filterLayout.setVisibility(View.GONE);
        }
        else
        {
            filterLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_btnBack:
                // Back first closes an open filter panel; only a press with the panel hidden
                // finishes the activity.
                if (filterLayout.getVisibility() == View.VISIBLE)
                {
                    filterLayout.setVisibility(View.GONE);
                }
                else
                {
                    finish();
                }
                break;
            case R.id.iv_filter:
                toggleFilter();
                break;
        }
    }
}
