/*
 * Stand-in for the Qihua engine (libqihuadll), reminder part: the real engine has the company's
 * server remind the receivers (message or phone) at the chosen times. This plain stand-in sends
 * nothing: SendRemind writes one qihua_sendremind row per reminder time (the row made by
 * CreateRemind takes the first) with its qihua_reminddetail row, and answers 200621; GetRemindDetail
 * answers 200622 (status 0 = done). See items.c.
 */
#include "engine.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ITEMS 16
typedef struct { int handle; int count; char *time[MAX_ITEMS]; int type[MAX_ITEMS]; } Items;
static Items g_pending[32];
static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;

static Items *pending(int handle, int create)
{
    for (int i = 0; i < 32; i++) if (g_pending[i].handle == handle) return &g_pending[i];
    if (!create) return NULL;
    for (int i = 0; i < 32; i++) {
        if (g_pending[i].handle == 0) {
            g_pending[i].handle = handle;
            g_pending[i].count = 0;
            return &g_pending[i];
        }
    }
    return NULL;
}

/* Called (subject, stop time, remind type, notify id, notify who). */
JNIEXPORT jint JNICALL ENG_FN(CreateRemind)(JNIEnv *env, jobject thiz, jstring jsubject, jstring jstop,
                                            jint type, jint notifyid, jint who)
{
    (void)thiz;
    char *s = eng_jstr(env, jsubject), *stop = eng_jstr(env, jstop);
    char *name = eng_name_of_user(eng_user_id());
    char now[32];
    eng_now(now);
    eng_lock();
    int id = (int)eng_insert(
        "INSERT INTO qihua_sendremind (Subject, RecvUsers, SendUser, SendName, CreateTime, RemindType, NotifyId,"
        " NotifyWho, RemintTime, StopTime, audiofile, audiosize, audioduration, Deleted, SeeFlag, draftflag, sendfail,"
        " result) VALUES (?, '', ?, ?, ?, ?, ?, ?, '', ?, '', 0, 0, 0, 1, 0, 1, '')",
        "ssssiiis", s, eng_user_account(), name, now, (int)type, (int)notifyid, (int)who, stop);
    if (id > 0) eng_exec("UPDATE qihua_sendremind SET ServID = ID WHERE ID = ?", "i", id);
    eng_unlock();
    free(s); free(stop); free(name);
    return eng_item_new(ENG_K_REMIND, id);
}

/* Called (handle, row index, "0" or "yyyy-MM-dd HH:mm:ss", 1 message | 2 phone | 0). */
JNIEXPORT jint JNICALL ENG_FN(SetRemindItem)(JNIEnv *env, jobject thiz, jint h, jint index, jstring jtime, jint type)
{
    (void)thiz;
    if (eng_item_row(h, ENG_K_REMIND) == 0 || index < 0 || index >= MAX_ITEMS) return 0;
    char *t = eng_jstr(env, jtime);
    pthread_mutex_lock(&g_mu);
    Items *it = pending(h, 1);
    int ok = 0;
    if (it) {
        free(it->time[index]);
        it->time[index] = t;
        it->type[index] = type;
        if (index + 1 > it->count) it->count = index + 1;
        ok = 1;
    } else {
        free(t);
    }
    pthread_mutex_unlock(&g_mu);
    return ok;
}

static void add_detail(int id, const char *when, int method, const char *members)
{
    eng_exec("INSERT INTO qihua_reminddetail (ID, ServID, starttime, sendtime, method, endflag, member, membercount)"
             " VALUES (?, ?, ?, '', ?, 0, ?, ?)", "iisisi", id, id, when, method, members, eng_count_items(members));
}

JNIEXPORT jint JNICALL ENG_FN(SendRemind)(JNIEnv *env, jobject thiz, jint h)
{
    (void)env; (void)thiz;
    int id = eng_item_row(h, ENG_K_REMIND);
    if (id == 0) return 0;
    pthread_mutex_lock(&g_mu);
    Items *it = pending(h, 0);
    Items items = {0};
    if (it) { items = *it; memset(it, 0, sizeof *it); }
    pthread_mutex_unlock(&g_mu);

    eng_lock();
    char *users = eng_str("SELECT RecvUsers FROM qihua_sendremind WHERE ID = ?", "i", id);
    for (int i = 0; i < items.count; i++) {
        const char *when = items.time[i] ? items.time[i] : "";
        int row = id;
        if (i > 0) {
            row = (int)eng_insert(
                "INSERT INTO qihua_sendremind (Subject, RecvUsers, SendUser, SendName, CreateTime, RemindType, NotifyId,"
                " NotifyWho, StopTime, audiofile, audiosize, audioduration, Deleted, SeeFlag, draftflag, sendfail, result)"
                " SELECT Subject, RecvUsers, SendUser, SendName, CreateTime, RemindType, NotifyId, NotifyWho, StopTime,"
                " audiofile, audiosize, audioduration, 0, 1, draftflag, 1, '' FROM qihua_sendremind WHERE ID = ?",
                "i", id);
            if (row > 0) eng_exec("UPDATE qihua_sendremind SET ServID = ID WHERE ID = ?", "i", row);
        }
        if (row > 0) {
            eng_exec("UPDATE qihua_sendremind SET RemintTime = ?, sendfail = 0 WHERE ID = ?", "si", when, row);
            add_detail(row, when, items.type[i], users);
        }
        free(items.time[i]);
    }
    if (items.count == 0) eng_exec("UPDATE qihua_sendremind SET sendfail = 0 WHERE ID = ?", "i", id);
    eng_unlock();
    free(users);
    eng_event(200621, 0, h, "", "", "");
    return 1;
}

/* The details are written when the reminder is sent. */
JNIEXPORT jint JNICALL ENG_FN(GetRemindDetail)(JNIEnv *env, jobject thiz, jint id, jstring ids)
{
    (void)env; (void)thiz; (void)ids;
    eng_event(200622, 0, id, "", "", "");
    return 1;
}
