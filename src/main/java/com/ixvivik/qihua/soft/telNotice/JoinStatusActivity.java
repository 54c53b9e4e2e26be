/*
 * Shows how recipients answered a phone notice, one tab per answer group, and lets the sender
 * re-send it. loadNotice reads the notice from the database and builds TabInfo entries holding a
 * counted title and a converted ID list. initViews must run after it, because it creates one
 * JoinStatusFragment per entry and wires them into the pager and tab indicator. The "再次通知" menu
 * goes through confirmResend to the native re-send call, and HanderRecvMsg receives the result and
 * closes the loading dialog.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.utils.MLog;
import com.viewpagerindicator.TabPageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 查看答复情况
 */
public class JoinStatusActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private RelativeLayout leftLayout;
    private TextView rightMenu;
    private ViewPager pager;
    private int noticeId;
    private TelNotice notice;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_join_status);
        loadNotice();
        initViews();
    }

    private void loadNotice() {
        noticeId = getIntent().getIntExtra("id", 0);
        notice = dbSevice.getTelNotice(noticeId);
        // Answer-required notices get five tabs in this order, and the later checks on positions 0
        // (未接通) and 4 (未答复) depend on it. Other notices get only 未接通 and 已接通.
        if(notice.NeedAnswer == 1){
            addTab("未接通", notice.NotReceive);
            addTab("参加", notice.Joined);
            addTab("不参加", notice.NotJoin);
            addTab("待定", notice.NotDecide);
            addTab("未答复", notice.Received);
        }else{
            addTab("未接通", notice.NotReceive);
            addTab("已接通", notice.Received);
        }
    }

    /**
     * Converts the account list to user IDs and builds a label such as "参加(3)" from the native
     * item count. An empty list is labelled 0 without calling CountItem.
     */
    private void addTab(String title, String ids){
        TabInfo tab = new TabInfo();
        tab.ids = mQihuaJni.AccountToUserID(ids);
        tab.title = title+"("+(TextUtils.isEmpty(tab.ids)?0:mQihuaJni.CountItem(tab.ids))+")";
        tabs.add(tab);
    }

    private void initViews() {
        leftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleView = (TextView) findViewById(R.id.title_layout_title);
        rightMenu = (TextView) findViewById(R.id.title_right_menu);

        // Shown only when the current account sent the notice; position 0, where the pager starts,
        // is a group that re-sending applies to.
        if(notice.SendUser.equals(mQihuaJni.GetUserAccount())){//如果是我自己发的通知，显示再次通知
            rightMenu.setVisibility(View.VISIBLE);
        }

        titleView.setText("查看答复情况");
        rightMenu.setText("再次通知");
        leftLayout.setOnClickListener(this);
        rightMenu.setOnClickListener(this);
        fragments.clear();
        for (int i = 0; i < tabs.size(); i++) {
            // The group is detected by title text. "参加(n)" does not contain "不参加", so only that
            // one tab is flagged, and its fragment then loads each person's reply reason.
            boolean isNotJoin = tabs.get(i).title.contains("不参加");
            JoinStatusFragment join = new JoinStatusFragment();
            Bundle args = new Bundle();
            args.putString("ids", tabs.get(i).ids);
            args.putInt("telNoticeID",notice.ID);
            args.putBoolean("isNotJoin", isNotJoin);
            join.setArguments(args);
            fragments.add(join);
        }
        JoinStatusPagerAdapter pagerAdapter =  new JoinStatusPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager)this.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        final TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only in five-tab mode: position 3 scrolls the strip right by a fifth of its
                // width, position 1 scrolls it left by the same amount, and position 0 returns it
                // to the origin.
                if(tabs.size()>2) {
                    int width = indicator.getWidth();
                    if (position == 0) {
                        indicator.scrollTo(0, 0);
                    }
                    if (position == 3) {
                        indicator.scrollBy(width / 5, 0);
                    }
                    if (position == 1) {
                        indicator.scrollBy(-width / 5, 0);
                    }
                }
                // Re-sending only targets 未接通 (0) and 未答复 (4), so the menu is hidden on every
                // other tab; in two-tab mode that includes 已接通.
                if(position == 0 || position ==4){
                    if(notice!=null && notice.SendUser.equals(mQihuaJni.GetUserAccount())){
                        rightMenu.setVisibility(View.VISIBLE);
                    }
                }else{
                    rightMenu.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_right_menu:
                confirmResend();
                break;
            default:
                break;
        }
    }

    private void confirmResend() {//点击再次通知
        String string = "通知将发送给“未接通”的人员，确定发送么？";
        // The menu is only visible on positions 0 and 4, so any position other than 4 keeps the
        // 未接通 wording.
        if(pager.getCurrentItem() == 4){
            string = "通知将发送给“未答复”的人员，确定发送么？";
        }
        // An answer-required notice that is past StopTime or has EndFlag 1 cannot be re-sent.
        // Notices that need no answer skip this check.
        if(notice.NeedAnswer==1 && (isExpired() || notice.EndFlag==1)){
            showToast("电话通知已过期");
        }else {
            new CommonAlertDialog().show("", string, "取消", "确定", new CommonAlertDialog.ResultCallback() {

                @Override
                public void onCallBack(boolean value) {
                    if (value) {
                        String ids = "";
                        // The IDs come straight from the notice fields, not from the converted
                        // TabInfo.ids. An empty group sends nothing and opens no dialog.
                        if (pager.getCurrentItem() == 0) {
                            ids = notice.NotReceive;
                        } else if (pager.getCurrentItem() == 4) {
                            ids = notice.Received;
                        }
                        if (!TextUtils.isEmpty(ids)) {
                            // The dialog stays up until HanderRecvMsg gets the 200604 result.
                            showLoadingDialog("请稍等");
                            mQihuaJni.ReCallTelNotify(ids, noticeId);
                        }
                    }
                }
            }, this);
        }
    }

    @Override
    public void HanderRecvMsg(int methodid,int status,int dialogid,String arg1,String arg2,String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        MLog.i("tag", "methodid:"+methodid+" status:"+status+" dialogid:"+dialogid+" arg1:"+arg1+" arg2:"+arg2+" arg3:"+arg3);
        switch (methodid) {
            // Closes the dialog opened in confirmResend. Status 0 is success; any other value is
            // reported as a failure.
            case 200604://再次通知结果
                dismissDialog();
                if(status == 0){//返回成功
                    showToast("已发送");
                }else{
                    showToast("发送失败");
                }
                break;
            default:
                break;
        }
    }

    class JoinStatusPagerAdapter extends FragmentPagerAdapter {

        public JoinStatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getCount equals tabs.size(), so the modulo leaves position unchanged.
            return tabs.get(position % tabs.size()).title;
        }
    }

    /**
     * One entry per tab, built by addTab; entry i matches fragment i and pager position i.
     */
    class TabInfo{
        String title;//用于显示tab标签
        String ids;//用于读取userInfor
    }

    /**
     * Parses StopTime as "yyyy-MM-dd HH:mm:ss" in the default time zone and reports expiry when it
     * lies before now. A string that fails to parse counts as not expired.
     */
    private boolean isExpired(){
        boolean isExpired = false;
        Date dt = new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date timeDate;
        try {
            timeDate = df.parse(notice.StopTime);
            isExpired = (timeDate.before(dt));//false：在有效期内；true：已经过期
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isExpired;
    }
}
