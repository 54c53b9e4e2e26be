package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * Sent reminder row of qihua_sendremind.
 */
public class Sendremind implements Serializable {
    private static final long serialVersionUID = 1L;
    public int ID;
    public int ServID;
    public String Subject;
    public String RecvUsers;
    public String SendUser;
    public String SendName;
    public String CreateTime;
    public int RemindType;
    public int NotifyId;
    public int NotifyWho;
    public String RemintTime;
    public String StopTime;
    public String audiofile;
    public int audiosize;
    public int audioduration;
    public int Deleted;
    public int SeeFlag;
    public int draftflag;
    public int sendfail;
    public String result;
}
