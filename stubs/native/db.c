/*
 * Stand-in for the Qihua engine (libqihuadll): the real engine owns the local database and fills
 * it from the company's server. This stand-in keeps it in SQLite.
 *
 * db.c: SetDatabase opens SQLite at the given path and creates the tables (schema.c). When the
 * tables are created (a new database), the SQL file named by the environment variable
 * QIHUA_SEED_SQL, or else by the Java system property "qihua.seed.sql", is applied: the directory
 * (users, departments, ...) that the server would send comes only from there.
 * JNIDBExecSql runs SQL text and returns a record-set id (0 = failure); the record set is fully
 * read at once, so sets are independent of each other and of later statements.
 */
#include "engine.h"

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

extern const char eng_schema_sql[];

static sqlite3 *g_db;
static pthread_mutex_t g_db_mu;
static pthread_once_t g_db_once = PTHREAD_ONCE_INIT;

static void db_init_mutex(void)
{
    pthread_mutexattr_t a;
    pthread_mutexattr_init(&a);
    pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&g_db_mu, &a);
}

void eng_lock(void)
{
    pthread_once(&g_db_once, db_init_mutex);
    pthread_mutex_lock(&g_db_mu);
}

void eng_unlock(void)
{
    pthread_mutex_unlock(&g_db_mu);
}

sqlite3 *eng_db(void)
{
    return g_db;
}

void eng_db_close(void)
{
    eng_lock();
    if (g_db != NULL) sqlite3_close_v2(g_db);
    g_db = NULL;
    eng_unlock();
}

/* ---------------------------------------------------------------- parameterised helpers */

static sqlite3_stmt *prepare_bind(const char *sql, const char *fmt, va_list ap)
{
    sqlite3_stmt *st = NULL;
    if (g_db == NULL) return NULL;
    if (sqlite3_prepare_v2(g_db, sql, -1, &st, NULL) != SQLITE_OK) {
        fprintf(stderr, "qihuadll: SQL error: %s in: %s\n", sqlite3_errmsg(g_db), sql);
        return NULL;
    }
    int idx = 1;
    for (const char *f = fmt ? fmt : ""; *f; f++, idx++) {
        switch (*f) {
        case 'i': sqlite3_bind_int(st, idx, va_arg(ap, int)); break;
        case 'l': sqlite3_bind_int64(st, idx, va_arg(ap, long long)); break;
        case 's': {
            const char *s = va_arg(ap, const char *);
            if (s) sqlite3_bind_text(st, idx, s, -1, SQLITE_TRANSIENT);
            else sqlite3_bind_null(st, idx);
            break;
        }
        default: sqlite3_bind_null(st, idx); break;
        }
    }
    return st;
}

int eng_exec(const char *sql, const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    eng_lock();
    int r = -1;
    sqlite3_stmt *st = prepare_bind(sql, fmt, ap);
    if (st != NULL) {
        int rc;
        while ((rc = sqlite3_step(st)) == SQLITE_ROW) {}
        if (rc == SQLITE_DONE) r = sqlite3_changes(g_db);
        else fprintf(stderr, "qihuadll: SQL error: %s in: %s\n", sqlite3_errmsg(g_db), sql);
        sqlite3_finalize(st);
    }
    eng_unlock();
    va_end(ap);
    return r;
}

long long eng_last_id(void)
{
    return g_db ? sqlite3_last_insert_rowid(g_db) : 0;
}

long long eng_insert(const char *sql, const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    eng_lock();
    long long id = 0;
    sqlite3_stmt *st = prepare_bind(sql, fmt, ap);
    if (st != NULL) {
        int rc = sqlite3_step(st);
        if (rc == SQLITE_DONE || rc == SQLITE_ROW) id = sqlite3_last_insert_rowid(g_db);
        else fprintf(stderr, "qihuadll: SQL error: %s in: %s\n", sqlite3_errmsg(g_db), sql);
        sqlite3_finalize(st);
    }
    eng_unlock();
    va_end(ap);
    return id;
}

int eng_int(int dflt, const char *sql, const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    eng_lock();
    int r = dflt;
    sqlite3_stmt *st = prepare_bind(sql, fmt, ap);
    if (st != NULL) {
        if (sqlite3_step(st) == SQLITE_ROW && sqlite3_column_type(st, 0) != SQLITE_NULL)
            r = sqlite3_column_int(st, 0);
        sqlite3_finalize(st);
    }
    eng_unlock();
    va_end(ap);
    return r;
}

char *eng_str(const char *sql, const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    eng_lock();
    char *r = NULL;
    sqlite3_stmt *st = prepare_bind(sql, fmt, ap);
    if (st != NULL) {
        if (sqlite3_step(st) == SQLITE_ROW) {
            const unsigned char *t = sqlite3_column_text(st, 0);
            if (t) r = strdup((const char *)t);
        }
        sqlite3_finalize(st);
    }
    eng_unlock();
    va_end(ap);
    return r ? r : strdup("");
}

int eng_setting_int(const char *key, int dflt)
{
    return eng_int(dflt, "SELECT value FROM eng_setting WHERE key = ?", "s", key);
}

void eng_setting_put_int(const char *key, int value)
{
    eng_exec("REPLACE INTO eng_setting (key, value) VALUES (?, ?)", "si", key, value);
}

/* ---------------------------------------------------------------- opening a database */

static char *read_file(const char *path)
{
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *buf = malloc((size_t)n + 1);
    size_t got = fread(buf, 1, (size_t)n, f);
    buf[got] = 0;
    fclose(f);
    return buf;
}

/* QIHUA_SEED_SQL, else System.getProperty("qihua.seed.sql"); malloc'd path or NULL */
static char *seed_path(JNIEnv *env)
{
    const char *e = getenv("QIHUA_SEED_SQL");
    if (e != NULL && *e) return strdup(e);
    char *r = NULL;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    if (sys == NULL) { (*env)->ExceptionClear(env); return NULL; }
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    if (gp != NULL) {
        jstring key = (*env)->NewStringUTF(env, "qihua.seed.sql");
        jstring v = (jstring)(*env)->CallStaticObjectMethod(env, sys, gp, key);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        else if (v != NULL) {
            r = eng_jstr(env, v);
            if (!*r) { free(r); r = NULL; }
        }
    } else {
        (*env)->ExceptionClear(env);
    }
    return r;
}

JNIEXPORT jint JNICALL ENG_FN(SetDatabase)(JNIEnv *env, jobject thiz, jstring jpath)
{
    (void)thiz;
    char *path = eng_jstr(env, jpath);
    char *seed = seed_path(env);
    int ok = 0;
    eng_lock();
    if (g_db != NULL) sqlite3_close_v2(g_db);
    g_db = NULL;
    sqlite3 *db = NULL;
    if (*path && sqlite3_open_v2(path, &db, SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE | SQLITE_OPEN_FULLMUTEX,
                                 NULL) == SQLITE_OK) {
        sqlite3_busy_timeout(db, 3000);
        sqlite3_stmt *st = NULL;
        int fresh = 1;
        if (sqlite3_prepare_v2(db, "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='qihua_userinfo'",
                               -1, &st, NULL) == SQLITE_OK) {
            if (sqlite3_step(st) == SQLITE_ROW) fresh = sqlite3_column_int(st, 0) == 0;
            sqlite3_finalize(st);
        }
        char *err = NULL;
        sqlite3_exec(db, "BEGIN", NULL, NULL, NULL);
        int rc = sqlite3_exec(db, eng_schema_sql, NULL, NULL, &err);
        sqlite3_exec(db, rc == SQLITE_OK ? "COMMIT" : "ROLLBACK", NULL, NULL, NULL);
        if (rc != SQLITE_OK) {
            fprintf(stderr, "qihuadll: schema: %s\n", err ? err : "?");
            sqlite3_free(err);
            sqlite3_close_v2(db);
            db = NULL;
        } else {
            if (fresh && seed != NULL) {
                char *sql = read_file(seed);
                if (sql == NULL) {
                    fprintf(stderr, "qihuadll: seed file not readable: %s\n", seed);
                } else {
                    /* one transaction unless the file manages its own */
                    int own = strcasestr(sql, "BEGIN") != NULL;
                    if (!own) sqlite3_exec(db, "BEGIN", NULL, NULL, NULL);
                    if (sqlite3_exec(db, sql, NULL, NULL, &err) != SQLITE_OK) {
                        fprintf(stderr, "qihuadll: seed %s: %s\n", seed, err ? err : "?");
                        sqlite3_free(err);
                    }
                    if (!own) sqlite3_exec(db, "COMMIT", NULL, NULL, NULL);
                    free(sql);
                }
            }
            g_db = db;
            ok = 1;
        }
    }
    eng_unlock();
    free(path);
    free(seed);
    return ok;
}

JNIEXPORT void JNICALL ENG_FN(LockDB)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_lock();
}

JNIEXPORT void JNICALL ENG_FN(UnlockDB)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_unlock();
}

JNIEXPORT jint JNICALL ENG_FN(CreateTable)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_lock();
    int ok = g_db != NULL && sqlite3_exec(g_db, eng_schema_sql, NULL, NULL, NULL) == SQLITE_OK;
    eng_unlock();
    return ok;
}

/* ---------------------------------------------------------------- record sets */

typedef struct RecordSet {
    long long id;
    int rows, cols, cap;
    char **cells;              /* rows*cols, NULL = SQL NULL */
    struct RecordSet *next;
} RecordSet;

#define RS_BUCKETS 1024
static RecordSet *g_rs[RS_BUCKETS];
static long long g_rs_next = 1;
static pthread_mutex_t g_rs_mu = PTHREAD_MUTEX_INITIALIZER;

static void rs_free(RecordSet *rs)
{
    for (int i = 0; i < rs->rows * rs->cols; i++) free(rs->cells[i]);
    free(rs->cells);
    free(rs);
}

static int sql_blank(const char *s)
{
    for (; *s; s++) if (*s != ' ' && *s != '\t' && *s != '\n' && *s != '\r' && *s != ';') return 0;
    return 1;
}

/* Runs every statement of sql; the record set holds the rows of the last statement that has
 * result columns (empty for UPDATE/INSERT/DELETE/...). NULL on any error. */
static RecordSet *rs_run(const char *sql)
{
    RecordSet *rs = calloc(1, sizeof *rs);
    const char *tail = sql;
    int ok = 1;
    eng_lock();
    if (g_db == NULL) ok = 0;
    while (ok && tail && !sql_blank(tail)) {
        sqlite3_stmt *st = NULL;
        const char *next = NULL;
        if (sqlite3_prepare_v2(g_db, tail, -1, &st, &next) != SQLITE_OK) {
            fprintf(stderr, "qihuadll: SQL error: %s in: %s\n", sqlite3_errmsg(g_db), sql);
            ok = 0;
            break;
        }
        tail = next;
        if (st == NULL) continue;
        int cols = sqlite3_column_count(st);
        if (cols > 0) {
            for (int i = 0; i < rs->rows * rs->cols; i++) free(rs->cells[i]);
            free(rs->cells);
            rs->cells = NULL;
            rs->rows = rs->cap = 0;
            rs->cols = cols;
        }
        int rc;
        while ((rc = sqlite3_step(st)) == SQLITE_ROW) {
            if (cols == 0) continue;
            if (rs->rows + 1 > rs->cap) {
                rs->cap = rs->cap ? rs->cap * 2 : 16;
                rs->cells = realloc(rs->cells, sizeof(char *) * (size_t)rs->cap * (size_t)cols);
            }
            for (int c = 0; c < cols; c++) {
                const unsigned char *t = sqlite3_column_text(st, c);
                rs->cells[rs->rows * cols + c] = t ? strdup((const char *)t) : NULL;
            }
            rs->rows++;
        }
        if (rc != SQLITE_DONE) {
            fprintf(stderr, "qihuadll: SQL error: %s in: %s\n", sqlite3_errmsg(g_db), sql);
            ok = 0;
        }
        sqlite3_finalize(st);
    }
    eng_unlock();
    if (!ok) {
        rs_free(rs);
        return NULL;
    }
    return rs;
}

static RecordSet *rs_find(long long id)
{
    RecordSet *r = g_rs[(unsigned long long)id % RS_BUCKETS];
    while (r && r->id != id) r = r->next;
    return r;
}

JNIEXPORT jlong JNICALL ENG_FN(JNIDBExecSql)(JNIEnv *env, jobject thiz, jstring jsql)
{
    (void)thiz;
    char *sql = eng_jstr(env, jsql);
    if (sql_blank(sql)) { free(sql); return 0; }
    RecordSet *rs = rs_run(sql);
    free(sql);
    if (rs == NULL) return 0;
    pthread_mutex_lock(&g_rs_mu);
    rs->id = g_rs_next++;
    unsigned long long b = (unsigned long long)rs->id % RS_BUCKETS;
    rs->next = g_rs[b];
    g_rs[b] = rs;
    pthread_mutex_unlock(&g_rs_mu);
    return (jlong)rs->id;
}

JNIEXPORT jint JNICALL ENG_FN(DBGetRecordCount)(JNIEnv *env, jobject thiz, jlong id)
{
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_rs_mu);
    RecordSet *rs = rs_find(id);
    int n = rs ? rs->rows : 0;
    pthread_mutex_unlock(&g_rs_mu);
    return n;
}

JNIEXPORT jint JNICALL ENG_FN(DBGetIntValue)(JNIEnv *env, jobject thiz, jlong id, jint row, jint col)
{
    (void)env; (void)thiz;
    int v = 0;
    pthread_mutex_lock(&g_rs_mu);
    RecordSet *rs = rs_find(id);
    if (rs && row >= 0 && row < rs->rows && col >= 0 && col < rs->cols) {
        const char *t = rs->cells[row * rs->cols + col];
        if (t) v = (int)strtoll(t, NULL, 10);
    }
    pthread_mutex_unlock(&g_rs_mu);
    return v;
}

JNIEXPORT jstring JNICALL ENG_FN(DBGetStrValue)(JNIEnv *env, jobject thiz, jlong id, jint row, jint col)
{
    (void)thiz;
    char *v = NULL;
    pthread_mutex_lock(&g_rs_mu);
    RecordSet *rs = rs_find(id);
    if (rs && row >= 0 && row < rs->rows && col >= 0 && col < rs->cols) {
        const char *t = rs->cells[row * rs->cols + col];
        if (t) v = strdup(t);
    }
    pthread_mutex_unlock(&g_rs_mu);
    jstring r = eng_newstr(env, v ? v : "");
    free(v);
    return r;
}

JNIEXPORT jint JNICALL ENG_FN(DBRelease)(JNIEnv *env, jobject thiz, jlong id)
{
    (void)env; (void)thiz;
    if (id == 0) return 0;
    pthread_mutex_lock(&g_rs_mu);
    RecordSet **pp = &g_rs[(unsigned long long)id % RS_BUCKETS];
    RecordSet *found = NULL;
    while (*pp) {
        if ((*pp)->id == id) { found = *pp; *pp = found->next; break; }
        pp = &(*pp)->next;
    }
    pthread_mutex_unlock(&g_rs_mu);
    if (found == NULL) return 0;
    rs_free(found);
    return 1;
}
