/*
 * Stand-in for the Qihua engine (libqihuadll), approval centre: the decision on a news item taken
 * from the approval centre (the rest of news: eng_news.c): besides the news
 * row (ApproveFlag 1 passed / 2 rejected), the approver's approval message of that news
 * (qihua_approvemsg, servtype 1, same ServID) takes the decision as its State (1 passed,
 * 2 rejected) and its Reason, which moves it to the handled tab of the approval centre.
 */
#include "engine.h"

#include <stdlib.h>

/* Called (local news ID, 0 approve | 1 reject, reason). 200023: 0 done, 17 already decided, 6 no such news. */
JNIEXPORT jint JNICALL ENG_FN(ApproveMsgNews)(JNIEnv *env, jobject thiz, jint id, jint result, jstring jreason)
{
    (void)thiz;
    char *reason = eng_jstr(env, jreason);
    char now[32];
    int status;
    eng_lock();
    int flag = eng_int(-1, "SELECT ApproveFlag FROM qihua_newsinfo WHERE ID = ?", "i", (int)id);
    if (flag < 0) status = 6;
    else if (flag != 0) status = 17;
    else {
        int decision = result == 0 ? 1 : 2;
        status = eng_exec("UPDATE qihua_newsinfo SET ApproveFlag = ?, AppvoreTime = ?, RejectReason = ? WHERE ID = ?",
                          "issi", decision, eng_now(now), reason, (int)id) > 0 ? 0 : 6;
        if (status == 0)
            eng_exec("UPDATE qihua_approvemsg SET State = ?, Reason = ?, SeeFlag = 1 WHERE servtype = 1"
                     " AND ServID = (SELECT ServID FROM qihua_newsinfo WHERE ID = ?)", "isi", decision, reason, (int)id);
    }
    eng_unlock();
    free(reason);
    eng_event(200023, status, id, "", "", "");
    return 1;
}
