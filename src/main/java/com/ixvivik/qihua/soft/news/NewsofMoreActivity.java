/*
 * Shows news columns as swipeable tabs. Two fixed tabs, "最新" and "最热", are placed before the
 * columns read from the local database. One NewsFragment is created per column, and the column ID
 * is passed to it under "newsBarID". A TabPageIndicator shows the tab titles over the ViewPager.
 * The add button opens SetNewsActivity and is hidden when both JNI permission checks return 0.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.Companynewsbar;
import com.ixvivik.qihua.jni.QihuaJni;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻栏目分页页面
 */
public class NewsofMoreActivity extends FragmentActivity implements View.OnClickListener {

    RelativeLayout backButton;//标题栏返回按钮
    ImageView addButton;//标题栏添加按钮
    private QihuaJni jni;//JNI类实例

    private ApprovalDao newsBarManager;// 数据库操作类
    private LinearLayout newsLayout;//新闻页框
    /**
     * Kept index-aligned with newsBars: fragment i was built from newsBars entry i, and the pager
     * adapter relies on this.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();//片段list
    ArrayList<Companynewsbar> newsBars = new ArrayList<Companynewsbar>();//栏目list

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_newsof_more);

        jni = QIhuaAPP.getJni(this);
        newsBarManager = QIhuaAPP.getInstance().getDatabaseHelper();

        //在栏目列表前加入“最新”“最热”两个固定栏目
        Companynewsbar newsBarAdd1 = new Companynewsbar();
        Companynewsbar newsBarAdd2 = new Companynewsbar();
        newsBarAdd1.NewsBarName = "最新";
        newsBarAdd2.NewsBarName = "最热";
        // These fixed IDs reach the fragments under "newsBarID" exactly like database column IDs.
        newsBarAdd1.NewsBarID = 10086;
        newsBarAdd2.NewsBarID = 10087;
        // The list from getNewsBars replaces the one created at field initialisation. Inserting
        // "最热" and then "最新" at index 0 gives [最新, 最热, A, B] when the database returns [A, B].
        newsBars = newsBarManager.getNewsBars();
        newsBars.add(0, newsBarAdd2);
        newsBars.add(0, newsBarAdd1);

        // Must run after newsBars is filled, because initViews creates one fragment per entry.
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        backButton = (RelativeLayout) findViewById(R.id.title_btnBack);
        addButton = (ImageView) findViewById(R.id.iv_add);
        // Because of short-circuit evaluation, GetApproveAuth is called only when
        // AuthServiceCreate(2) returns 0; the button is hidden only if both return 0.
        // SetNewsActivity then offers create and issued, or audit, depending on the same two
        // checks.
        if (jni.AuthServiceCreate(2) == 0 && jni.GetApproveAuth() == 0) {
            addButton.setVisibility(View.GONE);
        }
        newsLayout = (LinearLayout) findViewById(R.id.ll_news);
        newsLayout.setVisibility(View.GONE);

        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Cleared so that running initViews again does not add duplicate fragments.
        fragments.clear();
        for (int i = 0; i < newsBars.size(); i++) {

            NewsFragment newsFragment = new NewsFragment();
            Bundle args = new Bundle();
            args.putInt("newsBarID", newsBars.get(i).NewsBarID);
            newsFragment.setArguments(args);
            fragments.add(newsFragment);
        }

        // FragmentPagerAdapter calls getItem only for positions whose fragment is not already held
        // by the fragment manager.
        NewsPagerAdapter adapter = new NewsPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        // All callbacks are empty; page changes need no handling here.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            case R.id.iv_add:
                Intent it = new Intent(this, SetNewsActivity.class);
                startActivity(it);
                break;

            case R.id.title_btnBack:

                finish();

                break;
        }

    }


    /**
     * 栏目切换适配器
     */
    class NewsPagerAdapter extends FragmentPagerAdapter {

        public NewsPagerAdapter(FragmentManager fm) {

            super(fm);

        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the list; for valid positions 0 to size-1 it
            // returns position unchanged.
            return newsBars.get(position % newsBars.size()).NewsBarName;
        }

        @Override
        public int getCount() {
            // The count comes from newsBars, which has the same length as fragments.
            return newsBars.size();
        }

    }
}
