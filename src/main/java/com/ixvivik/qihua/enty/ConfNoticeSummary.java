/*
 * Carries one conference notice and detects edits to it. generateSummary copies six fields into a
 * fresh object, and isChanged compares those same six fields of another object against this one.
 * Passing an earlier generateSummary copy to isChanged therefore tells whether any of the six has
 * since been altered. Ids, flags and file fields play no part in either method.
 */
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
     * Returns a new object holding only subject, joinTime, joinPlace, JoinUser, content and
     * recvusers; every other field keeps its default of 0 or null.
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
     * Returns true when info is null or when any of the six compared text fields differs.
     */
    public boolean isChanged(ConfNoticeSummary info){
        boolean flag = false;
        if(info != null){
            boolean sameSubject;
            // Null and empty count as equal: info.subject null against a subject of "" is the
            // same. info.subject "A" against a null subject calls "A".equals(null), which is
            // false, so it counts as a change. Testing info's field for emptiness first keeps
            // equals from being called on null.
            if(TextUtils.isEmpty(info.subject)){
                sameSubject = TextUtils.isEmpty(subject);
            }else{
                sameSubject = info.subject.equals(subject);
            }

            boolean sameJoinTime;
            if (TextUtils.isEmpty(info.joinTime)) {
                sameJoinTime = TextUtils.isEmpty(joinTime);
            } else {
                sameJoinTime = info.joinTime.equals(joinTime);
            }

            boolean sameJoinPlace;
            if (TextUtils.isEmpty(info.joinPlace)) {
                sameJoinPlace = TextUtils.isEmpty(joinPlace);
            } else {
                sameJoinPlace = info.joinPlace.equals(joinPlace);
            }

            boolean sameJoinUser;
            if (TextUtils.isEmpty(info.JoinUser)) {
                sameJoinUser = TextUtils.isEmpty(JoinUser);
            } else {
                sameJoinUser = info.JoinUser.equals(JoinUser);
            }

            boolean sameContent;
            if (TextUtils.isEmpty(info.content)) {
                sameContent = TextUtils.isEmpty(content);
            } else {
                sameContent = info.content.equals(content);
            }

            boolean sameRecvusers;
            if (TextUtils.isEmpty(info.recvusers)) {
                sameRecvusers = TextUtils.isEmpty(recvusers);
            } else {
                sameRecvusers = info.recvusers.equals(recvusers);
            }

            // Non-empty values compare exactly and case-sensitively, so a trailing space or a
            // change of letter case counts as a change.
            if(!sameSubject || !sameJoinTime || !sameJoinPlace || !sameJoinUser || !sameContent || !sameRecvusers){
                flag = true;
            }
        }else{
            // A null info is reported as changed rather than raising an error.
            flag = true;
        }

        return flag;
    }
}
