/*
 * Stand-in for the Qihua engine (libqihuadll), notices part: the real engine sends notices,
 * announcements (boards), meeting notices and meeting minutes through the company's server. This
 * plain stand-in writes them into qihua_noticeinfo / qihua_confnoticesummary (sender's copy:
 * SendFlag 1; RecvFlag 1 as well when the sender is among the receivers) and answers with the
 * event the Java side waits for (status 0 = done). See items.c.
 */
#include "engine.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Type 0 announcement (board), 2 notice; SetNoticeExtInfo sets subtype (1 = meeting notice). */
static int create_notice(int type, const char *subject, const char *summary, int confirm, int answer, int praise,
                         const char *toptime)
{
    char now[32];
    char *name = eng_name_of_user(eng_user_id());
    eng_now(now);
    eng_lock();
    int id = (int)eng_insert(
        "INSERT INTO qihua_noticeinfo (Type, subtype, Subject, Summary, content, URL, Senduser, sendname, recvdepartments,"
        " recvusers, CreateTime, toptime, istop, SendFlag, RecvFlag, SendStatus, SeeFlag, Deleted, Revoke, draftflag,"
        " needConfirm, needAnswer, needPraise) VALUES (?, 0, ?, ?, ?, '', ?, ?, '', '', ?, ?, 0, 0, 0, 0, 1, 0, 0, 0,"
        " ?, ?, ?)", "isssssss" "iii", type, subject, summary, summary, eng_user_account(), name, now, toptime,
        confirm, answer, praise);
    if (id > 0) eng_exec("UPDATE qihua_noticeinfo SET ServID = ID WHERE ID = ?", "i", id);
    eng_unlock();
    free(name);
    return eng_item_new(ENG_K_NOTICE, id);
}

JNIEXPORT jint JNICALL ENG_FN(CreateMsgNotice)(JNIEnv *env, jobject thiz, jstring jsubject, jstring jsummary,
                                               jint confirm, jint answer, jint praise, jstring jtop)
{
    (void)thiz;
    char *s = eng_jstr(env, jsubject), *m = eng_jstr(env, jsummary), *t = eng_jstr(env, jtop);
    int h = create_notice(2, s, m, confirm, answer, praise, t);
    free(s); free(m); free(t);
    return h;
}

/* Called (subject, summary, isZan, toptime). */
JNIEXPORT jint JNICALL ENG_FN(CreateMsgBoard)(JNIEnv *env, jobject thiz, jstring jsubject, jstring jsummary,
                                              jint praise, jstring jtop)
{
    (void)thiz;
    char *s = eng_jstr(env, jsubject), *m = eng_jstr(env, jsummary), *t = eng_jstr(env, jtop);
    int h = create_notice(0, s, m, 0, 0, praise, t);
    free(s); free(m); free(t);
    return h;
}

/* Marks the row sent; RecvFlag when the sender is a receiver. 1 when the row exists. */
static int send_notice_row(int id)
{
    char uid[24];
    snprintf(uid, sizeof uid, "%d", eng_user_id());
    char *users = eng_str("SELECT recvusers FROM qihua_noticeinfo WHERE ID = ?", "i", id);
    char now[32];
    int n = eng_exec("UPDATE qihua_noticeinfo SET SendFlag = 1, SendStatus = 0, RecvFlag = ?, CreateTime = ?"
                     " WHERE ID = ?", "isi", eng_csv_has(users, uid) ? 1 : 0, eng_now(now), id);
    free(users);
    return n > 0;
}

JNIEXPORT jint JNICALL ENG_FN(SendMsgNotice)(JNIEnv *env, jobject thiz, jint h)
{
    (void)env; (void)thiz;
    int id = eng_item_row(h, ENG_K_NOTICE);
    if (id == 0 || !send_notice_row(id)) return 0;
    eng_event(200016, 0, h, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(SendMsgBoard)(JNIEnv *env, jobject thiz, jint h)
{
    (void)env; (void)thiz;
    int id = eng_item_row(h, ENG_K_NOTICE);
    if (id == 0 || !send_notice_row(id)) return 0;
    eng_event(200018, 0, h, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(RepeatSendMsgNotice)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    if (!send_notice_row(id)) return 0;
    eng_event(200016, 0, id, "", "", "");
    return id;
}

/* 0 would mean "done at once"; the answer comes as 200018. */
JNIEXPORT jint JNICALL ENG_FN(RepeatSendMsgBoard)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    if (!send_notice_row(id)) return 0;
    eng_event(200018, 0, id, "", "", "");
    return id;
}

static int revoke_notice(int id)
{
    char *name = eng_name_of_user(eng_user_id());
    int n = eng_exec("UPDATE qihua_noticeinfo SET Revoke = 1, RevokeName = ? WHERE ID = ?", "si", name, id);
    free(name);
    return n > 0 ? 0 : 6;
}

JNIEXPORT jint JNICALL ENG_FN(RevokeMsgNotice)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    eng_event(200017, revoke_notice(id), id, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(RevokeMsgBoard)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    eng_event(200019, revoke_notice(id), id, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(DeleteNotice)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    return eng_exec("UPDATE qihua_noticeinfo SET Deleted = 1 WHERE ID = ?", "i", (int)id) > 0;
}

/* Adds user ids to a notice's receivers (meeting participants). */
static int add_receivers(int id, const char *ids)
{
    char *users = eng_str("SELECT recvusers FROM qihua_noticeinfo WHERE ID = ?", "i", id);
    char *list = strdup(ids), *save = NULL;
    for (char *u = strtok_r(list, ",", &save); u; u = strtok_r(NULL, ",", &save)) {
        if (!*u || eng_csv_has(users, u)) continue;
        char *nu = *users ? eng_fmt("%s,%s", users, u) : strdup(u);
        free(users);
        users = nu;
    }
    int n = eng_exec("UPDATE qihua_noticeinfo SET recvusers = ? WHERE ID = ?", "si", users, id);
    free(list); free(users);
    return n > 0;
}

JNIEXPORT jint JNICALL ENG_FN(AppendConfNoticeUser)(JNIEnv *env, jobject thiz, jint id, jstring jids)
{
    (void)thiz;
    char *ids = eng_jstr(env, jids);
    int ok = add_receivers(id, ids);
    free(ids);
    eng_event(200034, ok ? 0 : 6, id, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(JoinConfNoticeUser)(JNIEnv *env, jobject thiz, jint id, jstring jids)
{
    (void)thiz;
    char *ids = eng_jstr(env, jids);
    int ok = add_receivers(id, ids);
    free(ids);
    eng_event(200035, ok ? 0 : 6, id, "", "", "");
    return 1;
}

/* The change text goes to the receivers; the stand-in has no one to deliver it to. */
JNIEXPORT jint JNICALL ENG_FN(ModifyMsgNotice)(JNIEnv *env, jobject thiz, jint id, jstring text)
{
    (void)env; (void)thiz; (void)text;
    int exists = eng_int(0, "SELECT count(*) FROM qihua_noticeinfo WHERE ID = ?", "i", (int)id);
    eng_event(200040, exists ? 0 : 6, id, "", "", "");
    return 1;
}

/* Forwarding sends the notice to more users (ids); answered by 200030. */
JNIEXPORT jint JNICALL ENG_FN(FWMsgNotice)(JNIEnv *env, jobject thiz, jint id, jstring jids, jstring text)
{
    (void)thiz; (void)text;
    char *ids = eng_jstr(env, jids);
    int exists = eng_int(0, "SELECT count(*) FROM qihua_noticeinfo WHERE ID = ?", "i", (int)id);
    free(ids);
    eng_event(200030, exists ? 0 : 6, id, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(FWConfSummary)(JNIEnv *env, jobject thiz, jint id, jstring jids, jstring text)
{
    (void)env; (void)thiz; (void)jids; (void)text;
    int exists = eng_int(0, "SELECT count(*) FROM qihua_confnoticesummary WHERE ID = ?", "i", (int)id);
    eng_event(200046, exists ? 0 : 6, id, "", "", "");
    return 1;
}

/* ---------------------------------------------------------------- meeting minutes */

static int send_summary_row(int id)
{
    char uid[24];
    snprintf(uid, sizeof uid, "%d", eng_user_id());
    char *users = eng_str("SELECT recvusers FROM qihua_confnoticesummary WHERE ID = ?", "i", id);
    char now[32];
    int n = eng_exec("UPDATE qihua_confnoticesummary SET SendFlag = 1, SendStatus = 0, RecvFlag = ?, curtime = ?"
                     " WHERE ID = ?", "isi", eng_csv_has(users, uid) ? 1 : 0, eng_now(now), id);
    free(users);
    return n > 0;
}

JNIEXPORT jint JNICALL ENG_FN(SendConfNoticeSummary)(JNIEnv *env, jobject thiz, jint h)
{
    (void)env; (void)thiz;
    int id = eng_item_row(h, ENG_K_SUMMARY);
    if (id == 0 || !send_summary_row(id)) return 0;
    eng_event(200033, 0, h, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(RepeatSendConfNoticeSummary)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    if (!send_summary_row(id)) return 0;
    eng_event(200033, 0, id, "", "", "");
    return id;
}

/* ---------------------------------------------------------------- approvals of leave */

/* Called (qihua_approvemsg ID, 0 agree | 1 disagree, reason); State becomes 1 agreed / 2 refused. */
JNIEXPORT jint JNICALL ENG_FN(ApproveConfLeave)(JNIEnv *env, jobject thiz, jint id, jint result, jstring jreason)
{
    (void)thiz;
    char *reason = eng_jstr(env, jreason);
    int n = eng_exec("UPDATE qihua_approvemsg SET State = ?, Reason = ?, SeeFlag = 1 WHERE ID = ?", "isi",
                     result == 0 ? 1 : 2, reason, (int)id);
    free(reason);
    eng_event(200042, n > 0 ? 0 : 6, id, "", "", "");
    return 1;
}
