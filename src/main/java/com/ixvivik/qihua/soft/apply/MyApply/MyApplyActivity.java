/*
 * Lists flow records (vehicle and seal-use applications), filtered by a status and a type chosen
 * in a SelectBox. Each load runs the database query on a worker thread, then swaps the result into
 * the applies list on the UI thread, where ApplyAdapter reads it directly. Loads start from
 * onResume and from every filter change, and loadGeneration ensures that only the newest load is
 * applied. Tapping a draft reopens its edit screen and tapping any other record opens its detail
 * screen. A long press offers a confirmed soft delete.
 */
package com.ixvivik.qihua.soft.apply.MyApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.NewApply.AddChapterApply;
import com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseApplyTypeActivity;
import com.ixvivik.qihua.soft.apply.SelectBox;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class MyApplyActivity extends BaseActivity implements View.OnClickListener{

    private ImageView addButton;
    private RelativeLayout backButton;

    private SelectBox selectBox;
    private DragListView listView;
    private ApplyAdapter adapter;

    /**
     * Each label's index is the filter value passed to queryYqflowsByCategory: status 0–5 and type
     * 0–2, with index 0 as the "all" label.
     */
    private List<String> statusItems = new ArrayList<>();
    private List<String> typeItems = new ArrayList<>();
    /**
     * Shared with ApplyAdapter; it is changed only on the UI thread, each time followed by
     * notifyDataSetChanged.
     */
    private List<YqflowInfo> applies = new ArrayList<>();
    /**
     * Counts load requests; a finished query applies its result only if no newer request was
     * started meanwhile.
     */
    private int loadGeneration = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_apply_activity);
        // The labels must be filled before initViews, because selectBox.setData receives these
        // lists.
        loadFilterItems();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so this is the first load. Returning from a
        // new-application, edit or detail screen reloads with the filters still selected.
        loadApplies(selectBox.getSelectedIndex1(),selectBox.getSelectedIndex2());
    }

    private void loadFilterItems() {
        statusItems.clear();
        statusItems.add("全部");
        statusItems.add("审批中");
        statusItems.add("已审批");
        statusItems.add("待办理");
        statusItems.add("已办理");
        statusItems.add("其他");

        typeItems.clear();
        typeItems.add("全部");
        typeItems.add("车辆申请");
        typeItems.add("用章申请");

    }


    private void initViews() {
        addButton = (ImageView) findViewById(R.id.iv_add);
        backButton = (RelativeLayout) findViewById(R.id.title_btnBack);
        selectBox = (SelectBox) findViewById(R.id.selctbox);

        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        selectBox.setData(statusItems,typeItems);
        selectBox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {
            @Override
            public void onSelected(int id, int position1, int position2) {
                loadApplies(position1,position2);
            }
        });

        listView = (DragListView) findViewById(R.id.list_apply);
        adapter = new ApplyAdapter(this,applies);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so they are subtracted; with one header,
                // the first record has position 1 and index 0.
                int index = position - listView.getHeaderViewsCount();
                YqflowInfo yqflowInfo = applies.get(index);
                // A draft reopens the matching edit screen with the whole record as the extra, so
                // the form can be refilled; flowtype 1 goes to the vehicle form and any other
                // value to the seal form.
                if(yqflowInfo.draftFlag == 1){
                    if(yqflowInfo.flowtype == 1) {
                        Intent intent = new Intent(MyApplyActivity.this,AddVehicleApply.class);
                        intent.putExtra("YqflowInfo",yqflowInfo);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(MyApplyActivity.this,AddChapterApply.class);
                        intent.putExtra("YqflowInfo",yqflowInfo);
                        startActivity(intent);
                    }
                }else{
                    if(yqflowInfo.flowtype == 1) {
                        // Non-drafts first call SetSeeInfo with 10 and the record ID, then open
                        // the detail screen with "from" set to "apply"; the approval list sends
                        // "approval" to the same screens.
                        mQihuaJni.SetSeeInfo(10,yqflowInfo.ID);
                        Intent intent = new Intent(MyApplyActivity.this,ApplyCarDetailActivity.class);
                        intent.putExtra("flowId",yqflowInfo.ID);
                        intent.putExtra("from","apply");
                        startActivity(intent);
                    }else{
                        mQihuaJni.SetSeeInfo(10,yqflowInfo.ID);
                        Intent intent = new Intent(MyApplyActivity.this,ApplySealDetailActivity.class);
                        intent.putExtra("flowId",yqflowInfo.ID);
                        intent.putExtra("from","apply");
                        startActivity(intent);
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The index and record are captured as finals for the dialog callback, which runs
                // later and removes by this index.
                final int index = position - listView.getHeaderViewsCount();
                final YqflowInfo info = applies.get(index);
                new CommonAlertDialog().show("删除信息", "是否要删除此条", "取消","确定", new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean result) {
                        if(result) {
                            // only drafts, revoked, cancelled or finished applications may be deleted
                            if(info.draftFlag == 1 || info.revoke == 1 || info.handlestate == 6 || info.handlestate == 4){
                                // The record is soft-deleted in the database, then dropped from
                                // the local list without a re-query.
                                dbSevice.softDeleteYqflow(info.ID);
                                applies.remove(index);
                                adapter.notifyDataSetChanged();
                            }else{
                                Toast.makeText(MyApplyActivity.this,"不能删除流程未结束的申请",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },MyApplyActivity.this);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }


    private void loadApplies(final int position1, final int position2) {
        // Example: two quick filter changes start generations 1 and 2; if query 1 finishes last,
        // its check sees loadGeneration 2 and discards it.
        final int generation = ++loadGeneration;
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs on the worker thread; only the list swap is posted to the UI
                // thread.
                final List<YqflowInfo> list = dbSevice.queryYqflowsByCategory(position1, position2);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stale results are dropped so an older, slower query cannot overwrite a
                        // newer filter's list.
                        if (generation != loadGeneration) {
                            return;
                        }
                        applies.clear();
                        applies.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });
                dismissDialog();
            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.iv_add:
                // New applications start from the type chooser; onResume reloads the list on
                // return.
                openApplyTypeChooser();
                break;

            case R.id.title_btnBack:
                finish();
                break;
        }
    }


    private void openApplyTypeChooser() {
        Intent intent = new Intent(this, ChooseApplyTypeActivity.class);
        startActivity(intent);
    }
}
