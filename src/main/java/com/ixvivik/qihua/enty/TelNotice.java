package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * Phone notice row of qihua_telnotify; Received/NotReceive/Joined/NotJoin/NotDecide are account lists.
 */
public class TelNotice implements Serializable {
    private static final long serialVersionUID = 1L;
    public int ID;
    public int ServID;
    public String Subject;
    public String RecvUsers;
    public String SendUser;
    public String SendName;
    public String CreateTime;
    public String audiofile;
    public int audiosize;
    public int audioduration;
    public int NeedAnswer;
    public int RepeatInteval;
    public int RepeatTimes;
    public String StopTime;
    public int draftflag;
    public int sendflag;
    public int recvflag;
    public int sendfail;
    public int EndFlag;
    public int mychoide;
    public String Received;
    public String NotReceive;
    public String Joined;
    public String NotJoin;
    public String NotDecide;
    public int SeeFlag;
}
