/*
 * Callback for company message events, passing the raw engine event fields.
 */
package com.ixvivik.qihua.listener;

/** Company message event (100004). */
public interface MessageCompanyLitener {

	void CallBackMessage(int methodid, int status, int dialogID, String arg1, String arg2, String arg3);
}
