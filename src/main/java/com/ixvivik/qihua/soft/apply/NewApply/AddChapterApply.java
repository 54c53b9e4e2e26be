/*
 * Lets the user fill in and send a seal-use application (flow type 2), starting either from a
 * YqflowInfo passed in the intent or from a blank one. onCreate loads the flow and a snapshot of
 * it, binds the views, then fills them from the flow. Picker screens return through
 * onActivityResult under request codes 101 and 201 to 204, which update the shared flowInfo and
 * the approver list before the views are refreshed. Submitting copies the form into flowInfo,
 * validates it, asks for confirmation and hands it to mQihuaJni; the back paths save it as a draft
 * the same way when it differs from the snapshot. The outcome arrives in HanderRecvMsg, which
 * closes the loading dialog and either opens MyApplyActivity or reports the failure.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.CountedText;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.ApplyUtils;
import com.ixvivik.qihua.soft.apply.ApproverListAdapter;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.MyGridView;
import com.ixvivik.qihua.view.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddChapterApply extends BaseActivity implements View.OnClickListener {

    private RelativeLayout leftTitleLayout, rightTitleLayout;
    private TextView rightTitleText, titleText, deptText, sealTypeText, fileNameText, fileSizeText, approveInstructionsText;
    private TextView informNameText, informNameText2;
    private ClearEditText personCountEdit;
    private EditText contentEdit;
    private ImageView photoPopView, fileImage, closeFileImage;
    private MyGridView approverGrid;
    private RelativeLayout sealTypeLayout, fileLayout, attachmentLayout, informLayout2;
    private ImageView informHeadImage, informHeadImage2;
    private SwitchButton fastSwitch;
    private ApproverListAdapter approverAdapter;
    /**
     * Backs the approver grid adapter, so it must be changed in place and followed by
     * notifyDataSetChanged; its order becomes the order of the comma-separated approver ids sent
     * with the flow.
     */
    private ArrayList<UserInfor> approverUsers = new ArrayList<>();
    /**
     * flowInfo is the live form state that every picker and saveFormData write into; tempFlowInfo
     * is taken once at load and only used by confirmExit to decide whether to offer a draft save.
     */
    private YqflowInfo flowInfo, tempFlowInfo;
    /**
     * Each entry pairs a seal type code (count) with its display name (text); popup indices map
     * straight onto this list.
     */
    private List<CountedText> sealTypes = new ArrayList<>();
    private final int flowType = 2;

    /**
     * Set when the camera is launched and read back when request 203 returns, since the capture
     * intent is told where to write.
     */
    private String cameraImagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_chapter_apply);

        // Must run before populateViews, which reads flowInfo, sealTypes and tempFlowInfo.
        loadFlowData();
        initViews();
        populateViews();
    }

    private void loadFlowData() {
        flowInfo = (YqflowInfo) getIntent().getSerializableExtra("YqflowInfo");
        // Creates the attachment folder when nothing exists there or when the path is a plain
        // file, so camera captures have a folder to be written into.
        File file = new File(Constent.FLOW_ATTACHMENT_PATH);
        if (!file.exists() || file.isFile()) {
            file.mkdirs();
        }
        if (flowInfo == null) {
            flowInfo = new YqflowInfo();
        }
        sealTypes = dbSevice.loadFlowTypeNames(2);

        // A non-zero manager id always replaces the stored executor; when none is configured and
        // no executor is stored, exeuser becomes "0", which validateForm later treats as missing.
        int userId = mQihuaJni.GetFlowManager(2, 0);
        if (userId != 0 || TextUtils.isEmpty(flowInfo.exeuser))
            flowInfo.exeuser = "" + userId;
        // Taken after the executor default is set, so the snapshot is built from the
        // already-defaulted flow.
        tempFlowInfo = flowInfo.generateTempFlow();
    }

    private void initViews() {
        initTitleBar();
        deptText = (TextView) findViewById(R.id.user_dept_tv);
        sealTypeLayout = (RelativeLayout) findViewById(R.id.rl_vehicle_parent_type);
        sealTypeText = (TextView) findViewById(R.id.tv_vehicle_type);
        sealTypeLayout.setOnClickListener(this);
        personCountEdit = (ClearEditText) findViewById(R.id.edit_person_count);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        attachmentLayout = (RelativeLayout) findViewById(R.id.apply_attachment_layout);
        fileLayout = (RelativeLayout) findViewById(R.id.rl_file);
        fileImage = (ImageView) findViewById(R.id.file_image);
        closeFileImage = (ImageView) findViewById(R.id.imageView_close);
        fileNameText = (TextView) findViewById(R.id.tv_file_name);
        fileSizeText = (TextView) findViewById(R.id.tv_file_count);
        fileImage.setOnClickListener(this);
        closeFileImage.setOnClickListener(this);
        photoPopView = (ImageView) findViewById(R.id.photoPop);
        photoPopView.setOnClickListener(this);
        approveInstructionsText = (TextView) findViewById(R.id.approve_instructions);
        approveInstructionsText.setOnClickListener(this);
        approverGrid = (MyGridView) findViewById(R.id.gridView_approve);
        approverAdapter = new ApproverListAdapter(this, approverUsers);
        approverGrid.setAdapter(approverAdapter);

        approverGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only the cell one past the last approver reacts; with two approvers, position 2
                // opens the single-user chooser under request 101, while taps on existing
                // approvers do nothing.
                if (position == approverUsers.size()) {
                    Intent intent = new Intent(AddChapterApply.this, ChooseSingleUserActivity.class);
                    startActivityForResult(intent, 101);
                }
            }
        });

        informHeadImage = (ImageView) findViewById(R.id.inform_imgHead);
        informNameText = (TextView) findViewById(R.id.inform_imgName);
        informLayout2 = (RelativeLayout) findViewById(R.id.inform_parent2);
        informHeadImage2 = (ImageView) findViewById(R.id.inform_imgHead2);
        informNameText2 = (TextView) findViewById(R.id.inform_imgName2);

        fastSwitch = (SwitchButton) findViewById(R.id.sfjtBtn);
        fastSwitch.setOnClickListener(this);

        informHeadImage.setOnClickListener(this);
        informHeadImage2.setOnClickListener(this);
    }

    private void initTitleBar() {
        leftTitleLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        rightTitleLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        rightTitleLayout.setVisibility(View.VISIBLE);
        rightTitleText = (TextView) findViewById(R.id.tvRight);
        rightTitleText.setText("提交");
        rightTitleText.setTextSize(16);
        titleText = (TextView) findViewById(R.id.title_layout_title);
        titleText.setText("新建用章申请");
        leftTitleLayout.setOnClickListener(this);
        rightTitleLayout.setOnClickListener(this);

    }

    private void populateViews() {
        String deptName = dbSevice.getDepartmentName(QIhuaAPP.getLoginUserId());
        deptText.setText(deptName);
        loadInformUsers();

        // An unknown code yields "" from findSealTypeName, so the label keeps its layout text.
        if(!TextUtils.isEmpty(findSealTypeName(flowInfo.sealType)))
            sealTypeText.setText(findSealTypeName(flowInfo.sealType));

        // Zero stands for an empty count, so the field is left blank rather than showing 0.
        if (flowInfo.sealCount != 0)
            personCountEdit.setText("" + flowInfo.sealCount);

        contentEdit.setText(flowInfo.reason);
        refreshAttachment();

        // Passing the stored ids lets a draft keep its approvers; an empty value falls back to the
        // last saved list inside loadApprovers.
        loadApprovers(flowInfo.approvalUsers);
        if (flowInfo.isFast == 1) {
            fastSwitch.setChecked(true);
        }
    }

    private void loadInformUsers() {
        // The configured manager wins; the stored exeuser is only used when no manager is set,
        // which is also the only case in which chooseExecutor lets the user pick one.
        int userId = mQihuaJni.GetFlowManager(2, 0);
        if (userId == 0 && !TextUtils.isEmpty(flowInfo.exeuser))
            userId = Integer.parseInt(flowInfo.exeuser);
        // The second manager id fills the second slot, which stays hidden unless a local user is
        // found for it.
        int daiId = mQihuaJni.GetFlowManager(2, 1);
        UserInfor user = dbSevice.getUserById(Integer.valueOf(userId));
        UserInfor daiUser = dbSevice.getUserById(Integer.valueOf(daiId));
        if (user != null) {
            informNameText.setText(user.Name);
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(user.user_icon) + user.user_icon).placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(informHeadImage);
        }
        if (daiUser != null) {
            informLayout2.setVisibility(View.VISIBLE);
            informNameText2.setText(daiUser.Name + "(可代办)");
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(daiUser.user_icon) + daiUser.user_icon).placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(informHeadImage2);
        }

    }

    private void loadApprovers(String approvers) {
        // With no stored ids, the last saved list for type 2 is used and also written into
        // tempFlowInfo, so the snapshot compared in confirmExit carries the same default ids.
        if (TextUtils.isEmpty(approvers)) {
            approvers = ApplyUtils.getApprovalUsers(2);
            tempFlowInfo.approvalUsers = approvers;
        }
        List<UserInfor> users = new ArrayList<>();
        if (!TextUtils.isEmpty(approvers)) {
            // Ids that match no local user are dropped; for "3,8" where only 8 is known, the grid
            // shows one approver.
            String[] idAry = approvers.split(",");
            for (String idStr : idAry) {
                UserInfor user = dbSevice.getUserById(Integer.valueOf(idStr));
                if (user != null) {
                    users.add(user);
                }
            }
        }
        // Cleared and refilled rather than replaced because the adapter holds this same list.
        approverUsers.clear();
        approverUsers.addAll(users);
        approverAdapter.notifyDataSetChanged();
    }

    private String findSealTypeName(int type) {
        for (CountedText item : sealTypes) {
            if (item.count == type) {
                return item.text;
            }
        }
        return "";
    }

    private void refreshAttachment() {
        // A path that is set but no longer on disk is treated like no attachment and brings the
        // picker back.
        if (!TextUtils.isEmpty(flowInfo.localDocFile) && new File(flowInfo.localDocFile).exists()) {
            attachmentLayout.setVisibility(View.GONE);
            fileLayout.setVisibility(View.VISIBLE);

            // Photos are previewed as a thumbnail with no name or size; other files get a type
            // icon, their name and a formatted size.
            if (StringUtils.isphoto(flowInfo.localDocFile)) {
                Glide.with(QIhuaAPP.getInstance()).load("file://" + flowInfo.localDocFile)
                        .placeholder(R.drawable.item_photo_false).into(fileImage);
                fileNameText.setVisibility(View.GONE);
                fileSizeText.setVisibility(View.GONE);
            } else {
                File file = new File(flowInfo.localDocFile);
                Utility.setFujianIcon(fileImage, flowInfo.localDocFile);
                fileNameText.setVisibility(View.VISIBLE);
                fileSizeText.setVisibility(View.VISIBLE);
                fileNameText.setText(file.getName());
                fileSizeText.setText("" + Utility.formatThemeSize(file.length()));
            }
        } else {
            fileLayout.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:// 返回
                confirmExit();
                break;
            case R.id.title_layout_rightRel:// 提交
                submit();
                break;
            case R.id.photoPop:
                showPhotoPopup(v);
                break;
            case R.id.rl_vehicle_parent_type:
                showSealTypePopup();
                break;
            case R.id.imageView_close:
                clearAttachment();
                break;
            case R.id.file_image:
                openAttachment();
                break;
            case R.id.approve_instructions:
                // Loads the description URL stored for flow type 2 into WebViewActivity under a
                // fixed title.
                String flowInstruction = dbSevice.getFlowDescUrl(2);
                Intent intent2 = new Intent(this, WebViewActivity.class)
                        .putExtra("key_intowebviewpage", flowInstruction)
                        .putExtra("key_webviewpagetitle", "审批说明")
                        .putExtra("titleType", "flow_instruction");
                startActivity(intent2);
                break;
            case R.id.inform_imgHead:
                chooseExecutor();
                break;
            case R.id.rl_file:
                Utility.OpenFile(flowInfo.localDocFile, this);
                break;
        }
    }

    private void openAttachment() {
        Intent intent;
        if (StringUtils.isphoto(flowInfo.localDocFile)) {
            intent = new Intent(this, browPhotoAcitivity.class);
            intent.putExtra("Url", "file://" + flowInfo.localDocFile);
            startActivity(intent);
        } else {
            Utility.OpenFile(flowInfo.localDocFile, this);
        }
    }

    private void chooseExecutor() {
        int manageType = 0;
        // The picker is offered only when no manager is configured for type 2; otherwise tapping
        // the head image does nothing.
        int userId = mQihuaJni.GetFlowManager(2, manageType);
        if (userId == 0) {
            Intent multiSelect = new Intent(this, ChooseSingleUserActivity.class);
            startActivityForResult(multiSelect, 204);
        }
    }

    private void clearAttachment() {
        // Only the reference is dropped; the file on disk is left as is.
        flowInfo.localDocFile = "";
        refreshAttachment();
    }

    private void showSealTypePopup() {
        ListPopup popup = new ListPopup(this);
        List<String> list = new ArrayList<>();
        // List order matches sealTypes, so sealTypeListener can index sealTypes directly.
        for (CountedText item : sealTypes) {
            list.add(item.text);
        }
        popup.show(sealTypeLayout, list, sealTypeListener);
    }

    private void submit() {
        // Draft flag 0 marks this as a real send; the form is copied first because validateForm
        // checks flowInfo, not the views, for count and reason.
        saveFormData(0);
        // validateForm() returns true when the form has an error
        if (validateForm())
            return;

        new CommonAlertDialog().show("提示",
                "您确认要发送吗？",
                "取消",
                "确定",
                new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean btnOnclick) {
                        // Only the confirm button sends; the loading dialog stays up until
                        // HanderRecvMsg dismisses it.
                        if (btnOnclick) {
                            showLoadingDialog("发送中...");
                            sendFlow();
                        }
                    }
                }, AddChapterApply.this);
    }

    private void sendFlow() {
        // The id returned here ties the following parameter calls to this flow, and they are all
        // made before SendFlow; the attachment path is added only when one is set, while seal type
        // and count always are.
        int uiFlowId = mQihuaJni.CreateFlow(flowInfo.flowtype, flowInfo.reason, flowInfo.approvalUsers, flowInfo.exeuser, flowInfo.isFast, flowInfo.draftFlag);
        if (!TextUtils.isEmpty(flowInfo.localDocFile))
            mQihuaJni.SetFlowParam(uiFlowId, 1, flowInfo.localDocFile);
        mQihuaJni.SetFlowIntParam(uiFlowId, 10, flowInfo.sealType);
        mQihuaJni.SetFlowIntParam(uiFlowId, 11, flowInfo.sealCount);
        mQihuaJni.SendFlow(uiFlowId);
    }

    private void saveFormData(int draftFlag) {
        // Also saves the approver ids as the defaults that loadApprovers picks up for the next new
        // form.
        flowInfo.flowtype = 2;
        flowInfo.reason = contentEdit.getText().toString();
        flowInfo.approvalUsers = collectApproverIds();
        flowInfo.isFast = fastSwitch.isChecked() ? 1 : 0;
        String countStr = personCountEdit.getText().toString();
        // Empty input counts as 0, which validateForm then rejects.
        flowInfo.sealCount = TextUtils.isEmpty(countStr) ? 0 : Integer.valueOf(countStr);
        flowInfo.draftFlag = draftFlag;
        ApplyUtils.saveApprovalUsers(2, flowInfo.approvalUsers);
    }

    private String collectApproverIds() {
        // Builds ",5,9" for users 5 and 9 and cuts the leading comma to give "5,9"; an empty list
        // yields "".
        String approverIds = "";
        if (approverUsers != null && approverUsers.size() > 0) {
            int count = approverUsers.size();
            for (int i = 0; i < count; i++) {
                approverIds += "," + approverUsers.get(i).UserID;
            }
            approverIds = approverIds.substring(1);
        }
        return approverIds;
    }

    /**
     * Returns true as soon as one check fails, after showing its message, so only the first
     * problem is reported; checks run in the order network, seal type, count, reason, approvers,
     * executor.
     */
    private boolean validateForm() {
        if (!ConUtil.isConn(this)) {
            showToast("请检查网络");
        } else if (TextUtils.isEmpty(sealTypeText.getText())) {
            Toast.makeText(this, "请选择用章类型", Toast.LENGTH_SHORT).show();
        } else if (flowInfo.sealCount == 0) {
            Toast.makeText(this, "用章数不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(flowInfo.reason)) {
            showToast("请填写申请事由，至少2个字");
        } else if (flowInfo.reason.length() < 2) {
            showToast("申请事由至少2个字");
        } else if (approverUsers.size() == 0) {
            showToast("审批人不能为空");
        } else if (TextUtils.isEmpty(flowInfo.exeuser) || flowInfo.exeuser.equals("0")) {
            showToast("请选择知会人");
        } else {
            return false;
        }
        return true;
    }

    private void confirmExit() {
        // Draft flag 1 makes the send below a draft save and makes HanderRecvMsg report saving
        // rather than sending.
        saveFormData(1);
        // Unchanged forms close at once; changed ones ask, and declining discards the edits and
        // closes.
        if (flowInfo.isChanged(tempFlowInfo)) {
            new CommonAlertDialog().show("提示",
                    "申请未提交，是否保存草稿？",
                    "取消",
                    "确定",
                    new CommonAlertDialog.ResultCallback() {
                        @Override
                        public void onCallBack(boolean btnOnclick) {
                            if (btnOnclick) {
                                showLoadingDialog("正在保存...");
                                sendFlow();
                            } else {
                                finish();
                            }
                        }
                    }, this);
        } else {
            finish();
        }
    }

    private void showPhotoPopup(final View v) {
        // Hides the keyboard so it does not cover the popup.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

        ListPopup popup = new ListPopup(this);
        List<String> list = new ArrayList<>();
        list.add("相册");
        list.add("拍照");
        list.add("本地文件");
        // Indices 0, 1 and 2 of this list are the cases handled in photoSourceListener.
        popup.show(findViewById(R.id.photoPop), list, photoSourceListener);
    }

    private ListPopup.ClickItemListener sealTypeListener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int index) {
            sealTypeText.setText(sealTypes.get(index).text);
            // The code, not the name, is what sendFlow passes on.
            flowInfo.sealType = sealTypes.get(index).count;
        }
    };

    private ListPopup.ClickItemListener photoSourceListener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int index) {
            switch (index) {
                case 0:
                    Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
                    getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(getAlbum, 202);
                    break;
                case 1:
                    // When the camera is unavailable, choosing this entry does nothing.
                    if (CameraUtil.isCameraEnable()) {
                        Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
                        // A timestamped name keeps each capture from overwriting an earlier one.
                        cameraImagePath = Constent.FLOW_ATTACHMENT_PATH + "attachment_" + System.currentTimeMillis()
                                + ".jpg";
                        it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
                        startActivityForResult(it, 203);
                    }
                    break;
                case 2:
                    Intent selectFile = new Intent(AddChapterApply.this, FileChooserManageActivity.class);
                    selectFile.putExtra("type", "attachment");// 文件选择
                    startActivityForResult(selectFile, 201);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A picked image is taken whatever the result code; a pick that returns no data exits
        // early.
        if (requestCode == 202) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            String url = uri.toString();
            if (url.startsWith("file:///")) {
                flowInfo.localDocFile = url.substring("file://".length());
            } else {
                flowInfo.localDocFile = Utility.getRealPathFromUri(QIhuaAPP.getInstance(), uri);
            }
            refreshAttachment();
        }
        if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
            // The capture result is taken only when the camera reports success. refreshAttachment
            // shows the picker again if no file was written.
            flowInfo.localDocFile = cameraImagePath;
            refreshAttachment();
        }
        if (requestCode == 201
                && (resultCode == Activity.RESULT_OK || resultCode == 10010)) {
            String filePath = "";
            try {
                // The file chooser reports a Document under result code 10010 and a file URI under
                // RESULT_OK.
                if (resultCode == 10010) {
                    if (data != null) {
                        Document doc = (Document) data.getSerializableExtra("file");
                        filePath = doc.filePath;
                    }
                } else {
                    filePath = Uri.decode(data.getData().toString().substring(7));
                }
            } catch (Exception e) {
                // Any failure reading the result leaves an empty path, which the size check below
                // rejects.
                filePath = "";
            }
            flowInfo.localDocFile = filePath;

            // A missing file and the empty path both report a length of 0, so this also catches
            // failed picks.
            if (new File(flowInfo.localDocFile).length() == 0) {
                Toast.makeText(AddChapterApply.this, "附件大小不能为0", Toast.LENGTH_SHORT).show();
                flowInfo.localDocFile = "";
                return;
            }
            refreshAttachment();
        }
        if (requestCode == 101 && data != null
                && data.getSerializableExtra("user") != null) {
            UserInfor user = (UserInfor) data.getSerializableExtra("user");
            // The logged-in user cannot be added as an approver of their own request.
            if (user.UserID == mQihuaJni.GetUserID()) {
                showToast("审批人不能选择自己");
                return;
            }
            // Compared by id so the same approver is not listed twice.
            boolean has = false;
            for (UserInfor item : approverUsers) {
                if (item.UserID == user.UserID) {
                    has = true;
                    break;
                }
            }
            if (has) {
                showToast("审批人已在列表中");
                return;
            }
            approverUsers.add(user);
            approverAdapter.notifyDataSetChanged();

        }
        if (requestCode == 204 && data != null
                && data.getSerializableExtra("user") != null) {
            UserInfor user = (UserInfor) data.getSerializableExtra("user");
            // Stored as a string id; loadInformUsers then shows it because this path is only
            // reached when the manager id is 0.
            flowInfo.exeuser = "" + user.UserID;
            loadInformUsers();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听实体按键-back按键,如果不监听,此句可以不写
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void HanderRecvMsg(int msgType, int flag, int cbFlag,
                              String strDesc, String params, String extradata) {
        super.HanderRecvMsg(msgType, flag, cbFlag, strDesc, params, extradata);
        switch (msgType) {
            // This message type closes the loading dialog opened before sendFlow; flag 0 takes the
            // success path.
            case 200701:
                dismissDialog();
                if (flag == 0) {
                    // When servID is 0, the row with flowInfo.ID is soft-deleted through dbSevice.
                    if (flowInfo != null && flowInfo.servID == 0) {
                        dbSevice.softDeleteYqflow(flowInfo.ID);
                    }
                    if (flowInfo.draftFlag == 1) {
                        Toast.makeText(AddChapterApply.this, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // For a real send, a non-empty strDesc is parsed as an int id and passed
                        // to SetSeeInfo with type 10.
                        if (!TextUtils.isEmpty(strDesc)) {
                            int type = 10;
                            mQihuaJni.SetSeeInfo(type, Integer.valueOf(strDesc));
                        }
                        Toast.makeText(AddChapterApply.this, "发送成功", Toast.LENGTH_SHORT).show();
                    }
                    // Asks ScreenManager to pop ChooseApplyTypeActivity before MyApplyActivity is
                    // opened and this screen finishes.
                    ScreenManager.getScreenManager().popActivity(ChooseApplyTypeActivity.class);
                    Intent intent3 = new Intent(this, MyApplyActivity.class);
                    startActivity(intent3);
                    finish();
                } else {
                    // On failure the screen stays open with its form intact, so the user can try
                    // again.
                    if (flowInfo.draftFlag == 1) {
                        Toast.makeText(AddChapterApply.this, "保存失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddChapterApply.this, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }
}
