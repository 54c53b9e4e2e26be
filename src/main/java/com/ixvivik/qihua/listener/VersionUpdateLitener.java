/*
 * Callback for version update events, passing the raw engine event fields.
 */
package com.ixvivik.qihua.listener;

/** Version update event (100006). */
public interface VersionUpdateLitener {

	void CallBackMessage(int methodid, int status, int dialogID, String arg1, String arg2, String arg3);
}
