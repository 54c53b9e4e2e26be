/*
 * Runs the phone-notice list screen: a ViewPager of two TelNoticeFragment pages, switched by
 * swiping or by two header tabs. The first page is built with type 0 and the second with type 1. A
 * search box forwards each non-empty text to the fragment on the current page. The activity
 * registers itself as mQihuaJni's single chatMessageListener, so native replies to a resend
 * (method 200601) and file-download progress reach it and are passed on to the fragments. The
 * public methods resend and refreshNotice update the local database through dbSevice, and
 * refreshNotice also removes the notice from the matching fragment's list.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public class TelNoticeActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener{

    private RelativeLayout backLayout;
    private ImageView addButton;
    private ClearEditText searchEdit;
    private TextView receivedText;
    private TextView sentText;

    private ViewPager pager;

    //viewPager管理的Fragment列表
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Both fragments are created once with the activity. initPager gives them their type argument
     * before the adapter adds them, and the other methods reach them through these fields rather
     * than through the adapter.
     */
    private TelNoticeFragment receivedFragment = new TelNoticeFragment();
    private TelNoticeFragment sentFragment = new TelNoticeFragment();

    //重复发送的通知
    private TelNotice resendNotice;
    //重复发送返回的发送id
    private int resendId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_notice);
        sethideInputOnTouchOutside(true);
        // mQihuaJni holds one listener at a time. Registering here and again in onResume lets this
        // screen take the slot back after another screen, such as the detail view, has replaced
        // it.
        mQihuaJni.chatMessageListener = this;
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int value = intent.getIntExtra("fromValue",0);
        // fromValue 100 brings the second page to the front. If that page is already showing,
        // setCurrentItem to the same item does not fire onPageSelected, so selectTab is called
        // directly to still clear the search and stop playback.
        if(value == 100)
        {
            if(pager.getCurrentItem() == 1){
                selectTab(1,false);
            }else{
                pager.setCurrentItem(1,false);
            }
        }
    }

    private void initViews(){
        backLayout = (RelativeLayout) findViewById(R.id.phone_notice_back);
        addButton = (ImageView) findViewById(R.id.phone_notice_add);
        searchEdit = (ClearEditText) findViewById(R.id.phone_notice_search);
        receivedText = (TextView) findViewById(R.id.phone_notice_received);
        sentText = (TextView) findViewById(R.id.phone_notice_sent);
        pager = (ViewPager) findViewById(R.id.phone_notice_pager);

        backLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        receivedText.setOnClickListener(this);
        sentText.setOnClickListener(this);

        initPager();

        searchEdit.addTextChangedListener(searchWatcher);
        // AuthServiceCreate(9) returning 0 hides the add button; any other value shows it.
        if(mQihuaJni.AuthServiceCreate(9) == 0){
            addButton.setVisibility(View.GONE);
        }else{
            addButton.setVisibility(View.VISIBLE);
        }
    }

    private void initPager(){
        //分别初始化两个Fragment，并通过bundle传递类型，0：发件箱，1：收件箱
        Bundle sentBundle = new Bundle();
        // The fragment held in receivedFragment gets type 1 and sentFragment gets type 0, and
        // refreshNotice relies on this same mapping.
        sentBundle.putInt("type",1);
        receivedFragment.setArguments(sentBundle);
        Bundle receiveBundle = new Bundle();
        receiveBundle.putInt("type",0);
        sentFragment.setArguments(receiveBundle);

        //viewPager适配器
        fragments.clear();
        // Page order follows list order: page 0 is sentFragment (type 0) and page 1 is
        // receivedFragment (type 1). The search watcher indexes this list by the current page.
        fragments.add(sentFragment);
        fragments.add(receivedFragment);
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),fragments);

        // A limit of 3 exceeds the two pages, so both fragments stay attached while off screen.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position,false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With isFirst true only the tab highlight is set. Clearing the search and stopping
        // playback are left to later switches.
        selectTab(0,true);
    }

    private void selectTab(int position,boolean isFirst){
        // receivedText is highlighted for page 0 and sentText for page 1.
        receivedText.setSelected(position == 0);
        sentText.setSelected(position == 1);
        // Clearing the text fires searchWatcher. With empty text, the watcher stops playback in
        // the fragment now on screen and hides the keyboard. The call below then stops one more
        // fragment, chosen by position.
        if(!isFirst){
            //viewpager滑动或者点击头部按钮切换成功，清空搜索框
            searchEdit.setText("");
            //切换的时候暂停语音播放
            if(position == 0){
                receivedFragment.stopPlayback();
            }else {
                sentFragment.stopPlayback();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.phone_notice_back:
                finish();
                break;
            case R.id.phone_notice_add:
                startActivity(new Intent(this,AddTelNoticeActivity.class));
                // Zeroing resendId means a late reply to an earlier resend no longer matches in
                // HanderRecvMsg, unless that reply's package id is itself 0.
                resendId = 0;
                break;
            case R.id.phone_notice_received:
                // Tab taps switch pages without animation, and onPageSelected then runs selectTab.
                pager.setCurrentItem(0,false);
                break;
            case R.id.phone_notice_sent:
                pager.setCurrentItem(1,false);
                break;
            default:
                break;
        }
    }

    /**
     * 重新发送电话通知
     * @param notice
     */
    public void resend(TelNotice notice){
        // Nothing is sent without a connection. The native call's return value is kept as
        // resendId, and the loading dialog stays up until HanderRecvMsg sees a 200601 reply
        // carrying that same id.
        if(!ConUtil.isConn(this)){
            showToast("网络连接失败");
            return;
        }
        showLoadingDialog("正在发送...");
        resendNotice = notice;
        resendId = mQihuaJni.RepeatSendTelNotify(notice.ID);
        MLog.i("tag","resendId:" + resendId);
    }

    /**
     * 刷新电话通知列表中的指定通知
     * @param notice
     * @param type
     */
    public void refreshNotice(TelNotice notice, int type){
        // The local record is deleted first, whatever the type. A type other than 0 or 1 removes
        // nothing from either list.
        dbSevice.deleteNotice2(notice.ID);
        if(type == 1){
            //收件箱
            receivedFragment.removeNotice(notice);
        }else if(type == 0){
            //发件箱
            sentFragment.removeNotice(notice);
        }
    }

    @Override
    public void HanderRecvMsg(int methonId, int status, int packageId, String data, String requestData, String string) {
        super.HanderRecvMsg(methonId, status, packageId, data, requestData, string);
        switch (methonId){
            case 200601://重复发送电话通知的结果
                // Replies with any other package id are ignored and leave the loading dialog
                // showing. On status 0, the resent notice's local record is deleted.
                if(packageId == resendId){
                    dismissDialog();
                    if(status == 0){
                        if(packageId == resendId && resendNotice != null){
                            dbSevice.deleteNotice2(resendNotice.ID);
                        }
                        showToast("发送成功");
                        receivedFragment.stopPlayback();
                    }else{
                        showToast("发送失败");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mQihuaJni.chatMessageListener = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQihuaJni.chatMessageListener = null;
    }

    @Override
    public void AddMessage(int msgtype) {

    }

    @Override
    public void GetMessageFileProgress(int fileid, int p) {
        // The file id is not checked here, so each attached fragment receives every update.
        if(sentFragment.isAdded())
            sentFragment.updateProgress(fileid,p);
        if(receivedFragment.isAdded())
            receivedFragment.updateProgress(fileid,p);
    }

    @Override
    public void sendMessageFileProgress(int fileid, int p) {
    }

    @Override
    public void SendFailStatuas(int type, int id) {
    }

    @Override
    public void SendAddTeam(int mainMsgId, int flag, int recvState, String from, String to, String str) {

    }

    /**
     * Acts in onTextChanged by reading the whole text again, so every keystroke re-runs the search
     * on the current page's fragment. The cast holds because the list only ever contains
     * TelNoticeFragment instances.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String key = searchEdit.getText().toString();
            // Empty text, whether cleared by the user or by selectTab, stops that fragment's
            // playback and hides the soft keyboard instead of searching.
            if(!TextUtils.isEmpty(key)){
                ((TelNoticeFragment) fragments.get(pager.getCurrentItem())).searchNotices(key);
            }else{
                ((TelNoticeFragment) fragments.get(pager.getCurrentItem())).stopPlayback();
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
