/*
 * Stand-in for the Qihua engine (libqihuadll): the real engine talks to the company's server and
 * owns the local database.
 *
 * defaults.c: a weak binding for every native method of jni/QihuaJni.java, so that none throws
 * UnsatisfiedLinkError. Each answers the plain success value (1 for int results, except the
 * "is/get" queries whose neutral answer is 0; "" for strings). The files beside this one replace
 * a method with a strong definition of the same name where the stand-in does more.
 */
#include "engine.h"

#define WEAK __attribute__((weak))

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetUserAccount(JNIEnv *env, jobject thiz)
{ (void)thiz;  return eng_newstr(env, ""); }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetCompPic(JNIEnv *env, jobject thiz)
{ (void)thiz;  return eng_newstr(env, ""); }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetCompName(JNIEnv *env, jobject thiz)
{ (void)thiz;  return eng_newstr(env, ""); }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetCompWeb(JNIEnv *env, jobject thiz)
{ (void)thiz;  return eng_newstr(env, ""); }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetCompDiaplay(JNIEnv *env, jobject thiz)
{ (void)thiz;  return eng_newstr(env, ""); }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetCalloutPrefix(JNIEnv *env, jobject thiz)
{ (void)thiz;  return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_IsInit(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_MakeLogin(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_MakeLogout(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetUserInfo(JNIEnv *env, jobject thiz, jstring a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetServerInfo(JNIEnv *env, jobject thiz, jstring a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_Run(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ExitPorgram(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_InitPorgram(JNIEnv *env, jobject thiz, jobject a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_IsLogined(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_UploadUserFlowInfoToServer(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_Base64Decode(JNIEnv *env, jobject thiz, jstring a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetUserID(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_OpenVideo(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetMyCompanySize(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetMyCompanyName(JNIEnv *env, jobject thiz, jint a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetMyCompanyID(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetCompID(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 0; }

WEAK JNIEXPORT void JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateVideoConf(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jobject a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; }

WEAK JNIEXPORT void JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_AnswerVideoConf(JNIEnv *env, jobject thiz, jint a0, jint a1, jobject a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_UpdateLocalWnd(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_UpdateRemoteWnd(JNIEnv *env, jobject thiz, jobject a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_UpdateDisplayWnd(JNIEnv *env, jobject thiz, jobject a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT void JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_LockDB(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; }

WEAK JNIEXPORT void JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_UnlockDB(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; }

WEAK JNIEXPORT void JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendConfDoc(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetDocFile(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_IsFinishGetMsg(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetError(JNIEnv *env, jobject thiz, jint a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DBGetIntValue(JNIEnv *env, jobject thiz, jlong a0, jint a1, jint a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 0; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DBGetStrValue(JNIEnv *env, jobject thiz, jlong a0, jint a1, jint a2)
{ (void)thiz; (void)a0; (void)a1; (void)a2; return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DBGetRecordCount(JNIEnv *env, jobject thiz, jlong a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DBRelease(JNIEnv *env, jobject thiz, jlong a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ChangePassword(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_HSTConfCreate(JNIEnv *env, jobject thiz, jstring a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_HSTConfInvite(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_JNISendMsgFile(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jint a2, jstring a3, jint a4, jint a5, jint a6)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; (void)a5; (void)a6; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetLogFile(JNIEnv *env, jobject thiz, jstring a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetMaxFileSize(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetMobileInfo(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT void JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendConfDisplayPic(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; }

WEAK JNIEXPORT void JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ConfHangUp(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ConfToMobile(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CloseConfVideo(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_OpenConfVideo(JNIEnv *env, jobject thiz, jobject a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_StartCapture(JNIEnv *env, jobject thiz, jobject a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_StopCapture(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT void JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ExitVideoConf(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetDeviceID(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT void JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SeeConfMember(JNIEnv *env, jobject thiz, jstring a0, jobject a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateConf(JNIEnv *env, jobject thiz, jstring a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_NewConfUser(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jstring a2)
{ (void)thiz; (void)a0; (void)a1; (void)a2; return eng_newstr(env, ""); }

WEAK JNIEXPORT void JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DisplayConf(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; }

WEAK JNIEXPORT void JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_EnterConf(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetConfMute(JNIEnv *env, jobject thiz, jstring a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DeleteConfUser(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetCurConfID(JNIEnv *env, jobject thiz)
{ (void)thiz;  return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_IsConfCall(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_IsMyConf(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DeleteConf(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CloseConf(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ChangeMobile(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendCheckCode(JNIEnv *env, jobject thiz, jstring a0, jint a1, jstring a2)
{ (void)thiz; (void)a0; (void)a1; (void)a2; return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetStartMode(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetGroupMsgShowType(JNIEnv *env, jobject thiz, jstring a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetUserLogo(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetMsgFile(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jint a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT void JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CancelFile(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RepeatSendFile(JNIEnv *env, jobject thiz, jint a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendMsgIM(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jint a2, jstring a3)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; return 1; }

WEAK JNIEXPORT void JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetConfHistory(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_JoinConfNoticeUser(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateMsgNotice(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jint a2, jint a3, jint a4, jstring a5)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; (void)a5; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RevokeFlow(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendFlowText(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ForgetChangePassword(JNIEnv *env, jobject thiz, jstring a0, jint a1, jstring a2, jstring a3, jstring a4)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetSeeInfo(JNIEnv *env, jobject thiz, jint a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendFlow(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_FlowOutCar(JNIEnv *env, jobject thiz, jint a0, jint a1, jstring a2, jstring a3)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateFlow(JNIEnv *env, jobject thiz, jint a0, jstring a1, jstring a2, jstring a3, jint a4, jint a5)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; (void)a5; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetSeeInfoAll(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RepeatSendMsgNotice(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ApproveFlow(JNIEnv *env, jobject thiz, jint a0, jint a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_AddRecordFile(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetVersion(JNIEnv *env, jobject thiz)
{ (void)thiz;  return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ChangeLoginMobile(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_AddCommonGroupUsers(JNIEnv *env, jobject thiz, jint a0, jstring a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateSchema(JNIEnv *env, jobject thiz, jstring a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_IsPictureFile(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ModifyCommonGroupUsers(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ModifyGroup(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jstring a2, jint a3, jint a4)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateGroupChat(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jstring a2, jint a3, jint a4)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateFileUrl(JNIEnv *env, jobject thiz, jstring a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_UrlFileExist(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CountItem(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

WEAK JNIEXPORT jboolean JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_NativeInit(JNIEnv *env, jobject thiz, jobject a0)
{ (void)env; (void)thiz; (void)a0; return JNI_TRUE; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_PhoneVisible(JNIEnv *env, jobject thiz, jint a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetFileServer(JNIEnv *env, jobject thiz, jstring a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_UrlFilePath(JNIEnv *env, jobject thiz, jstring a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_NewZipFile(JNIEnv *env, jobject thiz, jstring a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ReleasetChairman(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_MakeAnswer(JNIEnv *env, jobject thiz, jint a0, jint a1, jint a2, jobject a3)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_MakeCall(JNIEnv *env, jobject thiz, jstring a0, jint a1, jint a2, jobject a3)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SupportCompanyTooMuch(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_UnReadCallTimes(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetFlowManager(JNIEnv *env, jobject thiz, jint a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetApproveAuth(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DontUseSipServer(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_AuthServiceCreate(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetMsgShowType(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetMsgShowType(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_AddPictrueFile(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetCompany(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetCompanyFile(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_FlowFinish(JNIEnv *env, jobject thiz, jint a0, jint a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GroupForbidExit(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GroupMode(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_MuteSpeak(JNIEnv *env, jobject thiz, jint a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_FlowCancel(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ClearUnReadCall(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DecodeArgument(JNIEnv *env, jobject thiz, jstring a0, jstring a1)
{ (void)thiz; (void)a0; (void)a1; return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetConfInfo(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_IsFlowManager(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetApnsToken(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetQRUserInfo(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_FlowCloseCar(JNIEnv *env, jobject thiz, jint a0, jint a1, jstring a2, jstring a3)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RemoveFlowText(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateCommonGroup(JNIEnv *env, jobject thiz, jstring a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RepeatSendMsgBoard(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetGroupName(JNIEnv *env, jobject thiz, jstring a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CancelCall(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ModifyCommonGroupName(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GroupTop(JNIEnv *env, jobject thiz, jstring a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_TopUser(JNIEnv *env, jobject thiz, jint a0, jint a1, jint a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_TopDepartment(JNIEnv *env, jobject thiz, jint a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetDepartmentDisplay(JNIEnv *env, jobject thiz, jint a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetDepartmentDisplayAll(JNIEnv *env, jobject thiz, jint a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetCollection(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_AddCollection(JNIEnv *env, jobject thiz, jint a0, jstring a1, jstring a2, jstring a3, jint a4, jstring a5, jstring a6, jstring a7, jint a8, jint a9)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; (void)a5; (void)a6; (void)a7; (void)a8; (void)a9; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetLoginDevice(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_IsDeviceLogin(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateRemind(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jint a2, jint a3, jint a4)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendRemind(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateModifySchema(JNIEnv *env, jobject thiz, jint a0, jstring a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RepeatSendRemind(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendModifySchedule(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RevokeSchedule(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_FWConfSummary(JNIEnv *env, jobject thiz, jint a0, jstring a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ApproveMsgNews(JNIEnv *env, jobject thiz, jint a0, jint a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RepeatSendMsgNews(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_AppendConfNoticeUser(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_AddDriver(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetFlowParam(JNIEnv *env, jobject thiz, jint a0, jint a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetFlowIntParam(JNIEnv *env, jobject thiz, jint a0, jint a1, jint a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetScheduleParam(JNIEnv *env, jobject thiz, jint a0, jint a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetScheduleIntParam(JNIEnv *env, jobject thiz, jint a0, jint a1, jint a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetRecvDepartment(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ApproveConfLeave(JNIEnv *env, jobject thiz, jint a0, jint a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateConfNoticeSummary(JNIEnv *env, jobject thiz, jint a0, jstring a1, jstring a2, jstring a3, jstring a4, jstring a5, jstring a6, jint a7, jint a8)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; (void)a5; (void)a6; (void)a7; (void)a8; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_FWMsgNotice(JNIEnv *env, jobject thiz, jint a0, jstring a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetConfNoticeLeave(JNIEnv *env, jobject thiz, jint a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_AccountToUserID(JNIEnv *env, jobject thiz, jstring a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_AddBlackDevice(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_AddCar(JNIEnv *env, jobject thiz, jstring a0, jint a1, jint a2, jstring a3, jstring a4, jint a5, jstring a6)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; (void)a5; (void)a6; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_AddCarLimit(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_AnswerOpenVideo(JNIEnv *env, jobject thiz, jint a0, jint a1, jobject a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CheckPasswordFormat(JNIEnv *env, jobject thiz, jstring a0, jint a1, jint a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CheckVersion(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CloseVideo(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateDialogID(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateGroup(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jstring a2, jint a3, jint a4)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateMsgNews(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jint a2, jint a3, jstring a4, jint a5)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; (void)a5; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateTable(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateTelNotice(JNIEnv *env, jobject thiz, jstring a0, jint a1, jint a2, jint a3, jstring a4)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateWebUrl(JNIEnv *env, jobject thiz, jstring a0, jint a1)
{ (void)thiz; (void)a0; (void)a1; return eng_newstr(env, ""); }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DecodeFileUrl(JNIEnv *env, jobject thiz, jstring a0, jint a1, jint a2)
{ (void)thiz; (void)a0; (void)a1; (void)a2; return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DeleteMessage(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DeleteNotice(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DownloadCompanyInfo(JNIEnv *env, jobject thiz, jstring a0, jint a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DownloadFile(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jint a2, jint a3)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_EncodeCommonGroupUsers(JNIEnv *env, jobject thiz)
{ (void)thiz;  return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetGroupInfo(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT void JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetOfflineMsg(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetRemindDetail(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_InviteToConf(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_IsGroupManager(JNIEnv *env, jobject thiz, jstring a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_LeaveGroup(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_MaxCreateGroup(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 100; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_MaxGroupMemeber(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 500; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RejectAnswer(JNIEnv *env, jobject thiz, jint a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RemCollection(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RemoveCar(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RemoveCarLimit(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RemoveCommonGroup(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RemoveDriver(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RepeatSendConfNoticeSummary(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RepeatSendMsg(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RepeatSendTelNotify(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RequestChairman(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RevokeMsg(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RevokeMsgBoard(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RevokeMsgNews(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RevokeTelNotify(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RmBlackDevice(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SeeMessage(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendConfNoticeSummary(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendDtmf(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendLoginCheckCode(JNIEnv *env, jobject thiz, jstring a0, jint a1, jstring a2)
{ (void)thiz; (void)a0; (void)a1; (void)a2; return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendMsgNews(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendSchedule(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendTelNotice(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendTelNotifyReply(JNIEnv *env, jobject thiz, jint a0, jint a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetDraft(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetRemindItem(JNIEnv *env, jobject thiz, jint a0, jint a1, jstring a2, jint a3)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetSystemType(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetUseCompID(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_StartCommonGroupUsers(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SupportService(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_Test(JNIEnv *env, jobject thiz)
{ (void)thiz;  return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_UpdateCamera(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_UploadUserLogo(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetDatabase(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jlong JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_JNIDBExecSql(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CalculatePictureX(JNIEnv *env, jobject thiz, jint a0, jint a1, jint a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CalculatePictureY(JNIEnv *env, jobject thiz, jint a0, jint a1, jint a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_IsChangePicture(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendConfMsg(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateMsgBoard(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jint a2, jstring a3)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendMsgBoard(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DropGroup(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GroupChangeManager(JNIEnv *env, jobject thiz, jstring a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetRecordFile(JNIEnv *env, jobject thiz, jint a0, jstring a1, jint a2, jint a3)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetUserShow(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendLogFile(JNIEnv *env, jobject thiz, jstring a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_MediaClear(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_MediaSetup(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_UpdateMedia(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetRingType(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetRingType(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetVolume(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_InitVolume(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetFileDir(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetVersion(JNIEnv *env, jobject thiz, jstring a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_DisplayGroup(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ReCallTelNotify(JNIEnv *env, jobject thiz, jstring a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetGroupMsgShowType(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GroupAddUser(JNIEnv *env, jobject thiz, jstring a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GroupDelUser(JNIEnv *env, jobject thiz, jstring a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GroupAnswer(JNIEnv *env, jobject thiz, jstring a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SendMsgNotice(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RevokeMsgNotice(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetCommonUse(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_AddCommonUse(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_RemCommonUse(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jstring JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_CreateGroupAccount(JNIEnv *env, jobject thiz, jint a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetServerWakeMode(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 0; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_GetHistoryMessage(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz;  return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetNoticeExtInfo(JNIEnv *env, jobject thiz, jint a0, jint a1, jstring a2, jstring a3, jstring a4, jstring a5, jint a6, jint a7)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; (void)a5; (void)a6; (void)a7; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_FetchTelNotifyResult(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_WriteCall(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ChangePhoneExt(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_SetRecvUsers(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_ModifyMsgNotice(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

WEAK JNIEXPORT jint JNICALL Java_com_ixvivik_qihua_jni_QihuaJni_UpResultTelNotify(JNIEnv *env, jobject thiz, jint a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }
