/*
 * Stand-in for the Qihua engine (libqihuadll): the real engine talks to the company's server and
 * owns the local database.
 *
 * defaults.c: a binding for each native method of jni/QihuaJni.java that no other file defines, so
 * that no call throws UnsatisfiedLinkError. Each answers the plain success value (1 for int
 * results, except the "is/get" queries whose neutral answer is 0; "" for strings).
 */
#include "engine.h"

JNIEXPORT jstring JNICALL ENG_FN(GetCalloutPrefix)(JNIEnv *env, jobject thiz)
{ (void)thiz; return eng_newstr(env, ""); }

JNIEXPORT jstring JNICALL ENG_FN(Base64Decode)(JNIEnv *env, jobject thiz, jstring a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

JNIEXPORT jint JNICALL ENG_FN(OpenVideo)(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

JNIEXPORT void JNICALL ENG_FN(CreateVideoConf)(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jobject a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; }

JNIEXPORT void JNICALL ENG_FN(AnswerVideoConf)(JNIEnv *env, jobject thiz, jint a0, jint a1, jobject a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; }

JNIEXPORT jint JNICALL ENG_FN(UpdateLocalWnd)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return 1; }

JNIEXPORT jint JNICALL ENG_FN(UpdateRemoteWnd)(JNIEnv *env, jobject thiz, jobject a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(UpdateDisplayWnd)(JNIEnv *env, jobject thiz, jobject a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT void JNICALL ENG_FN(SendConfDoc)(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; }

JNIEXPORT jint JNICALL ENG_FN(IsFinishGetMsg)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return 1; }

JNIEXPORT jstring JNICALL ENG_FN(GetError)(JNIEnv *env, jobject thiz, jint a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

JNIEXPORT jint JNICALL ENG_FN(HSTConfCreate)(JNIEnv *env, jobject thiz, jstring a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

JNIEXPORT jint JNICALL ENG_FN(HSTConfInvite)(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(SetLogFile)(JNIEnv *env, jobject thiz, jstring a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

JNIEXPORT jint JNICALL ENG_FN(SetMobileInfo)(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

JNIEXPORT void JNICALL ENG_FN(SendConfDisplayPic)(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; }

JNIEXPORT jint JNICALL ENG_FN(ConfToMobile)(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(CloseConfVideo)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return 1; }

JNIEXPORT jint JNICALL ENG_FN(OpenConfVideo)(JNIEnv *env, jobject thiz, jobject a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(StartCapture)(JNIEnv *env, jobject thiz, jobject a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(StopCapture)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return 1; }

JNIEXPORT void JNICALL ENG_FN(ExitVideoConf)(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; }

JNIEXPORT jint JNICALL ENG_FN(SetDeviceID)(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT void JNICALL ENG_FN(SeeConfMember)(JNIEnv *env, jobject thiz, jstring a0, jobject a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; }

JNIEXPORT jint JNICALL ENG_FN(SetConfMute)(JNIEnv *env, jobject thiz, jstring a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

JNIEXPORT jint JNICALL ENG_FN(DeleteConfUser)(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(IsConfCall)(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

JNIEXPORT jint JNICALL ENG_FN(SetStartMode)(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(GetUserLogo)(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

JNIEXPORT void JNICALL ENG_FN(GetConfHistory)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; }

JNIEXPORT jint JNICALL ENG_FN(AddRecordFile)(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

JNIEXPORT jint JNICALL ENG_FN(ReleasetChairman)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return 1; }

JNIEXPORT jint JNICALL ENG_FN(SupportCompanyTooMuch)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return 0; }

JNIEXPORT jint JNICALL ENG_FN(GetFlowManager)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 0; }

JNIEXPORT jint JNICALL ENG_FN(GetApproveAuth)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return 1; }

JNIEXPORT jint JNICALL ENG_FN(DontUseSipServer)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return 0; }

JNIEXPORT jint JNICALL ENG_FN(AuthServiceCreate)(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(MuteSpeak)(JNIEnv *env, jobject thiz, jint a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

JNIEXPORT jint JNICALL ENG_FN(GetConfInfo)(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(IsFlowManager)(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

JNIEXPORT jint JNICALL ENG_FN(SetApnsToken)(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

JNIEXPORT jint JNICALL ENG_FN(SetQRUserInfo)(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(GroupTop)(JNIEnv *env, jobject thiz, jstring a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

JNIEXPORT jint JNICALL ENG_FN(RepeatSendRemind)(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jstring JNICALL ENG_FN(GetConfNoticeLeave)(JNIEnv *env, jobject thiz, jint a0)
{ (void)thiz; (void)a0; return eng_newstr(env, ""); }

JNIEXPORT jint JNICALL ENG_FN(AddCarLimit)(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

JNIEXPORT jint JNICALL ENG_FN(AnswerOpenVideo)(JNIEnv *env, jobject thiz, jint a0, jint a1, jobject a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

JNIEXPORT jint JNICALL ENG_FN(CheckPasswordFormat)(JNIEnv *env, jobject thiz, jstring a0, jint a1, jint a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

JNIEXPORT jint JNICALL ENG_FN(CloseVideo)(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(CreateGroup)(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jstring a2, jint a3, jint a4)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; (void)a4; return 1; }

JNIEXPORT jint JNICALL ENG_FN(DownloadFile)(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jint a2, jint a3)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; (void)a3; return 1; }

JNIEXPORT jint JNICALL ENG_FN(GetGroupInfo)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return 1; }

JNIEXPORT void JNICALL ENG_FN(GetOfflineMsg)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; }

JNIEXPORT jint JNICALL ENG_FN(MaxCreateGroup)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return 100; }

JNIEXPORT jint JNICALL ENG_FN(MaxGroupMemeber)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return 500; }

JNIEXPORT jint JNICALL ENG_FN(RemoveCarLimit)(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(RequestChairman)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return 1; }

JNIEXPORT jint JNICALL ENG_FN(RevokeTelNotify)(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(SendDtmf)(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

JNIEXPORT jint JNICALL ENG_FN(SetSystemType)(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(SupportService)(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jstring JNICALL ENG_FN(Test)(JNIEnv *env, jobject thiz)
{ (void)thiz; return eng_newstr(env, ""); }

JNIEXPORT jint JNICALL ENG_FN(UpdateCamera)(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(IsChangePicture)(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 0; }

JNIEXPORT jint JNICALL ENG_FN(SendConfMsg)(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(MediaClear)(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(MediaSetup)(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(UpdateMedia)(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jstring a2)
{ (void)env; (void)thiz; (void)a0; (void)a1; (void)a2; return 1; }

JNIEXPORT jint JNICALL ENG_FN(SetVolume)(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(InitVolume)(JNIEnv *env, jobject thiz, jint a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(DisplayGroup)(JNIEnv *env, jobject thiz, jint a0, jstring a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

JNIEXPORT jint JNICALL ENG_FN(GroupAnswer)(JNIEnv *env, jobject thiz, jstring a0, jint a1)
{ (void)env; (void)thiz; (void)a0; (void)a1; return 1; }

JNIEXPORT jint JNICALL ENG_FN(GetCommonUse)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return 1; }

JNIEXPORT jint JNICALL ENG_FN(AddCommonUse)(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(RemCommonUse)(JNIEnv *env, jobject thiz, jstring a0)
{ (void)env; (void)thiz; (void)a0; return 1; }

JNIEXPORT jint JNICALL ENG_FN(GetServerWakeMode)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return 0; }
