/*
 * Stand-in for the Qihua engine (libqihuadll), message part: chat messages (qihua_message) and the
 * conversation list (qihua_messagenew). The real engine sends a message to the company's server
 * and stores it; this plain stand-in stores the row locally, as sent, and then sends the event the
 * chat screen waits for. Files follow eng_files.c: there is no file server, a file's "server path"
 * is its path on this machine, so a download copies that file (or fails when it is missing).
 *
 * Events: 100208 text sent, 100206 upload progress (dialogID = message ID, status 0..1000),
 * 100209 file sent, 100211 revoke result (status 0 = revoked), 100207 download progress (dialogID =
 * handle, 1000 = complete), 100204 download ended (dialogID = handle, status 0 = done / 1 = failed
 * or cancelled, a2 = local file). No 100203 for the app's own messages: the
 * Java side adds those itself.
 *
 * Desktop client: IsDeviceLogin answers whether the account's desktop client is logged in, as the
 * server last reported it (100024 tells the app it changed). The stand-in keeps that report in
 * eng_setting, key "devicelogin" (1 logged in, 0 not; default 0). Likewise the company's largest
 * attachment (GetMaxFileSize, MB, 0 = no limit) is kept under key "maxfilesize".
 */
#include "engine.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

/* totype of a receiver: 1 for a discussion-group account, 0 for a person. */
static int totype_of(const char *receiver)
{
    return eng_int(0, "select count(*) from qihua_chatgroup where GroupAccount = ?", "s", receiver) > 0 ? 1 : 0;
}

/* Conversation row of the message list: one per account, pointing at its newest message. */
static void touch_conversation(const char *account, int id, const char *now)
{
    if (eng_exec("update qihua_messagenew set msgid = ?, crtime = ? where account = ? and isservice = 0",
                 "iss", id, now, account) <= 0)
        eng_exec("insert into qihua_messagenew (account, msgid, crtime, isservice, servicetype, lastid)"
                 " values (?, ?, ?, 0, 0, 0)", "sis", account, id, now);
}

static const char *base_name(const char *path)
{
    const char *s = strrchr(path, '/');
    return s ? s + 1 : path;
}

/* SendMsgIM(receiver, text, type, extra) -> local qihua_message.ID (0 = not sent). */
JNIEXPORT jint JNICALL ENG_FN(SendMsgIM)(JNIEnv *env, jobject thiz, jstring jto, jstring jtext, jint type, jstring jextra)
{
    (void)thiz; (void)type; (void)jextra;
    char *to = eng_jstr(env, jto), *text = eng_jstr(env, jtext);
    const char *me = eng_user_account();
    char now[32];
    int id = 0;
    if (*to && *me) {
        eng_lock();
        eng_now(now);
        id = (int)eng_insert("insert into qihua_message (msgid, fromuser, touser, totype, msgtype, content, sendtime,"
                             " duration, issend, seeflag, sendfail, localsend, deviceType, Deleted)"
                             " values (?, ?, ?, ?, 0, ?, ?, '0', 1, 1, 0, 1, 0, 0)",
                             "ississ", eng_next_handle(), me, to, totype_of(to), text, now);
        if (id > 0) touch_conversation(to, id, now);
        eng_unlock();
        if (id > 0) eng_event(100208, 0, id, to, "", "");
    }
    free(to); free(text);
    return id;
}

/* SendMsgFile(receiver, path, msgtype 5 file/6 image/7 voice/8 video, font "WxH", duration, flag, original)
 * -> local qihua_message.ID (0 = no such file). With original (a picture sent as "原图") the original
 * is also offered for download: unzipflag 1, unzipurl = its server path. */
JNIEXPORT jint JNICALL ENG_FN(JNISendMsgFile)(JNIEnv *env, jobject thiz, jstring jto, jstring jpath, jint msgtype,
                                              jstring jfont, jint duration, jint flag, jint original)
{
    (void)thiz; (void)flag;
    char *to = eng_jstr(env, jto), *path = eng_jstr(env, jpath), *font = eng_jstr(env, jfont);
    const char *me = eng_user_account();
    struct stat st;
    char now[32];
    int id = 0;
    if (*to && *me && stat(path, &st) == 0 && S_ISREG(st.st_mode)) {
        int msgid = eng_next_handle();
        char *content = strdup(path);   /* the server path: the file itself (see eng_files.c) */
        char *dur = eng_fmt("%d", (int)duration);
        eng_lock();
        eng_now(now);
        id = (int)eng_insert("insert into qihua_message (msgid, fromuser, touser, totype, msgtype, content, filepath,"
                             " filesize, duration, localpath, font, unzipflag, unzipurl, sendtime, issend, seeflag,"
                             " sendfail, localsend, deviceType, Deleted)"
                             " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1, 1, 0, 1, 0, 0)",
                             "issiississsiss", msgid, me, to, totype_of(to), (int)msgtype, content, base_name(path),
                             (int)st.st_size, msgtype == 7 ? dur : "0", path, font, original ? 1 : 0,
                             original ? path : "", now);
        if (id > 0) touch_conversation(to, id, now);
        eng_unlock();
        if (id > 0) {
            eng_event(100206, 1000, id, "", "", "");
            eng_event(100209, 0, id, to, path, "");
        }
        free(content); free(dur);
    }
    free(to); free(path); free(font);
    return id;
}

/* Resends a failed text: it is stored as sent, then 100208. */
JNIEXPORT jint JNICALL ENG_FN(RepeatSendMsg)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    int n = eng_exec("update qihua_message set sendfail = 0 where ID = ?", "i", (int)id);
    if (n > 0) eng_event(100208, 0, id, "", "", "");
    return n > 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL ENG_FN(RepeatSendFile)(JNIEnv *env, jobject thiz, jint id, jint flag)
{
    (void)env; (void)thiz; (void)flag;
    int n = eng_exec("update qihua_message set sendfail = 0 where ID = ?", "i", (int)id);
    if (n > 0) {
        eng_event(100206, 1000, id, "", "", "");
        eng_event(100209, 0, id, "", "", "");
    }
    return n > 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL ENG_FN(DeleteMessage)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    return eng_exec("update qihua_message set Deleted = 1 where ID = ?", "i", (int)id) > 0 ? 1 : 0;
}

/* Withdraws one of my messages: the row is deleted and 100211 reports the result (0 = done). */
JNIEXPORT jint JNICALL ENG_FN(RevokeMsg)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    int n = eng_exec("update qihua_message set Deleted = 1 where ID = ? and fromuser = ? and Deleted = 0",
                     "is", (int)id, eng_user_account());
    eng_event(100211, n > 0 ? 0 : 1, id, "", "", "");
    return n > 0 ? 1 : 0;
}

/* Marks a conversation read: messages from that person to me, or to that group. */
JNIEXPORT jint JNICALL ENG_FN(SeeMessage)(JNIEnv *env, jobject thiz, jstring jaccount)
{
    (void)thiz;
    char *account = eng_jstr(env, jaccount);
    int n = eng_exec("update qihua_message set seeflag = 1 where seeflag = 0 and msgtype != 7 and"
                     " ((fromuser = ? and touser = ?) or (totype = 1 and touser = ?))",
                     "sss", account, eng_user_account(), account);
    free(account);
    return n >= 0 ? 1 : 0;
}

/* "http://host[:port]/a/b" -> "/a/b"; other text unchanged. malloc'd. */
static char *url_path(const char *url)
{
    const char *p = strstr(url, "://");
    if (p == NULL) return strdup(url);
    p = strchr(p + 3, '/');
    return strdup(p ? p : "");
}

/* Creates the folders of a file's path that are missing. */
static void make_parents(const char *path)
{
    char *p = strdup(path);
    for (char *s = strchr(p + 1, '/'); s; s = strchr(s + 1, '/')) {
        *s = 0;
        mkdir(p, 0777);
        *s = '/';
    }
    free(p);
}

static int copy_file(const char *from, const char *to)
{
    make_parents(to);
    FILE *in = fopen(from, "rb");
    if (!in) return 0;
    FILE *out = fopen(to, "wb");
    if (!out) { fclose(in); return 0; }
    char buf[8192];
    size_t n;
    int ok = 1;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0)
        if (fwrite(buf, 1, n, out) != n) { ok = 0; break; }
    fclose(in);
    if (fclose(out) != 0) ok = 0;
    if (!ok) remove(to);
    return ok;
}

/* Download of a message file to a local path: the "server path" of the URL is copied there.
 * Returns the handle that the progress (100207) and end (100204) events carry. */
JNIEXPORT jint JNICALL ENG_FN(GetMsgFile)(JNIEnv *env, jobject thiz, jstring juri, jstring jfile, jint flag)
{
    (void)thiz; (void)flag;
    char *uri = eng_jstr(env, juri), *file = eng_jstr(env, jfile), *src = url_path(uri);
    int handle = eng_next_handle();
    struct stat st;
    int ok = *src && *file && stat(src, &st) == 0 && S_ISREG(st.st_mode)
             && (strcmp(src, file) == 0 || copy_file(src, file));
    if (ok) eng_event(100207, 1000, handle, uri, file, "");
    eng_event(100204, ok ? 0 : 1, handle, uri, file, "");
    free(uri); free(file); free(src);
    return handle;
}

JNIEXPORT void JNICALL ENG_FN(CancelFile)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    eng_event(100204, 1, id, "", "", "");
}

/* Display size of a w x h picture whose longer side is scaled to bound. */
static void fit(int w, int h, int bound, int *x, int *y)
{
    if (w <= 0 || h <= 0) { *x = *y = bound; return; }
    if (w >= h) { *x = bound; *y = (int)((long long)h * bound / w); }
    else { *y = bound; *x = (int)((long long)w * bound / h); }
    if (*x < 1) *x = 1;
    if (*y < 1) *y = 1;
}

JNIEXPORT jint JNICALL ENG_FN(CalculatePictureX)(JNIEnv *env, jobject thiz, jint w, jint h, jint bound)
{
    (void)env; (void)thiz;
    int x, y;
    fit(w, h, bound, &x, &y);
    return x;
}

JNIEXPORT jint JNICALL ENG_FN(CalculatePictureY)(JNIEnv *env, jobject thiz, jint w, jint h, jint bound)
{
    (void)env; (void)thiz;
    int x, y;
    fit(w, h, bound, &x, &y);
    return y;
}

/* IsDeviceLogin(index) -> 1 when the desktop client of this account is logged in, else 0. */
JNIEXPORT jint JNICALL ENG_FN(IsDeviceLogin)(JNIEnv *env, jobject thiz, jint index)
{
    (void)env; (void)thiz; (void)index;
    return eng_setting_int("devicelogin", 0) == 1 ? 1 : 0;
}

/* GetMaxFileSize() -> the company's largest attachment in MB, 0 = no limit. */
JNIEXPORT jint JNICALL ENG_FN(GetMaxFileSize)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    return eng_setting_int("maxfilesize", 0);
}
