/*
 * Shows a fragment with two lists, common groups and discussion groups. Both are read from the
 * local database on a worker thread and applied on the main thread through mHandler. A load runs
 * on onResume, from loadData and scheduleRefresh (only while nothing has been found yet), and on
 * two incoming service messages. Each load is skipped unless the host InformationActivity reports
 * tab index 1 and a phone list count of 4. The header buttons either start a common group through
 * a name dialog and a chooser screen, or open the add-member view after two service checks.
 * Tapping a discussion group opens its chat screen.
 */
package com.ixvivik.qihua.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.contacts.commonGroup.ComGroupAdapter;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.dialog.InputDialog;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class PersonChatGroupFragment extends BaseFragment {

    /**
     * Shared by the "not available" alerts in this fragment. Their callbacks are empty, so these
     * dialogs only inform and lead nowhere.
     */
    CommonAlertDialog dialogHelper = new CommonAlertDialog();

    private MyListView groupListView;
    private MyListView commonListView;

    private View rootView;
    private TextView commonGroupTitle;
    private TextView discussionGroupTitle;

    private ImageView addCommonGroupButton;
    private ImageView addDiscussionButton;
    private TextView commonGroupNotice;
    private TextView discussionGroupNotice;

    /**
     * Backs chatGroupAdapter. It is cleared and refilled only inside the runnable posted to
     * mHandler, and item clicks index straight into it.
     */
    private ArrayList<ChatGroup> chatGroups = new ArrayList<>();
    private ChatGroupAdapter chatGroupAdapter;

    private ComGroupAdapter commonGroupAdapter;

    private InputDialog inputDialog = new InputDialog();
    /**
     * Written by the worker thread in loadChatGroups: true when the two lists together hold at
     * least one group. scheduleRefresh skips its delayed load while this is true, and message
     * 200201 reloads only while it is true.
     */
    private boolean hasChatGroups = false;



    @Override
    public void onDestroyView() {
        // Nulling commonGroupTitle lets a load result that is posted after the view is gone return
        // early instead of touching dead views.
        commonGroupTitle = null;
        discussionGroupTitle = null;
        addCommonGroupButton=null;
        addDiscussionButton=null;
        groupListView =null;
        commonListView =null;
        super.onDestroyView();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up once here. onActivityCreated then wires adapters and listeners
        // onto these references.
        rootView = inflater.inflate(R.layout.activity_common, null);
        commonGroupTitle = (TextView) rootView.findViewById(R.id.tv_cyz);
        discussionGroupTitle = (TextView) rootView.findViewById(R.id.tv_tlz);
        addCommonGroupButton = (ImageView) rootView.findViewById(R.id.add_cyz);
        addDiscussionButton = (ImageView) rootView.findViewById(R.id.add_tlz);
        groupListView = (MyListView) rootView.findViewById(R.id.listview);
        commonGroupNotice = (TextView) rootView.findViewById(R.id.tv_group_common_notice);
        discussionGroupNotice = (TextView) rootView.findViewById(R.id.tv_group_chat_notice);
        commonListView = (MyListView) rootView.findViewById(R.id.lv_common);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Adapters are set before the listeners. Both steps depend on the views found in
        // onCreateView.
        initAdapters();
        setupClickListeners();
    }

    private void setupClickListeners() {
        addCommonGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.show("新建常用组", null, "取消", "下一步", "", new InputDialog.InputResultCallback() {
                    @Override
                    public void onResult(boolean isConfirmed) {
                        if (isConfirmed) {
                            // The name is trimmed first. An empty or whitespace-only name starts
                            // nothing, and a valid one is passed to the chooser as the GROUP_NAME
                            // extra.
                            String groupName = inputDialog.editText.getText().toString().trim();
                            if (groupName != null && groupName.length() > 0) {
                                Intent intent = new Intent(getActivity(), ComGroup_Choose.class);
                                intent.putExtra("GROUP_NAME", groupName);
                                startActivity(intent);
                            }
                        }
                    }
                }, getActivity());
            }
        });


        //弹出添加讨论组的界面
        addDiscussionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order, so the first one to fail decides the message. Only when
                // both return nonzero does the host, which must be a BaseActivity for the cast to
                // succeed, open the add-member view with 0 and two empty strings.
                if(mQihuaJni.SupportService(1)==0){
                    dialogHelper.show(null, "您未开通此服务", "知道了", "",new CommonAlertDialog.ResultCallback() {
                        @Override
                        public void onCallBack(boolean isConfirmed) {
                        }
                    }, getActivity());
                }else if (mQihuaJni.AuthServiceCreate(1) == 0) {
                    dialogHelper.show(null, "您没有聊天权限", "知道了", "",new CommonAlertDialog.ResultCallback() {
                        @Override
                        public void onCallBack(boolean isConfirmed) {
                        }
                    }, getActivity());
                }else{
                    ((BaseActivity) getActivity()).showChatGroupAddMemberView(getActivity(), 0, "", "");
                }
            }
        });
    }

    public void loadData() {
        scheduleRefresh();
    }

    //当没有讨论组时，延迟刷新数据
    public void scheduleRefresh(){
        // Once any load has found a group, later calls do nothing. Otherwise a load is posted to
        // mHandler to run 260 ms later.
        if(hasChatGroups)return;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadChatGroups();
            }
        }, 260);
    }

    @Override
    public void onResume() {
        //设置进来刷新数据
        loadChatGroups();
        super.onResume();
    }

    /**
     * 加载常用组和讨论组
     */
    private void loadChatGroups() {
        if(getActivity()==null)return;
        // The host must be an InformationActivity, or these casts throw ClassCastException.
        int index = ((InformationActivity) getActivity()).getCurrentTabIndex();
        int count = ((InformationActivity) getActivity()).getPhoneListCount();
        // For example, tab index 1 with count 4 goes on to load. Index 0, or count 3, returns
        // without touching the UI or hasChatGroups.
        if (!(index == 1 && count == 4)) return;
        new Thread() {
            @Override
            public void run() {
                //获取讨论组
                final ArrayList<ChatGroup> discussionGroups;
                discussionGroups = mdbSevice.getAllChatGroups();
                //获取常用组
                final ArrayList<ComGroup> commonGroups;
                commonGroups = mdbSevice.getCommonGroups();
                // The flag uses the combined size. For example, 0 discussion groups and 2 common
                // groups gives true, so scheduleRefresh stops retrying.
                hasChatGroups = discussionGroups.size()+commonGroups.size()>0?true:false;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update if the fragment was detached or its view destroyed
                        // while the database was being read.
                        if(getActivity()==null||commonGroupTitle==null)return;
                        //刷新讨论组列表
                        chatGroups.clear();
                        if (discussionGroups != null) {
                            chatGroups.addAll(discussionGroups);
                        }
                        // chatGroups is changed only on the main thread, so the adapter never sees
                        // a list that changes off that thread.
                        chatGroupAdapter.notifyDataSetChanged();

                        //更新常用组和讨论组标题
                        commonGroupTitle.setText("常用组" + "(" + commonGroups.size() + ")");
                        // The titles carry the counts. For example, 3 common groups shows
                        // "常用组(3)".
                        discussionGroupTitle.setText("讨论组" + "(" + discussionGroups.size() + ")");
                        // Each empty-list notice is visible only when its count is exactly 0, and
                        // is hidden again once groups appear.
                        if (commonGroups.size()==0) {
                            commonGroupNotice.setVisibility(View.VISIBLE);
                        } else {
                            commonGroupNotice.setVisibility(View.GONE);
                        }
                        if (discussionGroups.size()==0) {
                            discussionGroupNotice.setVisibility(View.VISIBLE);
                        } else {
                            discussionGroupNotice.setVisibility(View.GONE);
                        }

                        //刷新常用组列表
                        commonGroupAdapter.setGroups(commonGroups);
                        // The common-group adapter gets the new list through setGroups and is then
                        // told to redraw.
                        commonGroupAdapter.notifyDataSetChanged();
                        // Closes any loading dialog only after both lists have been applied.
                        dismissDialog();
                    }
                });
            }
            ;
        }.start();

    }

    /**
     * 初始化常用组和讨论组的adapter
     */
    private void initAdapters() {
        //讨论组
        chatGroupAdapter = new ChatGroupAdapter(chatGroups, mQihuaJni);
        //常用组
        commonGroupAdapter = new ComGroupAdapter(mQihuaJni,getActivity());

        commonListView.setAdapter(commonGroupAdapter);
        groupListView.setAdapter(chatGroupAdapter);

        //Listview 的点击事件
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A failure of either check shows the same message, and the chat does not open.
                if (mQihuaJni.SupportService(1)==0 || mQihuaJni.AuthServiceCreate(1) == 0) {
                    dialogHelper.show(null, "您未开通此服务",  "知道了", "",new CommonAlertDialog.ResultCallback() {
                        @Override
                        public void onCallBack(boolean isConfirmed) {
                        }
                    }, getActivity());
                }else{
                    // Header rows shift list positions. For example, with one header the tapped
                    // row 1 maps to chatGroups index 0.
                    position= position - groupListView.getHeaderViewsCount();
                    Intent imIntent = new Intent(getActivity(), ChatMessageAcivity.class);
                    // CLEAR_TOP reuses an already open chat screen in the task rather than
                    // stacking a second one on top.
                    imIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    imIntent.putExtra("ChatGroup", (Serializable) chatGroups.get(position));
                    startActivity(imIntent);
                }
            }
        });
    }

    /**
     * 处理接口返回的消息
     *
     * @param what
     * @param arg1
     * @param arg2
     * @param obj  参数
     */
    @Override

    public void HanderRecvMsg(int what, int arg1, int arg2, String obj,String obj2,String obj3) {
        // The base class handles the message first. Then 200004 always reloads, while 200201
        // reloads only when the last load found groups.
        super.HanderRecvMsg(what, arg1, arg2, obj, obj2,obj3);
        switch (what) {
            case 200004:
                loadChatGroups();
                break;

            case 200201:
                if(hasChatGroups)loadChatGroups();
                break;
        }
    }
}
