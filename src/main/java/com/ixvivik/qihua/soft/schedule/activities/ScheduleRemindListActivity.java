/*
 * Lists schedule reminders from ScheduleDao in a DragListView and reloads them on every onResume,
 * so the list shows changes made while another screen was on top. Tapping a reminder looks up its
 * schedule by server ID. Missing, revoked or DeleteMe schedules get a toast; otherwise the
 * schedule and the reminder are marked as seen through mQihuaJni before ScheduleDetailActivity
 * opens.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleRemindListAdapter;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleRemindListActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout title_btnBack;
    private ImageView scheduleIcon;
    private TextView title_page;
    private DragListView scheduleList;
    private ScheduleRemindListAdapter adapter;
    /**
     * Shared with the adapter; initData refills this instance in place.
     */
    private List<ScheduleRemind> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_list);
        initTitle();
        initView();
    }

    private void initTitle() {
        title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        scheduleIcon = (ImageView) findViewById(R.id.schedule_icon);
        title_page = (TextView) findViewById(R.id.title_page);
        title_page.setText("日程提醒");

        title_btnBack.setOnClickListener(this);
        scheduleIcon.setOnClickListener(this);
    }

    private void initView() {
        scheduleList = (DragListView) findViewById(R.id.schedule_list);
        adapter = new ScheduleRemindListAdapter(this, list);
        scheduleList.setAdapter(adapter);
        scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift the positions, so the header count is subtracted to index into
                // list.
                int index = position - scheduleList.getHeaderViewsCount();
                final ScheduleRemind item = list.get(index);
                // A reminder refers to its schedule by SchID, looked up as a server ID. A null
                // result or RevokeFlag 1 is treated as deleted.
                Schedule schedule = ScheduleDao.getInstance().getByServId(item.SchID);
                if (schedule != null && schedule.RevokeFlag != 1) {
                    // DeleteMe 1 keeps the schedule but blocks viewing it.
                    if(schedule.DeleteMe == 1){
                        Toast.makeText(ScheduleRemindListActivity.this,"该日程不可看",Toast.LENGTH_SHORT).show();
                    }else{
                        // 标记日程及提醒为已读
                        mQihuaJni.SetSeeInfo(11,schedule.ID);
                        mQihuaJni.SetSeeInfo(12,item.ID);
                        Intent intent = new Intent(ScheduleRemindListActivity.this, ScheduleDetailActivity.class);
                        intent.putExtra("schedule", schedule);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(ScheduleRemindListActivity.this, "该日程已被删除，不可看", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initData() {
        // This local list shadows the field. The field is cleared and refilled so the adapter's
        // reference stays valid.
        List<ScheduleRemind> list = ScheduleDao.getInstance().getAllReminders();
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate also picks up changes after returning from the
        // detail screen.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_btnBack:
                finish();
                break;
            case R.id.schedule_icon:
                startActivity(new Intent(this, ScheduleSplashActivity.class));
                break;
        }
    }
}
