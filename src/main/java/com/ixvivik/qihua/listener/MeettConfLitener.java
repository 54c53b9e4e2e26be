/*
 * Callback carrying a conference's id, code and subject with the event status.
 */
package com.ixvivik.qihua.listener;

/** Conference invitation/entry result (event 100409). */
public interface MeettConfLitener {

	void MeettConf(int methodid, int status, int dialogID, String confId, String confCode, String subject);
}
