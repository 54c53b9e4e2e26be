package com.ixvivik.qihua.soft.meetingManager.activities;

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
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingNoticeReceiveFragment;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingNoticeWriteFragment;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

/**
 * 会议通知：page 0 the received meeting notices, page 1 the written ones (drafts, failed, sent).
 * fromValue 100 (after sending or forwarding) opens page 1. Same layout and tab pattern as
 * soft.notice.MessageofMoreActivity.
 */
public class MeetingNoticeActivity extends BaseActivity implements View.OnClickListener {

    MeetingNoticeReceiveFragment leftLayout = new MeetingNoticeReceiveFragment();
    MeetingNoticeWriteFragment rightLayout = new MeetingNoticeWriteFragment();

    TextView leftTab;
    TextView rightTab;
    ViewPager viewPager;
    private ClearEditText searchEdit;
    private ImageView addButton;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messageof_more);

        fragments.add(leftLayout);
        fragments.add(rightLayout);

        leftTab = (TextView) findViewById(R.id.woshoudaode);
        rightTab = (TextView) findViewById(R.id.wofachude);
        leftTab.setText("我接收的");
        rightTab.setText("我编写的");
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        findViewById(R.id.qihua_my_phone_list_leftRed).setVisibility(View.GONE);
        findViewById(R.id.qihua_my_phone_list_rightRed).setVisibility(View.GONE);

        addButton = (ImageView) findViewById(R.id.iv_add);
        addButton.setOnClickListener(this);
        addButton.setVisibility(mQihuaJni.AuthServiceCreate(13) == 0 ? View.GONE : View.VISIBLE);
        RelativeLayout titleBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        titleBack.setOnClickListener(this);
        searchEdit = (ClearEditText) findViewById(R.id.search_news);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });
        initSearchWatcher();

        int page = getIntent().getIntExtra("fromValue", 0) == 100 ? 1 : 0;
        viewPager.setCurrentItem(page, false);
        styleTabs(page);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getIntExtra("fromValue", 0) == 100) {
            if (viewPager.getCurrentItem() == 1) {
                if (rightLayout.isAdded()) {
                    rightLayout.loadNotices();
                }
            } else {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    private void styleTabs(int position) {
        boolean left = position == 0;
        leftTab.setBackgroundResource(left ? R.drawable.corners_bgleft : R.drawable.corners_bgleft1);
        leftTab.setTextColor(getResources().getColor(left ? R.color.white : R.color.qihua_blue_style));
        rightTab.setBackgroundResource(left ? R.drawable.corners_bgright1 : R.drawable.corners_bgright);
        rightTab.setTextColor(getResources().getColor(left ? R.color.qihua_blue_style : R.color.white));
    }

    private void onTabSelected(int position) {
        styleTabs(position);
        // Clearing the search reloads the page through the watcher.
        if (searchEdit.getText().toString().trim().length() > 0) {
            searchEdit.setText("");
        } else {
            reloadCurrent();
        }
    }

    private void reloadCurrent() {
        if (viewPager.getCurrentItem() == 0) {
            if (leftLayout.isAdded()) {
                leftLayout.loadNotices();
            }
        } else if (rightLayout.isAdded()) {
            rightLayout.loadNotices();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack:
                finish();
                break;
            case R.id.iv_add: {
                Intent intent = new Intent(this, AddMeetingNoticeActivity.class);
                intent.putExtra("title", "通知");
                intent.putExtra("noticeType", 300);
                startActivityForResult(intent, 100);
            }
            break;
            case R.id.woshoudaode:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.wofachude:
                viewPager.setCurrentItem(1, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            searchEdit.setText("");
        } else {
            reloadCurrent();
        }
    }

    private void initSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String key = searchEdit.getText().toString().trim();
                if (key.length() > 0) {
                    final int page = viewPager.getCurrentItem();
                    // The fragments post their result to the UI thread themselves.
                    new Thread(new Runnable() {
                        public void run() {
                            if (page == 0) {
                                leftLayout.searchNotices(key);
                            } else {
                                rightLayout.searchNotices(key);
                            }
                        }
                    }).start();
                } else {
                    reloadCurrent();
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
        });
    }
}
