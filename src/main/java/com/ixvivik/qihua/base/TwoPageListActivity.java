package com.ixvivik.qihua.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Host of two list pages in a ViewPager under two tabs: received items (page 0) and written ones
 * (page 1), a search box that searches the page shown, and an add button shown only to users
 * allowed to create. "fromValue" 100 (sent by the editor after sending) opens page 1.
 * A subclass sets its layout (tabs woshoudaode/wofachude, iv_add, title_btnBack, search_news, pager),
 * then calls initPages, and says how a page loads, searches and how a new item is written.
 */
public abstract class TwoPageListActivity extends BaseActivity implements View.OnClickListener {

    private TextView leftTab;
    private TextView rightTab;
    private ViewPager viewPager;
    private ClearEditText searchEdit;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /** Runs the searches, and the reload after a cleared box, one at a time in the order typed. */
    private final ExecutorService searchQueue = Executors.newSingleThreadExecutor();

    /** Reloads page 0 or 1; called only while that page's fragment is added. */
    protected abstract void loadPage(int page);

    /** Searches page 0 or 1 on a worker thread; the fragments post their result to the UI thread themselves. */
    protected abstract void searchPage(int page, String key);

    /** The add button: opens the editor of a new item. */
    protected abstract void openEditor();

    /** Joins the views of the layout just set; createService is the AuthServiceCreate kind of the add button. */
    protected void initPages(Fragment left, Fragment right, int offscreenLimit, int createService) {
        fragments.add(left);
        fragments.add(right);

        leftTab = (TextView) findViewById(R.id.woshoudaode);
        rightTab = (TextView) findViewById(R.id.wofachude);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        findViewById(R.id.title_btnBack).setOnClickListener(this);

        ImageView addButton = (ImageView) findViewById(R.id.iv_add);
        addButton.setOnClickListener(this);
        addButton.setVisibility(mQihuaJni.AuthServiceCreate(createService) == 0 ? View.GONE : View.VISIBLE);
        searchEdit = (ClearEditText) findViewById(R.id.search_news);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(offscreenLimit);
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

    /** For the message-tab layout (activity_messageof_more): own tab titles and no unread dots. */
    protected void setTabTitles(String left, String right) {
        leftTab.setText(left);
        rightTab.setText(right);
        findViewById(R.id.qihua_my_phone_list_leftRed).setVisibility(View.GONE);
        findViewById(R.id.qihua_my_phone_list_rightRed).setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getIntExtra("fromValue", 0) == 100) {
            if (viewPager.getCurrentItem() == 1) {
                reloadPage(1);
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
        clearSearchOrReload();
    }

    /** Clearing the search box reloads the page through the text watcher. */
    private void clearSearchOrReload() {
        if (searchEdit.getText().toString().trim().length() > 0) {
            searchEdit.setText("");
        } else {
            reloadPage(viewPager.getCurrentItem());
        }
    }

    private void reloadPage(int page) {
        if (fragments.get(page).isAdded()) {
            loadPage(page);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack:
                finish();
                break;
            case R.id.iv_add:
                openEditor();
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
        clearSearchOrReload();
    }

    @Override
    protected void onDestroy() {
        searchQueue.shutdown();
        super.onDestroy();
    }

    private void initSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String key = searchEdit.getText().toString().trim();
                final int page = viewPager.getCurrentItem();
                if (key.length() > 0) {
                    searchQueue.execute(new Runnable() {
                        public void run() {
                            searchPage(page, key);
                        }
                    });
                } else {
                    // Queued behind the searches still running, so their results cannot replace
                    // the reloaded list.
                    searchQueue.execute(new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    reloadPage(page);
                                }
                            });
                        }
                    });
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
