/*
 * Stand-in for the Qihua engine (libqihuadll): the real engine sends applications (flows), their
 * approvals, handling steps and comments to the company's server, and fetches collections, the
 * company file cabinet and the member showcase from it. This plain stand-in writes what the user
 * does into the local tables that the apply screens read (qihua_yqflowinfo, qihua_flowapproval,
 * qihua_flowhandle, qihua_flowtext, qihua_flowcarinfo, qihua_flowdriverinfo, qihua_approvemsg,
 * qihua_collection) and answers the event each screen waits for. The server-side lists
 * (collections, files, showcase) are whatever the database already holds.
 *
 * Attachment text (docfile) is the stand-in's own argument text: url, name, size.
 */
#include "engine.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

#define ENG_K_FLOW 20

/* Flow column set by SetFlowParam (text) / SetFlowIntParam (int), by parameter number. */
static const char *flow_text_column(int key)
{
    switch (key) {
    case 2: return "driverman";
    case 3: return "starttime";
    case 4: return "endtime";
    case 6: return "fromplace";
    case 7: return "toplace";
    case 8: return "passplace";
    default: return NULL;
    }
}

static const char *flow_int_column(int key)
{
    switch (key) {
    case 5: return "usecartype";
    case 9: return "personcount";
    case 10: return "sealtype";
    case 11: return "sealcount";
    default: return NULL;
    }
}

JNIEXPORT jint JNICALL ENG_FN(CreateFlow)(JNIEnv *env, jobject thiz, jint type, jstring reason,
                                         jstring approvers, jstring exeuser, jint isFast, jint draft)
{
    (void)thiz;
    char now[32];
    char *r = eng_jstr(env, reason), *a = eng_jstr(env, approvers), *x = eng_jstr(env, exeuser);
    char *me = eng_name_of_user(eng_user_id());
    /* sendstatus 1 = being sent: the row stays out of the lists until SendFlow. */
    long long row = eng_insert(
        "INSERT INTO qihua_yqflowinfo (ServID, flowtype, reason, isfast, approvalusers, exeuser, crtime, updatetime,"
        " sendflag, recvflag, sendstatus, deleted, seeflag, draftflag, approvflag, handleflag, handlefinish,"
        " sendUser, sendname, handlestate, Revoke) VALUES (0, ?, ?, ?, ?, ?, ?, ?, 1, 0, 1, 0, 1, ?, 0, 0, 0, ?, ?, 0, 0)",
        "isisssiis", (int)type, r, (int)isFast, a, x, eng_now(now), now, (int)draft, eng_user_id(), me);
    free(r); free(a); free(x); free(me);
    return row > 0 ? eng_item_new(ENG_K_FLOW, (int)row) : 0;
}

JNIEXPORT jint JNICALL ENG_FN(SetFlowParam)(JNIEnv *env, jobject thiz, jint handle, jint key, jstring value)
{
    (void)thiz;
    int row = eng_item_row(handle, ENG_K_FLOW);
    if (row == 0) return 0;
    char *v = eng_jstr(env, value);
    int ok;
    if (key == 1) {
        /* attachment: the local file stands for the uploaded one */
        struct stat st;
        char size[32];
        snprintf(size, sizeof size, "%lld", stat(v, &st) == 0 ? (long long)st.st_size : 0LL);
        const char *slash = strrchr(v, '/');
        char *doc = eng_args("url", v, "name", slash ? slash + 1 : v, "size", size, NULL);
        ok = eng_exec("UPDATE qihua_yqflowinfo SET docfile = ?, LocalDocFile = ? WHERE id = ?", "ssi", doc, v, row) >= 0;
        free(doc);
    } else {
        const char *col = flow_text_column(key);
        char *sql = col ? eng_fmt("UPDATE qihua_yqflowinfo SET %s = ? WHERE id = ?", col) : NULL;
        ok = sql && eng_exec(sql, "si", v, row) >= 0;
        free(sql);
    }
    free(v);
    return ok ? 1 : 0;
}

JNIEXPORT jint JNICALL ENG_FN(SetFlowIntParam)(JNIEnv *env, jobject thiz, jint handle, jint key, jint value)
{
    (void)env; (void)thiz;
    int row = eng_item_row(handle, ENG_K_FLOW);
    const char *col = flow_int_column(key);
    if (row == 0 || col == NULL) return 0;
    char *sql = eng_fmt("UPDATE qihua_yqflowinfo SET %s = ? WHERE id = ?", col);
    int ok = eng_exec(sql, "ii", (int)value, row) >= 0;
    free(sql);
    return ok ? 1 : 0;
}

/* Approver rows (usertype 0), in the order the ids were given. */
static void add_approvers(int flow, const char *csv, const char *now)
{
    char *list = strdup(csv ? csv : "");
    int order = 0;
    for (char *save = NULL, *id = strtok_r(list, ",", &save); id; id = strtok_r(NULL, ",", &save)) {
        if (atoi(id) == 0) continue;
        eng_exec("INSERT INTO qihua_flowapproval (flowID, userid, usertype, state, content, sortorder, crtime)"
                 " VALUES (?, ?, 0, 0, '', ?, ?)", "iiis", flow, atoi(id), order++, now);
    }
    free(list);
}

JNIEXPORT jint JNICALL ENG_FN(SendFlow)(JNIEnv *env, jobject thiz, jint handle)
{
    (void)env; (void)thiz;
    char now[32], id[16];
    int row = eng_item_row(handle, ENG_K_FLOW);
    if (row == 0 || eng_int(0, "SELECT count(*) FROM qihua_yqflowinfo WHERE id = ?", "i", row) == 0) {
        eng_event(200701, 1, 0, "", "", "");
        return 0;
    }
    eng_now(now);
    if (eng_int(0, "SELECT draftflag FROM qihua_yqflowinfo WHERE id = ?", "i", row) == 1) {
        /* a draft stays on this device */
        eng_exec("UPDATE qihua_yqflowinfo SET sendstatus = 0, updatetime = ? WHERE id = ?", "si", now, row);
    } else {
        char *approvers = eng_str("SELECT approvalusers FROM qihua_yqflowinfo WHERE id = ?", "i", row);
        char *exe = eng_str("SELECT exeuser FROM qihua_yqflowinfo WHERE id = ?", "i", row);
        eng_lock();
        add_approvers(row, approvers, now);
        /* the server id is the local id here; the executor of an application handles it */
        eng_exec("UPDATE qihua_yqflowinfo SET ServID = ?, sendstatus = 0, crtime = ?, updatetime = ?, handleflag = ?"
                 " WHERE id = ?", "issii", row, now, now, atoi(exe) == eng_user_id() ? 1 : 0, row);
        eng_unlock();
        free(approvers); free(exe);
    }
    snprintf(id, sizeof id, "%d", row);
    eng_event(200701, 0, 0, id, "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(RevokeFlow)(JNIEnv *env, jobject thiz, jint flow)
{
    (void)env; (void)thiz;
    char now[32];
    char *me = eng_name_of_user(eng_user_id());
    /* only the sender, and only while no approver has decided */
    int ok = eng_exec("UPDATE qihua_yqflowinfo SET Revoke = 1, RevokeTime = ?, revokename = ?, updatetime = ?"
                      " WHERE id = ? AND sendflag = 1 AND Revoke = 0 AND handlestate = 0", "sssi",
                      eng_now(now), me, now, (int)flow) > 0;
    free(me);
    eng_event(200702, ok ? 0 : 1, flow, "", "", "");
    return ok ? 0 : 1;
}

JNIEXPORT jint JNICALL ENG_FN(ApproveFlow)(JNIEnv *env, jobject thiz, jint flow, jint state, jstring reason)
{
    (void)thiz;
    char now[32];
    char *text = eng_jstr(env, reason);
    int me = eng_user_id();
    int ok = 0;
    eng_lock();
    if (state >= 1 && state <= 3
        && eng_int(0, "SELECT Revoke FROM qihua_yqflowinfo WHERE id = ?", "i", (int)flow) == 0
        && eng_exec("UPDATE qihua_flowapproval SET state = ?, content = ?, crtime = ?"
                    " WHERE flowID = ? AND userid = ? AND usertype = 0 AND state = 0",
                    "issii", (int)state, text, eng_now(now), (int)flow, me) > 0) {
        ok = 1;
        int handle;
        if (state == 1) {
            /* agreed: handling starts when no approver is left to decide */
            handle = eng_int(0, "SELECT count(*) FROM qihua_flowapproval WHERE flowID = ? AND usertype = 0 AND state = 0",
                             "i", (int)flow) == 0 ? 1 : 0;
        } else {
            handle = state; /* 2 disagreed, 3 returned */
        }
        eng_exec("UPDATE qihua_yqflowinfo SET handlestate = ?, updatetime = ? WHERE id = ?", "isi", handle, now, (int)flow);
        eng_exec("UPDATE qihua_approvemsg SET State = ?, Reason = ?, SeeFlag = 1 WHERE servtype = 3"
                 " AND ServID = (SELECT ServID FROM qihua_yqflowinfo WHERE id = ?)", "isi", (int)state, text, (int)flow);
    }
    eng_unlock();
    free(text);
    eng_event(200703, ok ? 0 : 1, flow, "", "", "");
    eng_event(200031, 0, 0, "", "", "");
    return ok ? 0 : 1;
}

/* A handling step of the current user: state 0 to do, 1 done, 2 car sent. */
static void add_handle(int flow, int state, const char *content, const char *now)
{
    eng_exec("INSERT INTO qihua_flowhandle (flowid, userid, state, content, crtime, deleted) VALUES (?, ?, ?, ?, ?, 0)",
             "iiiss", flow, eng_user_id(), state, content, now);
}

JNIEXPORT jint JNICALL ENG_FN(FlowCancel)(JNIEnv *env, jobject thiz, jint flow, jstring reason)
{
    (void)thiz;
    char now[32];
    char *text = eng_jstr(env, reason);
    int ok = eng_exec("UPDATE qihua_yqflowinfo SET handlestate = 6, canceldesc = ?, updatetime = ?"
                      " WHERE id = ? AND sendflag = 1 AND Revoke = 0", "ssi", text, eng_now(now), (int)flow) > 0;
    free(text);
    eng_event(200708, ok ? 0 : 1, flow, "", "", "");
    return ok ? 0 : 1;
}

JNIEXPORT jint JNICALL ENG_FN(FlowFinish)(JNIEnv *env, jobject thiz, jint flow, jint done, jstring reason)
{
    (void)thiz;
    char now[32];
    char *text = eng_jstr(env, reason);
    char *content = eng_args("desc", text, "time", eng_now(now), NULL);
    eng_lock();
    int ok = eng_exec("UPDATE qihua_yqflowinfo SET handlestate = ?, handlefinish = 1, handletext = ?, updatetime = ?"
                      " WHERE id = ? AND handlestate IN (1, 7)", "issi", done ? 4 : 5, text, now, (int)flow) > 0;
    if (ok) add_handle(flow, 1, content, now);
    eng_unlock();
    free(text); free(content);
    eng_event(200709, ok ? 0 : 1, flow, "", "", "");
    return ok ? 0 : 1;
}

JNIEXPORT jint JNICALL ENG_FN(FlowOutCar)(JNIEnv *env, jobject thiz, jint flow, jint driver, jstring plate, jstring remark)
{
    (void)thiz;
    char now[32], uid[16];
    char *car = eng_jstr(env, plate), *desc = eng_jstr(env, remark);
    snprintf(uid, sizeof uid, "%d", (int)driver);
    char *content = eng_args("car", car, "driver", uid, "desc", desc, "time", eng_now(now), NULL);
    eng_lock();
    int ok = eng_exec("UPDATE qihua_yqflowinfo SET handlestate = 7, driverman = ?, updatetime = ? WHERE id = ? AND handlestate = 1",
                      "ssi", uid, now, (int)flow) > 0;
    if (ok) add_handle(flow, 2, content, now);
    eng_unlock();
    free(car); free(desc); free(content);
    eng_event(200706, ok ? 0 : 1, flow, "", "", "");
    return ok ? 0 : 1;
}

JNIEXPORT jint JNICALL ENG_FN(FlowCloseCar)(JNIEnv *env, jobject thiz, jint flow, jstring km, jstring cost, jstring closetime)
{
    (void)thiz;
    char now[32];
    char *k = eng_jstr(env, km), *c = eng_jstr(env, cost), *t = eng_jstr(env, closetime);
    char *content = eng_args("km", k, "cost", c, "closetime", t, NULL);
    eng_lock();
    int ok = eng_exec("UPDATE qihua_yqflowinfo SET handlestate = 4, handlefinish = 1, updatetime = ? WHERE id = ? AND handlestate = 7",
                      "si", eng_now(now), (int)flow) > 0;
    if (ok) add_handle(flow, 1, content, now);
    eng_unlock();
    free(k); free(c); free(t); free(content);
    eng_event(200707, ok ? 0 : 1, flow, "", "", "");
    return ok ? 0 : 1;
}

JNIEXPORT jint JNICALL ENG_FN(SendFlowText)(JNIEnv *env, jobject thiz, jint flow, jstring text)
{
    (void)thiz;
    char now[32];
    char *t = eng_jstr(env, text);
    int ok = t[0] != '\0'
        && eng_exec("INSERT INTO qihua_flowtext (id, userID, content, crtime, msgId) VALUES (?, ?, ?, ?,"
                    " (SELECT ifnull(max(msgId), 0) + 1 FROM qihua_flowtext))", "iiss",
                    (int)flow, eng_user_id(), t, eng_now(now)) > 0;
    eng_event(200710, ok ? 0 : 1, flow, t, "", "");
    free(t);
    return ok ? 0 : 1;
}

JNIEXPORT jint JNICALL ENG_FN(RemoveFlowText)(JNIEnv *env, jobject thiz, jint msgId)
{
    (void)env; (void)thiz;
    int ok = eng_exec("DELETE FROM qihua_flowtext WHERE msgId = ? AND userID = ?", "ii", (int)msgId, eng_user_id()) > 0;
    eng_event(200711, ok ? 0 : 1, msgId, "", "", "");
    return ok ? 0 : 1;
}

/* ---- cars and drivers: kept locally, published by UploadUserFlowInfoToServer ---- */

JNIEXPORT jint JNICALL ENG_FN(AddCar)(JNIEnv *env, jobject thiz, jstring number, jint type, jint state,
                                     jstring brand, jstring model, jint km, jstring desc)
{
    (void)thiz;
    char now[32];
    char *n = eng_jstr(env, number), *b = eng_jstr(env, brand), *m = eng_jstr(env, model), *d = eng_jstr(env, desc);
    int ok = 0;
    if (n[0] != '\0') {
        eng_lock();
        eng_exec("DELETE FROM qihua_flowcarinfo WHERE carnumber = ?", "s", n);
        ok = eng_exec("INSERT INTO qihua_flowcarinfo (carnumber, cartype, carstate, carbrand, carmodel, kmvalue, cardesc, crtime)"
                      " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", "siississ", n, (int)type, (int)state, b, m, (int)km, d, eng_now(now)) > 0;
        eng_unlock();
    }
    free(n); free(b); free(m); free(d);
    return ok ? 0 : 1;
}

JNIEXPORT jint JNICALL ENG_FN(RemoveCar)(JNIEnv *env, jobject thiz, jstring number)
{
    (void)thiz;
    char *n = eng_jstr(env, number);
    int ok = eng_exec("DELETE FROM qihua_flowcarinfo WHERE carnumber = ?", "s", n) > 0;
    free(n);
    return ok ? 0 : 1;
}

JNIEXPORT jint JNICALL ENG_FN(AddDriver)(JNIEnv *env, jobject thiz, jint uid)
{
    (void)env; (void)thiz;
    char now[32];
    if (uid <= 0 || eng_int(0, "SELECT count(*) FROM qihua_flowdriverinfo WHERE userid = ?", "i", (int)uid) > 0)
        return 1;
    return eng_exec("INSERT INTO qihua_flowdriverinfo (userid, crtime) VALUES (?, ?)", "is", (int)uid, eng_now(now)) > 0 ? 0 : 1;
}

JNIEXPORT jint JNICALL ENG_FN(RemoveDriver)(JNIEnv *env, jobject thiz, jint uid)
{
    (void)env; (void)thiz;
    return eng_exec("DELETE FROM qihua_flowdriverinfo WHERE userid = ?", "i", (int)uid) > 0 ? 0 : 1;
}

JNIEXPORT jint JNICALL ENG_FN(UploadUserFlowInfoToServer)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_event(200704, 0, 0, "", "", "");
    return 0;
}

/* Executor (0) / agent (1) of a flow type: company settings, kept in eng_setting
 * ("flow_manager_<type>_<which>"); 0 when the company has none. */
JNIEXPORT jint JNICALL ENG_FN(GetFlowManager)(JNIEnv *env, jobject thiz, jint type, jint which)
{
    (void)env; (void)thiz;
    char key[64];
    snprintf(key, sizeof key, "flow_manager_%d_%d", (int)type, (int)which);
    return eng_setting_int(key, 0);
}

/* ---- attachments ---- */

JNIEXPORT jstring JNICALL ENG_FN(DecodeFileUrl)(JNIEnv *env, jobject thiz, jstring docfile, jint part, jint unused)
{
    (void)thiz; (void)unused;
    static const char *keys[] = { "url", "name", "size" };
    char *d = eng_jstr(env, docfile);
    char *v = (part >= 0 && part <= 2) ? eng_arg_get(d, keys[part]) : strdup("");
    jstring r = eng_newstr(env, v);
    free(d); free(v);
    return r;
}

JNIEXPORT jint JNICALL ENG_FN(IsPictureFile)(JNIEnv *env, jobject thiz, jstring url)
{
    (void)thiz;
    static const char *exts[] = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };
    char *u = eng_jstr(env, url);
    const char *dot = strrchr(u, '.');
    int pic = 0;
    for (size_t i = 0; dot && i < sizeof exts / sizeof exts[0]; i++)
        if (strcasecmp(dot, exts[i]) == 0) pic = 1;
    free(u);
    return pic;
}

/* ---- lists the server would refresh: the local tables are already current ---- */

JNIEXPORT jint JNICALL ENG_FN(GetCollection)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_event(200104, 0, 0, "", "", "");
    return 0;
}

JNIEXPORT jint JNICALL ENG_FN(RemCollection)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    int ok = eng_exec("DELETE FROM qihua_collection WHERE id = ?", "i", (int)id) > 0;
    eng_event(200106, ok ? 0 : 1, id, "", "", "");
    return ok ? 0 : 1;
}

JNIEXPORT jint JNICALL ENG_FN(GetCompanyFile)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_event(200027, 0, 0, "", "", "");
    return 0;
}

JNIEXPORT jint JNICALL ENG_FN(GetUserShow)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_event(200041, 0, 0, "", "", "");
    return 0;
}
