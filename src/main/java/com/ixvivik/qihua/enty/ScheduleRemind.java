/*
 * Serializable reminder record holding a SchID number, a remind time, sender details and see and
 * delete flags.
 */
package com.ixvivik.qihua.enty;

import com.ixvivik.qihua.dao.Persisted;

import java.io.Serializable;

/**
 * 日程安排提醒
 */
public class ScheduleRemind implements Serializable {
    public int ID;
    public int ServID;
    public int SchID;
    public String RemindTime;
    public int SendUserID;
    public String SendName;
    public int SeeFlag;
    public int Deleted;

    @Persisted(required = false)
    public Schedule schedule;
    @Persisted(required = false)
    public int DeleteMe;
    @Persisted(required = false)
    public String Subject;
    @Persisted(required = false)
    public String Content;
    @Persisted(required = false)
    public String StartTime;
    @Persisted(required = false)
    public String StopTime;
    @Persisted(required = false)
    public int RevokeFlag;
}
