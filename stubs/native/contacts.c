/*
 * Stand-in for the Qihua engine (libqihuadll), contacts part: discussion groups (qihua_chatgroup,
 * qihua_ChatGroupMember), common groups (qihua_commongroup, qihua_commongroupmember) and pinning
 * of departments/colleagues. The real engine asks the company's server and stores its answer;
 * this plain stand-in writes the same rows locally and then sends the event the Java side waits
 * for (status 0 = done).
 */
#include "engine.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ------------------------------------------------------------ discussion groups */

static int group_id_of(const char *account)
{
    return eng_int(0, "select GroupID from qihua_chatgroup where GroupAccount = ?", "s", account);
}

static int is_member(int gid, const char *account)
{
    return eng_int(0, "select count(*) from qihua_ChatGroupMember where GroupId = ? and UserAccount = ?",
                   "is", gid, account) > 0;
}

/* Adds each account of a comma-separated list that is not yet a member. */
static void add_members(int gid, const char *csv)
{
    char *list = strdup(csv ? csv : "");
    char *save = NULL;
    for (char *a = strtok_r(list, ",", &save); a; a = strtok_r(NULL, ",", &save)) {
        if (*a && !is_member(gid, a))
            eng_exec("insert into qihua_ChatGroupMember (GroupId, UserAccount, Manager) values (?, ?, 0)", "is", gid, a);
    }
    free(list);
}

JNIEXPORT jstring JNICALL ENG_FN(CreateGroupAccount)(JNIEnv *env, jobject thiz, jint type)
{
    (void)thiz;
    char *acc = eng_fmt("g%d_%d_%d", (int)type, eng_user_id(), eng_next_handle());
    jstring r = eng_newstr(env, acc);
    free(acc);
    return r;
}

/* CreateGroupChat(groupAccount, name, "acc1,acc2" (creator excluded), type, count) -> 200202 (a1 = account). */
JNIEXPORT jint JNICALL ENG_FN(CreateGroupChat)(JNIEnv *env, jobject thiz, jstring jacc, jstring jname,
                                               jstring jmembers, jint type, jint num)
{
    (void)thiz; (void)type; (void)num;
    char *acc = eng_jstr(env, jacc), *name = eng_jstr(env, jname), *members = eng_jstr(env, jmembers);
    const char *me = eng_user_account();
    char now[32];
    eng_lock();
    int gid = eng_int(0, "select ifnull(max(GroupID), 0) + 1 from qihua_chatgroup", "");
    char *title;
    if (*name) {
        title = strdup(name);
    } else {
        /* Unnamed group: the members' names, creator first, as the server names it. */
        title = eng_name_of_account(me);
        char *list = strdup(members), *save = NULL;
        for (char *a = strtok_r(list, ",", &save); a; a = strtok_r(NULL, ",", &save)) {
            char *n = eng_name_of_account(a);
            char *t = eng_fmt("%s%s%s", title, *title ? "、" : "", *n ? n : a);
            free(n); free(title); title = t;
        }
        free(list);
    }
    int rc = eng_exec("insert into qihua_chatgroup (GroupID, GroupAccount, Groupname, UserAccount, Bulletin, CreateTime,"
                      " Version, mode, forbidexit) values (?, ?, ?, ?, '', ?, 0, 0, 0)",
                      "issss", gid, acc, title, me, eng_now(now));
    if (rc > 0) {
        eng_exec("insert into qihua_ChatGroupMember (GroupId, UserAccount, Manager) values (?, ?, 1)", "is", gid, me);
        add_members(gid, members);
    }
    eng_unlock();
    eng_event(200202, rc > 0 ? 0 : 2, 0, acc, title, "");
    free(title); free(acc); free(name); free(members);
    return rc > 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL ENG_FN(GroupAddUser)(JNIEnv *env, jobject thiz, jstring jacc, jstring jmembers)
{
    (void)thiz;
    char *acc = eng_jstr(env, jacc), *members = eng_jstr(env, jmembers);
    eng_lock();
    int gid = group_id_of(acc);
    if (gid) add_members(gid, members);
    eng_unlock();
    eng_event(200205, gid ? 0 : 2, 0, acc, members, "");
    free(acc); free(members);
    return gid ? 1 : 0;
}

JNIEXPORT jint JNICALL ENG_FN(GroupDelUser)(JNIEnv *env, jobject thiz, jstring jacc, jstring jmember)
{
    (void)thiz;
    char *acc = eng_jstr(env, jacc), *member = eng_jstr(env, jmember);
    int gid = group_id_of(acc);
    int rc = gid ? eng_exec("delete from qihua_ChatGroupMember where GroupId = ? and UserAccount = ?", "is", gid, member) : -1;
    eng_event(200206, rc > 0 ? 0 : 2, 0, acc, member, "");
    free(acc); free(member);
    return gid ? 1 : 0;
}

static int remove_group(const char *acc)
{
    int gid = group_id_of(acc);
    if (!gid) return 0;
    eng_lock();
    eng_exec("delete from qihua_ChatGroupMember where GroupId = ?", "i", gid);
    eng_exec("delete from qihua_chatgroup where GroupID = ?", "i", gid);
    eng_unlock();
    return gid;
}

/* Leaving: the group is gone from this user's lists. */
JNIEXPORT jint JNICALL ENG_FN(LeaveGroup)(JNIEnv *env, jobject thiz, jstring jacc)
{
    (void)thiz;
    char *acc = eng_jstr(env, jacc);
    int gid = remove_group(acc);
    eng_event(200207, gid ? 0 : 2, 0, acc, "", "");
    free(acc);
    return gid ? 1 : 0;
}

JNIEXPORT jint JNICALL ENG_FN(DropGroup)(JNIEnv *env, jobject thiz, jstring jacc)
{
    (void)thiz;
    char *acc = eng_jstr(env, jacc);
    int gid = remove_group(acc);
    eng_event(200204, gid ? 0 : 2, 0, acc, "", "");
    free(acc);
    return gid ? 1 : 0;
}

/* ModifyGroup(account, name, bulletin, mode, forbidExit) -> 200203 (a1 = account, a2 = name).
 * An empty name or bulletin leaves that field as it is (a rename sends an empty bulletin). */
JNIEXPORT jint JNICALL ENG_FN(ModifyGroup)(JNIEnv *env, jobject thiz, jstring jacc, jstring jname, jstring jbulletin,
                                           jint mode, jint forbid)
{
    (void)thiz;
    char *acc = eng_jstr(env, jacc), *name = eng_jstr(env, jname), *bulletin = eng_jstr(env, jbulletin);
    int rc = eng_exec("update qihua_chatgroup set Groupname = coalesce(nullif(?, ''), Groupname),"
                      " Bulletin = coalesce(nullif(?, ''), Bulletin), mode = ?, forbidexit = ?,"
                      " Version = Version + 1 where GroupAccount = ?", "ssiis", name, bulletin, (int)mode, (int)forbid, acc);
    char *now_name = eng_str("select Groupname from qihua_chatgroup where GroupAccount = ?", "s", acc);
    eng_event(200203, rc > 0 ? 0 : 2, 0, acc, now_name, "");
    free(now_name);
    free(acc); free(name); free(bulletin);
    return rc > 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL ENG_FN(GroupChangeManager)(JNIEnv *env, jobject thiz, jstring jacc, jstring jmanager)
{
    (void)thiz;
    char *acc = eng_jstr(env, jacc), *manager = eng_jstr(env, jmanager);
    eng_lock();
    int gid = group_id_of(acc);
    int ok = gid && is_member(gid, manager);
    if (ok) {
        eng_exec("update qihua_ChatGroupMember set Manager = (UserAccount = ?) where GroupId = ?", "si", manager, gid);
        eng_exec("update qihua_chatgroup set UserAccount = ? where GroupID = ?", "si", manager, gid);
    }
    eng_unlock();
    eng_event(200210, ok ? 0 : 2, 0, acc, manager, "");
    free(acc); free(manager);
    return ok ? 1 : 0;
}

JNIEXPORT jint JNICALL ENG_FN(GroupMode)(JNIEnv *env, jobject thiz, jint gid)
{
    (void)env; (void)thiz;
    return eng_int(0, "select mode from qihua_chatgroup where GroupID = ?", "i", (int)gid);
}

JNIEXPORT jint JNICALL ENG_FN(GroupForbidExit)(JNIEnv *env, jobject thiz, jint gid)
{
    (void)env; (void)thiz;
    return eng_int(0, "select forbidexit from qihua_chatgroup where GroupID = ?", "i", (int)gid);
}

JNIEXPORT jint JNICALL ENG_FN(IsGroupManager)(JNIEnv *env, jobject thiz, jstring jacc, jstring juser)
{
    (void)thiz;
    char *acc = eng_jstr(env, jacc), *user = eng_jstr(env, juser);
    int r = eng_int(0, "select b.Manager from qihua_chatgroup a, qihua_ChatGroupMember b where a.GroupAccount = ?"
                       " and b.GroupId = a.GroupID and b.UserAccount = ?", "ss", acc, user) ? 1 : 0;
    free(acc); free(user);
    return r;
}

JNIEXPORT jstring JNICALL ENG_FN(GetGroupName)(JNIEnv *env, jobject thiz, jstring jacc)
{
    (void)thiz;
    char *acc = eng_jstr(env, jacc);
    char *name = eng_str("select Groupname from qihua_chatgroup where GroupAccount = ?", "s", acc);
    jstring r = eng_newstr(env, name);
    free(name); free(acc);
    return r;
}

/* 0 = notify, 1 = receive silently; kept per group in the stand-in's settings. */
JNIEXPORT jint JNICALL ENG_FN(GetGroupMsgShowType)(JNIEnv *env, jobject thiz, jstring jacc)
{
    (void)thiz;
    char *acc = eng_jstr(env, jacc);
    char *key = eng_fmt("groupmsgshow.%s", acc);
    int r = eng_setting_int(key, 0);
    free(key); free(acc);
    return r;
}

JNIEXPORT jint JNICALL ENG_FN(SetGroupMsgShowType)(JNIEnv *env, jobject thiz, jstring jacc, jint type)
{
    (void)thiz;
    char *acc = eng_jstr(env, jacc);
    char *key = eng_fmt("groupmsgshow.%s", acc);
    eng_setting_put_int(key, (int)type);
    free(key); free(acc);
    return 1;
}

/* ------------------------------------------------------------ common groups */

/* Members collected by StartCommonGroupUsers/AddCommonGroupUsers: "type\taccount\tname" lines. */
static pthread_mutex_t cg_mu = PTHREAD_MUTEX_INITIALIZER;
static char *cg_list;

JNIEXPORT jint JNICALL ENG_FN(StartCommonGroupUsers)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    pthread_mutex_lock(&cg_mu);
    free(cg_list);
    cg_list = strdup("");
    pthread_mutex_unlock(&cg_mu);
    return 1;
}

JNIEXPORT jint JNICALL ENG_FN(AddCommonGroupUsers)(JNIEnv *env, jobject thiz, jint type, jstring jacc, jstring jname)
{
    (void)thiz;
    char *acc = eng_jstr(env, jacc), *name = eng_jstr(env, jname);
    int ok = *acc && !strpbrk(acc, "\t\n");
    if (ok) {
        for (char *p = name; *p; p++) if (*p == '\t' || *p == '\n') *p = ' ';
        pthread_mutex_lock(&cg_mu);
        char *t = eng_fmt("%s%d\t%s\t%s\n", cg_list ? cg_list : "", (int)type, acc, name);
        free(cg_list);
        cg_list = t;
        pthread_mutex_unlock(&cg_mu);
    }
    free(acc); free(name);
    return ok ? 1 : 0;
}

JNIEXPORT jstring JNICALL ENG_FN(EncodeCommonGroupUsers)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    pthread_mutex_lock(&cg_mu);
    jstring r = eng_newstr(env, cg_list ? cg_list : "");
    pthread_mutex_unlock(&cg_mu);
    return r;
}

/* Replaces the members of a group by an encoded list; returns the number of members written. */
static int write_members(int gid, const char *encoded)
{
    int n = 0;
    eng_exec("delete from qihua_commongroupmember where groupid = ?", "i", gid);
    char *list = strdup(encoded), *save = NULL;
    for (char *line = strtok_r(list, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        char *acc = strchr(line, '\t');
        if (!acc) continue;
        *acc++ = 0;
        char *name = strchr(acc, '\t');
        if (name) *name++ = 0; else name = "";
        if (eng_exec("insert into qihua_commongroupmember (groupid, type, friendName, friendAcc) values (?, ?, ?, ?)",
                     "iiss", gid, atoi(line), name, acc) > 0)
            n++;
    }
    free(list);
    return n;
}

/* CreateCommonGroup(name, encoded members) -> 200401 (a1 = new group id). */
JNIEXPORT jint JNICALL ENG_FN(CreateCommonGroup)(JNIEnv *env, jobject thiz, jstring jname, jstring jencoded)
{
    (void)thiz;
    char *name = eng_jstr(env, jname), *encoded = eng_jstr(env, jencoded);
    char now[32], idtext[16];
    if (!*encoded) { free(name); free(encoded); return 0; }
    eng_lock();
    int gid = eng_int(0, "select ifnull(max(groupid), 0) + 1 from qihua_commongroup", "");
    int rc = eng_exec("insert into qihua_commongroup (groupid, subject, friends, createtime) values (?, ?, ?, ?)",
                      "isss", gid, name, encoded, eng_now(now));
    if (rc > 0) write_members(gid, encoded);
    eng_unlock();
    snprintf(idtext, sizeof idtext, "%d", gid);
    eng_event(200401, rc > 0 ? 0 : 2, 0, idtext, name, "");
    free(name); free(encoded);
    return rc > 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL ENG_FN(ModifyCommonGroupUsers)(JNIEnv *env, jobject thiz, jint gid, jstring jencoded)
{
    (void)thiz;
    char *encoded = eng_jstr(env, jencoded);
    char idtext[16];
    if (!*encoded) { free(encoded); return 0; }
    eng_lock();
    int rc = eng_exec("update qihua_commongroup set friends = ? where groupid = ?", "si", encoded, (int)gid);
    if (rc > 0) write_members((int)gid, encoded);
    eng_unlock();
    snprintf(idtext, sizeof idtext, "%d", (int)gid);
    eng_event(200403, rc > 0 ? 0 : 2, 0, idtext, "", "");
    free(encoded);
    return rc > 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL ENG_FN(ModifyCommonGroupName)(JNIEnv *env, jobject thiz, jint gid, jstring jname)
{
    (void)thiz;
    char *name = eng_jstr(env, jname);
    char idtext[16];
    int rc = eng_exec("update qihua_commongroup set subject = ? where groupid = ?", "si", name, (int)gid);
    snprintf(idtext, sizeof idtext, "%d", (int)gid);
    eng_event(200402, rc > 0 ? 0 : 2, 0, idtext, name, "");
    free(name);
    return rc > 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL ENG_FN(RemoveCommonGroup)(JNIEnv *env, jobject thiz, jint gid)
{
    (void)env; (void)thiz;
    char idtext[16];
    eng_lock();
    eng_exec("delete from qihua_commongroupmember where groupid = ?", "i", (int)gid);
    int rc = eng_exec("delete from qihua_commongroup where groupid = ?", "i", (int)gid);
    eng_unlock();
    snprintf(idtext, sizeof idtext, "%d", (int)gid);
    eng_event(200404, rc > 0 ? 0 : 2, 0, idtext, "", "");
    return rc > 0 ? 1 : 0;
}

/* ------------------------------------------------------------ pinning (0 = pin, 1 = unpin; 1 = done) */

JNIEXPORT jint JNICALL ENG_FN(TopDepartment)(JNIEnv *env, jobject thiz, jint dept, jint top)
{
    (void)env; (void)thiz;
    char now[32];
    int rc = eng_exec("update qihua_department set istop = ?, toptime = ? where DeptID = ?",
                      "isi", top == 0 ? 1 : 0, top == 0 ? eng_now(now) : "", (int)dept);
    return rc > 0 ? 1 : 0;
}

/* Called as TopUser(deptId, userId, flag). */
JNIEXPORT jint JNICALL ENG_FN(TopUser)(JNIEnv *env, jobject thiz, jint dept, jint user, jint top)
{
    (void)env; (void)thiz;
    char now[32];
    int rc = eng_exec("update qihua_employees set istop = ?, toptime = ? where DeptID = ? and UserID = ?",
                      "isii", top == 0 ? 1 : 0, top == 0 ? eng_now(now) : "", (int)dept, (int)user);
    return rc > 0 ? 1 : 0;
}
