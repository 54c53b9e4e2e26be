package com.ixvivik.qihua.listener;

/** Message list refresh requests (100203) and group list changes (200208). */
public interface InformationJniCallBack {

	void RequstMessage();

	void RequsetTeam();
}
