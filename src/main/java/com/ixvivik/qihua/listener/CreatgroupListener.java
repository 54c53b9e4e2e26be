package com.ixvivik.qihua.listener;

/** Result of creating a discussion group (event 200202). */
public interface CreatgroupListener {

	void statuas(int status, String detail);
}
