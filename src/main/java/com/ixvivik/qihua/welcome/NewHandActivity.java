/*
 * First-run guide: a ViewPager shows the three drawables in PAGES as full-size image pages. The
 * start button is made visible only on the last page. Both it and the skip view share the same
 * onClick, which opens the login screen and closes the guide.
 */
package com.ixvivik.qihua.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.login.MainActivity;

/**
 * 首次使用引导页：左右滑动浏览，最后一页的按钮（或点击跳过）进入登录页。
 */
public class NewHandActivity extends BaseActivity implements View.OnClickListener {
    private static final int[] PAGES = {R.drawable.newhand_page1, R.drawable.newhand_page2, R.drawable.newhand_page3};

    private ViewPager viewPager;
    private Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        checkAuth(false);
        setContentView(R.layout.activity_newhand);
        setSwipeBackEnable(false);
        viewPager = (ViewPager) findViewById(R.id.newhand_pager);
        startButton = (Button) findViewById(R.id.newhand_start);
        startButton.setOnClickListener(this);
        findViewById(R.id.newhand_skip).setOnClickListener(this);
        viewPager.setAdapter(new GuideAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This fires only when the page changes, so the start button's visibility before
                // the first swipe comes from the layout.
                startButton.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // 引导结束，进入登录页
        startActivity(new Intent(this, MainActivity.class));
        // finish() removes the guide from the back stack, so back on the login screen does not
        // return here.
        finish();
    }

    private class GuideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the key, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView page = new ImageView(NewHandActivity.this);
            // FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
            page.setScaleType(ImageView.ScaleType.FIT_XY);
            page.setImageResource(PAGES[position]);
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with the addView in instantiateItem, so pages the pager drops are removed from
            // the container.
            container.removeView((View) object);
        }
    }
}
