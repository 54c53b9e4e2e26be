/*
 * Hosts a two-page remind list: a ViewPager with two RemindFragment instances given type 0 and
 * type 1 arguments, two tab labels, a search box and an add button. Tab taps and page swipes both
 * reach updateTabs, which marks the selected label and reloads each attached fragment. The
 * activity sets itself as the shared chatMessageListener on mQihuaJni in onCreate and onResume,
 * and forwards file-progress callbacks to both fragments. Search text filters the page currently
 * shown, and an intent whose fromValue is 100 opens page 1.
 */
package com.ixvivik.qihua.soft.remind;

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
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public class RemindActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener {

    private RelativeLayout backLayout;
    private ImageView addButton;
    private ClearEditText searchEdit;
    private TextView receivedTab, sentTab;
    private ViewPager pager;
    /**
     * Page order: index 0 is sentFragment and index 1 is receivedFragment. The search watcher
     * looks up the current page by index in this list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Given the type 1 argument in initPager and placed at page 1.
     */
    private RemindFragment receivedFragment = new RemindFragment();
    /**
     * Given the type 0 argument in initPager and placed at page 0.
     */
    private RemindFragment sentFragment = new RemindFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        sethideInputOnTouchOutside(true);
        mQihuaJni.chatMessageListener = this;

        initViews();

        Intent intent = getIntent();
        int type = intent.getIntExtra("fromValue", 0);
        // When page 1 is already current, setCurrentItem would not fire onPageSelected, so
        // updateTabs is called directly. Otherwise the page change listener calls it.
        if (type == 100) {
            if (pager.getCurrentItem() == 1) {
                updateTabs(1);
            } else {
                pager.setCurrentItem(1, false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same handling as onCreate, for when the running activity receives a new intent, e.g.
        // fromValue 100 while page 0 is showing.
        int type = intent.getIntExtra("fromValue", 0);
        if (type == 100) {
            if (pager.getCurrentItem() == 1) {
                updateTabs(1);
            } else {
                pager.setCurrentItem(1, false);
            }
        }
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.remind_back);
        addButton = (ImageView) findViewById(R.id.remind_add);
        searchEdit = (ClearEditText) findViewById(R.id.remind_search);
        receivedTab = (TextView) findViewById(R.id.remind_received);
        sentTab = (TextView) findViewById(R.id.remind_sent);
        pager = (ViewPager) findViewById(R.id.remind_pager);

        backLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        receivedTab.setOnClickListener(this);
        sentTab.setOnClickListener(this);
        initPager();
        searchEdit.addTextChangedListener(searchWatcher);

        // The add button is shown only when AuthServiceCreate(10) returns nonzero.
        int state = mQihuaJni.AuthServiceCreate(10);
        if (state == 0) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
    }

    private void initPager() {
        Bundle recvBundle = new Bundle();
        recvBundle.putInt("type", 1);
        receivedFragment.setArguments(recvBundle);

        Bundle sendBundle = new Bundle();
        sendBundle.putInt("type", 0);
        sentFragment.setArguments(sendBundle);

        fragments.clear();

        fragments.add(sentFragment);
        fragments.add(receivedFragment);
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(this.getSupportFragmentManager(), fragments);
        // A limit of 3 is above the two pages, so once created, both fragments stay attached and
        // reloadData can reach either one.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });

        // Sets the initial tab state directly, because setAdapter does not call onPageSelected for
        // page 0.
        updateTabs(0);
    }

    /**
     * receivedTab is marked at position 0 and sentTab at position 1. Both fragments reload on
     * every change, not only the visible one. isAdded skips a fragment the pager has not attached
     * yet, as can happen at the first updateTabs(0) in onCreate.
     */
    private void updateTabs(int position) {
        receivedTab.setSelected(position == 0);
        sentTab.setSelected(position == 1);

        if (sentFragment.isAdded()) {
            sentFragment.reloadData();
        }

        if (receivedFragment.isAdded()) {
            receivedFragment.reloadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Claims the shared listener again, since another screen may have replaced it while this
        // one was in the background.
        mQihuaJni.chatMessageListener = this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.remind_back:
                finish();
                break;
            case R.id.remind_add:
                Intent intent = new Intent(this, AddRemindActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.remind_received:
                pager.setCurrentItem(0, false);
                break;
            case R.id.remind_sent:
                pager.setCurrentItem(1, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears the shared listener only if no other screen has set its own since then.
        if (mQihuaJni.chatMessageListener == this) {
            mQihuaJni.chatMessageListener = null;
        }
    }

    @Override
    public void AddMessage(int type) {

    }

    @Override
    public void sendMessageFileProgress(int requestId, int result) {

    }

    /**
     * The request id is forwarded unchanged to both attached fragments, because this screen does
     * not record which page started a request.
     */
    @Override
    public void GetMessageFileProgress(int requestId, int result) {
        if (sentFragment.isAdded()) {
            sentFragment.updateItem(requestId, result);
        }
        if (receivedFragment.isAdded()) {
            receivedFragment.updateItem(requestId, result);
        }
    }

    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the edit text rather than s. A non-empty keyword filters only the page
            // currently shown, while an empty box reloads that page in full and hides the
            // keyboard.
            String keyWord = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(keyWord)) {
                ((RemindFragment) fragments.get(pager.getCurrentItem())).filterByKeyword(keyWord);
            } else {
                ((RemindFragment) fragments.get(pager.getCurrentItem())).reloadData();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * The local record is deleted by rec.ID whatever the result. Only a resultCode of 0 also
     * removes it from sentFragment, the page-0 list.
     */
    public void onReceivedRemind(Recvremind rec, int resultCode) {
        dbSevice.deleteRecvRemind(rec.ID);
        if (resultCode == 0) {
            sentFragment.removeRecvRemind(rec);
        }
    }

    /**
     * The local record is deleted by send.ID whatever the result. Only a resultCode of 1 also
     * removes it from receivedFragment, the page-1 list.
     */
    public void onSentRemind(Sendremind send, int resultCode) {
        dbSevice.deleteSendRemind(send.ID);
        if (resultCode == 1) {
            receivedFragment.removeSendRemind(send);
        }
    }

    @Override
    public void SendFailStatuas(int RequestId, int result) {

    }

    @Override
    public void SendAddTeam(int creator, int result, int adminID, String users, String groupName, String groupDesc) {

    }
}
