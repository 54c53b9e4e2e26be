/*
 * Stand-in for the Qihua engine (libqihuadll), news part: the real engine sends company news
 * through the company's server, where it waits for approval. This plain stand-in writes the news
 * into qihua_newsinfo (SendFlag 1, ApproveFlag 0 = waiting), approves/rejects it locally
 * (ApproveFlag 1 approved / 2 rejected) and answers with the event the Java side waits for
 * (status 0 = done, 17 = already approved). See items.c.
 */
#include "engine.h"

#include <stdio.h>
#include <stdlib.h>

/* Called (subject, summary, isHuifu, isZan, toptime, channel type). */
JNIEXPORT jint JNICALL ENG_FN(CreateMsgNews)(JNIEnv *env, jobject thiz, jstring jsubject, jstring jsummary,
                                             jint answer, jint praise, jstring jtop, jint type)
{
    (void)thiz;
    char *s = eng_jstr(env, jsubject), *m = eng_jstr(env, jsummary), *t = eng_jstr(env, jtop);
    char *name = eng_name_of_user(eng_user_id());
    char now[32];
    eng_now(now);
    eng_lock();
    int id = (int)eng_insert(
        "INSERT INTO qihua_newsinfo (Type, Subject, Summary, content, Senduser, sendname, recvdepartments, recvusers,"
        " toptime, istop, SendFlag, SendStatus, RecvFlag, Revoke, ApproveFlag, URL, PictureFile, LocalPictureFile,"
        " SeeFlag, Deleted, CreateTime, ReadTimes, draftflag, NeedPraise, NeedAnswer) VALUES (?, ?, ?, ?, ?, ?, '', '',"
        " ?, 0, 0, 0, 0, 0, 0, '', '', '', 1, 0, ?, 0, 0, ?, ?)",
        "isssssssii", (int)type, s, m, m, eng_user_account(), name, t, now, (int)praise, (int)answer);
    if (id > 0) eng_exec("UPDATE qihua_newsinfo SET ServID = ID WHERE ID = ?", "i", id);
    eng_unlock();
    free(s); free(m); free(t); free(name);
    return eng_item_new(ENG_K_NEWS, id);
}

static int send_news_row(int id)
{
    char now[32];
    return eng_exec("UPDATE qihua_newsinfo SET SendFlag = 1, SendStatus = 0, CreateTime = ? WHERE ID = ?", "si",
                    eng_now(now), id) > 0;
}

JNIEXPORT jint JNICALL ENG_FN(SendMsgNews)(JNIEnv *env, jobject thiz, jint h)
{
    (void)env; (void)thiz;
    int id = eng_item_row(h, ENG_K_NEWS);
    if (id == 0 || !send_news_row(id)) return 0;
    eng_event(200021, 0, h, "", "", "");
    return h;
}

JNIEXPORT jint JNICALL ENG_FN(RepeatSendMsgNews)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    if (!send_news_row(id)) return 0;
    eng_event(200021, 0, id, "", "", "");
    return id;
}

JNIEXPORT jint JNICALL ENG_FN(RevokeMsgNews)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    char *name = eng_name_of_user(eng_user_id());
    char now[32];
    int n = eng_exec("UPDATE qihua_newsinfo SET Revoke = 1, RevokeTime = ?, revokename = ? WHERE ID = ?", "ssi",
                     eng_now(now), name, (int)id);
    free(name);
    eng_event(200022, n > 0 ? 0 : 6, id, "", "", "");
    return 1;
}
