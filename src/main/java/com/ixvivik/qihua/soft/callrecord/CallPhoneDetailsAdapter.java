/*
 * Pager adapter that serves a fixed, caller-supplied array of fragments: getItem returns the
 * instance at the given index and getCount is the array length, so positions run from 0 to
 * length-1.
 */
package com.ixvivik.qihua.soft.callrecord;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class CallPhoneDetailsAdapter extends FragmentStatePagerAdapter {
    public Fragment[] fragments;

    public CallPhoneDetailsAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
