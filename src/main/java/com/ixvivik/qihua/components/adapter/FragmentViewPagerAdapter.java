/*
 * Feeds a list of fragments to a ViewPager, with optional tab titles. The two overrides at the end
 * make notifyDataSetChanged rebuild the pages after the list changes.
 */
package com.ixvivik.qihua.components.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentViewPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager; 
    private ArrayList<Fragment> fragments=new ArrayList<Fragment>();
    private String[] titles = null;
    public FragmentViewPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm; 
        this.fragments = fragments; 
    }
    public FragmentViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments,String[] titles) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
        this.titles = titles;
    }
    @Override
    public Fragment getItem(int arg0) {
        return fragments.get(arg0);
    }
    @Override
    public int getCount() {
        return fragments.size();
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
    	if(titles == null){
    		return super.getPageTitle(position);
    	}else{
    		// Titles wrap by modulo. For example, with 4 fragments and 2 titles, positions 2 and 3
    		// reuse titles 0 and 1.
    		return titles[position % titles.length];
    	}
        
    }
    
    @Override  
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager every page may have changed, so all pages are recreated on
        // notifyDataSetChanged.
        return POSITION_NONE;  
    }  
    
    @Override
    public long getItemId(int position) {    
        // FragmentPagerAdapter builds its fragment tag from this id. An identity hash gives a
        // replaced fragment at the same position a new id, so the old cached fragment is not
        // reused.
        return System.identityHashCode(fragments.get(position));  
    }  
}
