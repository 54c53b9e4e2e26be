/*
 * Stand-in for the Qihua engine (libqihuadll), tel-notice part: the real engine has the
 * company's server phone each receiver and collects who was reached and who joins. This plain
 * stand-in makes no calls: it writes the notice into qihua_telnotify (sender's copy; every
 * receiver starts in NotReceive and NotDecide), keeps the own answer (mychoide, Joined / NotJoin /
 * NotDecide, replies in qihua_telnotifyreply) and answers with the event the Java side waits for
 * (status 0 = done). See items.c.
 */
#include "engine.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Called (subject, repeat interval in seconds, repeat times, need answer, stop time). */
JNIEXPORT jint JNICALL ENG_FN(CreateTelNotice)(JNIEnv *env, jobject thiz, jstring jsubject, jint interval,
                                               jint times, jint answer, jstring jstop)
{
    (void)thiz;
    char *s = eng_jstr(env, jsubject), *stop = eng_jstr(env, jstop);
    char *name = eng_name_of_user(eng_user_id());
    char now[32];
    eng_now(now);
    eng_lock();
    int id = (int)eng_insert(
        "INSERT INTO qihua_telnotify (Subject, RecvUsers, SendUser, SendName, CreateTime, audiofile, audiosize,"
        " audioduration, NeedAnswer, RepeatInteval, RepeatTimes, StopTime, draftflag, sendflag, RecvFlag, sendfail,"
        " EndFlag, mychoide, Received, NotReceive, Joined, NotJoin, NotDecide, SeeFlag, Deleted) VALUES (?, '', ?, ?,"
        " ?, '', 0, 0, ?, ?, ?, ?, 0, 0, 0, 0, 0, 0, '', '', '', '', '', 1, 0)",
        "ssssiiis", s, eng_user_account(), name, now, (int)answer, (int)interval, (int)times, stop);
    if (id > 0) eng_exec("UPDATE qihua_telnotify SET ServID = ID WHERE ID = ?", "i", id);
    eng_unlock();
    free(s); free(stop); free(name);
    return eng_item_new(ENG_K_TEL, id);
}

static int send_tel_row(int id)
{
    char *users = eng_str("SELECT RecvUsers FROM qihua_telnotify WHERE ID = ?", "i", id);
    int n = eng_exec("UPDATE qihua_telnotify SET sendflag = 1, sendfail = 0, RecvFlag = ?,"
                     " NotReceive = CASE WHEN ifnull(Received,'') = '' THEN RecvUsers ELSE NotReceive END,"
                     " NotDecide = CASE WHEN ifnull(Joined,'') = '' AND ifnull(NotJoin,'') = '' THEN RecvUsers"
                     " ELSE NotDecide END WHERE ID = ?", "ii", eng_csv_has(users, eng_user_account()) ? 1 : 0, id);
    free(users);
    return n > 0;
}

JNIEXPORT jint JNICALL ENG_FN(SendTelNotice)(JNIEnv *env, jobject thiz, jint h)
{
    (void)env; (void)thiz;
    int id = eng_item_row(h, ENG_K_TEL);
    if (id == 0 || !send_tel_row(id)) return 0;
    eng_event(200601, 0, h, "", "", "");
    return h;
}

/* Returns the id that the answering 200601 carries. */
JNIEXPORT jint JNICALL ENG_FN(RepeatSendTelNotify)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    if (!send_tel_row(id)) return 0;
    int h = eng_next_handle();
    eng_event(200601, 0, h, "", "", "");
    return h;
}

/* Nobody is phoned here, so the result rows stay as they are. */
JNIEXPORT jint JNICALL ENG_FN(FetchTelNotifyResult)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    int exists = eng_int(0, "SELECT count(*) FROM qihua_telnotify WHERE ID = ?", "i", (int)id);
    eng_event(200602, exists ? 0 : 6, id, "", "", "");
    return 1;
}

/* Removes item from a comma-separated list; malloc'd. */
static char *csv_remove(const char *csv, const char *item)
{
    char *out = calloc(1, strlen(csv) + 1);
    char *list = strdup(csv), *save = NULL;
    for (char *a = strtok_r(list, ",", &save); a; a = strtok_r(NULL, ",", &save)) {
        if (!*a || strcmp(a, item) == 0) continue;
        if (*out) strcat(out, ",");
        strcat(out, a);
    }
    free(list);
    return out;
}

static char *csv_add(const char *csv, const char *item)
{
    char *clean = csv_remove(csv, item);
    char *r = *clean ? eng_fmt("%s,%s", clean, item) : strdup(item);
    free(clean);
    return r;
}

/* My answer: 1 join, 2 not join, 3 pending. 200605 with arg1 = the choice. */
JNIEXPORT jint JNICALL ENG_FN(UpResultTelNotify)(JNIEnv *env, jobject thiz, jint id, jint choice)
{
    (void)env; (void)thiz;
    const char *me = eng_user_account();
    eng_lock();
    char *joined = eng_str("SELECT Joined FROM qihua_telnotify WHERE ID = ?", "i", (int)id);
    char *notjoin = eng_str("SELECT NotJoin FROM qihua_telnotify WHERE ID = ?", "i", (int)id);
    char *undecided = eng_str("SELECT NotDecide FROM qihua_telnotify WHERE ID = ?", "i", (int)id);
    char *j = choice == 1 ? csv_add(joined, me) : csv_remove(joined, me);
    char *nj = choice == 2 ? csv_add(notjoin, me) : csv_remove(notjoin, me);
    char *nd = choice == 3 ? csv_add(undecided, me) : csv_remove(undecided, me);
    int n = eng_exec("UPDATE qihua_telnotify SET mychoide = ?, Joined = ?, NotJoin = ?, NotDecide = ? WHERE ID = ?",
                     "isssi", (int)choice, j, nj, nd, (int)id);
    eng_unlock();
    free(joined); free(notjoin); free(undecided); free(j); free(nj); free(nd);
    char c[16];
    snprintf(c, sizeof c, "%d", (int)choice);
    eng_event(200605, n > 0 ? 0 : 6, id, c, "", "");
    return 1;
}

/* Called (ID, 1 reason for not joining | 0 reply, text); 200606 with arg1 = the text. */
JNIEXPORT jint JNICALL ENG_FN(SendTelNotifyReply)(JNIEnv *env, jobject thiz, jint id, jint type, jstring jtext)
{
    (void)thiz;
    char *text = eng_jstr(env, jtext);
    char now[32];
    int ok = eng_int(0, "SELECT count(*) FROM qihua_telnotify WHERE ID = ?", "i", (int)id) > 0 &&
             eng_insert("INSERT INTO qihua_telnotifyreply (MsgID, MsgType, account, SendContent, CreateTime)"
                        " VALUES (?, ?, ?, ?, ?)", "iisss", (int)id, (int)type, eng_user_account(), text,
                        eng_now(now)) > 0;
    eng_event(200606, ok ? 0 : 6, id, text, "", "");
    free(text);
    return 1;
}

/* Called (accounts, ID): phones them again. */
JNIEXPORT jint JNICALL ENG_FN(ReCallTelNotify)(JNIEnv *env, jobject thiz, jstring accounts, jint id)
{
    (void)env; (void)thiz; (void)accounts;
    int exists = eng_int(0, "SELECT count(*) FROM qihua_telnotify WHERE ID = ?", "i", (int)id);
    eng_event(200604, exists ? 0 : 6, id, "", "", "");
    return 1;
}
