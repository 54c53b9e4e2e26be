/*
 * Stand-in for the Qihua engine (libqihuadll), calls part: the real engine places voice/video
 * calls and phone conferences through the company's servers. This plain stand-in reaches nobody:
 * a call is written to qihua_call and answered "peer not online" (100103, status 480); hanging up
 * releases it (100107). A conference is written to qihua_confhistory and opened (200301, status
 * 0), but every member is reported not connected (100420). Phone-network calls the app dials
 * itself are recorded by WriteCall.
 */
#include "engine.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static int g_conf;   /* ID (qihua_confhistory) of the conference in progress, 0 when none */

static void record_call(const char *account, const char *name, const char *number, int video, int topstn)
{
    char now[32];
    eng_insert("INSERT INTO qihua_call (calluser, callnumber, callname, Outcall, deviceType, videoflag, status, duration,"
               " calltime, topstn) VALUES (?, ?, ?, 1, 0, ?, 0, 0, ?, ?)", "sssisi", account, number, name, video,
               eng_now(now), topstn);
}

/* Called (account, display name, number) for a call dialled on the phone network. */
JNIEXPORT jint JNICALL ENG_FN(WriteCall)(JNIEnv *env, jobject thiz, jstring jacc, jstring jname, jstring jnum)
{
    (void)thiz;
    char *acc = eng_jstr(env, jacc), *name = eng_jstr(env, jname), *num = eng_jstr(env, jnum);
    record_call(acc, name, num, 0, 1);
    free(acc); free(name); free(num);
    return 1;
}

/* Called (account or number, dialog id, 0 voice | 1 video, view). */
JNIEXPORT jint JNICALL ENG_FN(MakeCall)(JNIEnv *env, jobject thiz, jstring jnum, jint dialog, jint video,
                                                 jobject view)
{
    (void)thiz; (void)view;
    char *num = eng_jstr(env, jnum);
    char *acc = eng_str("SELECT Account FROM qihua_userinfo WHERE Account = ?1 OR Mobile = ?1 OR Phone1 = ?1"
                        " OR Phone2 = ?1 OR PhoneExt = ?1 LIMIT 1", "s", num);
    char *name = eng_name_of_account(*acc ? acc : num);
    record_call(*acc ? acc : num, name, num, video ? 1 : 0, 0);
    eng_event(100103, 480, dialog, num, "", "");
    free(num); free(acc); free(name);
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(CancelCall)(JNIEnv *env, jobject thiz, jint dialog)
{
    (void)env; (void)thiz;
    eng_event(100107, 0, dialog, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(MakeAnswer)(JNIEnv *env, jobject thiz, jint mode, jint dialog, jint video,
                                                   jobject view)
{
    (void)env; (void)thiz; (void)video; (void)view;
    if (mode == 0) eng_event(100107, 0, dialog, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(RejectAnswer)(JNIEnv *env, jobject thiz, jint dialog, jint reason)
{
    (void)env; (void)thiz; (void)reason;
    eng_event(100107, 0, dialog, "", "", "");
    return 1;
}

/* ---------------------------------------------------------------- conferences */

/* One member: "account:number;" appended to prev. */
JNIEXPORT jstring JNICALL ENG_FN(NewConfUser)(JNIEnv *env, jobject thiz, jstring jprev, jstring jacc,
                                                       jstring jnum)
{
    (void)thiz;
    char *prev = eng_jstr(env, jprev), *acc = eng_jstr(env, jacc), *num = eng_jstr(env, jnum);
    char *r = eng_fmt("%s%s:%s;", prev, acc, num);
    jstring s = eng_newstr(env, r);
    free(prev); free(acc); free(num); free(r);
    return s;
}

/* Accounts (or numbers) of a member list, comma-separated. malloc'd. */
static char *member_accounts(const char *users)
{
    char *out = strdup("");
    char *list = strdup(users), *save = NULL;
    for (char *m = strtok_r(list, ";", &save); m; m = strtok_r(NULL, ";", &save)) {
        char *colon = strchr(m, ':');
        if (colon) *colon = 0;
        const char *a = *m ? m : (colon ? colon + 1 : "");
        if (!*a) continue;
        char *n = *out ? eng_fmt("%s,%s", out, a) : strdup(a);
        free(out);
        out = n;
    }
    free(list);
    return out;
}

static void report_members(const char *accounts)
{
    char *list = strdup(accounts), *save = NULL;
    for (char *a = strtok_r(list, ",", &save); a; a = strtok_r(NULL, ",", &save))
        if (*a && strcmp(a, eng_user_account()) != 0) eng_event(100420, 0, g_conf, a, "notconnected", "");
    free(list);
}

/* Called (subject, members from NewConfUser). 200301 status 0 with arg1 = the conference's ID. */
JNIEXPORT jint JNICALL ENG_FN(CreateConf)(JNIEnv *env, jobject thiz, jstring jsubject, jstring jusers)
{
    (void)thiz;
    char *subject = eng_jstr(env, jsubject), *users = eng_jstr(env, jusers);
    char *accounts = member_accounts(users);
    char now[32];
    eng_now(now);
    eng_lock();
    int id = (int)eng_insert("INSERT INTO qihua_confhistory (Subject, Accounts, DelAccounts, Creator, CreateTime, EndTime,"
                             " EndFlag, isvideo, Deleted) VALUES (?, ?, '', ?, ?, '', 0, 0, 0)", "ssss", subject,
                             accounts, eng_user_account(), now);
    if (id > 0) eng_exec("UPDATE qihua_confhistory SET ConfTermId = ID WHERE ID = ?", "i", id);
    eng_unlock();
    pthread_mutex_lock(&g_mu);
    if (id > 0) g_conf = id;
    pthread_mutex_unlock(&g_mu);
    char sid[24];
    snprintf(sid, sizeof sid, "%d", id);
    eng_event(200301, id > 0 ? 0 : 1, id, id > 0 ? sid : "", "", "");
    free(subject); free(users); free(accounts);
    return id > 0;
}

JNIEXPORT jstring JNICALL ENG_FN(GetCurConfID)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    char sid[24] = "";
    if (g_conf) snprintf(sid, sizeof sid, "%d", g_conf);
    return eng_newstr(env, sid);
}

JNIEXPORT jint JNICALL ENG_FN(IsMyConf)(JNIEnv *env, jobject thiz, jstring jid)
{
    (void)thiz;
    char *id = eng_jstr(env, jid);
    int r = *id && eng_int(0, "SELECT count(*) FROM qihua_confhistory WHERE ID = ? AND Creator = ?", "ss", id,
                           eng_user_account()) > 0;
    free(id);
    return r;
}

/* Members' states: nobody is connected. */
JNIEXPORT void JNICALL ENG_FN(DisplayConf)(JNIEnv *env, jobject thiz, jstring jid)
{
    (void)thiz;
    char *id = eng_jstr(env, jid);
    char *accounts = eng_str("SELECT Accounts FROM qihua_confhistory WHERE ID = ?", "s", id);
    report_members(accounts);
    free(id); free(accounts);
}

JNIEXPORT void JNICALL ENG_FN(EnterConf)(JNIEnv *env, jobject thiz, jstring jid)
{
    (void)thiz;
    char *id = eng_jstr(env, jid);
    int conf = atoi(id);
    if (eng_int(0, "SELECT count(*) FROM qihua_confhistory WHERE ID = ? AND EndFlag = 0", "i", conf) > 0) {
        pthread_mutex_lock(&g_mu);
        g_conf = conf;
        pthread_mutex_unlock(&g_mu);
    }
    free(id);
}

JNIEXPORT jint JNICALL ENG_FN(InviteToConf)(JNIEnv *env, jobject thiz, jstring jusers)
{
    (void)thiz;
    if (!g_conf) return 0;
    char *users = eng_jstr(env, jusers);
    char *accounts = member_accounts(users);
    eng_exec("UPDATE qihua_confhistory SET Accounts = CASE WHEN ifnull(Accounts,'') = '' THEN ?1 ELSE Accounts || ',' || ?1"
             " END WHERE ID = ?2", "si", accounts, g_conf);
    report_members(accounts);
    free(users); free(accounts);
    return 1;
}

JNIEXPORT void JNICALL ENG_FN(ConfHangUp)(JNIEnv *env, jobject thiz, jstring jacc)
{
    (void)thiz;
    char *acc = eng_jstr(env, jacc);
    if (g_conf) eng_event(100420, 0, g_conf, acc, "notconnected", "");
    free(acc);
}

/* Ends the conference in progress (100408); 1 either way. */
JNIEXPORT jint JNICALL ENG_FN(CloseConf)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_mu);
    int conf = g_conf;
    g_conf = 0;
    pthread_mutex_unlock(&g_mu);
    if (conf) {
        char now[32];
        eng_exec("UPDATE qihua_confhistory SET EndFlag = 1, EndTime = ? WHERE ID = ?", "si", eng_now(now), conf);
        eng_event(100408, 0, conf, "", "", "");
    }
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(DeleteConf)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    return eng_exec("UPDATE qihua_confhistory SET Deleted = 1 WHERE ID = ?", "i", (int)id) > 0;
}
