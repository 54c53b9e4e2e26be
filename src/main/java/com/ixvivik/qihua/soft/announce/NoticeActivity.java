package com.ixvivik.qihua.soft.announce;

import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.TwoPageListActivity;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;

/**
 * 公告: received announcements (page 0) and written ones (page 1) in a ViewPager, a search box
 * that searches the page shown, and an add button that opens the editor for a new announcement.
 * "fromValue" 100 (sent by the editor after sending) opens page 1.
 */
public class NoticeActivity extends TwoPageListActivity {

    AnnouncementFragmentLeft leftFragment = new AnnouncementFragmentLeft();
    AnnouncementFragmentRight rightFragment = new AnnouncementFragmentRight();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        // Only users allowed to create announcements (kind 4) get the add button.
        initPages(leftFragment, rightFragment, 2, 4);
    }

    @Override
    protected void loadPage(int page) {
        if (page == 0) {
            leftFragment.loadNotices();
        } else {
            rightFragment.loadNotices();
        }
    }

    @Override
    protected void searchPage(int page, String key) {
        if (page == 0) {
            leftFragment.searchNotices(key);
        } else {
            rightFragment.searchNotices(key);
        }
    }

    @Override
    protected void openEditor() {
        Intent intent = new Intent(this, NewSendMessageActivity.class);
        intent.putExtra("title", "公告");
        startActivity(intent);
    }
}
