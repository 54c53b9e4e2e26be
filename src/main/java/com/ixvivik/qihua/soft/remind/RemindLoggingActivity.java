/*
 * Shows the reminder records attached to one notice, or to one telephone notice when the intent
 * type is 5. loadData reads the intent extras, shows a loading dialog and asks
 * mQihuaJni.GetRemindDetail for the comma-joined IDs of the passed Sendremind list. When
 * HanderRecvMsg later receives id 200622 with cmd 0, it reads the details for those same IDs from
 * the database into remindList and refreshes LoggingAdapter. Each row is a string map read through
 * the keys endflag, starttime, method, membercount and member. Tapping a row resolves its member
 * IDs to users and opens SendScopePeopleListActivity. The right title button opens
 * AddRemindActivity and closes this screen, up to a cap of five reminders.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;

public class RemindLoggingActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    private ListView listView;
    private LoggingAdapter adapter;
    private Notice notice;
    /**
     * Row maps from the database; the whole list is swapped in HanderRecvMsg, and LoggingAdapter
     * reads this field directly.
     */
    ArrayList<HashMap<String, String>> remindList = new ArrayList<>();
    private ArrayList<UserInfor> userList = new ArrayList<>();
    ArrayList<Sendremind> sendReminds=new ArrayList<>();

    /**
     * A value of 5 selects the telnoticeid extra; any other value makes loadData and onClick use
     * the serialized notice extra.
     */
    private int type=0;
    private int telNoticeId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_logging_activity);
        initViews();
        loadData();
    }

    private void initViews() {
        leftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        rightLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        rightLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_layout_title);
        titleView.setText("提醒记录");
        listView = (ListView) findViewById(R.id.logging_list);
        adapter = new LoggingAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Only rows with a non-empty "member" value open the people list; loadUsers fills userList
     * synchronously before it is put into the intent.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(remindList!=null&&remindList.get(position).get("member")!=null){
                String member=remindList.get(position).get("member");
                if(!TextUtils.isEmpty(member)) {
                    loadUsers(member);
                    Intent intent = new Intent(RemindLoggingActivity.this, SendScopePeopleListActivity.class);
                    intent.putExtra("data", userList);
                    startActivity(intent);
                }
            }
        }
    };

    private void loadData() {
        type=getIntent().getIntExtra("type", 11100);
        if(type==5){
            telNoticeId=getIntent().getIntExtra("telnoticeid",0);
        }else{
            notice = (Notice) getIntent().getSerializableExtra("notice");
        }
        if(sendReminds.size()>0){
            sendReminds.clear();
        }
        sendReminds = (ArrayList<Sendremind>) getIntent().getSerializableExtra("sendreminds");
        showLoadingDialog("请稍侯");
        // The detail request answers asynchronously through HanderRecvMsg, which also closes the
        // loading dialog.
        mQihuaJni.GetRemindDetail(0, getSendRemindIds());
    }

    /**
     * Splits member on commas and looks up each ID, e.g. "3,7" gives two lookups in that order. A
     * non-numeric entry throws, and the exception is caught, so userList keeps only the users
     * added before that entry.
     */
    private void loadUsers(String member) {
        try {
            userList.clear();
            String[] members = member.split(",");
            for(int i=0;i<members.length;++i) {
                UserInfor user = dbSevice.getUserById(Integer.parseInt(members[i]));
                userList.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefixes every ID with a comma and strips the first one, e.g. IDs 12 and 15 give ",12,15"
     * and then "12,15". It returns an empty string when the list is null or empty.
     */
    private String getSendRemindIds(){
        String sendRemindIdStr="";
        if(sendReminds!=null&&sendReminds.size()>0) {
            for (int i = 0; i < sendReminds.size(); i++) {
                sendRemindIdStr= sendRemindIdStr+ "," + sendReminds.get(i).ID;
            }
            sendRemindIdStr=sendRemindIdStr.substring(1);
        }
        return sendRemindIdStr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                //添加提醒
                int length = remindList.size();
                if (length >= 5) {
                    showToast("最多创建5条提醒");
                    break;
                }

                Intent intent = new Intent(RemindLoggingActivity.this, AddRemindActivity.class);
                intent.putExtra("spinner", length);
                // For notice-based entries, subtype 0, 1 and 2 map to add types 2, 3 and 4. Any
                // other subtype sends no "type" extra. Telephone notices always send type 5 with
                // their ID.
                if(type!=5){
                    intent.putExtra("noticeId", notice.ID);
                    if (notice.subtype == 0) {
                        MLog.i("aaa", "notice.subtype+普通通知=000=");
                        intent.putExtra("type", 2);
                    } else if (notice.subtype == 1) {
                        MLog.i("aaa", "notice.subtype+会议通知=1111=");
                        intent.putExtra("type", 3);

                    } else if (notice.subtype == 2) {
                        MLog.i("aaa", "notice.subtype+活动通知=222=");
                        intent.putExtra("type", 4);
                    }
                }else {
                    intent.putExtra("telnoticeid", telNoticeId);
                    intent.putExtra("type", 5);
                }

                startActivity(intent);
                // This screen is finished after launching the add screen, so it is not left on the
                // back stack beneath it.
                finish();
                break;
        }
    }

    @Override
    public void HanderRecvMsg(int msg_id, int msg_cmd, int msg_code, String jarr, String local, String server) {
        // Only message 200622 is handled here; a msg_cmd other than 0 just closes the dialog. The
        // base handler still runs for every message.
        switch (msg_id) {
            case 200622:
                dismissDialog();
                if(msg_cmd==0){
                    remindList=dbSevice.listReminderDetails(getSendRemindIds());
                    adapter.notifyDataSetChanged();
                }
                break;
        }
        super.HanderRecvMsg(msg_id, msg_cmd, msg_code, jarr, local, server);
    }

    /**
     * Binds each row map to a status label, a start time and a method label.
     */
    class LoggingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return remindList.size();
        }

        @Override
        public Object getItem(int position) {
            return remindList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(RemindLoggingActivity.this).inflate(R.layout.remind_loging_list_item, null);
                holder.promptView = (TextView) convertView.findViewById(R.id.prompt);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.typeView = (TextView) convertView.findViewById(R.id.type);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // An endflag of "1" shows the reminded label and appends membercount to the method
            // text. For example, method "2" with membercount "3" shows "电话提醒3人". An endflag of "0"
            // shows the not-reminded label and the bare method text.
            String flag=remindList.get(position).get("endflag");
            if (flag.equals("1")) {
                holder.promptView.setText("已提醒");
            } else if (flag.equals("0")){
                holder.promptView.setText("未提醒");
            }
            holder.timeView.setText(remindList.get(position).get("starttime"));
            String method=remindList.get(position).get("method");
            if(method.equals("1")){
                if(flag.equals("1")){
                    holder.typeView.setText("弹窗提醒"+remindList.get(position).get("membercount")+"人");
                }else{
                    holder.typeView.setText("弹窗提醒");
                }
            }else if(method.equals("2")){
                if(flag.equals("1")){
                    holder.typeView.setText("电话提醒"+remindList.get(position).get("membercount")+"人");
                }else{
                    holder.typeView.setText("电话提醒");
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView promptView;
            TextView timeView;
            TextView typeView;
            ImageView arrowView;
        }
    }

}
