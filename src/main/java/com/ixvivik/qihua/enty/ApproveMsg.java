package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * Approval message row of qihua_approvemsg; yqflowInfo, newsVo and notice are looked up per servtype (1 news, 2 notice, 3 flow).
 */
public class ApproveMsg implements Serializable {
    private static final long serialVersionUID = 1L;
    public int ID;
    public int LocalID;
    public int ServID;
    public int fromuser;
    public String fromname;
    public String msgdesc;
    public int servtype;
    public String ExtData;
    public String msgtime;
    public String localtime;
    public int Deleted;
    public int SeeFlag;
    public int State;
    public String Reason;
    public YqflowInfo yqflowInfo;
    public NewsVo newsVo;
    public Notice notice;
}
