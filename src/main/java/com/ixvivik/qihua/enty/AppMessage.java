package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * App message row of qihua_appmessage.
 */
public class AppMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    public int ID;
    public int ServID;
    public int relationid;
    public String fromacc;
    public String fromname;
    public String msgdesc;
    public int servtype;
    public String msgtime;
    public int SeeFlag;
    public int deleted;
    public String ExtData;
}
