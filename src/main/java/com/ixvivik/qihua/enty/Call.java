package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * Call record row of qihua_call.
 */
public class Call implements Serializable {
    private static final long serialVersionUID = 1L;
    public String calluser;
    public int Outcall;
    public int ID;
    public int deviceType;
    public int videoflag;
    public int status;
    public int duration;
    public String calltime;
    public int topstn;
    public String callnumber;
    public String callname;
    public int count;
    public UserInfor userInfor;
}
