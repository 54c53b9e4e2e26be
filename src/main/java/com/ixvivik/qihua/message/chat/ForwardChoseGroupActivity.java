/*
 * Lists all chat groups from the database and forwards the "message" extra to the group the user
 * taps, through ForwardMsgHelper. Groups are read on a worker thread and copied into the adapter's
 * list in a runnable posted to mHandler. The screen closes with result code 101 when the helper
 * calls back.
 */
package com.ixvivik.qihua.message.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.contacts.ChatGroupAdapter;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.utils.ForwardMsgHelper;

import java.util.ArrayList;

/**
 * 选择群组后发送的消息
 */

public class ForwardChoseGroupActivity extends BaseActivity implements View.OnClickListener,ForwardMsgHelper.ForwardMsgCallback{
    private TextView titleView;
    private RelativeLayout backLayout;
    private ListView groupListView;
    private ChatGroupAdapter groupAdapter;
    /**
     * Shared with groupAdapter, so it is changed only in the posted runnable and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ChatGroup> groups = new ArrayList<>();
    private ForwardMsgHelper forwardHelper;
    private Message messageToForward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_chose_group);
        messageToForward = (Message)getIntent().getSerializableExtra("message");
        forwardHelper = new ForwardMsgHelper(this, mQihuaJni);
        initViews();

        loadGroups();
    }

    /**
     * 初始化view
     */
    private void initViews(){
        titleView = (TextView) findViewById(R.id.title_layout_title);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        groupListView = (ListView) findViewById(R.id.listview);

        titleView.setText("发送到");
        backLayout.setOnClickListener(this);
        groupAdapter = new ChatGroupAdapter(groups,mQihuaJni);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatGroup chatGroup = groups.get(position);
                // The name passed to the helper is looked up through mQihuaJni by group account,
                // not taken from the list item.
                String groupName = mQihuaJni.GetGroupName(chatGroup.GroupAccount);
                String account = chatGroup.GroupAccount;
                forwardHelper.sendMsg(account,messageToForward,groupName,ForwardChoseGroupActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 首次进此界面,从数据库获取群组
     */
    private void loadGroups() {
        new Thread() {
            @Override
            public void run() {
                final ArrayList<ChatGroup> list = dbSevice.getAllChatGroups();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        groups.clear();
                        // A null result leaves the list empty.
                        if (list != null) {
                            groups.addAll(list);
                        }
                        groupAdapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();

    }

    @Override
    public void callback(String id, Message message) {
        // The same result code 101 as ForwardChoseContactActivity.
        setResult(101);
        finish();
    }
}
