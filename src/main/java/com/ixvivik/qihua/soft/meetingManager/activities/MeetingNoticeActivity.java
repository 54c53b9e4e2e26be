/*
 * Wires the received and written meeting-notice fragments into the shared two-page list screen.
 * Each load or search from the base class is forwarded to the fragment for that page index. The
 * add button opens AddMeetingNoticeActivity for request 100 as a new "通知" with noticeType 300.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.TwoPageListActivity;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingNoticeReceiveFragment;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingNoticeWriteFragment;

/**
 * 会议通知：page 0 the received meeting notices, page 1 the written ones (drafts, failed, sent).
 * fromValue 100 (after sending or forwarding) opens page 1. Same layout and tab pattern as
 * soft.notice.MessageofMoreActivity.
 */
public class MeetingNoticeActivity extends TwoPageListActivity {

    MeetingNoticeReceiveFragment leftLayout = new MeetingNoticeReceiveFragment();
    MeetingNoticeWriteFragment rightLayout = new MeetingNoticeWriteFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messageof_more);
        initPages(leftLayout, rightLayout, 3, 13);
        setTabTitles("我接收的", "我编写的");
    }

    @Override
    protected void loadPage(int page) {
        // Page 0 is the received list; any other index goes to the written list.
        if (page == 0) {
            leftLayout.loadNotices();
        } else {
            rightLayout.loadNotices();
        }
    }

    @Override
    protected void searchPage(int page, String key) {
        if (page == 0) {
            leftLayout.searchNotices(key);
        } else {
            rightLayout.searchNotices(key);
        }
    }

    @Override
    protected void openEditor() {
        Intent intent = new Intent(this, AddMeetingNoticeActivity.class);
        // The editor's title and notice type are fixed here and passed as extras.
        intent.putExtra("title", "通知");
        intent.putExtra("noticeType", 300);
        startActivityForResult(intent, 100);
    }
}
