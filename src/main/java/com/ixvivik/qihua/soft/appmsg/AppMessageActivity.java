/*
 * Shows the stored application notifications in a list, lets the user narrow them by service
 * through a filter panel, opens the page that matches each notification's servtype, and deletes
 * one after a confirmation dialog. The activity and MessageAdapter share the same messages list,
 * so loadMessages refills it in place and every reload, delete or seen-flag change only needs
 * notifyDataSetChanged. The filter labels are built once in initFilter from what the native layer
 * supports, and getSelectedType maps the chosen label back to the type passed to
 * dbSevice.getAppMessages. initViews must run before loadMessages because the adapter is created
 * there.
 */
package com.ixvivik.qihua.soft.appmsg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.soft.news.AuditActivity;
import com.ixvivik.qihua.soft.news.IssuedActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 应用通知页面
 */
public class AppMessageActivity extends BaseActivity implements OnClickListener,OnItemLongClickListener{

    private RelativeLayout backButton;
    private ImageView filterButton;
    private DragListView messageList;
    private ImageView emptyView;

    private MessageAdapter messageAdapter;

    private RelativeLayout filterLayout;
    private FilterAdapter filterAdapter;
    private ListView filterList;

    /**
     * Filter labels shown in the panel; FilterAdapter keeps this same list, and getSelectedType
     * reads it by the adapter's selected index.
     */
    private ArrayList<String> filterNames=new ArrayList<>();
    /**
     * Backing list shared by reference with MessageAdapter; it is cleared, refilled or trimmed in
     * place and never reassigned, so the adapter always draws the current contents.
     */
    private ArrayList<AppMessage> messages=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_message);

        initViews();
        // The initial load uses type 0, the same value getSelectedType returns for the all-apps
        // entry or an empty label list.
        loadMessages(0);
    }

    //初始化views
    private void initViews(){
        backButton= (RelativeLayout) findViewById(R.id.title_btnBack);
        filterButton= (ImageView) findViewById(R.id.iv_filter);
        backButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        emptyView= (ImageView) findViewById(R.id.empty_view);
        messageList= (DragListView) findViewById(R.id.lv_app_msg);
        // The ListView shows this image whenever the adapter reports zero items.
        messageList.setEmptyView(emptyView);
        messageAdapter=new MessageAdapter(this,messages);
        messageList.setAdapter(messageAdapter);

        //设置点击事件
        messageList.setOnItemClickListener(itemClickListener);
        messageList.setOnItemLongClickListener(this);

        initFilter();
    }


    //初始化筛选视图
    private void initFilter(){
        filterLayout= (RelativeLayout) findViewById(R.id.app_filter);
        filterLayout.setOnClickListener(this);

        filterList= (ListView) findViewById(R.id.filter_list);


        //判断应用支持的服务类型
        if(mQihuaJni.SupportService(2)==1){
            filterNames.add("新闻资讯");
        }
        if(mQihuaJni.SupportService(13)==1){
            filterNames.add("会议");
        }
        // The all-apps entry is prepended only when both services are present; with one service
        // the list holds just that label, so index 0 already filters by it.
        if(filterNames.size()>1){
            filterNames.add(0,"全部应用");
        }

        filterAdapter=new FilterAdapter(this,filterNames);
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(filterClickListener);
    }

    //加载应用通知数据
    private void loadMessages(int type){
        ArrayList<AppMessage> list= dbSevice.getAppMessages(type);

        // Clearing and refilling the shared list, rather than assigning a new one, keeps
        // MessageAdapter pointing at the data it draws.
        messages.clear();
        messages.addAll(list);
        messageAdapter.notifyDataSetChanged();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_btnBack:
                // Back first closes an open filter panel and only finishes the activity when the
                // panel is already hidden.
                if(filterLayout.getVisibility()==View.VISIBLE){
                    filterLayout.setVisibility(View.GONE);
                }else{
                    finish();
                }
                break;
            case R.id.iv_filter:
            case R.id.app_filter:
                //显示隐藏筛选栏
                toggleFilter();
                break;
        }
    }

    //显示隐藏筛选项
    private void toggleFilter(){
        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
        } else {
            filterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 长按列表项, 确认后删除该通知
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows, so they are subtracted to index into messages.
        position -= messageList.getHeaderViewsCount();
        // Captured so the confirmation callback, which runs later, acts on the pressed message
        // object rather than on a position.
        final AppMessage message=messages.get(position);

        new CommonAlertDialog().show("提示", "确定要删除吗?", "取消", "确定",
                new CommonAlertDialog.ResultCallback() {
            @Override
            public void onCallBack(boolean isConform) {
                if(isConform){
                    // The record is deleted from storage, then the same object is dropped from the
                    // shared list and the view redrawn, so no reload is needed.
                    dbSevice.deleteAppMessage(message.ID);
                    messages.remove(message);
                    messageAdapter.notifyDataSetChanged();
                }
            }
        }, this);

        // Returning true consumes the long press so the normal item click does not also fire.
        return true;
    }

    @Override
    public void HanderRecvMsg(int msgId, int arg1, int arg2, String jsonData, String sendId, String recvId) {
        super.HanderRecvMsg(msgId, arg1, arg2, jsonData, sendId, recvId);
        switch (msgId) {
            // On this message id the list is reloaded with the current filter instead of resetting
            // to all messages.
            case 200031:{
                loadMessages(getSelectedType());
                break;
            }
        }
    }

    private OnItemClickListener itemClickListener=new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Taps that FastClickUtil reports as too quick are ignored, so a double tap does not
            // start the target page twice.
            if(FastClickUtil.isFastClick()){
                return;
            }

            position -= messageList.getHeaderViewsCount();
            final AppMessage appMessage= messages.get(position);
            // servtype picks the target: 1 opens the audit page only for users with approval
            // rights, 2 and 3 the issued list, 4 to 6 a web page loaded from ExtData; other values
            // open nothing.
            switch (appMessage.servtype) {
                case 1: {
                    if(mQihuaJni.GetApproveAuth()==1){
                        //审核通知
                        Intent intent = new Intent(AppMessageActivity.this, AuditActivity.class);
                        startActivity(intent);
                    }
                    break;
                }
                case 2:
                case 3: {
                    //发布通知
                    Intent intent = new Intent(AppMessageActivity.this, IssuedActivity.class);
                    startActivity(intent);
                    break;
                }
                case 4: {
                    //会议请假  待审批
                    Intent intent = new Intent(AppMessageActivity.this, WebViewActivity.class);
                    intent.putExtra("key_intowebviewpage", appMessage.ExtData);
                    intent.putExtra("key_webviewpagetitle", "请假申请详情页");
                    // The cast requires AppMessage to be Serializable; the web page receives the
                    // full message alongside its address.
                    intent.putExtra("data", (Serializable) messages.get(position));
                    intent.putExtra("titleType", "CNLEAVE");
                    startActivity(intent);
                    break;
                }
                case 5:
                case 6: {

                    //会议请假  审批结果
                    Intent intent = new Intent(AppMessageActivity.this, WebViewActivity.class);
                    intent.putExtra("key_intowebviewpage", appMessage.ExtData);
                    intent.putExtra("key_webviewpagetitle", "请假申请详情页");
                    intent.putExtra("data", (Serializable) messages.get(position));
                    intent.putExtra("titleType", "CNLEAVE");
                    startActivity(intent);
                    break;
                }
                default:
                    break;

            }

            //设置为已浏览  且更新视图
            mQihuaJni.SetSeeInfo(7, appMessage.ID);
            // This marking runs for every servtype, including ones that opened nothing; setting
            // SeeFlag locally and notifying hides the red dot without reloading from the database.
            appMessage.SeeFlag=1;
            messageAdapter.notifyDataSetChanged();


        }
    };

    //筛选项单击监听
    private OnItemClickListener filterClickListener=new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // setSelectedIndex also redraws the check marks; the panel is then hidden and the list
            // reloaded for the new type.
            filterAdapter.setSelectedIndex(position);

            toggleFilter();

            //重新加载数据
            loadMessages(getSelectedType());
        }
    };

    //获取过滤类型
    private int getSelectedType(){
        // Guard for an empty label list, where the adapter's default index 0 would be out of
        // range.
        if (filterNames.isEmpty()) return 0;
        // Example: with both services supported the labels are [全部应用, 新闻资讯, 会议]; selecting index 2
        // gives 会议 and returns 2, while index 0 falls through to the else branch and returns 0.
        String filter=filterNames.get(filterAdapter.getSelectedIndex());
        if(filter.equals("新闻资讯")){
            return 1;
        }else if(filter.equals("会议")){
            return 2;
        }else{
            return 0;
        }
    }
}
