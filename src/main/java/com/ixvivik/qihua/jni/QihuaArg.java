/*
 * Carries three engine event strings through a Message to the main thread.
 */
package com.ixvivik.qihua.jni;

/**
 * 引擎事件的三个字符串参数，由HanderRecvMsg放入Message.obj，在主线程中取出。
 */
public class QihuaArg {
	public String m_Arg1;
	public String m_Arg2;
	public String m_Arg3;
}
