/*
 * Stand-in for the Qihua engine (libqihuadll), schedule part: the real engine shares schedules
 * with the receivers through the company's server. This plain stand-in writes the schedule into
 * Qihua_schedule (sender's copy: SendFlag 1; RecvFlag 1 as well when the sender is among the
 * receivers) and answers with the event the Java side waits for (200801 send, 200804 modify,
 * 200802 revoke; status 0 = done). CreateSchema / CreateModifySchema return the row's ID, which
 * SetScheduleParam / SetScheduleIntParam fill.
 */
#include "engine.h"

#include <stdio.h>
#include <stdlib.h>

JNIEXPORT jint JNICALL ENG_FN(CreateSchema)(JNIEnv *env, jobject thiz, jstring jsubject, jstring jcontent)
{
    (void)thiz;
    char *s = eng_jstr(env, jsubject), *c = eng_jstr(env, jcontent);
    char *name = eng_name_of_user(eng_user_id());
    char now[32];
    eng_now(now);
    eng_lock();
    int id = (int)eng_insert(
        "INSERT INTO Qihua_schedule (Subject, Content, RecvUser, SendUserID, SendName, CreateTime, SendFlag, SendStatus,"
        " SeeFlag, RecvFlag, Deleted, RevokeFlag, DeleteMe) VALUES (?, ?, '', ?, ?, ?, 0, 0, 1, 0, 0, 0, 0)",
        "ssiss", s, c, eng_user_id(), name, now);
    if (id > 0) eng_exec("UPDATE Qihua_schedule SET ServID = ID WHERE ID = ?", "i", id);
    eng_unlock();
    free(s); free(c); free(name);
    return id;
}

/* Called (schedule ID, subject, content). */
JNIEXPORT jint JNICALL ENG_FN(CreateModifySchema)(JNIEnv *env, jobject thiz, jint id, jstring jsubject, jstring jcontent)
{
    (void)thiz;
    char *s = eng_jstr(env, jsubject), *c = eng_jstr(env, jcontent);
    int n = eng_exec("UPDATE Qihua_schedule SET Subject = ?, Content = ? WHERE ID = ?", "ssi", s, c, (int)id);
    free(s); free(c);
    return n > 0 ? id : 0;
}

/* 1 RecvUser (user ids), 2 StartTime, 3 StopTime, 5 RepeatText, 8 RemindText, 10 EndText. */
JNIEXPORT jint JNICALL ENG_FN(SetScheduleParam)(JNIEnv *env, jobject thiz, jint id, jint param, jstring jvalue)
{
    (void)thiz;
    const char *col;
    switch (param) {
    case 1: col = "RecvUser"; break;
    case 2: col = "StartTime"; break;
    case 3: col = "StopTime"; break;
    case 5: col = "RepeatText"; break;
    case 8: col = "RemindText"; break;
    case 10: col = "EndText"; break;
    default: return 0;
    }
    char *v = eng_jstr(env, jvalue);
    char *sql = eng_fmt("UPDATE Qihua_schedule SET %s = ? WHERE ID = ?", col);
    int n = eng_exec(sql, "si", v, (int)id);
    free(sql); free(v);
    return n > 0;
}

/* 4 RepeatType, 6 RepeatLast, 7 RemindType, 9 EndType. */
JNIEXPORT jint JNICALL ENG_FN(SetScheduleIntParam)(JNIEnv *env, jobject thiz, jint id, jint param, jint value)
{
    (void)env; (void)thiz;
    const char *col;
    switch (param) {
    case 4: col = "RepeatType"; break;
    case 6: col = "RepeatLast"; break;
    case 7: col = "RemindType"; break;
    case 9: col = "EndType"; break;
    default: return 0;
    }
    char *sql = eng_fmt("UPDATE Qihua_schedule SET %s = ? WHERE ID = ?", col);
    int n = eng_exec(sql, "ii", (int)value, (int)id);
    free(sql);
    return n > 0;
}

static int send_schedule_row(int id)
{
    char uid[24];
    snprintf(uid, sizeof uid, "%d", eng_user_id());
    char *users = eng_str("SELECT RecvUser FROM Qihua_schedule WHERE ID = ?", "i", id);
    int n = eng_exec("UPDATE Qihua_schedule SET SendFlag = 1, SendStatus = 0, RecvFlag = ? WHERE ID = ?", "ii",
                     eng_csv_has(users, uid) ? 1 : 0, id);
    free(users);
    return n > 0;
}

JNIEXPORT jint JNICALL ENG_FN(RevokeSchedule)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    char now[32];
    int n = eng_exec("UPDATE Qihua_schedule SET RevokeFlag = 1, RevokeTime = ? WHERE ID = ?", "si", eng_now(now),
                     (int)id);
    eng_event(200802, n > 0 ? 0 : 6, id, "", "", "");
    return n > 0;
}
