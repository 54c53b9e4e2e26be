/*
 * Shows five FileDocomentFragment tabs, typed 1 to 5 and titled DOC, PPT, XLS, PDF and TXT, in a
 * ViewPager with a tab strip. The "needFilter" extra is stored here, and the fragments read it
 * through isNeedFilter() to decide whether a file's size is checked on tap. The "type" extra picks
 * the starting tab.
 */
package com.ixvivik.qihua.components.filechoose;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseNewActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class FileListActivity extends BaseNewActivity {

	private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private FragmentViewPagerAdapter pagerAdapter;
    private boolean needFilter = false;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    public boolean isNeedFilter()
    {
    	return needFilter;
    }
    
    @Override
    public void initViewFromXML()
    {
        setContentView(R.layout.activity_filelist);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.vp_viewpager);
    }


    @Override
    public void initData()
    {
    	needFilter = getIntent().getBooleanExtra("needFilter", false);
    	
    	// Fragment i gets type i+1, which matches the title at the same index in the array below;
    	// the two must stay in the same order.
    	fragments.add(FileDocomentFragment.newInstance(1));
        fragments.add(FileDocomentFragment.newInstance(2));
        fragments.add(FileDocomentFragment.newInstance(3));
        fragments.add(FileDocomentFragment.newInstance(4));
        fragments.add(FileDocomentFragment.newInstance(5));

        pagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments, new String[]{"DOC", "PPT", "XLS","PDF","TXT"});
    }

    @Override
    public void fillView()
    {

        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // Type 1 to 5 maps to page 0 to 4, e.g. type 3 (XLS) opens page 2; with no extra, the
        // default of 1 opens the first tab.
        viewPager.setCurrentItem(getIntent().getIntExtra("type", 1)-1);
    }

    @Override
    public void initListener()
    {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
