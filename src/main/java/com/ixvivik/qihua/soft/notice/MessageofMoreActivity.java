/*
 * Shows two notice lists in a ViewPager: received notices on page 0 and notices the user wrote on
 * page 1, with two header tabs, a search box, badge drops and a menu for composing a notice. Every
 * page change runs onTabSelected, which restyles the tabs and then either clears the search text
 * or reloads the page. Clearing the text fires the search watcher, which reloads the current page
 * and hides the keyboard. Non-empty search text runs the page's searchNotices on a background
 * thread. The first onResume and onNewIntent switch to page 1 when the intent's fromValue extra is
 * 100.
 */
package com.ixvivik.qihua.soft.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dk.view.drop.DropCover;
import com.dk.view.drop.WaterDrop;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.TitleBarMenu;

import java.util.ArrayList;
import java.util.List;

public class MessageofMoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both pages are created with the activity and referenced directly, so the tab, search and
     * result code can call loadNotices and searchNotices on them.
     */
    MessageLayoutLeft leftLayout = new MessageLayoutLeft();
    MessageLayoutRight rightLayout = new MessageLayoutRight();

    private static final String[] TAB_TITLES = new String[]{"我接收的", "我编写的"};
    TextView leftTab;
    TextView rightTab;
    ViewPager viewPager;

    private WaterDrop leftRedDrop, rightRedDrop;
    private RelativeLayout titleBack;
    private ClearEditText searchEdit;
    private ImageView addButton;

    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Set in onCreate and cleared by the first onResume, so the starting tab is picked once per
     * creation, not each time the screen comes back.
     */
    private boolean pendingTabSelect = false;

    private TitleBarMenu titleBarMenu;
    private List<String> menuItems = new ArrayList<>();

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QIhuaAPP.finishAllActivities("send");
        setContentView(R.layout.activity_messageof_more);

        titleBarMenu = new TitleBarMenu(this);
        menuItems.add("活动通知");
        menuItems.add("其他通知");

        pendingTabSelect = true;
        initViews();
        // Keeps the keyboard closed when the screen first opens, even though a search box is
        // present.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingTabSelect) {
            pendingTabSelect = false;
            // A fromValue of 100 opens the written list (page 1); any other value, or no extra at
            // all, opens the received list.
            int fromValue = getIntent().getIntExtra("fromValue", 0);
            if (fromValue == 100) {
                viewPager.setCurrentItem(1, false);
                // The tabs are styled here as well, because selecting the page that is already
                // current does not trigger onPageSelected.
                rightTab.setBackgroundResource(R.drawable.corners_bgright);
                rightTab.setTextColor(getResources().getColor(R.color.white));
                leftTab.setBackgroundResource(R.drawable.corners_bgleft1);
                leftTab.setTextColor(getResources().getColor(R.color.qihua_blue_style));
            } else {
                viewPager.setCurrentItem(0, false);
                leftTab.setBackgroundResource(R.drawable.corners_bgleft);
                leftTab.setTextColor(getResources().getColor(R.color.white));
                rightTab.setBackgroundResource(R.drawable.corners_bgright1);
                rightTab.setTextColor(getResources().getColor(R.color.qihua_blue_style));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's extra is read here directly. With fromValue 100 and page 1 already
        // showing, its list is reloaded; otherwise moving to page 1 lets onPageSelected restyle
        // the tabs and load it.
        int fromValue = intent.getIntExtra("fromValue", 0);
        if (fromValue == 100) {
            if (viewPager.getCurrentItem() == 1 && rightLayout != null && rightLayout.isAdded()) {
                rightLayout.loadNotices();
            } else {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    private void initViews() {
        // Page order matters: index 0 is the received list and index 1 the written list, matching
        // TAB_TITLES and the fromValue checks.
        fragments.clear();
        fragments.add(leftLayout);
        fragments.add(rightLayout);

        leftTab = (TextView) findViewById(R.id.woshoudaode);
        leftTab.setOnClickListener(this);

        rightTab = (TextView) findViewById(R.id.wofachude);
        rightTab.setOnClickListener(this);

        leftRedDrop = (WaterDrop) findViewById(R.id.qihua_my_phone_list_leftRed);
        rightRedDrop = (WaterDrop) findViewById(R.id.qihua_my_phone_list_rightRed);

        addButton = (ImageView) findViewById(R.id.iv_add);
        searchEdit = (com.ixvivik.qihua.view.ClearEditText) findViewById(R.id.search_news);
        addButton.setOnClickListener(this);
        // When AuthServiceCreate(3) returns 0, the add button is hidden, so showSendMenu cannot be
        // reached.
        if (mQihuaJni.AuthServiceCreate(3) == 0) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
        titleBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        titleBack.setOnClickListener(this);

        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 covers both pages, so the pager keeps both fragments; the isAdded checks
        // still guard calls made before a fragment is attached.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        initSearchWatcher();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Every page change, whether from a swipe or a tab click, goes through
                // onTabSelected.
                onTabSelected(arg0);
            }
        });

        leftRedDrop.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
            @Override
            public void onDrag() {
                // Dragging the received badge away clears its count in storage. A local broadcast
                // with the refresh action then tells receivers in this app to redraw the message
                // lists; the written badge's drop does the same with its own count.
                dbSevice.clearReceivedNoticeBadge();
                Intent intent = new Intent();
                intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
                LocalBroadcastManager.getInstance(MessageofMoreActivity.this).sendBroadcast(intent);
            }
        });

        rightRedDrop.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
            @Override
            public void onDrag() {
                dbSevice.clearWrittenNoticeBadge();
                Intent intent = new Intent();
                intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
                LocalBroadcastManager.getInstance(MessageofMoreActivity.this).sendBroadcast(intent);
            }
        });
    }

    @SuppressLint("NewApi")
    private void onTabSelected(int position) {
        switch (position) {
            case 0:
                leftTab.setBackgroundResource(R.drawable.corners_bgleft);
                leftTab.setTextColor(getResources().getColor(R.color.white));
                rightTab.setBackgroundResource(R.drawable.corners_bgright1);
                rightTab.setTextColor(getResources().getColor(R.color.qihua_blue_style));

                // When search text is present, clearing it fires the watcher's empty branch, which
                // reloads the page that is now current. Otherwise the page is reloaded here, so
                // each selection loads the list once.
                if (searchEdit.getText().toString().trim() != null && searchEdit.getText().toString().trim().length() > 0) {
                    searchEdit.setText("");
                } else {
                    if (leftLayout != null && leftLayout.isAdded()) {
                        leftLayout.loadNotices();
                    }
                }
                break;
            case 1:
                leftTab.setBackgroundResource(R.drawable.corners_bgleft1);
                leftTab.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                rightTab.setBackgroundResource(R.drawable.corners_bgright);
                rightTab.setTextColor(getResources().getColor(R.color.white));

                if (searchEdit.getText().toString().trim() != null && searchEdit.getText().toString().trim().length() > 0) {
                    searchEdit.setText("");
                } else {
                    if (rightLayout != null && rightLayout.isAdded()) {
                        rightLayout.loadNotices();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack: {
                finish();
            }
            break;
            case R.id.iv_add: {
                showSendMenu();
            }
            break;
            // The header tabs only move the pager; styling and loading follow from onPageSelected.
            case R.id.woshoudaode: {
                viewPager.setCurrentItem(0, false);
            }
            break;
            case R.id.wofachude: {
                viewPager.setCurrentItem(1, false);
            }
            break;
            default:
                break;
        }
    }

    private void showSendMenu() {
        titleBarMenu.show(addButton, menuItems, new TitleBarMenu.TitleBarMenuClickListener() {
            @Override
            public void onClick(int index, String str) {
                // Both menu entries open the same compose screen with fixed labels; only
                // noticeType differs between them.
                Intent intent = new Intent(MessageofMoreActivity.this, NewSendMessageActivity.class);
                intent.putExtra("titleStr", "通知标题");
                intent.putExtra("contentStr", "通知内容");
                intent.putExtra("title", "通知");

                // index follows the order of menuItems set in onCreate: the first entry sends 400
                // and the second 200. Any other index sends no noticeType.
                if (index == 0) {
                    intent.putExtra("noticeType", 400);
                } else if (index == 1) {
                    intent.putExtra("noticeType", 200);
                }
                startActivity(intent);
            }
        });
    }

    // 手指按下时，若点击位置在当前获得焦点的输入框之外，则隐藏软键盘。
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEdit(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            // The down event still goes through the activity's normal dispatch, so the tap itself
            // is not lost.
            return super.dispatchTouchEvent(ev);
        }
        // Other events go to the window first and fall back to onTouchEvent only if nothing
        // consumed them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    //根据触摸ev的坐标和view的大小，如果能在view中，则返回false,否则返回true
    public boolean isOutsideEdit(View v, MotionEvent ev) {
        // Compares the event coordinates with the view's window position using strict bounds. For
        // example, a field at left 20 with width 100 spans 20 to 120, so x = 50 is inside and x =
        // 20 counts as outside. Having no focus, or focus on a view that is not an EditText,
        // returns false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 有查询内容时清空查询，否则刷新当前列表
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            searchEdit.setText("");
        } else {
            if (viewPager.getCurrentItem() == 0) {
                if (leftLayout != null && leftLayout.isAdded()) {
                    leftLayout.loadNotices();
                }
            } else if (viewPager.getCurrentItem() == 1) {
                if (rightLayout != null && rightLayout.isAdded()) {
                    rightLayout.loadNotices();
                }
            }
        }
    }

    private void initSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text runs the current page's search on a new thread. The page and the
                // text are read when that thread runs, not when the text changed.
                if (searchEdit.getText().toString().trim() != null && searchEdit.getText().toString().trim().length() > 0) {
                    new Thread(new Runnable() {
                        public void run() {
                            if (viewPager.getCurrentItem() == 0) {
                                leftLayout.searchNotices(searchEdit.getText().toString().trim());
                            } else if (viewPager.getCurrentItem() == 1) {
                                rightLayout.searchNotices(searchEdit.getText().toString().trim());
                            }

                        }
                    }).start();

                } else {
                    // Empty text restores the full list of the current page and then closes the
                    // keyboard.
                    if (viewPager.getCurrentItem() == 0) {
                        if (leftLayout != null && leftLayout.isAdded()) {
                            leftLayout.loadNotices();
                        }
                    } else if (viewPager.getCurrentItem() == 1) {
                        if (rightLayout != null && rightLayout.isAdded()) {
                            rightLayout.loadNotices();
                        }
                    }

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the send menu popup together with the activity.
        titleBarMenu.dismiss();
    }

}
