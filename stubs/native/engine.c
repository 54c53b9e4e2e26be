/*
 * Stand-in for the Qihua engine (libqihuadll): the real engine talks to the company's server and
 * owns the local database; this plain stand-in answers locally. See engine.h.
 *
 * engine.c: library load, strings, argument text, events, lifecycle (InitPorgram, Run,
 * ExitPorgram, SetFileDir, ...).
 */
#include "engine.h"

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static JavaVM *g_vm;
static jobject g_obj;          /* global ref to the QihuaJni object given to InitPorgram */
static jmethodID g_recv;       /* QihuaJni.HanderRecvMsg */
static pthread_mutex_t g_ev_mu = PTHREAD_MUTEX_INITIALIZER;
static int g_handle = 1000;
static pthread_mutex_t g_handle_mu = PTHREAD_MUTEX_INITIALIZER;
char eng_file_dir[1024];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void)reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* ---------------------------------------------------------------- strings */

char *eng_jstr(JNIEnv *env, jstring s)
{
    if (s == NULL) return strdup("");
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *c = (*env)->GetStringChars(env, s, NULL);
    char *out = malloc((size_t)n * 3 + 1);
    size_t o = 0;
    for (jsize i = 0; i < n; i++) {
        unsigned int cp = c[i];
        if (cp >= 0xD800 && cp <= 0xDBFF && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] <= 0xDFFF) {
            cp = 0x10000 + ((cp - 0xD800) << 10) + (c[i + 1] - 0xDC00);
            i++;
        } else if (cp >= 0xD800 && cp <= 0xDFFF) {
            cp = 0xFFFD;
        }
        if (cp < 0x80) out[o++] = (char)cp;
        else if (cp < 0x800) { out[o++] = (char)(0xC0 | (cp >> 6)); out[o++] = (char)(0x80 | (cp & 0x3F)); }
        else if (cp < 0x10000) {
            out[o++] = (char)(0xE0 | (cp >> 12)); out[o++] = (char)(0x80 | ((cp >> 6) & 0x3F));
            out[o++] = (char)(0x80 | (cp & 0x3F));
        } else {
            out[o++] = (char)(0xF0 | (cp >> 18)); out[o++] = (char)(0x80 | ((cp >> 12) & 0x3F));
            out[o++] = (char)(0x80 | ((cp >> 6) & 0x3F)); out[o++] = (char)(0x80 | (cp & 0x3F));
        }
    }
    out[o] = 0;
    (*env)->ReleaseStringChars(env, s, c);
    return out;
}

jstring eng_newstr(JNIEnv *env, const char *u)
{
    if (u == NULL) u = "";
    size_t len = strlen(u);
    jchar *buf = malloc((len + 1) * sizeof(jchar));
    jsize n = 0;
    const unsigned char *p = (const unsigned char *)u;
    while (*p) {
        unsigned int cp; int extra;
        if (*p < 0x80) { cp = *p; extra = 0; }
        else if ((*p & 0xE0) == 0xC0) { cp = *p & 0x1F; extra = 1; }
        else if ((*p & 0xF0) == 0xE0) { cp = *p & 0x0F; extra = 2; }
        else if ((*p & 0xF8) == 0xF0) { cp = *p & 0x07; extra = 3; }
        else { buf[n++] = 0xFFFD; p++; continue; }
        p++;
        int ok = 1;
        for (int k = 0; k < extra; k++) {
            if ((*p & 0xC0) != 0x80) { ok = 0; break; }
            cp = (cp << 6) | (*p & 0x3F);
            p++;
        }
        if (!ok) { buf[n++] = 0xFFFD; continue; }
        if (cp >= 0x10000) {
            cp -= 0x10000;
            buf[n++] = (jchar)(0xD800 + (cp >> 10));
            buf[n++] = (jchar)(0xDC00 + (cp & 0x3FF));
        } else {
            buf[n++] = (jchar)cp;
        }
    }
    jstring r = (*env)->NewString(env, buf, n);
    free(buf);
    return r;
}

char *eng_fmt(const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    char *s = NULL;
    if (vasprintf(&s, fmt, ap) < 0) s = NULL;
    va_end(ap);
    return s ? s : strdup("");
}

const char *eng_now(char *buf)
{
    time_t t = time(NULL);
    struct tm tm;
    localtime_r(&t, &tm);
    strftime(buf, 20, "%Y-%m-%d %H:%M:%S", &tm);
    return buf;
}

/* ---------------------------------------------------------------- argument text */

char *eng_args(const char *key, ...)
{
    va_list ap;
    size_t cap = 256, len = 0;
    char *out = malloc(cap);
    out[0] = 0;
    va_start(ap, key);
    for (const char *k = key; k != NULL; k = va_arg(ap, const char *)) {
        const char *v = va_arg(ap, const char *);
        if (v == NULL) v = "";
        size_t need = len + strlen(k) + strlen(v) + 3;
        if (need > cap) { cap = need * 2; out = realloc(out, cap); }
        len += (size_t)sprintf(out + len, "%s%s=%s", len ? "\n" : "", k, v);
    }
    va_end(ap);
    return out;
}

char *eng_arg_get(const char *text, const char *key)
{
    if (text == NULL || key == NULL || !*key) return strdup("");
    size_t kl = strlen(key);
    const char *line = text;
    while (*line) {
        const char *end = strchr(line, '\n');
        size_t ll = end ? (size_t)(end - line) : strlen(line);
        if (ll > kl && strncmp(line, key, kl) == 0 && line[kl] == '=') {
            return strndup(line + kl + 1, ll - kl - 1);
        }
        if (!end) break;
        line = end + 1;
    }
    return strdup("");
}

/* ---------------------------------------------------------------- events */

/* Runs call(env, obj, arg) on the object given to InitPorgram, from this thread (attached when
 * needed), in a local frame; an exception it leaves is printed and cleared. No-op without one. */
static void with_callback_object(void (*call)(JNIEnv *, jobject, void *), void *arg)
{
    if (g_vm == NULL) return;
    JNIEnv *env = NULL;
    int attached = 0;
    if ((*g_vm)->GetEnv(g_vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) {
        if ((*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL) != JNI_OK) return;
        attached = 1;
    }
    if ((*env)->PushLocalFrame(env, 8) == 0) {
        /* a local ref taken under the lock: ExitPorgram may drop the global one meanwhile */
        pthread_mutex_lock(&g_ev_mu);
        jobject obj = g_obj != NULL ? (*env)->NewLocalRef(env, g_obj) : NULL;
        pthread_mutex_unlock(&g_ev_mu);
        if (obj != NULL) call(env, obj, arg);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->PopLocalFrame(env, NULL);
    }
    if (attached) (*g_vm)->DetachCurrentThread(g_vm);
}

struct event { int methodid, status, dialogID; const char *a1, *a2, *a3; };

static void call_recv(JNIEnv *env, jobject obj, void *arg)
{
    struct event *e = arg;
    pthread_mutex_lock(&g_ev_mu);
    jmethodID mid = g_recv;
    pthread_mutex_unlock(&g_ev_mu);
    if (mid == NULL) return;
    (*env)->CallVoidMethod(env, obj, mid, (jint)e->methodid, (jint)e->status, (jint)e->dialogID,
                           eng_newstr(env, e->a1), eng_newstr(env, e->a2), eng_newstr(env, e->a3));
}

void eng_event(int methodid, int status, int dialogID, const char *a1, const char *a2, const char *a3)
{
    struct event e = { methodid, status, dialogID, a1, a2, a3 };
    with_callback_object(call_recv, &e);
}

struct company { const char *account; int comp; };

static void call_use_company(JNIEnv *env, jobject obj, void *arg)
{
    struct company *c = arg;
    jmethodID mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), "UseCompany", "(Ljava/lang/String;I)I");
    if (mid != NULL) (*env)->CallIntMethod(env, obj, mid, eng_newstr(env, c->account), (jint)c->comp);
}

/* The server names the account's company: QihuaJni.UseCompany saves it and selects its database. */
void eng_use_company(const char *account, int comp)
{
    struct company c = { account, comp };
    with_callback_object(call_use_company, &c);
}

/* ---------------------------------------------------------------- counters */

int eng_next_handle(void)
{
    pthread_mutex_lock(&g_handle_mu);
    int h = ++g_handle;
    pthread_mutex_unlock(&g_handle_mu);
    return h;
}

int eng_count_items(const char *csv)
{
    int n = 0;
    if (csv == NULL) return 0;
    const char *p = csv;
    while (*p) {
        const char *e = strchr(p, ',');
        size_t l = e ? (size_t)(e - p) : strlen(p);
        int blank = 1;
        for (size_t i = 0; i < l; i++) if (p[i] != ' ') { blank = 0; break; }
        if (!blank) n++;
        if (!e) break;
        p = e + 1;
    }
    return n;
}

/* ---------------------------------------------------------------- lifecycle */

void eng_session_reset(void);   /* login.c */
void eng_db_close(void);        /* db.c */

JNIEXPORT jint JNICALL ENG_FN(InitPorgram)(JNIEnv *env, jobject thiz, jobject context)
{
    (void)context;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetMethodID(env, cls, "HanderRecvMsg",
        "(IIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    if (mid == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    pthread_mutex_lock(&g_ev_mu);
    if (g_obj != NULL) (*env)->DeleteGlobalRef(env, g_obj);
    g_obj = (*env)->NewGlobalRef(env, thiz);
    g_recv = mid;
    pthread_mutex_unlock(&g_ev_mu);
    eng_session_reset();
    return 1;
}

JNIEXPORT jboolean JNICALL ENG_FN(NativeInit)(JNIEnv *env, jobject thiz, jobject context)
{
    return ENG_FN(InitPorgram)(env, thiz, context) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL ENG_FN(IsInit)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    return g_obj != NULL ? 1 : 0;
}

JNIEXPORT jint JNICALL ENG_FN(ExitPorgram)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    eng_session_reset();
    eng_db_close();
    pthread_mutex_lock(&g_ev_mu);
    if (g_obj != NULL) (*env)->DeleteGlobalRef(env, g_obj);
    g_obj = NULL;
    g_recv = NULL;
    pthread_mutex_unlock(&g_ev_mu);
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(Run)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(SetFileDir)(JNIEnv *env, jobject thiz, jstring dir)
{
    (void)thiz;
    char *d = eng_jstr(env, dir);
    snprintf(eng_file_dir, sizeof eng_file_dir, "%s", d);
    free(d);
    return 1;
}

JNIEXPORT jstring JNICALL ENG_FN(DecodeArgument)(JNIEnv *env, jobject thiz, jstring value, jstring key)
{
    (void)thiz;
    char *t = eng_jstr(env, value), *k = eng_jstr(env, key);
    char *v = eng_arg_get(t, k);
    jstring r = eng_newstr(env, v);
    free(t); free(k); free(v);
    return r;
}

JNIEXPORT jint JNICALL ENG_FN(CountItem)(JNIEnv *env, jobject thiz, jstring csv)
{
    (void)thiz;
    char *s = eng_jstr(env, csv);
    int n = eng_count_items(s);
    free(s);
    return n;
}

JNIEXPORT jint JNICALL ENG_FN(CreateDialogID)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    return eng_next_handle();
}
