/*
 * Shows the replies to one phone notice and lets the user post a new one. loadReplies reads the
 * whole reply list for the notice given by "id" on a worker thread and swaps it in on the UI
 * thread. sendReply hands the text to the native layer. The outcome arrives later in
 * HanderRecvMsg, which either inserts a locally built reply at the top or puts the text back into
 * the input box.
 */
package com.ixvivik.qihua.soft.telNotice;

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
import com.ixvivik.qihua.enty.TelNoticeReply;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 答复列表
 */
public class ReplyActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private RelativeLayout leftLayout;
    private DragListView listView;
    private EditText contentEdit;
    private TextView sendView;
    private TelNoticeReplyAdapter adapter;
    private int noticeId;
    private ArrayList<TelNoticeReply> replies = new ArrayList<TelNoticeReply>();

    /**
     * Formats the timestamp of a reply added locally after a successful send.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        setContentView(R.layout.activity_tel_notice_reply);
        initViews();
        loadReplies();
    }

    private void initViews() {
        leftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleView = (TextView) findViewById(R.id.title_layout_title);

        titleView.setText("回复");
        leftLayout.setOnClickListener(this);
        listView = (DragListView) findViewById(R.id.reply_list);
        contentEdit = (EditText) findViewById(R.id.reply_content);
        sendView = (TextView) findViewById(R.id.reply_send);
        sendView.setOnClickListener(this);
        adapter = new TelNoticeReplyAdapter(replies, mQihuaJni.GetUserAccount(),dbSevice);
        listView.setAdapter(adapter);
    }

    private void loadReplies() {
        // noticeId is set here, before the worker starts, and sendReply relies on it; a missing
        // extra gives 0.
        noticeId = getIntent().getIntExtra("id", 0);
        new Thread(new Runnable() {

            @Override
            public void run() {
                final ArrayList<TelNoticeReply> loaded = dbSevice.listNoticeReplies(noticeId);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Clearing first makes each load replace the list rather than append to
                        // it.
                        replies.clear();
                        replies.addAll(loaded);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reply_send:
                sendReply();
                break;
            case R.id.title_layout_leftRel:
                finish();
                break;
            default:
                break;
        }
    }

    private void sendReply() {
        String content = contentEdit.getText().toString();
        // Empty text is ignored. Otherwise the box is cleared and the keyboard hidden at once,
        // before the result is known.
        if(!TextUtils.isEmpty(content)){
            mQihuaJni.SendTelNotifyReply(noticeId,0,content);
            contentEdit.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void HanderRecvMsg(int methodid,int status,int dialogid,String arg1,String arg2,String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        MLog.i("tag", "methodid:"+methodid+"  status:"+status+" --dialogid:"+dialogid);
        switch(methodid){
            case 200606://回复结果
                if(status == 0){//返回成功
                    //将发送的信息添加到listView
                    TelNoticeReply reply = new TelNoticeReply();
                    // The entry is built locally from the current user's record and the current
                    // time, with arg1 as its text, instead of reloading from the database.
                    reply.userInfor = dbSevice.getUserByAccount(mQihuaJni.GetUserAccount());
                    reply.CreateTime = dateFormat.format(new Date(System.currentTimeMillis()));
                    reply.SendContent = arg1;
                    // Inserting at index 0 and selecting it puts the new reply at the visible top
                    // of the list.
                    replies.add(0, reply);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(0);
                }else{//发送失败
                    // On failure, arg1 is written back into the input box, restoring the text that
                    // sendReply cleared.
                    contentEdit.setText(arg1);
                }
                break;
            default:
                break;
        }
    }
}
