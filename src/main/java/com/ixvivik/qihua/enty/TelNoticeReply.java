package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * Reply to a phone notice (qihua_telnotifyreply).
 */
public class TelNoticeReply implements Serializable {
    private static final long serialVersionUID = 1L;
    public int ID;
    public int MsgID;
    public String MsgType;
    public String account;
    public String SendContent;
    public String CreateTime;
    public UserInfor userInfor;
}
