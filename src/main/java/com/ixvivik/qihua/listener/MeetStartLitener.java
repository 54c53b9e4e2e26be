/*
 * Conference progress callback receiving two method ids, a status, dialog id and three strings.
 */
package com.ixvivik.qihua.listener;

/** Conference progress events (100401, 200306, 100402, 100404, 100412, 100405, 10078). */
public interface MeetStartLitener {

	void MeetStartMessage(int methodid, int methodid2, int status, int dialogID, String arg1, String arg2,
			String arg3);
}
