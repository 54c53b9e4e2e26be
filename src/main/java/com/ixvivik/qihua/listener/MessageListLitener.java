package com.ixvivik.qihua.listener;

/** Asks the conversation list to reload (100203 while the message screen is visible). */
public interface MessageListLitener {

	void DataRefrush();
}
