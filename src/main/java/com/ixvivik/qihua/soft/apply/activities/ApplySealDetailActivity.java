/*
 * Shows the details of one seal-use request and its actions, built on the same inherited detail
 * screen as the vehicle request. Once views are bound, it fills the seal subtype and count. It
 * adds buttons from revoke, handlestate or the viewer's approval record, and routes the confirm
 * and cancel labels to a comments screen. The returned reason is then sent through mQihuaJni as
 * either a cancellation or a finish of the flow.
 */
package com.ixvivik.qihua.soft.apply.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.CountedText;
import com.ixvivik.qihua.soft.apply.ApplyUtils;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;

import java.util.ArrayList;
import java.util.List;

public class ApplySealDetailActivity extends AbsApplyDetailActivity {
    private TextView chapterTypeView;
    private TextView sealCountView;

    private List<CountedText> sealItems = new ArrayList<>();

    /**
     * Request codes separate the cancel and confirm results in onActivityResult.
     */
    private final int REQUEST_CANCEL = 200;
    private final int REQUEST_FINISH = 201;

    @Override
    protected void initSubclassViews() {
        chapterTypeView = (TextView) findViewById(R.id.tv_chapter_type);
        // The count reuses the view id named for a person count in the seal layout.
        sealCountView = (TextView) findViewById(R.id.edit_person_count);
        fillInfo();
    }


    private void fillInfo() {
        // The subtype label is looked up by the flow type together with sealType.
        chapterTypeView.setText(""
                + dbSevice.findFlowTypeName(flowInfo.flowtype, flowInfo.sealType).text);
        sealCountView.setText("" + flowInfo.sealCount);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.apply_seal_info;
    }

    @Override
    protected String getTypeLabel() {
        return "用章申请";
    }

    @Override
    protected String getRightTitle() {
        return null;
    }

    @Override
    protected void showApplyButtons() {
        // A revoked request offers only modify, with no message button.
        if (flowInfo.revoke == 1) {
            addButton("修改");
        } else {
            // State 0 offers withdraw, state 1 offers cancel, and states 2, 3 and 5 offer modify;
            // unlike the vehicle request, state 7 adds nothing here.
            switch (flowInfo.handlestate) {
                case 0:
                    addButton("撤回");
                    break;
                case 1:
                    addButton("取消用章");
                    break;
                case 2:
                case 3:
                case 5:
                    addButton("修改");
                    break;
            }
            addButton("留言" + getCountSuffix());
        }
    }

    @Override
    protected void showApprovalButtons() {
        // Decision buttons appear only while the viewer's own approval record is in state 0.
        switch (dbSevice.findFlowApproval(flowId, mQihuaJni.GetUserID()).state) {
            case 0:
                // 等待处理
                addButton("同意");
                addButton("不同意");
                addButton("驳回");
                break;
        }
        addButton("留言" + getCountSuffix());
    }

    @Override
    protected void showInformButtons() {
        // Only state 1 gives the handler the confirm and decline buttons.
        switch (flowInfo.handlestate) {
            case 1:
                addButton("确认办理");
                addButton("无法办理");
                break;
        }
        addButton("留言" + getCountSuffix());
    }

    @Override
    public void onMenuItemSelected(String data) {
        super.onMenuItemSelected(data);
        // Labels not matched here, such as decline, get no handling beyond the base class call
        // above.
        if (data.equals("确认办理")) {
            checkAndConfirm();
        } else if (data.equals("取消用章")) {
            startOpinion(data);
        }
    }

    private void startOpinion(String title) {
        Intent intent = new Intent(this,
                InputCommentsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", "填写取消原因（非必填，最多200字）");
        startActivityForResult(intent, REQUEST_CANCEL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel needs RESULT_OK, and the reason is sent only when data came back; an empty or
        // missing reason is sent as an empty string.
        if (requestCode == REQUEST_CANCEL
                && resultCode == RESULT_OK) {
            showLoadingDialog();
            if (data != null) {
                showLoadingDialog();
                String reason = data.getStringExtra("reason");
                if (TextUtils.isEmpty(reason))
                    reason = "";
                mQihuaJni.FlowCancel(flowInfo.ID, reason);
            }
        } else if (requestCode == REQUEST_FINISH && resultCode == RESULT_OK) {
            showLoadingDialog();
            String reason = data.getStringExtra("reason");
            if (TextUtils.isEmpty(reason))
                reason = "";
            // Sends the finish with the flow ID, the value 1 and the reason; the confirm screen's
            // notice says this ends the whole process.
            mQihuaJni.FlowFinish(flowInfo.ID, 1,
                    reason);
        }
    }

    private void checkAndConfirm() {
        // Reads the flow again from dbSevice and refuses with a toast when its state is 6, the
        // applicant-cancelled case.
        if (dbSevice.findYqflowById(flowId).handlestate == 6) {
            Toast.makeText(this, "申请人已取消用章", Toast.LENGTH_SHORT).show();
        } else {
            // A non-empty handler name for the confirm action means someone else has already
            // handled it.
            String handlerName = ApplyUtils.getHandlerName(dbSevice, flowInfo.ID, "确认办理");
            if (!TextUtils.isEmpty(handlerName)) {
                Toast.makeText(this, "该申请已被" + handlerName + "处理", Toast.LENGTH_SHORT).show();
            } else {
                openConfirmComments();
            }
        }
    }

    public void openConfirmComments() {
        Intent intent = new Intent(this,
                InputCommentsActivity.class);
        intent.putExtra("title", "确认办理");
        // The notice warns that submitting ends the whole application process.
        intent.putExtra("notice", "提交后申请流程全部结束");
        intent.putExtra("hint", "填写原因（非必填，最多200字）");
        startActivityForResult(intent, REQUEST_FINISH);
    }
}
