/*
 * Wires the two minute-list fragments into the shared two-page list screen. The base class asks
 * for a page's data or search through loadPage and searchPage, and this class forwards each call
 * by page index. The add button opens AddMinuteActivity for request 100.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.TwoPageListActivity;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingMinutesLeftFragment;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingMinutesRightFragment;

/**
 * 会议纪要：page 0 the received minutes, page 1 the written ones (drafts, failed, sent).
 * fromValue 100 (after sending or forwarding) opens page 1. Same layout and tab pattern as
 * MeetingNoticeActivity.
 */
public class MeetingMinutesActivity extends TwoPageListActivity {

    MeetingMinutesLeftFragment leftLayout = new MeetingMinutesLeftFragment();
    MeetingMinutesRightFragment rightLayout = new MeetingMinutesRightFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messageof_more);
        initPages(leftLayout, rightLayout, 3, 13);
        setTabTitles("我接收的", "我编写的");
    }

    @Override
    protected void loadPage(int page) {
        // Any index other than 0 is treated as the written page.
        if (page == 0) {
            leftLayout.loadData();
        } else {
            rightLayout.loadData();
        }
    }

    @Override
    protected void searchPage(int page, String key) {
        if (page == 0) {
            leftLayout.searchMinutes(key);
        } else {
            rightLayout.searchMinutes(key);
        }
    }

    @Override
    protected void openEditor() {
        startActivityForResult(new Intent(this, AddMinuteActivity.class), 100);
    }
}
