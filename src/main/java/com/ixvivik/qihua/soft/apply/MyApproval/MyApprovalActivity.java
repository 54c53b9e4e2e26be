/*
 * Lists flow records returned by queryApprovalYqflows for the user id from mQihuaJni.GetUserID,
 * filtered by a status and a type through a SelectBox and loaded with the same generation check as
 * the applicant list. An approval runs in three steps. MyApprovalAdapter calls onOperate, which
 * stores a freshly read record in selectInfo and opens InputCommentsActivity. That screen's result
 * reaches onActivityResult, which sends ApproveFlow for selectInfo. The outcome arrives later in
 * HanderRecvMsg, which reloads the list on success. selectInfo is the state shared across these
 * steps, so each ApproveFlow acts on the record from the latest onOperate.
 */
package com.ixvivik.qihua.soft.apply.MyApproval;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.SelectBox;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class MyApprovalActivity extends BaseActivity implements View.OnClickListener,MyApprovalAdapter.OnOperateListener{

    private SelectBox selectBox;

    private RelativeLayout backButton;

    private DragListView listView;
    private MyApprovalAdapter adapter;
    /**
     * The label index is the status filter value, 0–4, passed to queryApprovalYqflows; the type
     * list works as on the applicant screen.
     */
    private List<String> statusItems = new ArrayList<>();
    private List<String> typeItems = new ArrayList<>();
    private List<YqflowInfo> approvals = new ArrayList<>();
    private int loadGeneration = 0;


    /**
     * Set in onOperate and read in onActivityResult; it names the record that ApproveFlow acts on.
     */
    private YqflowInfo selectInfo;
    private int currentState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_approval_activity);

        loadFilterItems();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadApprovals(selectBox.getSelectedIndex1(),selectBox.getSelectedIndex2());
    }

    private void loadFilterItems() {
        statusItems.clear();
        statusItems.add("全部");
        statusItems.add("未处理");
        statusItems.add("同意");
        statusItems.add("不同意");
        statusItems.add("已驳回");

        typeItems.clear();
        typeItems.add("全部");
        typeItems.add("车辆申请");
        typeItems.add("用章申请");
    }

    private void initViews() {

        backButton = (RelativeLayout) findViewById(R.id.title_btnBack);
        selectBox = (SelectBox) findViewById(R.id.selctbox);


        backButton.setOnClickListener(this);
        selectBox.setData(statusItems,typeItems);
        selectBox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {
            @Override
            public void onSelected(int id, int position1, int position2) {
                loadApprovals(position1,position2);
            }
        });

        listView = (DragListView) findViewById(R.id.list_my_approval);
        adapter = new MyApprovalAdapter(this,approvals,this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts header views from the ListView position to get the index in approvals.
                int index = position - listView.getHeaderViewsCount();
                YqflowInfo info = approvals.get(index);
                // SetSeeInfo runs for every tapped row, revoked ones included, before the revoke
                // check, which only shows a toast for those.
                mQihuaJni.SetSeeInfo(10,info.ID);
                if(info.revoke == 1){
                    Toast.makeText(MyApprovalActivity.this,"申请已撤回，无法查看",Toast.LENGTH_SHORT).show();
                }else {
                    if(info.flowtype == 1) {
                        Intent intent = new Intent(MyApprovalActivity.this, ApplyCarDetailActivity.class);
                        intent.putExtra("flowId", info.ID);
                        // "approval" tells the shared detail screens that they were opened from
                        // this list rather than from the applicant list.
                        intent.putExtra("from", "approval");
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(MyApprovalActivity.this, ApplySealDetailActivity.class);
                        intent.putExtra("flowId", info.ID);
                        intent.putExtra("from", "approval");
                        startActivity(intent);
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final int index = position - listView.getHeaderViewsCount();
                final YqflowInfo info = approvals.get(index);

                // Pending records (handlestate 0) get no dialog, but the long press is still
                // consumed by returning true.
                if(info.handlestate != 0){
                    new CommonAlertDialog().show("删除信息", "是否要删除此条", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                        @Override
                        public void onCallBack(boolean result) {
                            if(result) {
                                // Once confirmed, the delete runs with no further state check,
                                // then the row is removed locally without a re-query.
                                dbSevice.softDeleteYqflow(info.ID);
                                approvals.remove(index);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }, MyApprovalActivity.this);
                }
                return true;
            }
        });
    }


    private void loadApprovals(final int position1, final int position2) {
        final int generation = ++loadGeneration;
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The current user id is read on the worker thread and passed with both filter
                // positions.
                final List<YqflowInfo> list = dbSevice.queryApprovalYqflows(position1,position2,mQihuaJni.GetUserID());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration) {
                            return;
                        }
                        approvals.clear();
                        approvals.addAll(list);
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
            case R.id.title_btnBack:
                finish();
                break;
        }
    }

    @Override
    public void onOperate(int state, YqflowInfo info) {
        // The record is re-read from the database by servID instead of using the adapter's copy,
        // so a revoke stored since the list loaded is caught here.
        selectInfo = dbSevice.findYqflowByServId(info.servID);
        if(selectInfo.revoke == 1){
            showToast("申请已撤回");
        }else {
            currentState = state;
            String msg = "", title = "";
            Intent intent = new Intent(this, InputCommentsActivity.class);
            // States 1, 2 and 3 map to agree, disagree and reject, each with its notice; any other
            // state sends an empty title and notice.
            switch (state) {
                case 1:
                    title = "同意";
                    msg = "您确认后将跳转到下一级审批";
                    break;
                case 2:
                    title = "不同意";
                    msg = "申请将退回给申请人";
                    break;
                case 3:
                    title = "驳回";
                    msg = "申请将返回给申请人";
                    break;
            }


            intent.putExtra("state", state);
            intent.putExtra("title", title);
            intent.putExtra("notice", msg);

            // Request code 100 is the one onActivityResult checks before calling ApproveFlow.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100){
            // Only a non-null result Intent leads to ApproveFlow; a return without data sends
            // nothing.
            if(data != null) {
                // The dialog shown here stays up until HanderRecvMsg dismisses it on the 200703
                // reply.
                showLoadingDialog();
                // The state is taken from the comment screen's result, defaulting to 0 if absent,
                // not from currentState.
                int state = data.getIntExtra("state", 0);
                String reason = data.getStringExtra("reason");

                // A missing reason becomes an empty string, so ApproveFlow always receives a
                // non-null string.
                if (TextUtils.isEmpty(reason)) {
                    reason = "";
                }

                mQihuaJni.ApproveFlow(selectInfo.ID, state, reason);

            }
        }
    }

    @Override
    public void HanderRecvMsg(int modeID, int mainID, int subID, String str1, String str2, String str3) {
        // The base handler runs first; this screen then reacts only to modeID 200703.
        super.HanderRecvMsg(modeID, mainID, subID, str1, str2, str3);
        switch (modeID){
            // result of ApproveFlow
            case 200703:
                dismissDialog();
                // mainID 0 counts as success: the list is reloaded with the current filters so the
                // handled record shows its new state; any other value shows a failure toast.
                if(mainID == 0){
                    loadApprovals(selectBox.getSelectedIndex1(),selectBox.getSelectedIndex2());
                }else{
                    Toast.makeText(MyApprovalActivity.this,"操作失败",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
