/*
 * Shows the detail screen of one application flow, which is read from the local database by the
 * "flowId" intent extra. The screen fills in the sender header, attachment, approval chain, inform
 * list, cancel section and a bottom action bar. Subclasses supply the type label, the right title,
 * an extra content layout and the button set for each viewing role. Bottom-bar actions launch
 * input screens or native calls. Their results come back through onActivityResult and then
 * HanderRecvMsg, which re-read the flow and rebind the changing parts through reloadFlow.
 */
package com.ixvivik.qihua.soft.apply.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.apply.ApplyUtils;
import com.ixvivik.qihua.soft.apply.FlowApprovalAdapter;
import com.ixvivik.qihua.soft.apply.FlowBottomBar;
import com.ixvivik.qihua.soft.apply.NewApply.AddChapterApply;
import com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.NewApply.SpecificApprovalOpinionActivity;
import com.ixvivik.qihua.soft.apply.flow.FlowInformAdapter;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.LoadFileUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsApplyDetailActivity extends BaseActivity
        implements View.OnClickListener, FlowBottomBar.FlowBarMenuClickListener {

    // ---------- Views ----------
    protected RelativeLayout leftTitleLayout;
    protected RelativeLayout rightTitleLayout;
    protected TextView titleText;
    protected TextView rightTitleText;
    protected ImageView headImage;
    protected TextView nameText;
    protected TextView urgentText;
    protected TextView timeText;
    protected TextView typeText;
    protected TextView stateText;
    protected TextView departmentText;
    protected TextView reasonText;
    protected RelativeLayout attachmentLayout;
    protected ImageView fileImage;
    protected TextView fileNameText;
    protected TextView fileCountText;
    protected TextView instructionsText;
    protected MyListView approvalListView;
    private RelativeLayout execUserLayout;
    protected MyListView informListView;
    private RelativeLayout cancelCarLayout;
    private ImageView cancelHeadImage;
    private TextView cancelNameText;
    private TextView cancelReasonText;
    protected TextView cancelStateText;
    private TextView cancelTimeText;
    protected FlowBottomBar bottomBar;
    private RelativeLayout containerLayout;

    // ---------- Data ----------
    protected int flowId;
    protected YqflowInfo flowInfo;
    /**
     * Backs approvalAdapter directly. It is cleared and refilled in place so the adapter sees
     * every change after notifyDataSetChanged.
     */
    private List<Flowapproval> approvalList = new ArrayList<>();
    protected FlowApprovalAdapter approvalAdapter;
    protected FlowInformAdapter informAdapter;
    /**
     * Button titles collected for the bottom bar. initBottomBar clears it before each rebuild so
     * reloads do not duplicate entries.
     */
    private List<String> buttonList = new ArrayList<>();

    // ---------- Constants ----------
    private final int requestCodeApprove = 100;
    private final int requestCodeFinish = 102;
    private final int requestCodeMessage = 103;

    // ---------- State ----------
    private String fromSource = null;
    private String attachmentUrl;
    private String cancelDesc = "";
    private String cancelTypeText = "";
    private String cancelTime = "";
    /**
     * Time of the last started download, used for a 500 ms debounce against repeated taps.
     */
    private long lastDownloadTime = 0;

    private LoadFileUtil fileLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_detail_abs);
        // The order of the steps below matters. flowInfo must be loaded before anything is bound,
        // and views must be found before bindData uses them. containerLayout is found in initViews
        // before the subclass layout is inflated into it. initSubclassViews runs last. Because
        // bindData already calls getTypeLabel and the show*Buttons hooks, those hooks must not
        // rely on views that initSubclassViews sets up.
        checkNotice(false);

        loadIntentData();
        initViews();
        bindData();
        inflateContentLayout();
        initSubclassViews();
    }

    // ==================== Layout ====================

    private void inflateContentLayout() {
        // Attaches the subclass layout as a child of the container, so its views can be found with
        // findViewById afterwards.
        LayoutInflater.from(this).inflate(getLayoutId(), containerLayout, true);
    }

    // ==================== Initialization ====================

    /**
     * Returns "(count)" for the current flow, or "" if the count is zero.
     */
    protected String getCountSuffix() {
        // Counts stored texts for the current flow. For example, 3 texts give "(3)" and 0 texts
        // give "". When flowInfo is null the count stays 0.
        int count = 0;
        if (flowInfo != null) {
            count = dbSevice.countFlowTexts(flowInfo.ID);
        }
        return count == 0 ? "" : "(" + count + ")";
    }


    protected void loadIntentData() {
        flowId = getIntent().getIntExtra("flowId", 0);
        fromSource = getIntent().getStringExtra("from");
        // A missing or empty extra becomes "", so initBottomBar falls back to the flow's own
        // flags.
        fromSource = TextUtils.isEmpty(fromSource) ? "" : fromSource;

        // flowInfo is used without null checks throughout binding, so the id must match a stored
        // flow.
        flowInfo = dbSevice.findYqflowById(flowId);
    }

    protected void initViews() {
        initTitleViews();
        initHeadViews();

        departmentText = (TextView) findViewById(R.id.tv_department);
        reasonText = (TextView) findViewById(R.id.tv_flow_reason);

        initAttachmentViews();

        instructionsText = (TextView) findViewById(R.id.approval_instructions);
        instructionsText.setOnClickListener(this);

        approvalListView = (MyListView) findViewById(R.id.listView_approval);

        execUserLayout = (RelativeLayout) findViewById(R.id.flow_exec_user);
        informListView = (MyListView) findViewById(R.id.listView_inform);

        // Cancel info
        cancelCarLayout = (RelativeLayout) findViewById(R.id.flow_cancel_car);
        cancelHeadImage = (ImageView) findViewById(R.id.cancel_imgHead);
        cancelNameText = (TextView) findViewById(R.id.cancel_txtName);
        cancelReasonText = (TextView) findViewById(R.id.cancel_reason);
        cancelStateText = (TextView) findViewById(R.id.cancel_state);
        cancelTimeText = (TextView) findViewById(R.id.cancel_time);

        bottomBar = (FlowBottomBar) findViewById(R.id.flowBar);
        bottomBar.setOnFlowBarMenuClickListener(this);

        containerLayout = (RelativeLayout) findViewById(R.id.flow_detail_container);
    }

    private void initTitleViews() {
        leftTitleLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleText = (TextView) findViewById(R.id.title_layout_title);
        titleText.setText("申请详情");
        leftTitleLayout.setOnClickListener(this);

        initRightTitle();
    }


    private void initRightTitle() {
        // An empty title leaves the right title area as laid out. This runs again on every reload,
        // so it can show the area but never hides it.
        String rt = getRightTitle();
        if (!TextUtils.isEmpty(rt)) {
            rightTitleLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
            rightTitleLayout.setVisibility(View.VISIBLE);
            rightTitleText = (TextView) findViewById(R.id.tvRight);
            rightTitleText.setText(rt);
            rightTitleText.setTextSize(16);
            rightTitleLayout.setOnClickListener(this);
        }
    }

    private void initHeadViews() {
        headImage = (ImageView) findViewById(R.id.imgHead);
        nameText = (TextView) findViewById(R.id.txtName);
        urgentText = (TextView) findViewById(R.id.urgent);
        timeText = (TextView) findViewById(R.id.selector);
        typeText = (TextView) findViewById(R.id.txtType);
        stateText = (TextView) findViewById(R.id.state);
    }

    private void initAttachmentViews() {
        attachmentLayout = (RelativeLayout) findViewById(R.id.flow_attachment);
        fileImage = (ImageView) findViewById(R.id.file_image);
        fileNameText = (TextView) findViewById(R.id.tv_file_name);
        fileCountText = (TextView) findViewById(R.id.tv_file_count);
    }

    // ==================== Data Binding ====================

    private void bindData() {
        bindSender();
        // The department is looked up from the sender's user id, not from a stored name.
        departmentText.setText(dbSevice.getDepartmentName(flowInfo.sendUser) + "");
        bindAttachment();
        reasonText.setText(flowInfo.reason + "");
        initApprovalList();
        initInformList();
        bindCancelInfo();
        initBottomBar();
    }

    private void bindCancelInfo() {
        // The cancel section is shown only when handlestate is 6. Every other state hides it, and
        // this runs again on each reload.
        if (flowInfo.handlestate == 6) {
            cancelCarLayout.setVisibility(View.VISIBLE);
            final UserInfor userInfo = dbSevice.getUserById(flowInfo.sendUser);
            if (userInfo != null) {
                Glide.with(QIhuaAPP.getInstance())
                        .load(QIhuaAPP.getImageUrl(userInfo.user_icon) + userInfo.user_icon)
                        .placeholder(R.drawable.moren_icon)
                        .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
                        .into(cancelHeadImage);
                cancelNameText.setText(userInfo.Name);
            }
            cancelDesc = flowInfo.canceldesc;

            // Flow types other than 1 and 2 leave cancelTypeText at its earlier value, which
            // starts as "".
            if (flowInfo.flowtype == 1) {
                cancelTypeText = "(取消用车)";
            } else if (flowInfo.flowtype == 2) {
                cancelTypeText = "(取消用章)";
            }

            cancelTime = flowInfo.updatetime;
            cancelStateText.setText(cancelTypeText);
            cancelReasonText.setText(cancelDesc);
            final String cancelTimeStr = StringUtils.getFlowFormatTime(cancelTime) + "";
            cancelTimeText.setText(cancelTimeStr);

            // The time text is formatted once here and captured by the listener, so the detail
            // screen shows the same string as this row.
            cancelCarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AbsApplyDetailActivity.this,
                            SpecificApprovalOpinionActivity.class);
                    // The sender is looked up again at click time, and the type label, formatted
                    // time and description are passed as extras.
                    intent.putExtra("sendUserInfo", dbSevice.getUserById(flowInfo.sendUser));
                    intent.putExtra("v1", cancelTypeText);
                    intent.putExtra("v2", cancelTimeStr);
                    intent.putExtra("v3", cancelDesc);
                    startActivity(intent);
                }
            });
        } else {
            cancelCarLayout.setVisibility(View.GONE);
        }
    }

    private void initApprovalList() {
        approvalAdapter = new FlowApprovalAdapter(this, approvalList);
        approvalListView.setAdapter(approvalAdapter);
        // The adapter is attached before the list is filled, so loadApprovalUsers can notify it
        // straight away.
        loadApprovalUsers();

        approvalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onApprovalItemClick(position);
            }
        });
    }

    private void loadApprovalUsers() {
        // Rebuilds the visible approval chain from the comma-separated approver ids, in order. An
        // id with no stored approval record is skipped. A record whose user cannot be found is
        // left out of the list but still ends the walk if its state is 2 or 3. For example, with
        // ids "12,15,20" and 15 in state 2, the list holds 12 and 15 and 20 is never read.
        approvalList.clear();

        String approvalUsers = flowInfo.approvalUsers == null ? "" : flowInfo.approvalUsers;
        if (!TextUtils.isEmpty(approvalUsers)) {
            String[] userIds = approvalUsers.split(",");
            for (int i = 0; i < userIds.length; i++) {
                Flowapproval app = dbSevice.findFlowApproval(flowInfo.ID,
                        Integer.parseInt(userIds[i]));
                if (app != null) {
                    app.userInfor = dbSevice.getUserById(Integer.parseInt(userIds[i]));
                    if (app.userInfor != null) {
                        approvalList.add(app);
                    }
                    // Stop at the first rejected or returned approval
                    if (app.state == 2 || app.state == 3) {
                        break;
                    }
                }
            }
        }
        approvalAdapter.notifyDataSetChanged();
    }

    private boolean hasNextApprovalUser() {
        // Tells whether the current user is not the last id in the approver list. With "12,15,20",
        // user 15 gives true and user 20 gives false. An empty or missing list gives false.
        String approvalUsers = flowInfo.approvalUsers == null ? "" : flowInfo.approvalUsers;
        if (!TextUtils.isEmpty(approvalUsers)) {
            String[] userIds = approvalUsers.split(",");
            return !String.valueOf(mQihuaJni.GetUserID())
                    .equals(userIds[userIds.length - 1]);
        }
        return false;
    }

    private void onApprovalItemClick(int position) {
        // The position indexes approvalList, which only holds entries whose userInfor was found,
        // so the name lookup has a user.
        Flowapproval apply = approvalList.get(position);
        String name = apply.userInfor.Name;

        Intent intent = new Intent(this, SpecificApprovalOpinionActivity.class);
        intent.putExtra("apply", apply);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    private void initInformList() {
        // Runs before the adapter is built, so the exec-user row's visibility is set before the
        // inform list is shown.
        updateExecUserVisibility();
        informAdapter = new FlowInformAdapter(this, flowInfo, dbSevice);
        informListView.setAdapter(informAdapter);
    }

    private void updateExecUserVisibility() {
        // The row is hidden for handlestate 2 or 3. For handlestate 6 it stays hidden for flow
        // type 2, is shown for type 1 only when the flow has stored handles, and is shown for any
        // other type. Every other handlestate shows it.
        boolean hide = true;
        if (flowInfo.handlestate == 2 || flowInfo.handlestate == 3) {
            // stays hidden
        } else if (flowInfo.handlestate == 6) {
            if (flowInfo.flowtype == 2) {
                // stays hidden
            } else if (flowInfo.flowtype == 1) {
                if (dbSevice.hasFlowHandles(flowInfo.ID)) {
                    hide = false;
                }
            } else {
                hide = false;
            }
        } else {
            hide = false;
        }

        if (hide) {
            execUserLayout.setVisibility(View.GONE);
        } else {
            execUserLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initBottomBar() {
        buttonList.clear();

        // An explicit role from the intent wins. Without one, the flow's flags decide in fixed
        // priority: sender, then handler, then approver. If no flag is 1, the bar gets an empty
        // list.
        if (fromSource.equals("approval")) {
            showApprovalButtons();
        } else if (fromSource.equals("apply")) {
            showApplyButtons();
        } else if (fromSource.equals("inform")) {
            showInformButtons();
        } else {
            if (flowInfo.sendFlag == 1) {
                showApplyButtons();
            } else if (flowInfo.handleflag == 1) {
                showInformButtons();
            } else if (flowInfo.approvflag == 1) {
                showApprovalButtons();
            }
        }

        bottomBar.setData(buttonList);
    }

    /**
     * Subclass button hooks add through here. Empty or null titles are dropped, so a hook may pass
     * a conditional label without checking it.
     */
    protected void addButton(String title) {
        if (!TextUtils.isEmpty(title)) {
            buttonList.add(title);
        }
    }

    private void bindSender() {
        // When the sender cannot be found, the whole header is left unbound, including name,
        // urgent mark, time and type label.
        final UserInfor sender = dbSevice.getUserById(flowInfo.sendUser);
        if (sender != null) {
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getImageUrl(sender.user_icon) + sender.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
                    .into(headImage);

            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removed users get a toast instead of opening the profile screen.
                    if (sender != null && sender.Deleted == 1) {
                        Toast.makeText(v.getContext(), "用户已经被移除", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(AbsApplyDetailActivity.this,
                                        UserInforAcitvity.class)
                                .putExtra("User", sender));
                    }
                }
            });

            nameText.setText(flowInfo.sendname + "");

            if (flowInfo.isFast == 1) {
                urgentText.setVisibility(View.VISIBLE);
            } else {
                urgentText.setVisibility(View.GONE);
            }

            timeText.setText(StringUtils.getNewsData(flowInfo.crtime) + "");
            typeText.setText(getTypeLabel());
        }
    }

    private void bindAttachment() {
        if (TextUtils.isEmpty(flowInfo.docfile)) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            // The encoded docfile is decoded three times with indexes 0, 1 and 2, giving the path,
            // the display name and the size. The host prefix from getImageUrl is then put in front
            // of the path. An empty size string counts as 0 bytes.
            attachmentUrl = mQihuaJni.DecodeFileUrl(flowInfo.docfile, 0, 0);
            attachmentUrl = QIhuaAPP.getImageUrl(attachmentUrl) + attachmentUrl;
            String name = mQihuaJni.DecodeFileUrl(flowInfo.docfile, 1, 0);
            String sizeStr = mQihuaJni.DecodeFileUrl(flowInfo.docfile, 2, 0);
            int fileSize = TextUtils.isEmpty(sizeStr) ? 0 : Integer.valueOf(sizeStr);

            if (!TextUtils.isEmpty(flowInfo.localDocFile)
                    && new File(flowInfo.localDocFile).exists()) {
                attachmentUrl = "file://" + flowInfo.localDocFile;
            }

            // This picture check runs on the final URL, local or remote. Pictures show a thumbnail
            // with name and size hidden, and other files show a type icon, the name and the
            // formatted size.
            boolean isPicture = mQihuaJni.IsPictureFile(attachmentUrl) == 1;
            if (isPicture) {
                Glide.with(QIhuaAPP.getInstance())
                        .load(attachmentUrl)
                        .placeholder(R.drawable.item_photo_false)
                        .into(fileImage);

                fileNameText.setVisibility(View.GONE);
                fileCountText.setVisibility(View.GONE);
            } else {
                fileNameText.setVisibility(View.VISIBLE);
                fileCountText.setVisibility(View.VISIBLE);

                Utility.setFujianIcon(fileImage, attachmentUrl);
                fileNameText.setText(name);
                fileCountText.setText(Utility.formatThemeSize(fileSize));
            }
        }

        // The directory and loader are set up even when there is no attachment, because the click
        // listener below is attached in both cases.
        FileHelper.creatDir(Constent.FLOW_ATTACHMENT_PATH);
        fileLoader = new LoadFileUtil(this, mQihuaJni, dbSevice, mHandler, 100);

        attachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click decision is made on the decoded remote path, not on attachmentUrl, so
                // it does not depend on whether a local copy was used.
                boolean isPicture = mQihuaJni
                        .IsPictureFile(mQihuaJni.DecodeFileUrl(flowInfo.docfile, 0, 0)) == 1;
                if (isPicture) {
                    openPhotoBrowser();
                } else {
                    downloadAttachment();
                }
            }
        });
    }

    private void downloadAttachment() {
        // A result of 0 shows a no-network toast and 1 downloads at once. Any other value first
        // asks for confirmation with a warning about a non-wifi connection.
        int networkType = Utility.isNetworkAvailable(this);
        if (networkType == 0) {
            showToast("网络无法连接");
        } else if (networkType == 1) {
            long currentTime = System.currentTimeMillis();
            // The debounce ignores a tap within 500 ms of the last started download. For example,
            // taps at 1000 and 1300 ms start one download, while a tap at 1600 ms starts another.
            // The file is saved under the attachment directory with a name taken from the URL.
            if (currentTime - lastDownloadTime > 500) {
                fileLoader.loadFileBS(attachmentUrl,
                        Constent.FLOW_ATTACHMENT_PATH + FileUtils.UrlFileName(attachmentUrl));
                lastDownloadTime = currentTime;
            }
        } else {
            CommonAlertDialog dialog = new CommonAlertDialog();
            dialog.show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认",
                    new CommonAlertDialog.ResultCallback() {
                        @Override
                        public void onCallBack(boolean result) {
                            if (result) {
                                long currentTime = System.currentTimeMillis();
                                if (currentTime - lastDownloadTime > 500) {
                                    fileLoader.loadFileBS(attachmentUrl,
                                            Constent.FLOW_ATTACHMENT_PATH
                                                    + FileUtils.UrlFileName(attachmentUrl));
                                    lastDownloadTime = currentTime;
                                }
                            }
                        }
                    }, this);
        }
    }

    private void openPhotoBrowser() {
        Intent intent = new Intent(this, browPhotoAcitivity.class);
        intent.putExtra("Url", mQihuaJni.DecodeFileUrl(flowInfo.docfile, 0, 0));
        startActivity(intent);
    }

    // ==================== Click Handling ====================

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.approval_instructions:
                // The instructions page URL is looked up by flow type and opened in the in-app web
                // view.
                String flowUrl = dbSevice.getFlowDescUrl(flowInfo.flowtype);
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("key_intowebviewpage", flowUrl)
                        .putExtra("key_webviewpagetitle", "审批说明")
                        .putExtra("titleType", "flow_instruction"));
                break;

            case R.id.title_layout_leftRel:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onMenuItemSelected(String title) {
        // Matching uses the exact button titles the subclasses add. The message entry is matched
        // with contains, so a label with a count suffix such as getCountSuffix produces still
        // matches.
        if (title.equals("撤回")) {
            confirmRevoke();
        } else if (title.equals("修改")) {
            editFlow();
        } else if (title.equals("同意") || title.equals("不同意") || title.equals("驳回")) {
            startOpinion(title);
        } else if (title.equals("无法办理")) {
            startOpinion(title);
        } else if (title.contains("留言")) {
            openMessage();
        }
    }

    private void openMessage() {
        Intent intent = new Intent(this, ApplyMessageActivity.class);
        intent.putExtra("flowID", flowInfo.ID);
        startActivityForResult(intent, requestCodeMessage);
    }

    private void confirmRevoke() {
        CommonAlertDialog dialog = new CommonAlertDialog();
        dialog.show("撤回申请", "确定要撤回申请吗？", "取消", "确定",
                new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean result) {
                        if (result) {
                            showLoadingDialog();
                            // The result arrives later in HanderRecvMsg, which dismisses the
                            // loading dialog and reports success or failure of the revoke.
                            mQihuaJni.RevokeFlow(flowInfo.ID);
                        }
                    }
                }, this);
    }

    private void startOpinion(String title) {
        // The flow is read again so the revoke check uses the stored state and not the copy from
        // when the screen was bound.
        flowInfo = dbSevice.findYqflowById(flowId);
        int state = 0;
        String notice = "";
        int requestCode = requestCodeApprove;

        if (flowInfo.revoke == 1) {
            showToast("申请已撤回");
        } else {
            Intent intent = new Intent(this, InputCommentsActivity.class);

            // Agree sends state 1, disagree state 2 and reject state 3, each with a notice about
            // where the flow goes next. Agree's notice depends on whether the current user is the
            // last approver. "无法办理" keeps state 0, uses the finish request code, and stops early
            // with a toast if someone has already handled the flow that way.
            if (title.equals("同意")) {
                state = 1;
                notice = hasNextApprovalUser() ? "您确认后将跳转到下一级审批" : "您确认后将转到知会人办理";
            } else if (title.equals("不同意")) {
                state = 2;
                notice = "申请将退回给申请人";
            } else if (title.equals("驳回")) {
                state = 3;
                notice = "申请将返回给申请人";
            } else if (title.equals("无法办理")) {
                String name = ApplyUtils.getHandlerName(dbSevice, flowInfo.ID, "无法办理");
                if (!TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "该申请已被" + name + "处理", Toast.LENGTH_SHORT).show();
                    return;
                }
                notice = "提交后申请流程全部结束";
                requestCode = requestCodeFinish;
            }

            intent.putExtra("state", state);
            intent.putExtra("title", title);
            intent.putExtra("notice", notice);
            startActivityForResult(intent, requestCode);
        }
    }

    private void editFlow() {
        Intent intent = null;
        // The edit screen is chosen by flow type, 1 or 2, and receives the whole flow object.
        if (flowInfo.flowtype == 1) {
            intent = new Intent(this, AddVehicleApply.class);
        }
        if (flowInfo.flowtype == 2) {
            intent = new Intent(this, AddChapterApply.class);
        }
        intent.putExtra("YqflowInfo", flowInfo);
        startActivity(intent);
    }

    // ==================== Activity Result ====================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only confirmed results start native calls. The message screen rebuilds the bottom bar on
        // return whatever the result code is.
        if (requestCode == requestCodeApprove && resultCode == RESULT_OK) {
            approveFlow(data);
        } else if (requestCode == requestCodeFinish && resultCode == RESULT_OK) {
            finishFlow(data);
        } else if (requestCode == requestCodeMessage) {
            initBottomBar();
        }
    }

    private void finishFlow(Intent data) {
        if (data != null) {
            showLoadingDialog();
            String reason = data.getStringExtra("reason");
            // A missing reason is sent as "" rather than null, and the action works on flowId from
            // the intent.
            reason = TextUtils.isEmpty(reason) ? "" : reason;
            mQihuaJni.FlowFinish(flowId, 0, reason);
        }
    }

    private void approveFlow(Intent data) {
        if (data != null) {
            showLoadingDialog();
            // The state chosen in startOpinion comes back from the input screen and defaults to 0
            // if absent.
            int state = data.getIntExtra("state", 0);
            String reason = data.getStringExtra("reason");
            reason = TextUtils.isEmpty(reason) ? "" : reason;
            mQihuaJni.ApproveFlow(flowId, state, reason);
        }
    }

    // ==================== Protocol Callback ====================

    @Override
    public void HanderRecvMsg(int messageKind, int errCode, int v1, String v2, String v3, String v4) {
        super.HanderRecvMsg(messageKind, errCode, v1, v2, v3, v4);

        switch (messageKind) {
            // Each handled kind dismisses the loading dialog shown before the native call and
            // reloads the flow on success. Kind 200709 also calls SetSeeInfo for the flow before
            // reloading and shows no failure toast. Other kinds are left to the superclass only.
            case 200708:
                dismissDialog();
                if (errCode == 0) {
                    reloadFlow();
                } else {
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                }
                break;

            case 200709:
                dismissDialog();
                if (errCode == 0) {
                    mQihuaJni.SetSeeInfo(10, flowInfo.ID);
                    reloadFlow();
                }
                break;

            case 200702:
                dismissDialog();
                if (errCode == 0) {
                    Toast.makeText(this, "撤回成功", Toast.LENGTH_SHORT).show();
                    reloadFlow();
                } else {
                    Toast.makeText(this, "撤回失败", Toast.LENGTH_SHORT).show();
                }
                break;

            case 200703:
                dismissDialog();
                if (errCode == 0) {
                    reloadFlow();
                } else {
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    protected void reloadFlow() {
        // Re-reads the flow and rebinds only the parts an action can change: exec-user row,
        // buttons, approval chain, right title, inform data and cancel section. The header and
        // attachment keep their first binding.
        flowInfo = dbSevice.findYqflowById(flowId);
        updateExecUserVisibility();
        initBottomBar();
        loadApprovalUsers();
        initRightTitle();

        if (informAdapter != null) {
            informAdapter.setFlowInfo(flowInfo);
        }
        bindCancelInfo();
    }

    // ==================== Abstract Methods for Subclasses ====================

    protected abstract String getTypeLabel();

    /**
     * Title for the top-right area, or empty for none. It is read on create and again on every
     * reload.
     */
    protected abstract String getRightTitle();

    /**
     * Layout resource inflated into the detail container during onCreate.
     */
    protected abstract int getLayoutId();


    /**
     * Called once, after the subclass layout has been inflated, to find and bind its views.
     */
    protected abstract void initSubclassViews();


    /**
     * Each button hook should add titles with addButton. It runs after the list is cleared and
     * before it is passed to the bottom bar, on create, on reload and after returning from
     * messages.
     */
    protected abstract void showApplyButtons();

    protected abstract void showApprovalButtons();

    protected abstract void showInformButtons();
}
