/*
 * Stand-in for the Qihua engine (libqihuadll), applications (flows) part: the real engine sends
 * applications (car, seal, ...) through the company's server, which routes them to approvers and
 * the executor. This plain stand-in keeps them in qihua_yqflowinfo, qihua_flowapproval,
 * qihua_flowhandle and qihua_flowtext, with handlestate 0 in approval, 1 to handle, 2 disagreed,
 * 3 returned, 4 finished, 5 cannot be handled, 6 cancelled, 7 car sent, and answers with the
 * event the Java side waits for (status 0 = done). Cars and drivers go to qihua_flowcarinfo and
 * qihua_flowdriverinfo. An attachment is kept as the stand-in's argument text (url=, name=,
 * size=; see engine.h) that DecodeFileUrl reads.
 */
#include "engine.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

static char *attachment_text(const char *path)
{
    struct stat sb;
    char size[24] = "";
    if (stat(path, &sb) == 0) snprintf(size, sizeof size, "%lld", (long long)sb.st_size);
    const char *base = strrchr(path, '/');
    return eng_args("url", path, "name", base ? base + 1 : path, "size", size, NULL);
}

/* 1 attachment path, 2 driver id, 3 start, 4 end, 6 from, 7 to, 8 via. */
JNIEXPORT jint JNICALL ENG_FN(SetFlowParam)(JNIEnv *env, jobject thiz, jint id, jint param, jstring jvalue)
{
    (void)thiz;
    char *v = eng_jstr(env, jvalue);
    int n = 0;
    if (param == 1) {
        char *doc = attachment_text(v);
        n = eng_exec("UPDATE qihua_yqflowinfo SET docfile = ?, LocalDocFile = ? WHERE ID = ?", "ssi", doc, v, (int)id);
        free(doc);
    } else {
        const char *col = param == 2 ? "driverman" : param == 3 ? "starttime" : param == 4 ? "endtime"
                        : param == 6 ? "fromplace" : param == 7 ? "toplace" : param == 8 ? "passplace" : NULL;
        if (col) {
            char *sql = eng_fmt("UPDATE qihua_yqflowinfo SET %s = ? WHERE ID = ?", col);
            n = eng_exec(sql, "si", v, (int)id);
            free(sql);
        }
    }
    free(v);
    return n > 0;
}

/* 5 car type, 9 persons, 10 seal type, 11 seal count. */
JNIEXPORT jint JNICALL ENG_FN(SetFlowIntParam)(JNIEnv *env, jobject thiz, jint id, jint param, jint value)
{
    (void)env; (void)thiz;
    const char *col = param == 5 ? "usecartype" : param == 9 ? "personcount" : param == 10 ? "sealtype"
                    : param == 11 ? "sealcount" : NULL;
    if (col == NULL) return 0;
    char *sql = eng_fmt("UPDATE qihua_yqflowinfo SET %s = ? WHERE ID = ?", col);
    int n = eng_exec(sql, "ii", (int)value, (int)id);
    free(sql);
    return n > 0;
}

static int my_id_in(const char *csv)
{
    char uid[24];
    snprintf(uid, sizeof uid, "%d", eng_user_id());
    return eng_csv_has(csv, uid);
}

/* All approvers agreed (or there are none): the flow goes to its executor. */
static void to_executor(int id)
{
    char *exe = eng_str("SELECT exeuser FROM qihua_yqflowinfo WHERE ID = ?", "i", id);
    eng_exec("UPDATE qihua_yqflowinfo SET handlestate = 1, handleflag = ?, recvflag = CASE WHEN ? THEN 1 ELSE recvflag END"
             " WHERE ID = ?", "iii", my_id_in(exe) ? 1 : 0, my_id_in(exe), id);
    free(exe);
}

/* 200701: status 0, arg1 = the flow's ID. A draft stays a draft. */
JNIEXPORT jint JNICALL ENG_FN(SendFlow)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    char now[32];
    eng_now(now);
    eng_lock();
    char *approvers = eng_str("SELECT approvalusers FROM qihua_yqflowinfo WHERE ID = ?", "i", (int)id);
    int draft = eng_int(0, "SELECT draftflag FROM qihua_yqflowinfo WHERE ID = ?", "i", (int)id);
    int n = eng_exec("UPDATE qihua_yqflowinfo SET sendflag = 1, sendstatus = 0, crtime = ?, updatetime = ?,"
                     " approvflag = ?, recvflag = ? WHERE ID = ?", "ssiii", now, now, my_id_in(approvers),
                     my_id_in(approvers), (int)id);
    if (n > 0 && !draft) {
        eng_exec("DELETE FROM qihua_flowapproval WHERE flowID = ?", "i", (int)id);
        char *list = strdup(approvers), *save = NULL;
        int order = 0;
        for (char *u = strtok_r(list, ",", &save); u; u = strtok_r(NULL, ",", &save)) {
            if (!*u) continue;
            eng_exec("INSERT INTO qihua_flowapproval (flowID, userid, usertype, state, content, sortorder, crtime)"
                     " VALUES (?, ?, 0, 0, '', ?, ?)", "iiis", (int)id, atoi(u), order++, now);
        }
        free(list);
        if (order == 0) to_executor(id);
    }
    eng_unlock();
    free(approvers);
    char sid[24];
    snprintf(sid, sizeof sid, "%d", (int)id);
    eng_event(200701, n > 0 ? 0 : 6, id, n > 0 ? sid : "", "", "");
    return n > 0;
}

/* A handler's step: the flow's state and a qihua_flowhandle row. */
static int handle_step(int id, int state, const char *content, const char *extra_set)
{
    char now[32];
    eng_now(now);
    eng_lock();
    char *sql = eng_fmt("UPDATE qihua_yqflowinfo SET handlestate = ?, updatetime = ?%s WHERE ID = ?",
                        extra_set ? extra_set : "");
    int n = extra_set ? eng_exec(sql, "issi", state, now, content, id) : eng_exec(sql, "isi", state, now, id);
    free(sql);
    if (n > 0)
        eng_exec("INSERT INTO qihua_flowhandle (flowid, userid, state, content, crtime, deleted) VALUES (?, ?, ?, ?, ?, 0)",
                 "iiiss", id, eng_user_id(), state, content, now);
    eng_unlock();
    return n > 0;
}

/* 200710 with arg1 = the text. */
JNIEXPORT jint JNICALL ENG_FN(SendFlowText)(JNIEnv *env, jobject thiz, jint id, jstring jtext)
{
    (void)thiz;
    char *text = eng_jstr(env, jtext);
    char now[32];
    long long r = eng_insert("INSERT INTO qihua_flowtext (id, userID, content, crtime, msgId) VALUES (?, ?, ?, ?, ?)",
                             "iissi", (int)id, eng_user_id(), text, eng_now(now), eng_next_handle());
    eng_event(200710, r > 0 ? 0 : 6, id, text, "", "");
    free(text);
    return 1;
}

/* Called with the comment's msgId. */
JNIEXPORT jint JNICALL ENG_FN(RemoveFlowText)(JNIEnv *env, jobject thiz, jint msgid)
{
    (void)env; (void)thiz;
    int n = eng_exec("DELETE FROM qihua_flowtext WHERE msgId = ?", "i", (int)msgid);
    eng_event(200711, n > 0 ? 0 : 6, msgid, "", "", "");
    return 1;
}

/* ---------------------------------------------------------------- cars and drivers */

/* Called (plate, type, state, brand, model, km, description). */
JNIEXPORT jint JNICALL ENG_FN(AddCar)(JNIEnv *env, jobject thiz, jstring jnum, jint type, jint state, jstring jbrand,
                                      jstring jmodel, jint km, jstring jdesc)
{
    (void)thiz;
    char *num = eng_jstr(env, jnum), *brand = eng_jstr(env, jbrand), *model = eng_jstr(env, jmodel),
         *desc = eng_jstr(env, jdesc);
    char now[32];
    eng_lock();
    eng_exec("DELETE FROM qihua_flowcarinfo WHERE carnumber = ?", "s", num);
    long long r = eng_insert("INSERT INTO qihua_flowcarinfo (carnumber, cartype, carstate, carbrand, carmodel, kmvalue,"
                             " cardesc, crtime) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", "siississ", num, (int)type,
                             (int)state, brand, model, (int)km, desc, eng_now(now));
    eng_unlock();
    free(num); free(brand); free(model); free(desc);
    return r > 0;
}

JNIEXPORT jint JNICALL ENG_FN(RemoveCar)(JNIEnv *env, jobject thiz, jstring jnum)
{
    (void)thiz;
    char *num = eng_jstr(env, jnum);
    int n = eng_exec("DELETE FROM qihua_flowcarinfo WHERE carnumber = ?", "s", num);
    free(num);
    return n >= 0;
}

JNIEXPORT jint JNICALL ENG_FN(AddDriver)(JNIEnv *env, jobject thiz, jint uid)
{
    (void)env; (void)thiz;
    char now[32];
    eng_lock();
    eng_exec("DELETE FROM qihua_flowdriverinfo WHERE userid = ?", "i", (int)uid);
    long long r = eng_insert("INSERT INTO qihua_flowdriverinfo (userid, crtime) VALUES (?, ?)", "is", (int)uid,
                             eng_now(now));
    eng_unlock();
    return r > 0;
}

JNIEXPORT jint JNICALL ENG_FN(RemoveDriver)(JNIEnv *env, jobject thiz, jint uid)
{
    (void)env; (void)thiz;
    return eng_exec("DELETE FROM qihua_flowdriverinfo WHERE userid = ?", "i", (int)uid) >= 0;
}

/* The car and driver lists are already stored: 200704 at once. */
JNIEXPORT jint JNICALL ENG_FN(UploadUserFlowInfoToServer)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_event(200704, 0, 0, "", "", "");
    return 1;
}

/* ---------------------------------------------------------------- attachments */

/* (attachment text, 0 url | 1 file name | 2 size, 0). Text in another form is taken as a path. */
JNIEXPORT jstring JNICALL ENG_FN(DecodeFileUrl)(JNIEnv *env, jobject thiz, jstring jtext, jint type, jint size)
{
    (void)thiz; (void)size;
    char *t = eng_jstr(env, jtext);
    char *r;
    if (strncmp(t, "url=", 4) == 0) {
        r = eng_arg_get(t, type == 0 ? "url" : type == 1 ? "name" : "size");
    } else if (type == 0) {
        r = strdup(t);
    } else if (type == 1) {
        const char *b = strrchr(t, '/');
        r = strdup(b ? b + 1 : t);
    } else {
        r = strdup("");
    }
    jstring s = eng_newstr(env, r);
    free(t); free(r);
    return s;
}
