package com.ixvivik.qihua.listener;

/** Group list changed (200208). */
public interface MyPhoneListJniListener {

	void RequseNewTeam();
}
