/*
 * Stand-in for the Qihua engine (libqihuadll), applications area: the handling steps of a flow
 * and its approval as the apply screens read them back (creating a flow and its parameters:
 * eng_apply.c):
 * - when the last approver agrees, the executor gets a pending step (qihua_flowhandle state 0,
 *   shown as 待办理), which the executor's first step then fills in;
 * - a handling step is a qihua_flowhandle row with state 1 done / 2 car sent (the detail screen
 *   reads the row's state, user, crtime and content), its content being the stand-in's argument
 *   text with the keys the screen decodes: car, driver, desc, time (car sent); km, cost,
 *   closetime (car back); a seal or "cannot handle" step keeps the plain reason;
 * - a cancel sets handlestate 6 and canceldesc only (the cancel block reads the flow row);
 * - a revoke is taken while no approver has decided (handlestate 0), and stamps updatetime;
 * - an approval also marks the approver's approval message (qihua_approvemsg, servtype 3) with
 *   the decision, which moves it to the handled tab of the approval centre;
 * - a draft stays local: it gets no ServID (the forms delete the draft they reopened, once it is
 *   sent, when its servID is 0).
 */
#include "engine.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Called (flow type, reason, approver ids "1,2", executor id, isFast, draftFlag); returns the
 * flow's ID, the handle of SetFlowParam / SetFlowIntParam / SendFlow. */
JNIEXPORT jint JNICALL ENG_FN(CreateFlow)(JNIEnv *env, jobject thiz, jint type, jstring jreason, jstring japprovers,
                                          jstring jexe, jint fast, jint draft)
{
    (void)thiz;
    char *reason = eng_jstr(env, jreason), *approvers = eng_jstr(env, japprovers), *exe = eng_jstr(env, jexe);
    char *name = eng_name_of_user(eng_user_id());
    char now[32];
    eng_now(now);
    eng_lock();
    int id = (int)eng_insert(
        "INSERT INTO qihua_yqflowinfo (ServID, flowtype, reason, docfile, LocalDocFile, isfast, approvalusers, exeuser, crtime,"
        " sendflag, recvflag, sendstatus, deleted, seeflag, draftflag, approvflag, handleflag, handlefinish, sendUser,"
        " sendname, handlestate, updatetime, Revoke) VALUES (0, ?, ?, '', '', ?, ?, ?, ?, 0, 0, 0, 0, 1, ?, 0, 0, 0, ?, ?,"
        " 0, ?, 0)", "isisssiiss", (int)type, reason, (int)fast, approvers, exe, now, (int)draft, eng_user_id(), name,
        now);
    if (id > 0 && !draft) eng_exec("UPDATE qihua_yqflowinfo SET ServID = ID WHERE ID = ?", "i", id);
    eng_unlock();
    free(reason); free(approvers); free(exe); free(name);
    return id;
}

/* All approvers agreed: the flow goes to its executor (handleflag when that is this user). */
static void apply_to_executor(int id)
{
    char uid[24];
    snprintf(uid, sizeof uid, "%d", eng_user_id());
    char *exe = eng_str("SELECT exeuser FROM qihua_yqflowinfo WHERE ID = ?", "i", id);
    int mine = eng_csv_has(exe, uid);
    eng_exec("UPDATE qihua_yqflowinfo SET handlestate = 1, handleflag = ?, recvflag = CASE WHEN ? THEN 1 ELSE recvflag END"
             " WHERE ID = ?", "iii", mine, mine, id);
    char now[32];
    eng_exec("INSERT INTO qihua_flowhandle (flowid, userid, state, content, crtime, deleted) VALUES (?, ?, 0, '', ?, 0)",
             "iis", id, atoi(exe), eng_now(now));
    free(exe);
}

/* Called (flow ID, 1 agree | 2 disagree | 3 return, reason); 200703. */
JNIEXPORT jint JNICALL ENG_FN(ApproveFlow)(JNIEnv *env, jobject thiz, jint id, jint result, jstring jreason)
{
    (void)thiz;
    char *reason = eng_jstr(env, jreason);
    char now[32];
    eng_now(now);
    eng_lock();
    int n = eng_exec("UPDATE qihua_flowapproval SET state = ?, content = ?, crtime = ? WHERE flowID = ? AND userid = ?"
                     " AND usertype = 0 AND state = 0", "issii", (int)result, reason, now, (int)id, eng_user_id());
    if (n > 0) {
        if (result == 2 || result == 3)
            eng_exec("UPDATE qihua_yqflowinfo SET handlestate = ?, updatetime = ? WHERE ID = ?", "isi", (int)result, now,
                     (int)id);
        else if (eng_int(0, "SELECT count(*) FROM qihua_flowapproval WHERE flowID = ? AND usertype = 0 AND state != 1",
                         "i", (int)id) == 0)
            apply_to_executor(id);
        eng_exec("UPDATE qihua_approvemsg SET State = ?, Reason = ?, SeeFlag = 1 WHERE servtype = 3"
                 " AND ServID = (SELECT ServID FROM qihua_yqflowinfo WHERE ID = ?)", "isi", (int)result, reason, (int)id);
    }
    eng_unlock();
    free(reason);
    eng_event(200703, n > 0 ? 0 : 6, id, "", "", "");
    return 1;
}

/* Called (flow ID) by the applicant; 200702. */
JNIEXPORT jint JNICALL ENG_FN(RevokeFlow)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    char *name = eng_name_of_user(eng_user_id());
    char now[32];
    int n = eng_exec("UPDATE qihua_yqflowinfo SET Revoke = 1, RevokeTime = ?1, revokename = ?2, updatetime = ?1"
                     " WHERE ID = ?3 AND Revoke = 0 AND handlestate = 0", "ssi", eng_now(now), name, (int)id);
    free(name);
    eng_event(200702, n > 0 ? 0 : 6, id, "", "", "");
    return 1;
}

/* This user's handling step: state 1 done, 2 car sent. */
static void apply_add_step(int id, int state, const char *content, const char *now)
{
    if (eng_exec("UPDATE qihua_flowhandle SET userid = ?, state = ?, content = ?, crtime = ? WHERE flowid = ? AND state = 0",
                 "iissi", eng_user_id(), state, content, now, id) <= 0)
        eng_exec("INSERT INTO qihua_flowhandle (flowid, userid, state, content, crtime, deleted) VALUES (?, ?, ?, ?, ?, 0)",
                 "iiiss", id, eng_user_id(), state, content, now);
}

/* Called (flow ID, reason) by the applicant; 200708. */
JNIEXPORT jint JNICALL ENG_FN(FlowCancel)(JNIEnv *env, jobject thiz, jint id, jstring jreason)
{
    (void)thiz;
    char *reason = eng_jstr(env, jreason);
    char now[32];
    int n = eng_exec("UPDATE qihua_yqflowinfo SET handlestate = 6, canceldesc = ?, updatetime = ? WHERE ID = ?"
                     " AND Revoke = 0 AND handlestate IN (1, 7)", "ssi", reason, eng_now(now), (int)id);
    free(reason);
    eng_event(200708, n > 0 ? 0 : 6, id, "", "", "");
    return 1;
}

/* Called (flow ID, 0 cannot be handled | 1 done, reason) by the executor; 200709. */
JNIEXPORT jint JNICALL ENG_FN(FlowFinish)(JNIEnv *env, jobject thiz, jint id, jint result, jstring jreason)
{
    (void)thiz;
    char *reason = eng_jstr(env, jreason);
    char now[32];
    eng_now(now);
    eng_lock();
    int n = eng_exec("UPDATE qihua_yqflowinfo SET handlestate = ?, handletext = ?, handlefinish = 1, updatetime = ?"
                     " WHERE ID = ? AND Revoke = 0 AND handlestate IN (1, 7)", "issi", result == 1 ? 4 : 5, reason, now,
                     (int)id);
    if (n > 0) apply_add_step(id, 1, reason, now);
    eng_unlock();
    free(reason);
    eng_event(200709, n > 0 ? 0 : 6, id, "", "", "");
    return 1;
}

/* Called (flow ID, driver's user id, plate, remark) by the executor of a car flow; 200706. */
JNIEXPORT jint JNICALL ENG_FN(FlowOutCar)(JNIEnv *env, jobject thiz, jint id, jint driver, jstring jplate,
                                          jstring jremark)
{
    (void)thiz;
    char *plate = eng_jstr(env, jplate), *remark = eng_jstr(env, jremark);
    char now[32], drv[24];
    eng_now(now);
    snprintf(drv, sizeof drv, "%d", (int)driver);
    char *content = eng_args("car", plate, "driver", drv, "desc", remark, "time", now, NULL);
    eng_lock();
    int n = eng_exec("UPDATE qihua_yqflowinfo SET handlestate = 7, driverman = ?, updatetime = ? WHERE ID = ?"
                     " AND Revoke = 0 AND handlestate = 1", "ssi", drv, now, (int)id);
    if (n > 0) apply_add_step(id, 2, content, now);
    eng_unlock();
    free(plate); free(remark); free(content);
    eng_event(200706, n > 0 ? 0 : 6, id, "", "", "");
    return 1;
}

/* Called (flow ID, km, cost, return time "yyyy-MM-dd HH:mm:ss"): the car is back; 200707. */
JNIEXPORT jint JNICALL ENG_FN(FlowCloseCar)(JNIEnv *env, jobject thiz, jint id, jstring jkm, jstring jcost,
                                            jstring jtime)
{
    (void)thiz;
    char *km = eng_jstr(env, jkm), *cost = eng_jstr(env, jcost), *time = eng_jstr(env, jtime);
    char now[32];
    eng_now(now);
    char *content = eng_args("km", km, "cost", cost, "closetime", time, NULL);
    eng_lock();
    int n = eng_exec("UPDATE qihua_yqflowinfo SET handlestate = 4, handlefinish = 1, updatetime = ? WHERE ID = ?"
                     " AND Revoke = 0 AND handlestate = 7", "si", now, (int)id);
    if (n > 0) apply_add_step(id, 1, content, now);
    eng_unlock();
    free(km); free(cost); free(time); free(content);
    eng_event(200707, n > 0 ? 0 : 6, id, "", "", "");
    return 1;
}
