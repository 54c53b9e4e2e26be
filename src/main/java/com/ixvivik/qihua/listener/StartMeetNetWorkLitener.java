package com.ixvivik.qihua.listener;

/** Network link state of a meeting call. */
public interface StartMeetNetWorkLitener {

	void NetWorkLink(int methodid, int status, int dialogID, String arg1, String arg2, String arg3,
			boolean linkStatus);
}
