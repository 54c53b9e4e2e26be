/*
 * Stand-in for the Qihua engine (libqihuadll): the real engine signs in at the company's server.
 * This plain stand-in signs in locally against the selected database.
 *
 * login.c: SetUserInfo / MakeLogin answer event 200002 (status 0 when the account, or a mobile
 * number, stands in qihua_userinfo of the selected database; 3 "user does not exist" otherwise;
 * 1 when no database is selected; on success with a company, first the upcall
 * QihuaJni.UseCompany(account, CompID), as the server names the account's company), session
 * queries (GetUserID, GetUserAccount, GetCompID, ...), companies (the stand-in's own table
 * eng_company: CompID, Name, Display, Web, Pic; filled by the seed file, if at all), own-account
 * changes (password, phones, login mobile), version check, check codes (no SMS: the code is
 * returned and written to stderr; QIHUA_CHECK_CODE fixes it).
 */
#include "engine.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static char g_login[256];      /* account as typed (SetUserInfo) */
static char g_pwd[256];
static char g_account[256];    /* Account of the matched qihua_userinfo row */
static int g_user_id;
static int g_row_comp;
static int g_use_comp;         /* SetUseCompID */
static int g_logged;
static char g_version[64] = "";
static char g_server[256] = "";

void eng_session_reset(void)
{
    pthread_mutex_lock(&g_mu);
    g_login[0] = g_pwd[0] = g_account[0] = 0;
    g_user_id = g_row_comp = g_use_comp = g_logged = 0;
    pthread_mutex_unlock(&g_mu);
}

int eng_user_id(void) { return g_user_id; }
const char *eng_user_account(void) { return g_account[0] ? g_account : g_login; }
int eng_comp_id(void) { return g_use_comp ? g_use_comp : g_row_comp; }

char *eng_name_of_account(const char *account)
{
    return eng_str("SELECT Name FROM qihua_userinfo WHERE Account = ?", "s", account);
}

char *eng_name_of_user(int userid)
{
    return eng_str("SELECT Name FROM qihua_userinfo WHERE UserID = ?", "i", userid);
}

char *eng_account_of_user(int userid)
{
    return eng_str("SELECT Account FROM qihua_userinfo WHERE UserID = ?", "i", userid);
}

/* Finds the typed account (or mobile number) in qihua_userinfo; 1 when found. */
static int resolve_user(void)
{
    int found = 0;
    eng_lock();
    sqlite3 *db = eng_db();
    sqlite3_stmt *st = NULL;
    if (db && sqlite3_prepare_v2(db,
            "SELECT UserID, Account, CompID FROM qihua_userinfo WHERE ifnull(Deleted,0) = 0 AND "
            "(Account = ?1 OR (Mobile = ?1 AND ?1 != '')) ORDER BY Account = ?1 DESC LIMIT 1",
            -1, &st, NULL) == SQLITE_OK) {
        sqlite3_bind_text(st, 1, g_login, -1, SQLITE_TRANSIENT);
        if (sqlite3_step(st) == SQLITE_ROW) {
            g_user_id = sqlite3_column_int(st, 0);
            const unsigned char *a = sqlite3_column_text(st, 1);
            snprintf(g_account, sizeof g_account, "%s", a ? (const char *)a : "");
            g_row_comp = sqlite3_column_int(st, 2);
            found = 1;
        }
        sqlite3_finalize(st);
    }
    eng_unlock();
    return found;
}

JNIEXPORT jint JNICALL ENG_FN(SetUserInfo)(JNIEnv *env, jobject thiz, jstring account, jstring pwd)
{
    (void)thiz;
    char *a = eng_jstr(env, account), *p = eng_jstr(env, pwd);
    pthread_mutex_lock(&g_mu);
    snprintf(g_login, sizeof g_login, "%s", a);
    snprintf(g_pwd, sizeof g_pwd, "%s", p);
    g_account[0] = 0;
    g_user_id = g_row_comp = 0;
    g_logged = 0;
    resolve_user();
    pthread_mutex_unlock(&g_mu);
    free(a); free(p);
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(MakeLogin)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    int status;
    pthread_mutex_lock(&g_mu);
    if (eng_db() == NULL) status = 1;
    else if (!g_login[0] || !resolve_user()) status = 3;
    else status = 0;
    g_logged = status == 0;
    char login[256];
    snprintf(login, sizeof login, "%s", g_login);
    int comp = eng_comp_id();
    pthread_mutex_unlock(&g_mu);
    if (status == 0 && comp != 0) eng_use_company(login, comp);
    eng_event(200002, status, 0, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(MakeLogout)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    g_logged = 0;
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(IsLogined)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return g_logged; }
JNIEXPORT jint JNICALL ENG_FN(GetUserID)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return g_user_id; }
JNIEXPORT jint JNICALL ENG_FN(GetCompID)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return eng_comp_id(); }

JNIEXPORT jstring JNICALL ENG_FN(GetUserAccount)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    pthread_mutex_lock(&g_mu);
    jstring r = eng_newstr(env, eng_user_account());
    pthread_mutex_unlock(&g_mu);
    return r;
}

JNIEXPORT jint JNICALL ENG_FN(SetUseCompID)(JNIEnv *env, jobject thiz, jint comp)
{
    (void)env; (void)thiz;
    g_use_comp = comp;
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(SetServerInfo)(JNIEnv *env, jobject thiz, jstring ip, jint port)
{
    (void)thiz;
    char *s = eng_jstr(env, ip);
    snprintf(g_server, sizeof g_server, "%s:%d", s, (int)port);
    free(s);
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(SetVersion)(JNIEnv *env, jobject thiz, jstring v, jint type)
{
    (void)thiz; (void)type;
    char *s = eng_jstr(env, v);
    snprintf(g_version, sizeof g_version, "%s", s);
    free(s);
    return 1;
}

JNIEXPORT jstring JNICALL ENG_FN(GetVersion)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    return eng_newstr(env, g_version);
}

/* No newer version is known: 100006 status 0, arg1 = the app's own version, no "mustupdate". */
JNIEXPORT jint JNICALL ENG_FN(CheckVersion)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_event(100006, 0, 0, g_version, "", "");
    return 1;
}

/* ---------------------------------------------------------------- companies */

static char *comp_field(const char *col)
{
    char *sql = eng_fmt("SELECT %s FROM eng_company WHERE CompID = ?", col);
    char *r = eng_str(sql, "i", eng_comp_id());
    free(sql);
    return r;
}

static jstring comp_str(JNIEnv *env, const char *col)
{
    char *v = comp_field(col);
    jstring r = eng_newstr(env, v);
    free(v);
    return r;
}

JNIEXPORT jstring JNICALL ENG_FN(GetCompName)(JNIEnv *env, jobject thiz) { (void)thiz; return comp_str(env, "Name"); }
JNIEXPORT jstring JNICALL ENG_FN(GetCompWeb)(JNIEnv *env, jobject thiz) { (void)thiz; return comp_str(env, "Web"); }
JNIEXPORT jstring JNICALL ENG_FN(GetCompPic)(JNIEnv *env, jobject thiz) { (void)thiz; return comp_str(env, "Pic"); }

JNIEXPORT jstring JNICALL ENG_FN(GetCompDiaplay)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    char *v = comp_field("ifnull(nullif(Display,''),Name)");
    jstring r = eng_newstr(env, v);
    free(v);
    return r;
}

JNIEXPORT jint JNICALL ENG_FN(GetMyCompanySize)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    int n = eng_int(0, "SELECT count(*) FROM eng_company", "");
    return n > 0 ? n : 1;
}

JNIEXPORT jstring JNICALL ENG_FN(GetMyCompanyName)(JNIEnv *env, jobject thiz, jint index)
{
    (void)thiz;
    char *v = eng_str("SELECT Name FROM eng_company ORDER BY CompID LIMIT 1 OFFSET ?", "i", (int)index);
    if (!*v && index == 0) { free(v); v = comp_field("Name"); }
    jstring r = eng_newstr(env, v);
    free(v);
    return r;
}

JNIEXPORT jint JNICALL ENG_FN(GetMyCompanyID)(JNIEnv *env, jobject thiz, jint index)
{
    (void)env; (void)thiz;
    int id = eng_int(-1, "SELECT CompID FROM eng_company ORDER BY CompID LIMIT 1 OFFSET ?", "i", (int)index);
    if (id < 0) id = index == 0 ? eng_comp_id() : 0;
    return id;
}

JNIEXPORT jint JNICALL ENG_FN(DownloadCompanyInfo)(JNIEnv *env, jobject thiz, jstring a, jint b, jstring c)
{
    (void)env; (void)thiz; (void)a; (void)b; (void)c;
    return 1;
}

/* Directory data is already in the database: the download answers at once. */
JNIEXPORT jint JNICALL ENG_FN(GetCompany)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_event(200003, 0, 0, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(GetHistoryMessage)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_event(200044, 0, 0, "", "", "");
    return 1;
}

/* ---------------------------------------------------------------- directory lookups */

JNIEXPORT jstring JNICALL ENG_FN(GetDepartmentDisplay)(JNIEnv *env, jobject thiz, jint dept)
{
    (void)thiz;
    char *v = eng_str("SELECT Deptname FROM qihua_department WHERE DeptID = ?", "i", (int)dept);
    jstring r = eng_newstr(env, v);
    free(v);
    return r;
}

/* Path from the top department down to dept, names joined by "/". */
JNIEXPORT jstring JNICALL ENG_FN(GetDepartmentDisplayAll)(JNIEnv *env, jobject thiz, jint dept)
{
    (void)thiz;
    char *path = strdup("");
    int id = dept;
    for (int depth = 0; id != 0 && depth < 32; depth++) {
        char *name = eng_str("SELECT Deptname FROM qihua_department WHERE DeptID = ?", "i", id);
        int parent = eng_int(0, "SELECT ParentID FROM qihua_department WHERE DeptID = ?", "i", id);
        if (!*name && parent == 0) { free(name); break; }
        char *np = *path ? eng_fmt("%s/%s", name, path) : strdup(name);
        free(path); free(name);
        path = np;
        if (parent == id) break;
        id = parent;
    }
    jstring r = eng_newstr(env, path);
    free(path);
    return r;
}

JNIEXPORT jstring JNICALL ENG_FN(AccountToUserID)(JNIEnv *env, jobject thiz, jstring jaccounts)
{
    (void)thiz;
    char *accounts = eng_jstr(env, jaccounts);
    size_t cap = 64, len = 0;
    char *out = calloc(1, cap);
    char *save = NULL;
    for (char *a = strtok_r(accounts, ",", &save); a; a = strtok_r(NULL, ",", &save)) {
        if (!*a) continue;
        int id = eng_int(0, "SELECT UserID FROM qihua_userinfo WHERE Account = ?", "s", a);
        if (id == 0) continue;
        char num[24];
        int n = snprintf(num, sizeof num, "%s%d", len ? "," : "", id);
        if (len + (size_t)n + 1 > cap) { cap = (len + (size_t)n + 1) * 2; out = realloc(out, cap); }
        memcpy(out + len, num, (size_t)n + 1);
        len += (size_t)n;
    }
    jstring r = eng_newstr(env, out);
    free(out); free(accounts);
    return r;
}

/* ---------------------------------------------------------------- own account changes */

JNIEXPORT jint JNICALL ENG_FN(ChangePassword)(JNIEnv *env, jobject thiz, jstring pwd)
{
    (void)thiz;
    char *p = eng_jstr(env, pwd);
    pthread_mutex_lock(&g_mu);
    snprintf(g_pwd, sizeof g_pwd, "%s", p);
    pthread_mutex_unlock(&g_mu);
    free(p);
    eng_event(200009, 0, 0, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(ForgetChangePassword)(JNIEnv *env, jobject thiz, jstring a, jint c, jstring o,
                                                    jstring n, jstring cf)
{
    (void)env; (void)thiz; (void)a; (void)c; (void)o; (void)n; (void)cf;
    return 1;
}

/* Called (phone1, phone2, phone3): the own row's Phone1..3 change; answered by 200010. */
JNIEXPORT jint JNICALL ENG_FN(ChangeMobile)(JNIEnv *env, jobject thiz, jstring p1, jstring p2, jstring p3)
{
    (void)thiz;
    char *a = eng_jstr(env, p1), *b = eng_jstr(env, p2), *c = eng_jstr(env, p3);
    int n = eng_exec("UPDATE qihua_userinfo SET Phone1 = ?, Phone2 = ?, Phone3 = ? WHERE UserID = ?", "sssi",
                     a, b, c, eng_user_id());
    free(a); free(b); free(c);
    eng_event(200010, n > 0 ? 0 : 6, 0, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(ChangePhoneExt)(JNIEnv *env, jobject thiz, jstring ext)
{
    (void)thiz;
    char *e = eng_jstr(env, ext);
    int n = eng_exec("UPDATE qihua_userinfo SET PhoneExt = ? WHERE UserID = ?", "si", e, eng_user_id());
    free(e);
    eng_event(200014, n > 0 ? 0 : 6, 0, "", "", "");
    return 1;
}

/* 200043: 0 with arg1 = the new login name, 2 when another user has that number. */
JNIEXPORT jint JNICALL ENG_FN(ChangeLoginMobile)(JNIEnv *env, jobject thiz, jstring number)
{
    (void)thiz;
    char *m = eng_jstr(env, number);
    int status;
    if (eng_int(0, "SELECT count(*) FROM qihua_userinfo WHERE (Mobile = ?1 OR Account = ?1) AND UserID != ?2",
                "si", m, eng_user_id()) > 0) {
        status = 2;
    } else {
        status = eng_exec("UPDATE qihua_userinfo SET Mobile = ? WHERE UserID = ?", "si", m, eng_user_id()) > 0 ? 0 : 6;
    }
    eng_event(200043, status, 0, status == 0 ? m : "", "", "");
    free(m);
    return 1;
}

/* No SMS here: the code "sent" is returned (the caller compares it with the user's entry) and
 * written to stderr; QIHUA_CHECK_CODE fixes it. */
static jstring check_code(JNIEnv *env, jstring to)
{
    char code[16];
    const char *fixed = getenv("QIHUA_CHECK_CODE");
    if (fixed && *fixed) snprintf(code, sizeof code, "%s", fixed);
    else {
        static unsigned int seed;
        if (!seed) seed = (unsigned int)time(NULL);
        snprintf(code, sizeof code, "%06u", (unsigned int)(rand_r(&seed) % 1000000));
    }
    char *t = eng_jstr(env, to);
    fprintf(stderr, "qihuadll: check code for %s: %s\n", t, code);
    free(t);
    return eng_newstr(env, code);
}

JNIEXPORT jstring JNICALL ENG_FN(SendCheckCode)(JNIEnv *env, jobject thiz, jstring a, jint b, jstring phone)
{
    (void)thiz; (void)a; (void)b;
    return check_code(env, phone);
}

JNIEXPORT jstring JNICALL ENG_FN(SendLoginCheckCode)(JNIEnv *env, jobject thiz, jstring a, jint b, jstring phone)
{
    (void)thiz; (void)a; (void)b;
    return check_code(env, phone);
}

/* ---------------------------------------------------------------- misc server requests */

/* The log "reaches the server": 200013 status 0, arg1 = the file's name. */
JNIEXPORT jint JNICALL ENG_FN(SendLogFile)(JNIEnv *env, jobject thiz, jstring path, jint userid)
{
    (void)thiz; (void)userid;
    char *p = eng_jstr(env, path);
    const char *base = strrchr(p, '/');
    eng_event(200013, 0, 0, base ? base + 1 : p, "", "");
    free(p);
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(GetLoginDevice)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    eng_event(200038, 0, 0, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(AddBlackDevice)(JNIEnv *env, jobject thiz, jstring dev)
{
    (void)thiz;
    char *d = eng_jstr(env, dev);
    eng_exec("UPDATE qihua_userdevice SET ISBlack = 1 WHERE DeviceID = ?", "s", d);
    free(d);
    eng_event(200038, 0, 0, "", "", "");
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(RmBlackDevice)(JNIEnv *env, jobject thiz, jstring dev)
{
    (void)thiz;
    char *d = eng_jstr(env, dev);
    eng_exec("UPDATE qihua_userdevice SET ISBlack = 0 WHERE DeviceID = ?", "s", d);
    free(d);
    eng_event(200038, 0, 0, "", "", "");
    return 1;
}

/* ---------------------------------------------------------------- local settings */

JNIEXPORT jint JNICALL ENG_FN(SetRingType)(JNIEnv *env, jobject thiz, jint t)
{
    (void)env; (void)thiz;
    eng_setting_put_int("ringtype", t);
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(GetRingType)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    return eng_setting_int("ringtype", 0);
}

JNIEXPORT jint JNICALL ENG_FN(SetMsgShowType)(JNIEnv *env, jobject thiz, jint t)
{
    (void)env; (void)thiz;
    eng_setting_put_int("msgshowtype", t);
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(GetMsgShowType)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    return eng_setting_int("msgshowtype", 0);
}
