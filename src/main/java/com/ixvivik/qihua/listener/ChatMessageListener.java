package com.ixvivik.qihua.listener;

/**
 * Chat message events forwarded by QihuaJni.ReceiveMessage to the one registered
 * chatMessageListener (new message, file transfer progress, send result, group events).
 */
public interface ChatMessageListener {

	void AddMessage(int id);

	void GetMessageFileProgress(int fileId, int progress);

	void sendMessageFileProgress(int id, int progress);

	void SendFailStatuas(int id, int status);

	void SendAddTeam(int methodid, int status, int dialogID, String arg1, String arg2, String arg3);
}
