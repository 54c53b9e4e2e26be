/*
 * Stand-in for the Qihua engine (libqihuadll), meeting-minute part (area "meeting"): the real
 * engine sends meeting minutes through the company's server. Definitions that extend the
 * stand-in's own (eng_notice.c, eng_items.c) for what the minute editor (AddMinuteActivity) passes:
 * the attendees come as the remark of CreateConfNoticeSummary, and the meeting time and place
 * through SetNoticeExtInfo on the minute's handle, as for a meeting notice. See engine.h.
 */
#include "engine.h"

#include <stdlib.h>

/* (meeting notice ServID or 0, title, content, supervisor, drafter, remark = attendees, other
 * meeting type, show signatures, allow attachments). Time and place start as the notice's. */
JNIEXPORT jint JNICALL ENG_FN(CreateConfNoticeSummary)(JNIEnv *env, jobject thiz, jint noticeid, jstring jtitle,
                                              jstring jcontent, jstring a, jstring b, jstring jremark, jstring d,
                                              jint e, jint f)
{
    (void)thiz; (void)a; (void)b; (void)d; (void)e; (void)f;
    char *title = eng_jstr(env, jtitle), *content = eng_jstr(env, jcontent), *join = eng_jstr(env, jremark);
    char *name = eng_name_of_user(eng_user_id());
    char now[32];
    eng_now(now);
    char *jt = eng_str("SELECT starttime FROM qihua_noticeinfo WHERE ServID = ?", "i", (int)noticeid);
    char *jp = eng_str("SELECT joinplace FROM qihua_noticeinfo WHERE ServID = ?", "i", (int)noticeid);
    eng_lock();
    int id = (int)eng_insert(
        "INSERT INTO qihua_confnoticesummary (noticeid, senduser, sendName, subject, content, joinTime, joinPlace,"
        " JoinUser, docfile, localdocfile, recvdepartments, recvusers, URL, fwid, curtime, SendFlag, RecvFlag,"
        " SendStatus, Deleted, SeeFlag, draftflag) VALUES (?, ?, ?, ?, ?, ?, ?, ?, '', '', '', '', '', 0, ?, 0, 0,"
        " 0, 0, 1, 0)", "issssssss", (int)noticeid, eng_user_account(), name, title, content, jt, jp, join, now);
    if (id > 0) eng_exec("UPDATE qihua_confnoticesummary SET ServID = ID WHERE ID = ?", "i", id);
    eng_unlock();
    free(title); free(content); free(join); free(name); free(jt); free(jp);
    return id > 0 ? eng_item_new(ENG_K_SUMMARY, id) : 0;
}

/* Called (handle, 0 notice | 1 meeting | 2 activity, start, stop, answer time, place, ConfType,
 * ConfManager). On a notice the kind becomes its subtype; on a minute start and place become its
 * meeting time and place (empty values keep the notice's). */
JNIEXPORT jint JNICALL ENG_FN(SetNoticeExtInfo)(JNIEnv *env, jobject thiz, jint h, jint ext, jstring jstart,
                                       jstring jstop, jstring jans, jstring jplace, jint conftype, jint manager)
{
    (void)thiz;
    int row = eng_item_row(h, ENG_K_NOTICE);
    int summary = row == 0 ? eng_item_row(h, ENG_K_SUMMARY) : 0;
    if (row == 0 && summary == 0) return 0;
    char *start = eng_jstr(env, jstart), *stop = eng_jstr(env, jstop), *ans = eng_jstr(env, jans),
         *place = eng_jstr(env, jplace);
    int n;
    if (row != 0) {
        n = eng_exec("UPDATE qihua_noticeinfo SET subtype = ?, starttime = ?, stoptime = ?, anstime = ?, joinplace = ?,"
                     " ConfType = ?, ConfManager = ? WHERE ID = ?", "issssiii", (int)ext, start, stop, ans, place,
                     (int)conftype, (int)manager, row);
    } else {
        n = eng_exec("UPDATE qihua_confnoticesummary SET joinTime = CASE WHEN ?1 = '' THEN joinTime ELSE ?1 END,"
                     " joinPlace = CASE WHEN ?2 = '' THEN joinPlace ELSE ?2 END WHERE ID = ?3", "ssi", start, place,
                     summary);
    }
    free(start); free(stop); free(ans); free(place);
    return n > 0;
}
