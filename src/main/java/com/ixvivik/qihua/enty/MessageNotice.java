package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * Notification entry (Qihua_LocalNotication); type -1 is a chat message, otherwise the service type.
 */
public class MessageNotice implements Serializable {
    private static final long serialVersionUID = 1L;
    public int gid;
    public int msgid;
    public String senduser;
    public String subject;
    public String senddate;
    public int type;
}
