package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * Received reminder row of qihua_recvremind.
 */
public class Recvremind implements Serializable {
    private static final long serialVersionUID = 1L;
    public int ID;
    public String Subject;
    public String RecvUsers;
    public String SendUser;
    public String SendName;
    public String CreateTime;
    public int RemindType;
    public int NotifyId;
    public int NotifyMethod;
    public String RemintTime;
    public String StopTime;
    public String audiofile;
    public int audiosize;
    public int audioduration;
    public int Deleted;
    public Integer SeeFlag;
}
