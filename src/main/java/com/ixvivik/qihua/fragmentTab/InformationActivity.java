package com.ixvivik.qihua.fragmentTab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.contacts.PersonChatGroupFragment;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.InformationJniCallBack;
import com.ixvivik.qihua.listener.MeetStartLitener;
import com.ixvivik.qihua.listener.MessageCompanyLitener;
import com.ixvivik.qihua.listener.MyPhoneListJniListener;
import com.ixvivik.qihua.listener.VersionUpdateLitener;
import com.ixvivik.qihua.notification.QihuaNotification;
import com.ixvivik.qihua.setting.gesturelock.GestureLockManager;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.view.TabbarViewPager;

import java.util.ArrayList;

/**
 * 主界面：消息、通讯录、应用、设置四个标签页（0..3）。
 */
public class InformationActivity extends BaseActivity implements View.OnClickListener,
        MyPhoneListFragment.OnOrganizeFragmentSelectedListener, InformationJniCallBack,
        MyPhoneListJniListener, VersionUpdateLitener, MessageCompanyLitener, MeetStartLitener {

    public static final String ACTION_COUNT_MESSAGE_NUM = "com.ixvivik.qihua.action.ACTION_COUNT_MESSAGE_NUM";

    /**
     * True while this screen is resumed; QihuaJni refreshes the lists only then.
     */
    public static boolean isActivityVisible = false;

    private TabbarViewPager viewPager;
    private TextView[] tabViews = new TextView[4];
    private TextView messageNumText;
    private View settingRedDot;

    private MessageListPersonFragment messageFragment;
    private MyPhoneListFragment phoneListFragment;
    private SoftFragment softFragment;
    private SetActivityFragment setFragment;

    private boolean organizeSelected = true;

    private BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            countUnreadMessages();
        }
    };

    private BroadcastReceiver groupNoticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            if (!TextUtils.isEmpty(msg)) {
                ConUtil.showLongToast(getApplicationContext(), msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        readAuthExtras(getIntent());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        setSwipeBackEnable(false);
        initViews();

        mQihuaJni.informationJniCallBack = this;
        mQihuaJni.myPhoneListJniListener = this;
        mQihuaJni.verUpdateLitener = this;
        mQihuaJni.messageCompanyLitener = this;
        mQihuaJni.meetStartLitener = this;

        LocalBroadcastManager.getInstance(this).registerReceiver(countReceiver,
                new IntentFilter(ACTION_COUNT_MESSAGE_NUM));
        IntentFilter groupFilter = new IntentFilter(QihuaNotification.NOTIFI_GROUPNOTICE_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(groupNoticeReceiver, groupFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(groupNoticeReceiver, groupFilter);
        }

        // 启动处理：必要时重新登录、清除通知、同步系统通讯录、检查未读弹窗
        CloudContactManager.getInstance().refreshContacts();
    }

    /**
     * isNeedShowAuthPage (auto-login, notification taps) asks for the gesture/password lock;
     * loginFlag (the password was just typed) does not.
     */
    private void readAuthExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("loginFlag", false)) {
            GestureLockManager.getInstance().setNeedAuth(false);
        } else if (intent.getBooleanExtra("isNeedShowAuthPage", false)) {
            GestureLockManager.getInstance().setNeedAuth(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readAuthExtras(intent);
        // A notification tap returns to the message list under the detail page.
        if ("skip".equals(intent.getStringExtra("from"))) {
            selectTab(0);
        }
    }

    private void initViews() {
        FragmentManager fm = getSupportFragmentManager();
        viewPager = (TabbarViewPager) findViewById(R.id.information_pager);
        messageFragment = (MessageListPersonFragment) findPage(fm, 0);
        phoneListFragment = (MyPhoneListFragment) findPage(fm, 1);
        softFragment = (SoftFragment) findPage(fm, 2);
        setFragment = (SetActivityFragment) findPage(fm, 3);
        if (messageFragment == null) messageFragment = new MessageListPersonFragment();
        if (phoneListFragment == null) phoneListFragment = new MyPhoneListFragment();
        if (softFragment == null) softFragment = new SoftFragment();
        if (setFragment == null) setFragment = new SetActivityFragment();

        tabViews[0] = (TextView) findViewById(R.id.tab_message);
        tabViews[1] = (TextView) findViewById(R.id.tab_contacts);
        tabViews[2] = (TextView) findViewById(R.id.tab_soft);
        tabViews[3] = (TextView) findViewById(R.id.tab_setting);
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        messageNumText = (TextView) findViewById(R.id.tab_message_num);
        settingRedDot = findViewById(R.id.tab_setting_red);

        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new TabPagerAdapter(fm));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });
        updateTabs(0);
    }

    /**
     * After a restart the pager adapter finds its fragments again under these tags.
     */
    private Fragment findPage(FragmentManager fm, int position) {
        return fm.findFragmentByTag("android:switcher:" + R.id.information_pager + ":" + position);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return messageFragment;
                case 1:
                    return phoneListFragment;
                case 2:
                    return softFragment;
                default:
                    return setFragment;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == v) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        // The pager drops every scroll while paging is off, so it is switched on for the jump.
        viewPager.setScanScroll(true);
        viewPager.setCurrentItem(index, false);
        updateTabs(index);
    }

    private void updateTabs(int index) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        // On the contacts tab, swiping belongs to its own pages except on the first one.
        viewPager.setScanScroll(index != 1 || organizeSelected);
    }

    @Override
    public void onOrganizeSelected(boolean is) {
        organizeSelected = is;
        updateTabs(viewPager.getCurrentItem());
    }

    public int getCurrentTabIndex() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    /**
     * The page shown inside the contacts tab (3 = call records, 4 = groups).
     */
    public int getPhoneListCount() {
        return phoneListFragment == null ? 0 : phoneListFragment.currentPage;
    }

    public void refreshMessageList() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constent.ACTION_REFRUSH_MESSAGELIST));
    }

    /**
     * Sums the unread counts of the conversation list off the UI thread and shows them on the
     * message tab.
     */
    private void countUnreadMessages() {
        final String account = QIhuaAPP.getUserAccount(this);
        new Thread() {
            @Override
            public void run() {
                long count = 0;
                ArrayList<Message> messages = dbSevice.getServiceMessages(account);
                if (messages != null) {
                    for (Message message : messages) {
                        count += message.MessageCont;
                    }
                }
                final long total = count;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessageCount(total);
                    }
                });
            }
        }.start();
    }

    private void showMessageCount(long count) {
        if (messageNumText == null) {
            return;
        }
        if (count <= 0) {
            messageNumText.setVisibility(View.GONE);
        } else {
            messageNumText.setVisibility(View.VISIBLE);
            messageNumText.setText(count > 99 ? "99+" : String.valueOf(count));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;
        countUnreadMessages();
    }

    @Override
    protected void onPause() {
        isActivityVisible = false;
        super.onPause();
    }

    /**
     * Back leaves the app running in the background instead of closing the main screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(countReceiver);
        try {
            unregisterReceiver(groupNoticeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (mQihuaJni.informationJniCallBack == this) mQihuaJni.informationJniCallBack = null;
        if (mQihuaJni.myPhoneListJniListener == this) mQihuaJni.myPhoneListJniListener = null;
        if (mQihuaJni.verUpdateLitener == this) mQihuaJni.verUpdateLitener = null;
        if (mQihuaJni.messageCompanyLitener == this) mQihuaJni.messageCompanyLitener = null;
        if (mQihuaJni.meetStartLitener == this) mQihuaJni.meetStartLitener = null;
        super.onDestroy();
    }

    /**
     * 100203: a new chat message arrived while this screen is in front.
     */
    @Override
    public void RequstMessage() {
        countUnreadMessages();
    }

    /**
     * 200208 (worker thread): group names in the conversation list may have changed.
     */
    @Override
    public void RequsetTeam() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMessageList();
            }
        });
    }

    /**
     * 200208 (worker thread): reloads the groups page of the contacts tab.
     */
    @Override
    public void RequseNewTeam() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (phoneListFragment == null || !phoneListFragment.isAdded()) {
                    return;
                }
                for (Fragment fragment : phoneListFragment.getChildFragmentManager().getFragments()) {
                    if (fragment instanceof PersonChatGroupFragment) {
                        ((PersonChatGroupFragment) fragment).loadData();
                    }
                }
            }
        });
    }

    /**
     * 100006: a newer version than 3047 on the server puts a dot on the settings tab.
     */
    @Override
    public void CallBackMessage(int methodid, int status, int dialogID, String arg1, String arg2, String arg3) {
        if (methodid == 100006) {
            if (status == 0 && settingRedDot != null) {
                int serverVersion = 0;
                try {
                    serverVersion = Integer.parseInt(arg1.trim());
                } catch (Exception e) {
                    serverVersion = 0;
                }
                settingRedDot.setVisibility(serverVersion > Integer.parseInt(QihuaJni.VERSION) ? View.VISIBLE : View.GONE);
            }
        } else if (methodid == 100004) {
            // a new notice adds to the unread count
            countUnreadMessages();
        }
    }

    /**
     * Conference events change the meeting rows of the conversation list.
     */
    @Override
    public void MeetStartMessage(int methodid, int methodid2, int status, int dialogID, String arg1, String arg2, String arg3) {
        refreshMessageList();
    }
}
