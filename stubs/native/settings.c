/*
 * Stand-in for the Qihua engine (libqihuadll), settings and user screens part: the real engine
 * asks the company's server. This plain stand-in answers from the selected database.
 *
 * Definitions:
 *   PhoneVisible(userId, field): 1 visible, 0 masked. field: 0 mobile, 1 extension, 2 phone1,
 *     3 phone2, 4 phone3, 5 email. The company's rule is kept in eng_setting: key
 *     "phonevisible.<userId>.<field>" for one user, else "phonevisible.<field>" for everyone;
 *     visible when neither is set.
 *   UploadUserLogo(path): the "server path" of the stored avatar is its local path; it becomes the
 *     own row's user_icon and user_bigicon, then 100210 (status 0, arg2 = own UserID; status 1 when
 *     the file cannot be read).
 */
#include "engine.h"

#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

JNIEXPORT jint JNICALL ENG_FN(PhoneVisible)(JNIEnv *env, jobject thiz, jint userid, jint field)
{
    (void)env; (void)thiz;
    char key[64];
    snprintf(key, sizeof key, "phonevisible.%d", (int)field);
    int all = eng_setting_int(key, 1);
    snprintf(key, sizeof key, "phonevisible.%d.%d", (int)userid, (int)field);
    return eng_setting_int(key, all) != 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL ENG_FN(UploadUserLogo)(JNIEnv *env, jobject thiz, jstring jpath)
{
    (void)thiz;
    char *path = eng_jstr(env, jpath);
    int status = 1;
    if (*path && access(path, R_OK) == 0
            && eng_exec("UPDATE qihua_userinfo SET user_icon = ?, user_bigicon = ? WHERE UserID = ?", "ssi",
                        path, path, eng_user_id()) > 0) {
        status = 0;
    }
    free(path);
    eng_event(100210, status, eng_user_id(), "", "", "");
    return 1;
}
