package com.ixvivik.qihua.listener;

/** Supplies the account name of the running meeting. */
public interface MeetingLitener {

	String GetNameAccont();
}
