/*
 * Reads and updates schedules in Qihua_schedule and their reminders in Qihua_schremind through
 * BaseDao's reflection-based queries. Each query takes its column list from FieldNames.forClass
 * and uses it both to build the SELECT and to name the fields to fill. Filters are appended as
 * literal SQL text. Every schedule query keeps only rows with SendStatus 0, and the sent and
 * received views split on SendFlag and RecvFlag. A single lazily created instance uses the
 * application's QihuaJni.
 */
package com.ixvivik.qihua.dao;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDao extends BaseDao {

    private static ScheduleDao instance;

    protected ScheduleDao(QihuaJni jni) {
        super(jni);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ScheduleDao getInstance() {
        if (instance == null) {
            synchronized (ScheduleDao.class) {
                if (instance == null) {
                    instance = new ScheduleDao(QihuaJni.getInstance(QIhuaAPP.getInstance()));
                }
            }
        }
        return instance;
    }

    public List<Schedule> getSentList() {
        List<String> cols = FieldNames.forClass(Schedule.class);
        String sql = "SELECT " + joinColumns(cols) + " FROM Qihua_schedule  where SendFlag =1 and Deleted = 0 and SendStatus =0  and revokeFlag = 0 order by CreateTime desc";
        return queryList(sql, cols, Schedule.class);
    }

    public List<Schedule> getReceivedList() {
        List<String> cols = FieldNames.forClass(Schedule.class);
        String sql = "SELECT " + joinColumns(cols) + " FROM Qihua_schedule  where RecvFlag = 1 and SendStatus =0 and deleted = 0 order by CreateTime desc";
        return queryList(sql, cols, Schedule.class);
    }

    public List<Schedule> getUnreadReceivedList() {
        List<String> cols = FieldNames.forClass(Schedule.class);
        String sql = "SELECT " + joinColumns(cols) + " FROM Qihua_schedule  where SendFlag = 0 and RecvFlag = 1 and SendFlag = 0 and SendStatus =0 and SeeFlag = 0 and Deleted = 0 order by CreateTime desc";
        return queryList(sql, cols, Schedule.class);
    }

    /**
     * The numeric id is concatenated directly into the SQL; queryFirst keeps only the first row of
     * the ordered result.
     */
    public Schedule getById(int id) {
        List<String> cols = FieldNames.forClass(Schedule.class);
        String sql = "SELECT " + joinColumns(cols) + " FROM Qihua_schedule  where SendStatus =0 and id =" + id + " order by CreateTime desc";
        return queryFirst(sql, cols, Schedule.class);
    }

    public Schedule getByServId(int id) {
        List<String> cols = FieldNames.forClass(Schedule.class);
        String sql = "SELECT " + joinColumns(cols) + " FROM Qihua_schedule  where SendStatus =0 and ServID =" + id + " order by CreateTime desc";
        return queryFirst(sql, cols, Schedule.class);
    }

    public int countUnseen() {
        return count("SELECT ID FROM Qihua_schedule where RecvFlag = 1 and SeeFlag =0 and Deleted = 0 and SendStatus =0 ");
    }

    public List<Schedule> getActiveBetween(String from, String to) {
        List<String> cols = FieldNames.forClass(Schedule.class);
        // Times are compared as text, so they order correctly only if from, to and the stored
        // values share one sortable format. A schedule qualifies if it starts before to and either
        // repeats or starts after from.
        String sql = "SELECT " + joinColumns(cols) + " FROM Qihua_schedule  where startTime < '" +
                to + "' and (RepeatType != 0 or StartTime > '" + from + "' ) and SendStatus =0 and revokeFlag = 0 and DeleteMe =0 order by CreateTime desc";
        return queryList(sql, cols, Schedule.class);
    }

    public List<Schedule> searchSent(String query) {
        // quotes are doubled so the search text stays inside the SQL literal
        String likeCaluse = " and Subject like '%" + String.valueOf(query).replace("'", "''") + "%' ";
        List<String> cols = FieldNames.forClass(Schedule.class);
        String sql = "SELECT " + joinColumns(cols) + " FROM Qihua_schedule  where SendFlag =1 and Deleted = 0 and SendStatus =0  and revokeFlag = 0 " + likeCaluse + " order by CreateTime desc";
        return queryList(sql, cols, Schedule.class);
    }

    public List<Schedule> searchReceived(String query) {
        // quotes are doubled so the search text stays inside the SQL literal
        String likeCaluse = " and Subject like '%" + String.valueOf(query).replace("'", "''") + "%' ";
        List<String> cols = FieldNames.forClass(Schedule.class);
        String sql = "SELECT " + joinColumns(cols) + " FROM Qihua_schedule  where RecvFlag = 1 and SendStatus =0 and deleted = 0  " + likeCaluse + " order by CreateTime desc";
        return queryList(sql, cols, Schedule.class);
    }

    public void markDeleted(int id) {
        // Soft delete: the row stays, but the Deleted = 0 filter hides it from the sent, received
        // and search lists.
        execute("update Qihua_schedule set deleted = 1 where id = " + id);
    }

    /*
    关联schedule获取remind
     */
    public List<ScheduleRemind> getAllReminders() {
        // Joins each reminder to its schedule by SchID = ServID; group by a.Id keeps one row per
        // reminder even if several schedules share a ServID.
        List<String> scheduleRemindscols = FieldNames.forClass(ScheduleRemind.class);
        List<String> scheduleCols = new ArrayList<>();
        scheduleCols.add("Subject");
        scheduleCols.add("StartTime");
        scheduleCols.add("StopTime");
        scheduleCols.add("Content");
        scheduleCols.add("DeleteMe");
        scheduleCols.add("RevokeFlag");
        String sql = "SELECT " + joinColumnsWithAlias(scheduleRemindscols, "a") + "," + joinColumnsWithAlias(scheduleCols, "b") + " FROM Qihua_schremind a , qihua_schedule b  where a.Deleted = 0 and a.SchID = b.ServID group by a.Id order by a.ID desc";
        // The list is extended only after the SQL is built, so the field list follows the select
        // order: reminder columns first, then the six schedule columns. ScheduleRemind must expose
        // these as public fields with the same names.
        scheduleRemindscols.addAll(scheduleCols);
        return queryList(sql, scheduleRemindscols, ScheduleRemind.class);
    }

    public ScheduleRemind getReminderById(int id) {
        List<String> cols = FieldNames.forClass(ScheduleRemind.class);
        String sql = "SELECT " + joinColumns(cols) + " FROM qihua_schremind where id =" + id;
        return queryFirst(sql, cols, ScheduleRemind.class);
    }

    public List<ScheduleRemind> getUnseenReminders() {
        List<String> scheduleRemindscols = FieldNames.forClass(ScheduleRemind.class);
        // The schedule is joined only to drop reminders whose schedule is revoked or marked
        // DeleteMe; only reminder columns are selected.
        String sql = "SELECT " + joinColumnsWithAlias(scheduleRemindscols, "a") + " FROM Qihua_schremind a , qihua_schedule b where a.SeeFlag = 0 and a.Deleted = 0 and a.SchID = b.ServID and b.RevokeFlag= 0 and b.DeleteMe=0 group by a.ID order by a.ID desc";
        return queryList(sql, scheduleRemindscols, ScheduleRemind.class);
    }

    public int countUnseenReminders() {
        return count("SELECT ID FROM qihua_schremind where SeeFlag =0 and Deleted = 0 ");
    }
}
