package com.ixvivik.qihua.listener;

/**
 * Receives every engine event (except file progress 100206/100207) posted by QihuaJni to all
 * callbacks registered with addCallback.
 */
public interface CommonCallBack {

	void HanderRecvMsg(int methodid, int status, int dialogID, String arg1, String arg2, String arg3);
}
