/*
 * Stand-in for the Qihua engine (libqihuadll), file helpers: the real engine moves files to and
 * from the company's file server. This plain stand-in has no file server: a "server path" that it
 * is given is a path on this machine, GetFileServer names 127.0.0.1, and the URL helpers below
 * map between the two.
 */
#include "engine.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

extern char eng_file_dir[];

/* "http://host[:port]/a/b" -> "/a/b"; other text unchanged. malloc'd. */
static char *url_path(const char *url)
{
    const char *p = strstr(url, "://");
    if (p == NULL) return strdup(url);
    p = strchr(p + 3, '/');
    return strdup(p ? p : "");
}

static const char *file_server(void)
{
    const char *h = getenv("QIHUA_FILE_SERVER");
    return h && *h ? h : "127.0.0.1:8080";
}

JNIEXPORT jstring JNICALL ENG_FN(GetFileServer)(JNIEnv *env, jobject thiz, jstring id)
{
    (void)thiz; (void)id;
    return eng_newstr(env, file_server());
}

JNIEXPORT jint JNICALL ENG_FN(UrlFileExist)(JNIEnv *env, jobject thiz, jstring jurl)
{
    (void)thiz;
    char *url = eng_jstr(env, jurl), *p = url_path(url);
    struct stat sb;
    int r = *p && stat(p, &sb) == 0;
    free(url); free(p);
    return r;
}

JNIEXPORT jstring JNICALL ENG_FN(UrlFilePath)(JNIEnv *env, jobject thiz, jstring jurl)
{
    (void)thiz;
    char *url = eng_jstr(env, jurl), *p = url_path(url);
    jstring r = eng_newstr(env, p);
    free(url); free(p);
    return r;
}

JNIEXPORT jstring JNICALL ENG_FN(CreateFileUrl)(JNIEnv *env, jobject thiz, jstring jpath)
{
    (void)thiz;
    char *p = eng_jstr(env, jpath);
    char *u = eng_fmt("http://%s%s", file_server(), p);
    jstring r = eng_newstr(env, u);
    free(p); free(u);
    return r;
}

/* The page needs no sign-in token here: the address is used as given. */
JNIEXPORT jstring JNICALL ENG_FN(CreateWebUrl)(JNIEnv *env, jobject thiz, jstring url, jint type)
{
    (void)thiz; (void)type;
    return url ? url : eng_newstr(env, "");
}

/* Where the compressed copy of a picture goes: <file dir>/zip/<n>_<name> ("" without a file dir). */
JNIEXPORT jstring JNICALL ENG_FN(NewZipFile)(JNIEnv *env, jobject thiz, jstring jpath)
{
    (void)thiz;
    if (!eng_file_dir[0]) return eng_newstr(env, "");
    char *p = eng_jstr(env, jpath);
    const char *base = strrchr(p, '/');
    base = base ? base + 1 : p;
    char *dir = eng_fmt("%s/zip", eng_file_dir);
    mkdir(eng_file_dir, 0777);
    mkdir(dir, 0777);
    char *dst = eng_fmt("%s/%d_%s", dir, eng_next_handle(), base);
    jstring r = eng_newstr(env, dst);
    free(p); free(dir); free(dst);
    return r;
}

JNIEXPORT jint JNICALL ENG_FN(IsPictureFile)(JNIEnv *env, jobject thiz, jstring jname)
{
    (void)thiz;
    char *n = eng_jstr(env, jname);
    const char *dot = strrchr(n, '.');
    static const char *ext[] = {"jpg", "jpeg", "png", "gif", "bmp", "webp", NULL};
    int r = 0;
    for (int i = 0; dot && ext[i]; i++) if (strcasecmp(dot + 1, ext[i]) == 0) r = 1;
    free(n);
    return r;
}
