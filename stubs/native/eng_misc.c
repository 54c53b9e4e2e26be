/*
 * Stand-in for the Qihua engine (libqihuadll): read marks, collections and the data requests the
 * real engine forwards to the company's server. This plain stand-in keeps read marks (SeeFlag) and
 * collections (qihua_collection) locally and answers data requests at once: the data is whatever
 * the local database holds.
 */
#include "engine.h"

#include <stdio.h>
#include <stdlib.h>

/* Table and key column of each kind of SetSeeInfo(kind, ID). */
static const char *seen_table(int kind)
{
    switch (kind) {
    case 1: case 2: case 3: case 8: return "qihua_noticeinfo";
    case 4: return "qihua_newsinfo";
    case 5: return "qihua_telnotify";
    case 6: return "qihua_recvremind";
    case 7: return "qihua_appmessage";
    case 9: return "qihua_confnoticesummary";
    case 10: return "qihua_yqflowinfo";
    case 11: return "Qihua_schedule";
    case 12: return "Qihua_schremind";
    }
    return NULL;
}

/* Called (kind, local ID): 1 notice, 2 announcement, 3 survey, 4 news, 5 tel notice, 6 reminder,
 * 7 app message, 8 meeting notice, 9 meeting minutes, 10 flow, 11 schedule, 12 schedule reminder. */
JNIEXPORT jint JNICALL ENG_FN(SetSeeInfo)(JNIEnv *env, jobject thiz, jint kind, jint id)
{
    (void)env; (void)thiz;
    const char *t = seen_table(kind);
    if (t == NULL) return 0;
    char *sql = eng_fmt("UPDATE %s SET SeeFlag = 1 WHERE ID = ?", t);
    int n = eng_exec(sql, "i", (int)id);
    free(sql);
    return n >= 0;
}

JNIEXPORT jint JNICALL ENG_FN(SetSeeInfoAll)(JNIEnv *env, jobject thiz, jint kind)
{
    (void)env; (void)thiz;
    const char *t = seen_table(kind);
    if (t == NULL) return 0;
    char *sql;
    if (kind == 1 || kind == 2 || kind == 3 || kind == 8) {
        /* notices by Type: 2 announcements (Type 0), 3 surveys (1), 1 notices (2, subtype != 1), 8 meetings */
        int type = kind == 2 ? 0 : kind == 3 ? 1 : 2;
        sql = eng_fmt("UPDATE %s SET SeeFlag = 1 WHERE SeeFlag = 0 AND Type = %d%s", t, type,
                      kind == 8 ? " AND subtype = 1" : kind == 1 ? " AND subtype != 1" : "");
    } else {
        sql = eng_fmt("UPDATE %s SET SeeFlag = 1 WHERE SeeFlag = 0", t);
    }
    int n = eng_exec(sql, "");
    free(sql);
    return n >= 0;
}

/* Unseen calls: incoming (Outcall 0) calls not answered (status 0) since the last ClearUnReadCall. */
JNIEXPORT jint JNICALL ENG_FN(UnReadCallTimes)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    return eng_int(0, "SELECT count(*) FROM qihua_call WHERE Outcall = 0 AND status = 0 AND ID > ?", "i",
                   eng_setting_int("callsseen", 0));
}

JNIEXPORT jint JNICALL ENG_FN(ClearUnReadCall)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_setting_put_int("callsseen", eng_int(0, "SELECT ifnull(max(ID), 0) FROM qihua_call", ""));
    return 1;
}

/* ---------------------------------------------------------------- collections */

/* Called (kind, sender account, sender name, relation account, relation id, subject (a file's
 * name), content (text, a file's server path or a page), picture, size, duration). 200105: 0 done,
 * 1 already collected. */
JNIEXPORT jint JNICALL ENG_FN(AddCollection)(JNIEnv *env, jobject thiz, jint type, jstring jpeer,
                                                      jstring jpeername, jstring jrelacc, jint relid, jstring jsubject,
                                                      jstring jcontent, jstring jpicture, jint size, jint duration)
{
    (void)thiz;
    char *peer = eng_jstr(env, jpeer), *peername = eng_jstr(env, jpeername), *relacc = eng_jstr(env, jrelacc),
         *subject = eng_jstr(env, jsubject), *content = eng_jstr(env, jcontent), *picture = eng_jstr(env, jpicture);
    char now[32], dur[24];
    snprintf(dur, sizeof dur, "%d", (int)duration);
    int status;
    eng_lock();
    if (eng_int(0, "SELECT count(*) FROM qihua_collection WHERE type = ? AND relationid = ? AND ifnull(peeruser,'') = ?"
                " AND ifnull(content,'') = ?", "iiss", (int)type, (int)relid, peer, content) > 0) {
        status = 1;
    } else {
        status = eng_insert("INSERT INTO qihua_collection (type, peeruser, peername, relationacc, relationid, subject,"
                            " content, picturefile, filepath, filesize, duration, createtime)"
                            " VALUES (?, ?, ?, ?, ?, ?, ?, ?, '', ?, ?, ?)", "isssisssiss", (int)type, peer, peername,
                            relacc, (int)relid, subject, content, picture, (int)size, dur, eng_now(now)) > 0 ? 0 : 6;
    }
    eng_unlock();
    free(peer); free(peername); free(relacc); free(subject); free(content); free(picture);
    eng_event(200105, status, 0, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(GetCollection)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_event(200104, 0, 0, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(RemCollection)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    int n = eng_exec("DELETE FROM qihua_collection WHERE id = ?", "i", (int)id);
    eng_event(200106, n > 0 ? 0 : 6, id, "", "", "");
    return 1;
}

/* ---------------------------------------------------------------- data requests */

JNIEXPORT jint JNICALL ENG_FN(GetUserShow)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_event(200041, 0, 0, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(GetCompanyFile)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_event(200027, 0, 0, "", "", "");
    return 1;
}
