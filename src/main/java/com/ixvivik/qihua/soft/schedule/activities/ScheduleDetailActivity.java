/*
 * Shows one schedule passed in the launching intent's "schedule" extra. restoreView fills the
 * subject, times, content, share list, repeat text and reminder text from that object, and it runs
 * again after an edit. Only the sender sees the top-right menu, whose popup leads to editing in
 * ScheduleAddActivity or to deletion through mQihuaJni.RevokeSchedule. Deletion finishes
 * asynchronously: HanderRecvMsg receives message 200802, marks the record deleted in ScheduleDao
 * and finishes with RESULT_CANCELED so the opener can refresh. The shared-user grid is backed by
 * userInfors, which setSharePerson refills in place.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleDetailAdapter;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 日程详情
 */
public class ScheduleDetailActivity extends BaseActivity implements View.OnClickListener{
    private TextView txtName,txtTime,fromName,startTime,stopTime,repetition,remind,share_person,tv_content;
    private RelativeLayout title_btnBack;
    private ImageView iv_more;
    /**
     * Built on the first tap of iv_more in checkPOP and reused after that.
     */
    private PopupWindow mPopupwinow = null;// 界面右上角 +
    /**
     * The adapter holds this same list instance, so setSharePerson clears and refills it instead
     * of replacing it, then calls notifyDataSetChanged.
     */
    private List<UserInfor> userInfors = new ArrayList<>();
    private ScheduleDetailAdapter adapter;
    private MyGridView gridView;
    private Schedule schedule;
    /**
     * Request code for the edit screen. ScheduleRecordActivity also compares results against it.
     */
    public static final int REQUEST_CODE_SCHEDULE_EDIT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail);
        checkNotice(false);
        // The order matters: init loads schedule, which initView reads through SendUserID, and
        // initView creates the adapter that restoreView fills through setSharePerson.
        init();
        initTitle();
        initView();
        restoreView();
    }

    private void init() {
        schedule = (Schedule)getIntent().getSerializableExtra("schedule");
    }

    private void initTitle() {
        title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        title_btnBack.setOnClickListener(this);
        iv_more.setOnClickListener(this);
    }

    private void initView() {
        txtName = (TextView) findViewById(R.id.txtName);
        txtTime = (TextView) findViewById(R.id.txtTime);
        fromName = (TextView) findViewById(R.id.fromName);
        startTime = (TextView) findViewById(R.id.startTime);
        stopTime = (TextView) findViewById(R.id.stopTime);
        repetition = (TextView) findViewById(R.id.repetition);
        remind = (TextView) findViewById(R.id.remind);
        share_person = (TextView) findViewById(R.id.share_person);
        findViewById(R.id.share_parent).setOnClickListener(this);
        tv_content = (TextView) findViewById(R.id.tv_content);
        gridView = (MyGridView) findViewById(R.id.gridView_schedule);
        adapter = new ScheduleDetailAdapter(this,userInfors);
        gridView.setAdapter(adapter);
        //只有发送人可以编辑或删除
        if(schedule.SendUserID != mQihuaJni.GetUserID()){
            iv_more.setVisibility(View.GONE);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Tapping one's own avatar, matched by Account against the current user, opens
                // PersonalInfoActivity. Anyone else opens UserInforAcitvity. Both receive the
                // UserInfor as the "User" extra, and a null current user takes the else branch.
                if (null != QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance()) && userInfors.get(position).Account.equals(
                        QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance()).Account)) {
                    Intent intent = new Intent(ScheduleDetailActivity.this, PersonalInfoActivity.class);
                    intent.putExtra("User", (Serializable)userInfors.get(position));
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(ScheduleDetailActivity.this, UserInforAcitvity.class);
                    intent.putExtra("User", (Serializable)userInfors.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    private void restoreView() {
        // Reads only fields of schedule, so onActivityResult can call it again after reloading the
        // object.
        txtName.setText(schedule.Subject);
        txtTime.setText(StringUtils.getNewsData(schedule.CreateTime,true));
        fromName.setText(schedule.SendName);
        try {
            if(!TextUtils.isEmpty(schedule.StartTime)){
                // Keeps the first 16 characters. A shorter string throws
                // StringIndexOutOfBoundsException, which the catch below swallows; that also skips
                // the rest of this block, so the stop time and content stay unset.
                startTime.setText(schedule.StartTime.substring(0, 16));
            }
            if(!TextUtils.isEmpty(schedule.StopTime)){
                stopTime.setText(schedule.StopTime.substring(0, 16));
            }
            // A null Content throws inside getContentSpannable and is caught here as well.
            tv_content.setText(getContentSpannable(schedule.Content));
        }catch (Exception e){
            e.printStackTrace();
        }
        //分享人
        setSharePerson();
        //重复
        setRepeatView();
        //提醒
        setRemindView();
    }


    //content内容的span
    public static SpannableString getContentSpannable(String content) {
        // Prefixes the label "说明：" and colours only the content part black, so the label keeps the
        // TextView's default colour. The label is 3 characters long: content "abc" gives "说明：abc"
        // with the span from 3 to 6. Null content turns into "说明：null" in the string but then
        // throws NullPointerException at content.length().
        String text = "说明：" + content;
        SpannableString spanString = new SpannableString(text);
        ForegroundColorSpan colorSpan;
        int index = "说明：".length();
        colorSpan = new ForegroundColorSpan(Color.BLACK);
        spanString.setSpan(colorSpan, index, index + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * 设置分享人
     * */
    private void setSharePerson() {
        // When RecvUser is empty, the count and grid are cleared.
        if(!TextUtils.isEmpty(schedule.RecvUser)){
            // Shows the count of every listed ID, including IDs not found locally: "3,7,9" shows
            // "3人" even if fewer avatars appear.
            String[] userIds = schedule.RecvUser.split(",");
            share_person.setText(userIds.length+"人");
            List<UserInfor> users = new ArrayList<>();
            for(String id : userIds){
                // Each ID must parse as an integer; otherwise Integer.valueOf throws
                // NumberFormatException, which nothing here catches. IDs with no local user are
                // skipped and do not count toward the limit.
                UserInfor user = dbSevice.getUserById(Integer.valueOf(id));
                if(user != null){
                    users.add(user);
                }
                //最多只能显示5个部分分享人
                if(users.size() == 5){
                    break;
                }
            }
            userInfors.clear();
            userInfors.addAll(users);
            adapter.notifyDataSetChanged();
        }else{
            share_person.setText("");
            userInfors.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置重复
     * */
    private void setRepeatView() {
        // A RepeatType that matches no case leaves the repetition text as it was.
        switch (schedule.RepeatType) {
            case ScheduleConfig.REPEAT_NONE:
                repetition.setText("不重复");
                break;
            case ScheduleConfig.REPEAT_WEEK:
                StringBuilder sb = new StringBuilder();
                // Weekly and monthly repeats append the end condition after a full-width comma.
                // Custom calendar repeats show only the ScheduleConfig text.
                sb.append(getWeekRepeatInfo(schedule.RepeatText)).append("，")
                        .append(getEndText());
                repetition.setText(sb.toString());
                break;
            case ScheduleConfig.REPEAT_MONTH:
                StringBuilder result = new StringBuilder();
                result.append(ScheduleConfig.getMonthRepeatInfo(schedule.RepeatText, schedule.RepeatLast))
                        .append("，")
                        .append(getEndText());
                repetition.setText(result.toString());
                break;
            case ScheduleConfig.REPEAT_DEFINE:
                repetition.setText(ScheduleConfig.getCalendarRepeatInfo(schedule.RepeatText));
                break;
        }
    }

    /**
     * 获取结束重复断言
     * */
    private String getEndText(){
        // An EndType that matches no case yields an empty string, which leaves a trailing comma in
        // the repeat text. Example: REPEAT_FINISH_COUNT with EndText "5" gives "重复5次".
        String text = "";
        switch (schedule.EndType) {
            case ScheduleConfig.REPEAT_FINISH_NONE:
                text = "从不结束";
                break;
            case ScheduleConfig.REPEAT_FINISH_COUNT:
                text = "重复" + schedule.EndText + "次";
                break;
            case ScheduleConfig.REPEAT_FINISH_DATE:
                text = schedule.EndText + "结束";
                break;
        }
        return text;
    }

    /**
     * 获取周重复断言
     * */
    private String getWeekRepeatInfo(String txt){
        // The weekday labels come from the repeat_weeks array, so ScheduleConfig can map
        // RepeatText to names.
        String[] weeks = getResources().getStringArray(R.array.repeat_weeks);
        return ScheduleConfig.getWeekRepeatInfo(txt,weeks);
    }

    /**
     * 设置提醒
     * */
    private void setRemindView() {
        // Stays empty when RemindType matches no case, so the reminder view is cleared.
        String remindInfo = "";
        switch (schedule.RemindType){
            case ScheduleConfig.SCHEDULE_REMIND_NONE:
                remindInfo = "不提醒";
                break;
            case ScheduleConfig.SCHEDULE_REMIND_HAPPEN:
                remindInfo = "事件发生时提醒";
                break;
            case ScheduleConfig.SCHEDULE_REMIND_BEFORE:
                // ScheduleConfig turns RemindText into the lead-time wording that goes between
                // "提前" and "提醒".
                String str = ScheduleConfig.getRemindBeforeTime(schedule.RemindText);
                remindInfo = "提前"+str+"提醒";
                break;
            case ScheduleConfig.SCHEDULE_REMIND_DEFINE:
                // A custom reminder shows RemindText unchanged.
                remindInfo = schedule.RemindText + "提醒";
                break;
        }
        remind.setText(remindInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_btnBack:
                finish();
                break;
            case R.id.share_parent:
                showSharePerson();
                break;
            case R.id.iv_more:
                checkPOP();
                break;
        }
    }



    private void showSharePerson() {
        // Passes the raw comma-separated RecvUser string, so the list screen can show every
        // recipient and not only the five in the grid.
        Intent intent = new Intent(this,ScheduleShareUserListActivity.class);
        intent.putExtra("userIds",schedule.RecvUser);
        startActivity(intent);
    }


    private void checkPOP(){
        // The popup view and its listeners are built once; later taps only show it again.
        if(mPopupwinow==null){
            View popV= View.inflate(this, R.layout.titlebar_menu_schedule, null);
            TextView menu_group=(TextView)popV.findViewById(R.id.menu_1);
            TextView menu_others=(TextView)popV.findViewById(R.id.menu_2);
            menu_group.setOnClickListener(new View.OnClickListener() {//编辑
                @Override
                public void onClick(View v) {
                    // Each menu item dismisses the popup before acting, so it does not stay over
                    // the next dialog or screen.
                    mPopupwinow.dismiss();
                    editSchedule();
                }
            });
            menu_others.setOnClickListener(new View.OnClickListener() {//删除
                @Override
                public void onClick(View view) {
                    mPopupwinow.dismiss();
                    deleteSchedule();
                }
            });
            // A focusable popup with a background drawable is dismissed by touches outside it.
            mPopupwinow=new PopupWindow(popV, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);//WRAP_CONTENT
            mPopupwinow.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bg_nothing));
        }
        // Anchored below iv_more, shifted left by Utility.dip2px(this, 40) and down 5 pixels.
        mPopupwinow.showAsDropDown(iv_more,-Utility.dip2px(this, 40), 5);
    }

    /**
     * 删除日程
     * */
    private void deleteSchedule() {
        CommonAlertDialog commonAlertDialog = new CommonAlertDialog();
        // Only the confirming button (result true) goes ahead. The loading dialog stays up until
        // HanderRecvMsg handles message 200802.
        commonAlertDialog.show("提示", "确定删除？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
            @Override
            public void onCallBack(boolean result) {
                if (result) {
                    showLoadingDialog();
                    mQihuaJni.RevokeSchedule(schedule.ID);
                }
            }
        }, this);
    }

    /**
     * 编辑日程
     * */
    private void editSchedule() {
        Intent intent = new Intent(this,ScheduleAddActivity.class);
        // The whole Schedule goes in the "schedule" extra, for ScheduleAddActivity to prefill.
        intent.putExtra("schedule",schedule);
        startActivityForResult(intent, REQUEST_CODE_SCHEDULE_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android also delivers RESULT_CANCELED when the started activity sets no result. So
        // whenever the edit screen closes this way, the schedule is reloaded from ScheduleDao by
        // ID and redrawn.
        if(REQUEST_CODE_SCHEDULE_EDIT == requestCode && resultCode == RESULT_CANCELED){
            //更新编辑的日程
            schedule = ScheduleDao.getInstance().getById(schedule.ID);
            restoreView();
        }
    }

    @Override
    public void HanderRecvMsg(int MessageID,int result,int Subject,String para1,String para2,String para3) {
        super.HanderRecvMsg(MessageID,result,Subject,para1, para2, para3);
        switch (MessageID) {
            // The loading dialog closes on any result. Only result 0 marks the schedule deleted
            // locally and returns RESULT_CANCELED, so a caller using REQUEST_CODE_SCHEDULE_EDIT
            // reloads its list.
            case 200802:{
                dismissDialog();
                if(result == 0){
                    Toast.makeText(this,"已删除",Toast.LENGTH_SHORT).show();
                    ScheduleDao.getInstance().markDeleted(schedule.ID);
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            }
        }
    }
}
