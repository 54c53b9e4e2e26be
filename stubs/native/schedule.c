/*
 * Stand-in for the Qihua engine (libqihuadll), schedule reminders: the real engine has the company's
 * server remind the receivers of a schedule at its reminder time; the app then finds a
 * Qihua_schremind row (SchID = the schedule's ServID; read by ScheduleDao.getAllReminders /
 * getUnseenReminders / getReminderById), the messages tab's "schedule reminder" row
 * (qihua_messagenew isservice 1, servicetype 15) and the event 100033 (a1 = the reminder's ID).
 * This plain stand-in does the same locally for the signed-in user when the schedule is shared
 * with them: a sent or modified schedule with a reminder (RemindType 1 at the start, 2 RemindText
 * minutes before it, 3 at the custom time "yyyy-MM-dd HH:mm") gets a waiting thread that writes the
 * reminder when that time comes, unless the schedule was changed, revoked or deleted meanwhile or
 * another database was selected. A reminder time already past when the schedule is sent is
 * dropped.
 *
 * SendSchedule / SendModifySchedule also update the row and answer events 200801 / 200804 (the
 * rest of schedules: eng_schedule.c).
 */
#include "engine.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* Reminder time of a live schedule shared with me ("" when none). */
#define REMIND_TIME_SQL \
    "SELECT CASE RemindType WHEN 1 THEN datetime(StartTime)" \
    " WHEN 2 THEN datetime(StartTime, '-' || CAST(RemindText AS INTEGER) || ' minutes')" \
    " WHEN 3 THEN datetime(RemindText) END FROM Qihua_schedule" \
    " WHERE ID = ? AND RecvFlag = 1 AND SendStatus = 0 AND RevokeFlag = 0 AND Deleted = 0 AND DeleteMe = 0"

typedef struct { int id; char *when; char *db; } Due;

static char *db_name(void)
{
    sqlite3 *db = eng_db();
    const char *f = db ? sqlite3_db_filename(db, "main") : NULL;
    return strdup(f ? f : "");
}

static int seconds_until(const char *when)
{
    return eng_int(0, "SELECT CAST(strftime('%s', ?) AS INTEGER) - CAST(strftime('%s', 'now', 'localtime') AS INTEGER)",
                   "s", when);
}

static void *remind_when_due(void *arg)
{
    Due *d = arg;
    for (int wait; (wait = seconds_until(d->when)) > 0; ) sleep((unsigned)wait);

    int rid = 0;
    eng_lock();
    char *db = db_name(), *when = eng_str(REMIND_TIME_SQL, "i", d->id);
    int servid = eng_int(0, "SELECT ServID FROM Qihua_schedule WHERE ID = ?", "i", d->id);
    if (*d->db && strcmp(db, d->db) == 0 && strcmp(when, d->when) == 0
            && eng_int(0, "SELECT count(*) FROM Qihua_schremind WHERE SchID = ? AND RemindTime = ?", "is", servid, when) == 0) {
        rid = (int)eng_insert("INSERT INTO Qihua_schremind (SchID, RemindTime, SendUserID, SendName, SeeFlag, Deleted)"
                              " SELECT ServID, ?, SendUserID, SendName, 0, 0 FROM Qihua_schedule WHERE ID = ?",
                              "si", when, d->id);
        if (rid > 0) {
            char now[32];
            eng_now(now);
            eng_exec("UPDATE Qihua_schremind SET ServID = ID WHERE ID = ?", "i", rid);
            if (eng_exec("UPDATE qihua_messagenew SET msgid = ?, crtime = ? WHERE isservice = 1 AND servicetype = 15",
                         "is", rid, now) <= 0)
                eng_exec("INSERT INTO qihua_messagenew (account, msgid, crtime, isservice, servicetype, lastid)"
                         " VALUES ('', ?, ?, 1, 15, 0)", "is", rid, now);
        }
    }
    eng_unlock();
    free(db); free(when);
    if (rid > 0) {
        char a1[24];
        snprintf(a1, sizeof a1, "%d", rid);
        eng_event(100033, 0, rid, a1, "", "");
    }
    free(d->when); free(d->db); free(d);
    return NULL;
}

static void remind_later(int id)
{
    char *when = eng_str(REMIND_TIME_SQL, "i", id);
    /* no reminder, or its time was over before the schedule was sent (a minute's grace: the
     * editor's start time "now" has no seconds) */
    if (*when == '\0' || seconds_until(when) < -60) { free(when); return; }
    Due *d = malloc(sizeof *d);
    d->id = id;
    d->when = when;
    d->db = db_name();
    pthread_t t;
    if (pthread_create(&t, NULL, remind_when_due, d) == 0) {
        pthread_detach(t);
    } else {
        free(d->when); free(d->db); free(d);
    }
}

/* As eng_schedule.c: the sender's copy is sent; RecvFlag 1 when the sender is among the receivers. */
static int send_row(int id)
{
    char uid[24];
    snprintf(uid, sizeof uid, "%d", eng_user_id());
    char *users = eng_str("SELECT RecvUser FROM Qihua_schedule WHERE ID = ?", "i", id);
    int n = eng_exec("UPDATE Qihua_schedule SET SendFlag = 1, SendStatus = 0, RecvFlag = ? WHERE ID = ?", "ii",
                     eng_csv_has(users, uid) ? 1 : 0, id);
    free(users);
    if (n > 0) remind_later(id);
    return n > 0;
}

JNIEXPORT jint JNICALL ENG_FN(SendSchedule)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    int ok = send_row(id);
    eng_event(200801, ok ? 0 : 6, id, "", "", "");
    return ok;
}

JNIEXPORT jint JNICALL ENG_FN(SendModifySchedule)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    int ok = send_row(id);
    eng_event(200804, ok ? 0 : 6, id, "", "", "");
    return ok;
}
