/*
 * Screen that lists approval flows, filtered by handling state and by request type through a
 * SelectBox. Each filter change and each resume calls loadData. loadData queries dbSevice on a
 * background thread and refills the shared flowList on the UI thread, and a generation counter
 * drops results from superseded queries. Tapping a row opens the car or seal detail screen
 * according to flowtype. Long-pressing a row in state 4, 5 or 6 offers to soft-delete it.
 */
package com.ixvivik.qihua.soft.apply.InformMe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.SelectBox;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class InformMeActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backButton;//返回按钮
    private SelectBox selectBox;
    private DragListView listView;
    private InformMeAdapter adapter;
    private List<String> stateItems = new ArrayList<String>();
    private List<String> typeItems = new ArrayList<String>();
    private List<YqflowInfo> flowList = new ArrayList<YqflowInfo>();
    /**
     * Raised by every loadData call; a finished query applies its results only if this still
     * equals the value it started with.
     */
    private int loadGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inform_me_activity);
        initFilterItems();
        initViews();
    }

    /**
     * The order of these labels matters, because the positions chosen in the SelectBox reach
     * queryHandledYqflows unchanged as filter indices, with 0 meaning all in both lists.
     */
    private void initFilterItems() {
        stateItems.clear();
        stateItems.add("全部");
        stateItems.add("未办理");
        stateItems.add("已办理");

        typeItems.clear();
        typeItems.add("全部");
        typeItems.add("车辆申请");
        typeItems.add("用章申请");
    }

    private void initViews() {
        backButton = (RelativeLayout) findViewById(R.id.title_btnBack);
        selectBox = (SelectBox) findViewById(R.id.selctbox);

        backButton.setOnClickListener(this);

        selectBox.setData(stateItems, typeItems);
        selectBox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {
            @Override
            public void onSelected(int index, int index1, int index2) {
                // The first index is ignored; only the state and type positions drive the query.
                loadData(index1, index2);
            }
        });

        listView = (DragListView) findViewById(R.id.list_inform);
        adapter = new InformMeAdapter(this, flowList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views, so they are shifted to flowList indices; with
                // one header, position 3 maps to flowList.get(2).
                position -= listView.getHeaderViewsCount();
                YqflowInfo item = flowList.get(position);
                mQihuaJni.SetSeeInfo(10, item.ID);
                // Flowtype 1 opens the car detail screen and every other value opens the seal
                // detail screen; both receive the flow id and the "inform" origin.
                if (item.flowtype == 1) {
                    Intent detailIntent = new Intent(InformMeActivity.this, ApplyCarDetailActivity.class);
                    detailIntent.putExtra("flowId", item.ID);
                    detailIntent.putExtra("from", "inform");
                    startActivity(detailIntent);
                } else {
                    Intent detailIntent = new Intent(InformMeActivity.this, ApplySealDetailActivity.class);
                    detailIntent.putExtra("flowId", item.ID);
                    detailIntent.putExtra("from", "inform");
                    startActivity(detailIntent);
                }
            }

        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int pos = position - listView.getHeaderViewsCount();
                final YqflowInfo item = flowList.get(pos);
                // Only states 4, 6 and 5 offer deletion; for any other state the long press is
                // still consumed but does nothing.
                if (item.handlestate == 4 || item.handlestate == 6 || item.handlestate == 5) {
                    final int position2 = pos;
                    CommonAlertDialog dialog = new CommonAlertDialog();
                    dialog.show("删除信息", "是否要删除此条", "取消", "确定", new CommonAlertDialog.ResultCallback() {

                        @Override
                        public void onCallBack(boolean ok) {
                            if (ok) {
                                // The row is soft-deleted in the database, then removed from the
                                // in-memory list and redrawn without a new query.
                                dbSevice.softDeleteYqflow(item.ID);
                                flowList.remove(position2);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }, InformMeActivity.this);
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    private void loadData(final int selectedIndex1, final int selectedIndex2) {
        // For example, two quick filter changes start generations 1 and 2; if query 1 finishes
        // last, its results are discarded and query 2's stay shown.
        final int generation = ++loadGeneration;
        showLoadingDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The database query runs off the UI thread; only the list update is posted back.
                final List<YqflowInfo> list = dbSevice.queryHandledYqflows(selectedIndex1, selectedIndex2);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // flowList is the list the adapter holds, so it is refilled in place
                        // rather than replaced. Only the latest query's results are shown.
                        if (generation != loadGeneration) {
                            return;
                        }
                        flowList.clear();
                        flowList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });
                dismissDialog();
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading with the current filter on resume picks up changes made on a detail screen,
        // such as a soft delete or a seen flag.
        loadData(selectBox.getSelectedIndex1(), selectBox.getSelectedIndex2());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack:
                finish();
                break;
        }
    }
}
