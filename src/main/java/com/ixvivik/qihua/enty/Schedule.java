/*
 * Stores one calendar entry with its time range, recipients, repeat, reminder and end rules, and
 * delivery flags, and detects edits to it. generateTempSchedule copies twelve content fields into
 * a new object, and isChanged compares exactly those twelve fields of a given schedule against
 * this one. Passing an earlier copy to isChanged therefore shows whether any of them has since
 * been altered. Server ids, send and see flags, and isNotice, notice and sendAccount play no part
 * in either method.
 */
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
     * Returns a new Schedule with Subject, Content, StartTime, StopTime and RecvUser copied, along
     * with the repeat, remind and end types and texts and RepeatLast. ID, ServID, the flags and
     * notice stay at 0, false or null.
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
     * Returns true for a null schedule, and otherwise when any compared field differs. Text fields
     * treat null and empty as equal and otherwise compare exactly; int fields compare by value.
     */
    public boolean isChanged(Schedule schedule){
        if(schedule != null){
            boolean sameSubject;
            // When the other schedule's text is empty, this side only has to be empty as well,
            // which keeps equals from being called on null. For example, Subject null against ""
            // counts as the same, but "Team" against "team" counts as a change.
            if(TextUtils.isEmpty(schedule.Subject)){
                sameSubject = TextUtils.isEmpty(Subject);
            }else{
                sameSubject = schedule.Subject.equals(Subject);
            }
            boolean sameContent;
            if(TextUtils.isEmpty(schedule.Content)){
                sameContent = TextUtils.isEmpty(Content);
            }else{
                sameContent = schedule.Content.equals(Content);
            }

            boolean sameStartTime;
            if(TextUtils.isEmpty(schedule.StartTime)){
                sameStartTime = TextUtils.isEmpty(StartTime);
            }else{
                sameStartTime = schedule.StartTime.equals(StartTime);
            }

            boolean sameStopTime;
            if(TextUtils.isEmpty(schedule.StopTime)){
                sameStopTime = TextUtils.isEmpty(StopTime);
            }else{
                sameStopTime = schedule.StopTime.equals(StopTime);
            }

            boolean sameRecvUser;
            if(TextUtils.isEmpty(schedule.RecvUser)){
                sameRecvUser = TextUtils.isEmpty(RecvUser);
            }else{
                sameRecvUser = schedule.RecvUser.equals(RecvUser);
            }

            // The repeat, remind and end types compare as plain ints, so RepeatType 0 against 2 is
            // a change even when both texts match.
            boolean sameRepeatType = schedule.RepeatType == RepeatType;
            boolean sameRepeatLast = schedule.RepeatLast == RepeatLast;

            boolean sameRepeatText;
            if(TextUtils.isEmpty(schedule.RepeatText)){
                sameRepeatText = TextUtils.isEmpty(RepeatText);
            }else{
                sameRepeatText = schedule.RepeatText.equals(RepeatText);
            }

            boolean sameRemindType = schedule.RemindType == RemindType;
            boolean sameRemindText;
            if(TextUtils.isEmpty(schedule.RemindText)){
                sameRemindText = TextUtils.isEmpty(RemindText);
            }else{
                sameRemindText = schedule.RemindText.equals(RemindText);
            }

            boolean sameEndType = schedule.EndType == EndType;

            boolean sameEndText;
            if(TextUtils.isEmpty(schedule.EndText)){
                sameEndText = TextUtils.isEmpty(EndText);
            }else{
                sameEndText = schedule.EndText.equals(EndText);
            }

            // The result ORs twelve mismatch checks, so one differing field is enough. ID, ServID,
            // the flag fields and isNotice never affect it.
            return !sameSubject || !sameContent || !sameStartTime || !sameStopTime || !sameRecvUser || !sameRepeatType || !sameRepeatLast || !sameRepeatText || !sameRemindType || !sameRemindText || !sameEndType || !sameEndText;
        }else{
            return true;
        }
    }
}
