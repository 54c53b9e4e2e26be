/*
 * Hosts two schedule list pages in a ViewPager: page 0 is fragmentCreate and page 1 is
 * fragmentShare. The woshoudao and wofachu text views act as a two-part tab bar, and setSelect
 * keeps their styling in step with the page. A "fromValue" extra of 100 opens page 1, both on the
 * first resume and when a new intent arrives. The search box filters the visible page through
 * searchData and restores it through initData when cleared. A fragment reloads when its page is
 * selected or a detail screen returns RESULT_CANCELED; page 0 also reloads on message 200804.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.annotation.SuppressLint;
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
import com.ixvivik.qihua.soft.schedule.Fragment.ScheduleCreateFragment;
import com.ixvivik.qihua.soft.schedule.Fragment.ScheduleShareFragment;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

/**
 * 日程记录
 */
public class ScheduleRecordActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout title_btnBack;
    private ImageView scheduleIcon;
    private ViewPager pager;
    private ClearEditText search_news;
    private TextView woshoudao, wofachu;
    /**
     * Both fragments are created with the activity. The pager adapter gets them in the order 0
     * then 1, and the rest of the class reaches them through these fields rather than through the
     * pager.
     */
    private ScheduleCreateFragment fragmentCreate = new ScheduleCreateFragment();
    private ScheduleShareFragment fragmentShare = new ScheduleShareFragment();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Set in onCreate and cleared on the first onResume, so the starting page is chosen once and
     * is not reset each time the activity comes back to the foreground.
     */
    private boolean isFirstLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_record);
        isFirstLoad = true;
        initView();
    }


    @Override
    public void onResume() {
        super.onResume();

        if (isFirstLoad) {
            isFirstLoad = false;
            // On page 1, setCurrentItem fires onPageSelected, and setSelect then also styles the
            // tabs and loads the data. The explicit styling below simply matches it.
            if (getIntent().getIntExtra("fromValue", 0) == 100) {
                //显示我分享的
                pager.setCurrentItem(1, false);
                wofachu.setBackgroundResource(R.drawable.corners_bgright);
                wofachu.setTextColor(getResources().getColor(R.color.white));

                woshoudao.setBackgroundResource(R.drawable.corners_bgleft1);
                woshoudao.setTextColor(getResources().getColor(R.color.qihua_blue_style));
            } else {
                //显示我收到的
                woshoudao.setBackgroundResource(R.drawable.corners_bgleft);
                woshoudao.setTextColor(getResources().getColor(R.color.white));

                wofachu.setBackgroundResource(R.drawable.corners_bgright1);
                wofachu.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                // The pager already shows page 0 at start, and ViewPager only dispatches
                // onPageSelected when the item changes. That is why the tabs are styled by hand
                // above and setSelect does not run here.
                pager.setCurrentItem(0, false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the intent passed to this method is read; getIntent() still returns the original
        // one.
        if (intent.getIntExtra("fromValue", 0) == 100) {
            // If page 1 is already showing, it reloads directly, because reselecting the same page
            // would not fire onPageSelected. Otherwise switching pages makes setSelect(1) load it.
            if (pager.getCurrentItem() == 1 && fragmentShare != null && fragmentShare.isAdded()) {
                fragmentShare.initData();
            } else {
                //当前不是显示我分享的，先切换显示我分享的
                pager.setCurrentItem(1, false);
            }
        }
    }

    private void initView() {
        // The list order fixes the page indexes that setSelect and every getCurrentItem check rely
        // on.
        fragments.clear();
        fragments.add(fragmentCreate);
        fragments.add(fragmentShare);

        title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        title_btnBack.setOnClickListener(this);

        //fragment Adapter
        FragmentViewPagerAdapter fragmentViewPagerAdapter;
        fragmentViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        // ViewPager
        woshoudao = (TextView) findViewById(R.id.woshoudao);
        woshoudao.setOnClickListener(this);

        wofachu = (TextView) findViewById(R.id.wofachu);
        wofachu.setOnClickListener(this);

        scheduleIcon = (ImageView) findViewById(R.id.schedule_icon);
        scheduleIcon.setOnClickListener(this);


        pager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 is more than the two pages, so neither fragment is torn down while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(fragmentViewPagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page restyles the tabs and reloads the fragment now shown.
                setSelect(position);
            }
        });
        search_news = (ClearEditText) findViewById(R.id.search_edt);
        search_news.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {
                // Any non-blank text starts a new thread for each change, which passes the trimmed
                // text to the current page's searchData. The current page is read inside that
                // thread, at the time it runs.
                if (search_news.getText().toString().trim() != null && search_news.getText().toString().trim().length() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (pager.getCurrentItem() == 0) {
                                fragmentCreate.searchData(search_news.getText().toString().trim());
                            }else if(pager.getCurrentItem() == 1){
                                fragmentShare.searchData(search_news.getText().toString().trim());
                            }
                        }
                    }).start();
                } else {
                    // Blank text, whether empty or only spaces, reloads the current page's full
                    // data instead and hides the keyboard.
                    if (pager.getCurrentItem() == 0&&fragmentCreate.isAdded()) {
                        fragmentCreate.initData();
                    }else if(pager.getCurrentItem() == 1&&fragmentShare.isAdded()){
                        fragmentShare.initData();
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        //隐藏软键盘
                        imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @SuppressLint("NewApi")
    private void setSelect(int intValue) {
        switch (intValue) {
            case 0:
                woshoudao.setBackgroundResource(R.drawable.corners_bgleft);
                woshoudao.setTextColor(getResources().getColor(R.color.white));
                wofachu.setBackgroundResource(R.drawable.corners_bgright1);
                wofachu.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                // initData is only called once the fragment is attached to the activity.
                if (fragmentCreate.isAdded()) {
                    fragmentCreate.initData();
                }
                break;
            case 1:
                woshoudao.setBackgroundResource(R.drawable.corners_bgleft1);
                woshoudao.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                wofachu.setBackgroundResource(R.drawable.corners_bgright);
                wofachu.setTextColor(getResources().getColor(R.color.white));
                if (fragmentShare.isAdded()) {
                    fragmentShare.initData();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the RESULT_CANCELED that ScheduleDetailActivity sets after a successful delete,
        // and the default result of a screen that sets none. Only the page being shown is
        // reloaded.
        if(requestCode == ScheduleDetailActivity.REQUEST_CODE_SCHEDULE_EDIT && resultCode == RESULT_CANCELED){
            if(pager.getCurrentItem() == 0){
                if(fragmentCreate != null && fragmentCreate.isAdded()){
                    fragmentCreate.initData();
                }
            }else if(pager.getCurrentItem() == 1){
                if(fragmentShare != null && fragmentShare.isAdded()){
                    fragmentShare.initData();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack:
                finish();
                break;
            case R.id.iv_add:
                Intent intent2 = new Intent(this, NewSendMessageActivity.class);
                // Opens the send screen preset with notice title and content labels.
                intent2.putExtra("title", "公告");
                intent2.putExtra("titleStr", "公告标题");
                intent2.putExtra("contentStr", "公告内容");
                startActivity(intent2);
                break;
            case R.id.woshoudao:
                // Tapping a tab only moves the pager; the styling and loading follow from
                // onPageSelected.
                pager.setCurrentItem(0, false);
                break;
            case R.id.wofachu:
                pager.setCurrentItem(1, false);
                break;
            case R.id.schedule_icon:
                startActivity(new Intent(this,ScheduleSplashActivity.class));
                break;
        }
    }

    @Override
    public void HanderRecvMsg(int MessageID,int result,int Subject,String para1,String para2,String para3) {
        super.HanderRecvMsg(MessageID,result,Subject,para1, para2, para3);
        switch (MessageID) {

            // This message reloads only the page 0 fragment, whichever page is showing. Any
            // exception it throws is printed and ignored.
            case 200804: {
                try {
                    if (fragmentCreate != null && fragmentCreate.isAdded()) {
                        fragmentCreate.initData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
