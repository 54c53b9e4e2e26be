/*
 * Stand-in for the Qihua engine (libqihuadll): the real engine talks to the company's server and
 * owns the local database. This plain stand-in keeps the database in SQLite, answers the calls
 * of jni/QihuaJni.java locally and reports back through QihuaJni.HanderRecvMsg.
 *
 * Shared internal API of the stand-in. Each native method of QihuaJni is bound once: engine.c and
 * db.c (lifecycle, events, database), the eng_*.c files and the area files (message.c,
 * contacts.c, ...) for what the app reads back, defaults.c for the rest (answers without effect).
 *
 * Settings read from the environment (or Java system properties where named):
 *   QIHUA_SEED_SQL (else system property qihua.seed.sql): SQL file applied once to a database that
 *     SetDatabase creates (the directory: qihua_userinfo, qihua_department, qihua_employees, ...,
 *     and the stand-in's own eng_company). Nothing else fills the directory.
 *   QIHUA_FILE_SERVER: "host:port" answered by GetFileServer (default 127.0.0.1:8080). The
 *     "server path" of a file the stand-in stores is its local path.
 *   QIHUA_CHECK_CODE: the code SendCheckCode / SendLoginCheckCode "send" (default random, also
 *     written to stderr).
 */
#ifndef QIHUA_ENGINE_H
#define QIHUA_ENGINE_H

#ifndef _GNU_SOURCE
#define _GNU_SOURCE
#endif

#include <jni.h>
#include <sqlite3.h>

#define ENG_FN(name) Java_com_ixvivik_qihua_jni_QihuaJni_##name

/* ---- strings ---- */
/* Java string -> malloc'd UTF-8 ("" for null). Free with free(). */
char *eng_jstr(JNIEnv *env, jstring s);
/* UTF-8 -> Java string (NULL pointer gives ""). Never returns null unless out of memory. */
jstring eng_newstr(JNIEnv *env, const char *utf8);
/* malloc'd printf */
char *eng_fmt(const char *fmt, ...);
/* "yyyy-MM-dd HH:mm:ss" local time, in buf (at least 20 bytes) */
const char *eng_now(char *buf);

/* ---- argument text (the stand-in's own format: key=value lines joined by '\n') ----
 * eng_args("id", "12", "url1", "http://...", NULL) -> malloc'd "id=12\nurl1=http://..."
 * eng_arg_get(text, key) -> malloc'd value or "" when the key is absent. */
char *eng_args(const char *key, ...);
char *eng_arg_get(const char *text, const char *key);

/* ---- events ----
 * Calls QihuaJni.HanderRecvMsg(methodid, status, dialogID, a1, a2, a3) on the object given to
 * InitPorgram, from the calling thread (attached when needed). HanderRecvMsg only posts a
 * Message to the QihuaJni handler, so the Java side sees the event after the current call
 * returns, in the order the events were sent. NULL strings go as "". No-op before InitPorgram. */
void eng_event(int methodid, int status, int dialogID, const char *a1, const char *a2, const char *a3);
/* Calls QihuaJni.UseCompany(account, comp) on that object (the server naming the account's company). */
void eng_use_company(const char *account, int comp);

/* ---- database (one SQLite connection, opened by SetDatabase; recursive lock) ----
 * fmt gives the types of the variadic values bound to the '?' parameters, in order:
 *   'i' int, 'l' long long, 's' const char * (NULL binds SQL NULL), 'n' SQL NULL (no value).
 * eng_exec: runs one statement; returns the number of changed rows (>= 0) or -1 on error or when
 * no database is open. eng_last_id(): rowid of the last INSERT (call inside eng_lock()).
 * eng_int: first column of the first row as int, dflt when no row. eng_str: malloc'd text of the
 * first column of the first row, "" when no row / NULL. */
void eng_lock(void);
void eng_unlock(void);
sqlite3 *eng_db(void);
int eng_exec(const char *sql, const char *fmt, ...);
long long eng_last_id(void);
int eng_int(int dflt, const char *sql, const char *fmt, ...);
char *eng_str(const char *sql, const char *fmt, ...);
/* Insert and return the new rowid (0 on error). */
long long eng_insert(const char *sql, const char *fmt, ...);
/* Settings kept by the stand-in in its own table eng_setting of the open database. */
int eng_setting_int(const char *key, int dflt);
void eng_setting_put_int(const char *key, int value);

/* ---- session (login.c) ---- */
int eng_user_id(void);                 /* logged-in user's UserID, 0 when none */
const char *eng_user_account(void);    /* logged-in account ("" when none); valid until next login */
int eng_comp_id(void);
/* Name of a user by account ("" when unknown). malloc'd. */
char *eng_name_of_account(const char *account);
char *eng_name_of_user(int userid);
char *eng_account_of_user(int userid);

/* ---- items built over several calls (items.c) ----
 * Create* of news, notices/boards, tel notices, reminders and meeting minutes writes the row at
 * once (not yet sent) and returns a handle; the shared setters (SetDraft, SetRecvUsers,
 * SetRecvDepartment, AddPictrueFile, SetRecordFile, SetDocFile, SetNoticeExtInfo) find the row
 * by that handle; Send* marks it sent and answers the event. */
enum { ENG_K_NEWS = 1, ENG_K_NOTICE, ENG_K_TEL, ENG_K_REMIND, ENG_K_SUMMARY };
int eng_item_new(int kind, int rowid);     /* returns the handle */
int eng_item_row(int handle, int kind);    /* row ID of the handle's item of that kind, 0 if none */
int eng_item_kind(int handle);             /* 0 when unknown */
/* 1 when the id (as text) is an item of the comma-separated list */
int eng_csv_has(const char *csv, const char *item);

/* ---- counters ---- */
int eng_next_handle(void);             /* process-wide increasing id for files, dialogs, tasks */
int eng_count_items(const char *csv);  /* number of non-empty items of a comma-separated list */

#endif
