/*
 * Stand-in for the Qihua engine (libqihuadll): the real engine builds news, notices, tel notices,
 * reminders and meeting minutes over several calls and sends them to the company's server. This
 * plain stand-in writes the row at Create* time and keeps a handle -> (kind, row) table; the
 * shared setters below fill the row's columns. See engine.h.
 */
#include "engine.h"

#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define ITEMS 512
static struct { int handle, kind, row; } g_items[ITEMS];
static int g_next_slot;
static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;

int eng_item_new(int kind, int rowid)
{
    if (rowid <= 0) return 0;
    int h = eng_next_handle();
    pthread_mutex_lock(&g_mu);
    g_items[g_next_slot].handle = h;
    g_items[g_next_slot].kind = kind;
    g_items[g_next_slot].row = rowid;
    g_next_slot = (g_next_slot + 1) % ITEMS;
    pthread_mutex_unlock(&g_mu);
    return h;
}

static int find(int handle, int *kind)
{
    int row = 0;
    pthread_mutex_lock(&g_mu);
    for (int i = 0; i < ITEMS; i++) {
        if (g_items[i].handle == handle && handle != 0) {
            row = g_items[i].row;
            if (kind) *kind = g_items[i].kind;
            break;
        }
    }
    pthread_mutex_unlock(&g_mu);
    return row;
}

int eng_item_row(int handle, int kind)
{
    int k = 0;
    int row = find(handle, &k);
    return k == kind ? row : 0;
}

int eng_item_kind(int handle)
{
    int k = 0;
    find(handle, &k);
    return k;
}

int eng_csv_has(const char *csv, const char *item)
{
    if (csv == NULL || item == NULL || !*item) return 0;
    size_t n = strlen(item);
    const char *p = csv;
    while (*p) {
        const char *e = strchr(p, ',');
        size_t l = e ? (size_t)(e - p) : strlen(p);
        if (l == n && strncmp(p, item, n) == 0) return 1;
        if (!e) break;
        p = e + 1;
    }
    return 0;
}

static const char *table_of(int kind)
{
    switch (kind) {
    case ENG_K_NEWS: return "qihua_newsinfo";
    case ENG_K_NOTICE: return "qihua_noticeinfo";
    case ENG_K_TEL: return "qihua_telnotify";
    case ENG_K_REMIND: return "qihua_sendremind";
    case ENG_K_SUMMARY: return "qihua_confnoticesummary";
    }
    return NULL;
}

/* UPDATE <table of handle> SET <set> WHERE ID = row; 1 when the row changed. */
static int update_item(int handle, const int *kinds, const char *set, const char *fmt, const char *s, int i1, int i2)
{
    int kind = 0;
    int row = find(handle, &kind);
    if (row == 0) return 0;
    int allowed = 0;
    for (const int *k = kinds; *k; k++) if (*k == kind) allowed = 1;
    if (!allowed) return 1;   /* that kind has no such part: nothing to keep */
    char *sql = eng_fmt("UPDATE %s SET %s WHERE ID = ?", table_of(kind), set);
    int n;
    if (strcmp(fmt, "s") == 0) n = eng_exec(sql, "si", s, row);
    else if (strcmp(fmt, "sii") == 0) n = eng_exec(sql, "siii", s, i1, i2, row);
    else n = eng_exec(sql, "i", row);
    free(sql);
    return n > 0;
}

JNIEXPORT jint JNICALL ENG_FN(SetDraft)(JNIEnv *env, jobject thiz, jint h)
{
    (void)env; (void)thiz;
    static const int kinds[] = {ENG_K_NEWS, ENG_K_NOTICE, ENG_K_TEL, ENG_K_REMIND, ENG_K_SUMMARY, 0};
    return update_item(h, kinds, "draftflag = 1", "", NULL, 0, 0);
}

/* 0 for an empty list (nobody to send to). */
JNIEXPORT jint JNICALL ENG_FN(SetRecvUsers)(JNIEnv *env, jobject thiz, jint h, jstring jcsv)
{
    (void)thiz;
    static const int kinds[] = {ENG_K_NEWS, ENG_K_NOTICE, ENG_K_TEL, ENG_K_REMIND, ENG_K_SUMMARY, 0};
    char *csv = eng_jstr(env, jcsv);
    int r = eng_count_items(csv) > 0 && update_item(h, kinds, "recvusers = ?", "s", csv, 0, 0);
    free(csv);
    return r;
}

JNIEXPORT jint JNICALL ENG_FN(SetRecvDepartment)(JNIEnv *env, jobject thiz, jint h, jstring jcsv)
{
    (void)thiz;
    static const int kinds[] = {ENG_K_NEWS, ENG_K_NOTICE, ENG_K_SUMMARY, 0};
    char *csv = eng_jstr(env, jcsv);
    int r = update_item(h, kinds, "recvdepartments = ?", "s", csv, 0, 0);
    free(csv);
    return r;
}

/* Pictures add up (comma-separated); the local path doubles as the "server path". */
JNIEXPORT jint JNICALL ENG_FN(AddPictrueFile)(JNIEnv *env, jobject thiz, jint h, jstring jpath)
{
    (void)thiz;
    char *path = eng_jstr(env, jpath);
    int r;
    if (eng_item_kind(h) == ENG_K_NEWS) {
        static const int kinds[] = {ENG_K_NEWS, 0};
        r = update_item(h, kinds,
                        "LocalPictureFile = CASE WHEN ifnull(LocalPictureFile,'') = '' THEN ?1 ELSE LocalPictureFile || ',' || ?1 END,"
                        " PictureFile = CASE WHEN ifnull(PictureFile,'') = '' THEN ?1 ELSE PictureFile || ',' || ?1 END",
                        "s", path, 0, 0);
    } else {
        static const int kinds[] = {ENG_K_NOTICE, 0};
        r = update_item(h, kinds,
                        "LocalPictureFile = CASE WHEN ifnull(LocalPictureFile,'') = '' THEN ?1 ELSE LocalPictureFile || ',' || ?1 END",
                        "s", path, 0, 0);
    }
    free(path);
    return r;
}

/* Called (handle, path, size in bytes, seconds). */
JNIEXPORT jint JNICALL ENG_FN(SetRecordFile)(JNIEnv *env, jobject thiz, jint h, jstring jpath, jint size, jint seconds)
{
    (void)thiz;
    char *path = eng_jstr(env, jpath);
    int r;
    if (eng_item_kind(h) == ENG_K_NOTICE) {
        static const int kinds[] = {ENG_K_NOTICE, 0};
        r = update_item(h, kinds, "LocalRecordFile = ?1, RecordDuration = ?3", "sii", path, size, seconds);
    } else {
        static const int kinds[] = {ENG_K_TEL, ENG_K_REMIND, 0};
        r = update_item(h, kinds, "audiofile = ?1, audiosize = ?2, audioduration = ?3", "sii", path, size, seconds);
    }
    free(path);
    return r;
}

/* Called (handle, "p1,p2,p3"). */
JNIEXPORT jint JNICALL ENG_FN(SetDocFile)(JNIEnv *env, jobject thiz, jint h, jstring jcsv)
{
    (void)thiz;
    char *csv = eng_jstr(env, jcsv);
    int r;
    if (eng_item_kind(h) == ENG_K_SUMMARY) {
        static const int kinds[] = {ENG_K_SUMMARY, 0};
        r = update_item(h, kinds, "docfile = ?1, localdocfile = ?1", "s", csv, 0, 0);
    } else {
        static const int kinds[] = {ENG_K_NOTICE, 0};
        r = update_item(h, kinds, "localDocFile = ?1", "s", csv, 0, 0);
    }
    free(csv);
    return r;
}
