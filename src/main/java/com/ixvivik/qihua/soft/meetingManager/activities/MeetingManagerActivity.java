/*
 * Shows two entries with unread counts, and opens the matching list only when the native client
 * supports service 13. The counts are read from the local database in onResume, so they refresh
 * each time the hub comes back to the front, for example after items are read in either list.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;

/**
 * 会议管理：the hub opened from the apps tab; leads to the meeting notices and the meeting
 * minutes, each with its unread count. Both need service 13, as in the message list.
 */
public class MeetingManagerActivity extends BaseActivity implements View.OnClickListener {

    private TextView noticeCount;
    private TextView minutesCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_manager);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        findViewById(R.id.meeting_manager_notice).setOnClickListener(this);
        findViewById(R.id.meeting_manager_minutes).setOnClickListener(this);
        noticeCount = (TextView) findViewById(R.id.meeting_manager_notice_count);
        minutesCount = (TextView) findViewById(R.id.meeting_manager_minutes_count);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCount(noticeCount, dbSevice.countUnseenNotices(2));
        showCount(minutesCount, dbSevice.countUnseenConfNotices());
    }

    private static void showCount(TextView view, int count) {
        // A count of 0 or less shows nothing instead of a number.
        view.setText(count > 0 ? String.valueOf(count) : "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.meeting_manager_notice:
                open(MeetingNoticeActivity.class);
                break;
            case R.id.meeting_manager_minutes:
                open(MeetingMinutesActivity.class);
                break;
            default:
                break;
        }
    }

    private void open(Class<?> target) {
        // Checked on each tap, not once at start. Without the service a toast shows and no screen
        // opens.
        if (mQihuaJni.SupportService(13) == 0) {
            Toast.makeText(this, "您未开通此服务", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, target));
    }
}
