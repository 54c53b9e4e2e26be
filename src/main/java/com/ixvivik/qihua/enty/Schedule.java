package com.ixvivik.qihua.enty;

import android.text.TextUtils;

import com.ixvivik.qihua.dao.Persisted;

import java.io.Serializable;

/**
 * 日程安排
 */
public class Schedule implements Serializable {
    public int ID;
    public int ServID;
    public String Subject;
    public String Content;
    public String StartTime;
    public String StopTime;
    public String RecvUser;
    public int SendUserID;
    public String SendName;
    public String CreateTime;
    public int RepeatType;
    public int RepeatLast;
    public String RepeatText;
    public int RemindType;
    public String RemindText;
    public int EndType;
    public String EndText;
    public int SendFlag;
    public int SendStatus;
    public int SeeFlag;
    public int RecvFlag;
    public int Deleted;
    public int RevokeFlag;
    public String RevokeTime;
    public int DeleteMe;
    @Persisted(required = false)
    public boolean isNotice;
    @Persisted(required = false)
    public Notice notice;
    @Persisted(required = false)
    public String sendAccount;


    /**
     * Snapshot of the twelve editable fields that isChanged compares. ID, ServID, the flags and
     * notice are left at their defaults.
     */
    public Schedule generateTempSchedule(){
        Schedule schedule = new Schedule();
        schedule.Subject = Subject;
        schedule.Content = Content;
        schedule.StartTime = StartTime;
        schedule.StopTime = StopTime;
        schedule.RecvUser = RecvUser;
        schedule.RepeatType = RepeatType;
        schedule.RepeatText = RepeatText;
        schedule.RepeatLast = RepeatLast;
        schedule.RemindType = RemindType;
        schedule.RemindText = RemindText;
        schedule.EndType = EndType;
        schedule.EndText = EndText;
        return schedule;
    }

    /**
     * Returns true when schedule is null or when any compared field differs. Text fields treat
     * null and empty as equal. RepeatType, RepeatLast, RemindType and EndType compare by value, so
     * 0 on one side and 1 on the other is a change.
     */
    public boolean isChanged(Schedule schedule){
        if(schedule != null){
            boolean t1;
            if(TextUtils.isEmpty(schedule.Subject)){
                t1 = TextUtils.isEmpty(Subject);
            }else{
                t1 = schedule.Subject.equals(Subject);
            }
            boolean t2;
            if(TextUtils.isEmpty(schedule.Content)){
                t2 = TextUtils.isEmpty(Content);
            }else{
                t2 = schedule.Content.equals(Content);
            }

            boolean t3;
            if(TextUtils.isEmpty(schedule.StartTime)){
                t3 = TextUtils.isEmpty(StartTime);
            }else{
                t3 = schedule.StartTime.equals(StartTime);
            }

            boolean t4;
            if(TextUtils.isEmpty(schedule.StopTime)){
                t4 = TextUtils.isEmpty(StopTime);
            }else{
                t4 = schedule.StopTime.equals(StopTime);
            }

            boolean t5;
            if(TextUtils.isEmpty(schedule.RecvUser)){
                t5 = TextUtils.isEmpty(RecvUser);
            }else{
                t5 = schedule.RecvUser.equals(RecvUser);
            }

            boolean t6 = schedule.RepeatType == RepeatType;
            boolean t7 = schedule.RepeatLast == RepeatLast;

            boolean t8;
            if(TextUtils.isEmpty(schedule.RepeatText)){
                t8 = TextUtils.isEmpty(RepeatText);
            }else{
                t8 = schedule.RepeatText.equals(RepeatText);
            }

            boolean t9 = schedule.RemindType == RemindType;
            boolean t10;
            if(TextUtils.isEmpty(schedule.RemindText)){
                t10 = TextUtils.isEmpty(RemindText);
            }else{
                t10 = schedule.RemindText.equals(RemindText);
            }

            boolean t11 = schedule.EndType == EndType;

            boolean t12;
            if(TextUtils.isEmpty(schedule.EndText)){
                t12 = TextUtils.isEmpty(EndText);
            }else{
                t12 = schedule.EndText.equals(EndText);
            }

            return !t1 || !t2 || !t3 || !t4 || !t5 || !t6 || !t7 || !t8 || !t9 || !t10 || !t11 || !t12;
        }else{
            return true;
        }
    }
}
