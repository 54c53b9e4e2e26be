package com.ixvivik.qihua.soft.announce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

/**
 * 公告: received announcements (page 0) and written ones (page 1) in a ViewPager, a search box
 * that searches the page shown, and an add button that opens the editor for a new announcement.
 * "fromValue" 100 (sent by the editor after sending) opens page 1.
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {

    AnnouncementFragmentLeft leftFragment = new AnnouncementFragmentLeft();
    AnnouncementFragmentRight rightFragment = new AnnouncementFragmentRight();

    private TextView leftTab;
    private TextView rightTab;
    private ViewPager viewPager;
    private ClearEditText searchEdit;
    private ImageView addButton;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);

        leftTab = (TextView) findViewById(R.id.woshoudaode);
        rightTab = (TextView) findViewById(R.id.wofachude);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.title_btnBack)).setOnClickListener(this);

        addButton = (ImageView) findViewById(R.id.iv_add);
        addButton.setOnClickListener(this);
        // Only users allowed to create announcements get the add button.
        if (mQihuaJni.AuthServiceCreate(4) == 0) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }

        fragments.add(leftFragment);
        fragments.add(rightFragment);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });

        searchEdit = (ClearEditText) findViewById(R.id.search_news);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String key = searchEdit.getText().toString().trim();
                if (key.length() > 0) {
                    // Both fragments query on the calling thread and post the result to the UI.
                    new Thread(new Runnable() {
                        public void run() {
                            if (viewPager.getCurrentItem() == 0) {
                                leftFragment.searchNotices(key);
                            } else {
                                rightFragment.searchNotices(key);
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

        showPage(getIntent().getIntExtra("fromValue", 0) == 100 ? 1 : 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getIntExtra("fromValue", 0) == 100) {
            if (viewPager.getCurrentItem() == 1) {
                if (rightFragment.isAdded()) {
                    rightFragment.loadNotices();
                }
            } else {
                showPage(1);
            }
        }
    }

    private void showPage(int page) {
        viewPager.setCurrentItem(page, false);
        styleTabs(page);
    }

    private void styleTabs(int page) {
        if (page == 0) {
            leftTab.setBackgroundResource(R.drawable.corners_bgleft);
            leftTab.setTextColor(getResources().getColor(R.color.white));
            rightTab.setBackgroundResource(R.drawable.corners_bgright1);
            rightTab.setTextColor(getResources().getColor(R.color.qihua_blue_style));
        } else {
            leftTab.setBackgroundResource(R.drawable.corners_bgleft1);
            leftTab.setTextColor(getResources().getColor(R.color.qihua_blue_style));
            rightTab.setBackgroundResource(R.drawable.corners_bgright);
            rightTab.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void onTabSelected(int position) {
        styleTabs(position);
        // Clearing the search box reloads the page through the text watcher.
        if (searchEdit.getText().toString().trim().length() > 0) {
            searchEdit.setText("");
        } else {
            reloadCurrent();
        }
    }

    private void reloadCurrent() {
        if (viewPager.getCurrentItem() == 0) {
            if (leftFragment.isAdded()) {
                leftFragment.loadNotices();
            }
        } else if (rightFragment.isAdded()) {
            rightFragment.loadNotices();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (searchEdit.getText().toString().trim().length() > 0) {
            searchEdit.setText("");
        } else {
            reloadCurrent();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack:
                finish();
                break;
            case R.id.iv_add: {
                Intent intent = new Intent(this, NewSendMessageActivity.class);
                intent.putExtra("title", "公告");
                startActivity(intent);
                break;
            }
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
}
