package com.ixvivik.qihua.enty;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 会议通知数据
 */
public class ConfNoticeSummary implements Serializable {
    public int id;
    public String senduser;
    public String sendName;
    public int ServID;
    public int noticeid;
    public int draftflag;
    public String content;
    public String docfile;
    public String URL;
    public String recvusers;
    public String recvdepartments;
    public String curtime;
    public String subject;
    public String joinTime;
    public String joinPlace;
    public String JoinUser;
    public int Deleted;
    public int SendFlag;
    public int RecvFlag;
    public int SeeFlag;
    public int fwid;
    public int SendStatus;
    public String localdocfile;

    /**
     * Snapshot holding only the six fields isChanged compares. Ids, flags and file fields stay at
     * their defaults, so it is for comparison only, not a full copy.
     */
    public ConfNoticeSummary generateSummary(){
        ConfNoticeSummary summary = new ConfNoticeSummary();
        summary.subject = subject;
        summary.joinTime = joinTime;
        summary.joinPlace = joinPlace;
        summary.JoinUser = JoinUser;
        summary.content = content;
        summary.recvusers = recvusers;
        return summary;
    }

    /**
     * Returns true when info is null or when subject, joinTime, joinPlace, JoinUser, content or
     * recvusers differs. Null and empty strings count as equal, so null against "" is unchanged,
     * while "a" against "A" is a change.
     */
    public boolean isChanged(ConfNoticeSummary info){
        boolean flag = false;
        if(info != null){
            boolean temp1;
            if(TextUtils.isEmpty(info.subject)){
                temp1 = TextUtils.isEmpty(subject);
            }else{
                temp1 = info.subject.equals(subject);
            }

            boolean temp2;
            if (TextUtils.isEmpty(info.joinTime)) {
                temp2 = TextUtils.isEmpty(joinTime);
            } else {
                temp2 = info.joinTime.equals(joinTime);
            }

            boolean temp3;
            if (TextUtils.isEmpty(info.joinPlace)) {
                temp3 = TextUtils.isEmpty(joinPlace);
            } else {
                temp3 = info.joinPlace.equals(joinPlace);
            }

            boolean temp4;
            if (TextUtils.isEmpty(info.JoinUser)) {
                temp4 = TextUtils.isEmpty(JoinUser);
            } else {
                temp4 = info.JoinUser.equals(JoinUser);
            }

            boolean temp5;
            if (TextUtils.isEmpty(info.content)) {
                temp5 = TextUtils.isEmpty(content);
            } else {
                temp5 = info.content.equals(content);
            }

            boolean temp6;
            if (TextUtils.isEmpty(info.recvusers)) {
                temp6 = TextUtils.isEmpty(recvusers);
            } else {
                temp6 = info.recvusers.equals(recvusers);
            }

            if(!temp1 || !temp2 || !temp3 || !temp4 || !temp5 || !temp6){
                flag = true;
            }
        }else{
            flag = true;
        }

        return flag;
    }
}
