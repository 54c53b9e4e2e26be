/*
 * Lets the user clear stored history. The chat, call and meeting rows each open the same confirm
 * dialog, which carries the tapped row's view id. On confirmation, the callback switches on that
 * id to call the matching dbSevice clear method and show a toast. Only the chat case also sends a
 * local broadcast. The back area in the title bar finishes the activity.
 */
package com.ixvivik.qihua.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.utils.ConUtil;

public class AssistActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assist_layout);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        findViewById(R.id.title_layout_rightRel).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.title_layout_title)).setText("清空记录");
        findViewById(R.id.assist_layout_chatRel).setOnClickListener(this);
        findViewById(R.id.assist_layout_callRel).setOnClickListener(this);
        findViewById(R.id.assist_layout_meetingRel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.assist_layout_chatRel://清空聊天记录
                showClearDialog(R.id.assist_layout_chatRel);
                break;
            case R.id.assist_layout_callRel://清空通话记录
                showClearDialog(R.id.assist_layout_callRel);
                break;
            case R.id.assist_layout_meetingRel://清空会议记录
                showClearDialog(R.id.assist_layout_meetingRel);
                break;
            case R.id.title_layout_leftRel://返回
                finish();
                break;
        }
    }

    /**
     * viewId is final so the anonymous callback can read it after the dialog closes; it picks the
     * branch, and an id other than the three row ids clears nothing.
     */
    public void showClearDialog(final int viewId){

        new CommonAlertDialog().show("提示","确定要删除吗?", "取消", "确定", new CommonAlertDialog.ResultCallback() {
            @Override
            public void onCallBack(boolean result) {
                // When result is false, nothing is cleared and no toast is shown.
                if(result){
                    switch (viewId) {
                        case R.id.assist_layout_chatRel://清空聊天记录
                            dbSevice.clearMessages(); //删除聊天信息
                            ConUtil.showToast(AssistActivity.this, "聊天记录已全部清空");
                            // The broadcast goes through LocalBroadcastManager, so only receivers
                            // registered in this app's process for this action string get it; the
                            // call and meeting cases send none.
                            Intent broIntent = new Intent();
                            broIntent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY");
                            LocalBroadcastManager.getInstance(AssistActivity.this)
                                    .sendBroadcast(broIntent);
                            break;
                        case R.id.assist_layout_callRel://清空通话记录
                            dbSevice.clearCalls();//删除通话记录
                            ConUtil.showToast(AssistActivity.this, "通话记录已全部清空");
                            break;
                        case R.id.assist_layout_meetingRel://清空会议记录
                            dbSevice.clearConfHistory();//删除会议记录
                            ConUtil.showToast(AssistActivity.this, "会议记录已全部清空");
                            break;
                    }
                }
            }
        }, AssistActivity.this);
    }
}
