/*
 * Lists the messages left on one flow and lets the user post or delete them. The flow id comes
 * from the flowID extra and defaults to 0. Loading reads dbSevice on a worker thread and swaps the
 * result into the list the adapter shares. Posting and deleting are requests through mQihuaJni
 * whose outcomes arrive later in HanderRecvMsg, keyed by function id. A successful post reloads
 * the list, and a successful delete drops the row that onDelete remembered.
 */
package com.ixvivik.qihua.soft.apply.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserDeptInfo;
import com.ixvivik.qihua.soft.apply.flow.FlowMessageAdapter;
import com.ixvivik.qihua.view.DragListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ApplyMessageActivity extends BaseActivity implements View.OnClickListener, FlowMessageAdapter.DeleteListener {
    private RelativeLayout backLayout;
    private TextView titleView;
    private DragListView replyListView;
    private EditText contentInput;
    private TextView sendView;

    /**
     * The adapter is built on this same list, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private ArrayList<UserDeptInfo> replies = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private FlowMessageAdapter adapter;
    private int flowId = 0;
    /**
     * Holds the row whose delete is awaiting its reply; only one such position is kept, so a
     * second delete overwrites it.
     */
    private int pendingPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        setContentView(R.layout.activity_tel_notice_reply);
        flowId = getIntent().getIntExtra("flowID", 0);
        bindViews();
        loadReplies();
    }

    private void bindViews() {
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleView = (TextView) findViewById(R.id.title_layout_title);
        titleView.setText("留言");
        backLayout.setOnClickListener(this);

        replyListView = (DragListView) findViewById(R.id.reply_list);
        contentInput = (EditText) findViewById(R.id.reply_content);
        sendView = (TextView) findViewById(R.id.reply_send);
        sendView.setOnClickListener(this);

        adapter = new FlowMessageAdapter(this,
                this, replies);
        replyListView.setAdapter(adapter);
    }

    private void loadReplies() {
        // Query the database off the UI thread, then refresh the list on it
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<UserDeptInfo> list = dbSevice.getFlowTexts(flowId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling in place keeps the list object the adapter holds;
                        // this is posted to the UI thread because Android list views expect
                        // adapter changes there.
                        replies.clear();
                        replies.addAll(list);
                        adapter.notifyDataSetChanged();
                        // Scrolls back to the first row after each load.
                        replyListView.setSelection(0);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.reply_send:
                sendReply();
                break;
        }
    }

    private void sendReply() {
        String content = contentInput.getText().toString();
        // Empty input is ignored, but whitespace-only text is not empty and is sent.
        if (!TextUtils.isEmpty(content)) {
            showLoadingDialog();
            mQihuaJni.SendFlowText(flowId, content);
            // The input is cleared right away; a failed send later writes chardata from the reply
            // back into it.
            contentInput.setText("");
            InputMethodManager mInputMethodManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
        }
    }

    @Override
    public void HanderRecvMsg(int funid, int istatus, int iresult, String chardata, String data1, String data2) {
        super.HanderRecvMsg(funid, istatus, iresult, chardata, data1, data2);
        switch (funid) {
            // Result of sending a message
            case 200710:
                dismissDialog();
                if (istatus == 0) {
                    loadReplies();
                } else {
                    contentInput.setText(chardata);
                }
                break;
            // Result of removing a message
            case 200711:
                dismissDialog();
                if (istatus == 0) {
                    // Removes the row by the position stored in onDelete rather than by message
                    // id.
                    replies.remove(pendingPosition);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onDelete(int position, int id) {
        showLoadingDialog();
        mQihuaJni.RemoveFlowText(id);
        // Stored for the 200711 reply, which removes this row only if the delete succeeded.
        pendingPosition = position;
    }

}
