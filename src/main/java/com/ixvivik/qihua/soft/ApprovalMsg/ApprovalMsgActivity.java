/*
 * Shows the user's approval messages in a list, lets them open each one or act on it, and reloads
 * the list whenever its state may have changed. Rows come from dbSevice.getApproveMsgs, filtered
 * by a service type picked in a drop-down panel and by the pending/handled tabs, and revoked items
 * are removed before display. Tapping a row opens a detail screen chosen by servtype. Actions
 * picked in the adapter's popup come back through onAction: some go straight to mQihuaJni, others
 * first collect a comment via startActivityForResult. Results of those calls arrive asynchronously
 * in HanderRecvMsg, which closes the loading dialog and refreshes the list.
 */
package com.ixvivik.qihua.soft.ApprovalMsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.NewsDao;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.soft.appmsg.FilterAdapter;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgAdapter.ApproveActionListener;
import com.ixvivik.qihua.soft.news.ReasonforRefusalActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 审批消息列表
 */
public class ApprovalMsgActivity extends BaseActivity implements View.OnClickListener, ApproveActionListener {
    private ApprovalMsgAdapter msgAdapter;
    private DragListView msgListView;
    /**
     * Same list instance given to the adapter's constructor; the row click handler indexes into
     * it, so it must hold the rows in the order the adapter draws them.
     */
    private List<ApproveMsg> msgList = new ArrayList<>();
    private RelativeLayout backButton;
    private ImageView filterIcon;
    private RelativeLayout filterPanel;

    /**
     * Pending (filterType 0) and handled (filterType 1) tabs; the selected one is drawn in the
     * blue style color, the other in black.
     */
    private TextView noTab, okTab;
    //筛选列表
    private ListView filterListView;
    private FilterAdapter filterAdapter;
    /**
     * Labels shown in the filter panel, built once in initFilterList; getSelectedServType maps the
     * selected label back to a servtype, so the strings here and there must match exactly.
     */
    private ArrayList<String> filterItems = new ArrayList<>();

    /**
     * Opened in onCreate on the database named by Save.getDBName; used to find the local news row
     * for a message's ServID.
     */
    private NewsDao approveDb;

    private int actionState = 0;//动作 1.通过2.驳回
    /**
     * Sent together with the service type on every reload; only the two tabs change it.
     */
    private int filterType = 0;//0，未操作。1已操作
    /**
     * Message whose leave or flow action is in progress, kept so onActivityResult can send the
     * approval for the same message after the comment screen returns.
     */
    private ApproveMsg selectedMsg = new ApproveMsg();

    /**
     * News row for the last news message opened or acted on; it becomes null when the lookup finds
     * nothing.
     */
    private NewsVo selectedNews = new NewsVo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_approval);
        approveDb = new NewsDao(this, Save.getDBName(getApplicationContext()), mQihuaJni);
        initViews();
        // First load uses service type 0 and the pending tab; onResume, which follows, loads again
        // with whatever filters are current.
        loadMessages(0,0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up changes made on detail or comment screens once the user comes
        // back.
        loadMessages(getSelectedServType(),filterType);
    }

    private void initViews() {
        backButton = (RelativeLayout) findViewById(R.id.title_btnBack);
        filterIcon = (ImageView) findViewById(R.id.iv_filter);

        backButton.setOnClickListener(this);
        filterIcon.setOnClickListener(this);

        noTab = (TextView) findViewById(R.id.tv_do_no);
        okTab = (TextView) findViewById(R.id.tv_do_ok);
        noTab.setOnClickListener(this);
        okTab.setOnClickListener(this);
        noTab.setTextColor(getResources().getColor(R.color.qihua_blue_style));
        okTab.setTextColor(getResources().getColor(R.color.black));
        msgListView = (DragListView) findViewById(R.id.lv_msg);

        msgAdapter = new ApprovalMsgAdapter(this, msgList, this);
        msgListView.setAdapter(msgAdapter);
        msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions include the DragListView's header views, so those are subtracted
                // to index msgList; with one header, position 3 maps to msgList.get(2).
                position = position - msgListView.getHeaderViewsCount();
                ApproveMsg msg = msgList.get(position);
                // A message with any servtype other than 1, 2 or 3 is ignored on tap.
                if (msg.servtype == 1) {//1新闻审批
                    openNewsDetail(msg);
                } else if (msg.servtype == 2) {//2会议请假
                    openLeaveDetail(msg);
                } else if (msg.servtype == 3) {//3事务申请
                    openFlowDetail(msg);
                }
            }
        });
        initFilterList();
    }

    /**
     * 打开新闻详情
     */
    private void openNewsDetail(ApproveMsg msg) {
        // The detail needs the local news row matched by ServID; nothing opens if there is none.
        selectedNews = approveDb.findNewsByServId(msg.ServID);
        if (selectedNews == null) return;
        mQihuaJni.SetSeeInfo(4, selectedNews.ID);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("key_intowebviewpage", selectedNews.URL);
        intent.putExtra("key_webviewpagetitle", selectedNews.Subject);
        intent.putExtra("data", selectedNews);
        intent.putExtra("key_compytitle", selectedNews.Type + "");
        startActivity(intent);
    }

    /**
     * 会议请假
     */
    private void openLeaveDetail(ApproveMsg msg) {
        // The notice id is read from the query parameters of ExtData, which is also the page URL
        // loaded below; a message without noticeid does nothing on tap.
        String noticeid = ConUtil.getUrlParams(msg.ExtData).get("noticeid");
        if (noticeid != null) {
            // parseInt throws on a non-numeric id; trim only strips surrounding whitespace.
            int servId = Integer.parseInt(noticeid.trim());
            Notice notice = dbSevice.getNoticeByServId(servId);
            if (notice == null) {
                showToast("通知不存在");
                return;
            }
            mQihuaJni.SetSeeInfo(8, notice.ID);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("key_intowebviewpage", msg.ExtData);
            intent.putExtra("key_webviewpagetitle", "请假记录");
            intent.putExtra("data", notice);
            intent.putExtra("urlJump", "urlJump");
            intent.putExtra("titleType", "APPROVE_TYPE_CONFLEAVE");
            startActivity(intent);
            mQihuaJni.SetSeeInfo(7, notice.ID);
        }
    }

    /**
     * 打开事务申请详情
     */
    private void openFlowDetail(ApproveMsg msg) {
        // Without flow info the tap is ignored; flowtype 1 opens the car detail and every other
        // value opens the seal detail, both passing the flow ID and from=approval.
        if (msg.yqflowInfo != null) {
            if (msg.yqflowInfo.flowtype == 1) {// 车辆申请
                mQihuaJni.SetSeeInfo(10, msg.yqflowInfo.ID);
                Intent intent = new Intent(this, ApplyCarDetailActivity.class);
                intent.putExtra("flowId", msg.yqflowInfo.ID);
                intent.putExtra("from", "approval");
                startActivity(intent);
            } else {// 用章申请
                mQihuaJni.SetSeeInfo(10, msg.yqflowInfo.ID);
                Intent intent = new Intent(this, ApplySealDetailActivity.class);
                intent.putExtra("flowId", msg.yqflowInfo.ID);
                intent.putExtra("from", "approval");
                startActivity(intent);
            }
        }
    }

    private void initFilterList() {
        filterPanel = (RelativeLayout) findViewById(R.id.app_filter);
        filterPanel.setOnClickListener(this);
        filterListView = (ListView) findViewById(R.id.filter_list);
        // Each label is added only when its check returns 1, and the order added here is the order
        // shown.
        if (mQihuaJni.SupportService(11) == 1) {
            filterItems.add("办事申请");
        }
        if (mQihuaJni.GetApproveAuth() == 1) {
            filterItems.add("新闻审核");
        }
        if (mQihuaJni.SupportService(13) == 1) {
            filterItems.add("会议请假");
        }
        // '全部' is prepended only when two or more types exist, so index 0 then maps to servtype 0;
        // with a single type, that type is the only entry.
        if (filterItems.size() > 1) {
            filterItems.add(0, "全部");
        }
        filterAdapter = new FilterAdapter(this, filterItems);
        filterListView.setAdapter(filterAdapter);
        filterListView.setOnItemClickListener(filterItemListener);
    }

    private void loadMessages(int serviceType,int type) {
        List<ApproveMsg> approveMsgs = dbSevice.getApproveMsgs(serviceType,type);
        msgList.clear();
        // 过滤已撤回的消息
        Iterator<ApproveMsg> iterator = approveMsgs.iterator();
        // Checks flow info, then notice, then news, and removes the message at the first one
        // marked revoked; a notice's Revoke is a string compared with "1".
        while (iterator.hasNext()) {
            ApproveMsg msg = iterator.next();
            if (msg.yqflowInfo != null && msg.yqflowInfo.revoke == 1) {
                iterator.remove();
            } else if (msg.notice != null && msg.notice.Revoke.equals("1")) {
                iterator.remove();
            } else if (msg.newsVo != null && msg.newsVo.Revoke == 1)
                iterator.remove();
        }
        // The activity's list and the adapter end up with the same filtered rows in the same
        // order, which keeps click positions aligned with what is drawn.
        msgList.addAll(approveMsgs);
        msgAdapter.setMessages(approveMsgs);
        msgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack:
                // Back first closes an open filter panel; only a press while it is hidden leaves
                // the screen.
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    filterPanel.setVisibility(View.GONE);
                } else
                    finish();
                break;
            case R.id.iv_filter:
            // The icon and the panel view share one handler, so tapping the open panel itself
            // hides it.
            case R.id.app_filter:
                toggleFilterPanel();
                break;
            case R.id.tv_do_no://未操作
                noTab.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                okTab.setTextColor(getResources().getColor(R.color.black));
                // Switching tabs keeps the current service filter and changes only the tab value.
                filterType=0;
                loadMessages(getSelectedServType(),filterType);
                break;
            case R.id.tv_do_ok://已操作
                noTab.setTextColor(getResources().getColor(R.color.black));
                okTab.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                filterType=1;
                loadMessages(getSelectedServType(),filterType);
                break;
        }
    }

    private void toggleFilterPanel() {
        if (filterPanel.getVisibility() == View.VISIBLE) {
            filterPanel.setVisibility(View.GONE);
        } else
            filterPanel.setVisibility(View.VISIBLE);
    }

    private AdapterView.OnItemClickListener filterItemListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The selection is stored in the adapter first, because getSelectedServType reads it
            // back to decide what to load.
            filterAdapter.setSelectedIndex(i);
            toggleFilterPanel();
            loadMessages(getSelectedServType(),filterType);
        }
    };

    private int getSelectedServType() {
        // Returns 0 when no service label exists or '全部' is selected; otherwise the label maps to
        // servtype 3, 1 or 2. The adapter's selected index must lie within filterItems.
        if (filterItems.isEmpty()) return 0;
        String selected = filterItems.get(filterAdapter.getSelectedIndex());
        if (selected.equals("办事申请"))
            return 3;
        else if (selected.equals("新闻审核"))
            return 1;
        else if (selected.equals("会议请假"))
            return 2;
        else return 0;
    }

    @Override
    public void onAction(int action, ApproveMsg msg) {
        // action is the popup index plus one, so its meaning depends on servtype; news and flow
        // messages call SetSeeInfo with the message's LocalID here, while leave messages do it
        // later with the notice ID.
        if (msg.servtype == 1) {//1新闻审批
            mQihuaJni.SetSeeInfo(4, msg.LocalID);
            handleNewsAction(action, msg);
        } else if (msg.servtype == 2) {//2会议请假
            handleLeaveAction(action, msg);
        } else if (msg.servtype == 3) {//3事务申请
            mQihuaJni.SetSeeInfo(10, msg.LocalID);
            handleFlowAction(action, msg);
        }
    }

    /**
     * 处理会议请假消息动作
     */
    private void handleLeaveAction(int action, ApproveMsg msg) {
        // Stored before any check so that the 7758 result can send the refusal for this message.
        selectedMsg = msg;
        String noticeid = ConUtil.getUrlParams(msg.ExtData).get("noticeid");
        // Messages whose ExtData has no noticeid cannot be acted on and only show a toast.
        if (TextUtils.isEmpty(noticeid)) {
            showToast("过去的老数据，不在支持操作");
        } else {
            int servId = Integer.parseInt(noticeid.trim());
            Notice notice = dbSevice.getNoticeByServId(servId);
            if (notice == null) {
                Toast.makeText(this, "会议通知不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            mQihuaJni.SetSeeInfo(8, notice.ID);

            // Action 1 calls ApproveConfLeave at once with 0 and no reason; action 2 first
            // collects a reason, and onActivityResult then calls it with 1. Either outcome arrives
            // in HanderRecvMsg.
            switch (action) {
                case 1:
                    showLoadingDialog("请稍后...");
                    mQihuaJni.ApproveConfLeave(msg.ID, 0, "");
                    break;
                case 2:
                    Intent intent = new Intent(this, InputCommentsActivity.class);
                    intent.putExtra("state", action);//动作
                    intent.putExtra("title", "审批意见-不同意");
                    intent.putExtra("notice", notice);//会议对象
                    startActivityForResult(intent, 7758);
                    break;
            }
        }
    }

    /**
     * 新闻审核
     */
    private void handleNewsAction(int action, ApproveMsg msg) {
        // Without a local news row for ServID the action is dropped with no message.
        selectedNews = approveDb.findNewsByServId(msg.ServID);
        if (selectedNews == null) return;
        this.actionState = action;
        // Action 1 needs a network connection before calling ApproveMsgNews with 0 and an empty
        // reason; action 2 opens the refusal screen with the news, and this screen only reloads if
        // that returns RESULT_OK for request 679.
        switch (action) {
            case 1:
                if (!ConUtil.isConn(this)) {
                    showToast("网络连接失败");
                    return;
                }
                showLoadingDialog("请稍后...");
                mQihuaJni.ApproveMsgNews(selectedNews.ID, 0, "");
                break;
            case 2:
                Intent intentReason = new Intent(this, ReasonforRefusalActivity.class);
                intentReason.putExtra("news", selectedNews);
                startActivityForResult(intentReason, 679);
                break;
        }
    }

    /**
     * 办事申请
     */
    private void handleFlowAction(int action, ApproveMsg msg) {
        selectedMsg = msg;
        // Flow info is reloaded by servID so that a revoke made after the list was drawn is
        // caught; msg.yqflowInfo must be non-null and the lookup must return a record, since both
        // are dereferenced.
        selectedMsg.yqflowInfo = dbSevice.findYqflowByServId(msg.yqflowInfo.servID);
        if (selectedMsg.yqflowInfo.revoke == 1) {
            showToast("申请已撤回");
            return;
        }
        this.actionState = action;
        String title = "", notice = "";
        Intent intent = new Intent(this, InputCommentsActivity.class);
        // All three actions go through the comment screen and differ only in title and hint;
        // onActivityResult reads state back from the returned intent and passes it to ApproveFlow.
        switch (action) {
            case 1://同意
                title = "同意";
                notice = "您确认后将跳转到下一级审批";

                break;
            case 2://不同意
                title = "不同意";
                notice = "申请将退回给申请人";
                break;
            case 3: //驳回
                title = "驳回";
                notice = "申请将返回给申请人";
                break;
        }
        intent.putExtra("state", action);//动作类型
        intent.putExtra("title", title);
        intent.putExtra("notice", notice);
        startActivityForResult(intent, 678);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for 678 and 7758 are acted on whenever data comes back, whatever the resultCode;
        // a missing or empty reason is sent as an empty string.
        if (requestCode == 678 && data != null) {//办事申请
            showLoadingDialog();
            int state = data.getIntExtra("state", 0);
            String reason = data.getStringExtra("reason");
            if (TextUtils.isEmpty(reason)) reason = "";
            // Uses the flow info refreshed in handleFlowAction and kept in selectedMsg.
            mQihuaJni.ApproveFlow(selectedMsg.yqflowInfo.ID, state, reason);
        }
        if (requestCode == 7758 && data != null) {//会议请假
            showLoadingDialog("请稍后...");
            String reason = data.getStringExtra("reason");
            if (TextUtils.isEmpty(reason))
                reason = "";
            // The 1 here is the disagree value, matching the 0 that handleLeaveAction sends for
            // agree.
            mQihuaJni.ApproveConfLeave(selectedMsg.ID, 1, reason);
        }
        // Only a refusal screen that returns RESULT_OK triggers a reload.
        if (requestCode == 679 && resultCode == Activity.RESULT_OK) {
            loadMessages(getSelectedServType(),filterType);
        }
    }

    @Override
    public void HanderRecvMsg(int Type, int iStatus, int value, String text1, String text2, String text3) {
        super.HanderRecvMsg(Type, iStatus, value, text1, text2, text3);
        // Replies 200023, 200042 and 200703 close the loading dialog, reload on status 0 and
        // otherwise show a failure toast; 200031 only reloads.
        switch (Type) {
            case 200023:
                dismissDialog();
                if (iStatus == 0) {//操作成功
                    showToast("操作成功");
                    loadMessages(getSelectedServType(),filterType);
                } else if (iStatus == 17) {//操作失败，已审批
                    showToast("操作失败，新闻已被审批");
                } else
                    showToast("操作失败");
                break;
            case 200031:
                loadMessages(getSelectedServType(),filterType);
                break;
            case 200042:
                MLog.i("aaa", "status == " + iStatus);
                dismissDialog();
                if (iStatus == 0) {
                    loadMessages(getSelectedServType(),filterType);
                } else
                    showToast("审批失败");
                break;
            case 200703:
                dismissDialog();
                if (iStatus == 0) {
                    loadMessages(getSelectedServType(),filterType);
                } else
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
