package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * Approval step of a workflow (qihua_flowapproval); state 0 pending, 1 agreed, 2 disagreed, 3 returned.
 */
public class Flowapproval implements Serializable {
    private static final long serialVersionUID = 1L;
    public int flowID;
    public int userid;
    public int usertype;
    public int state;
    public String content;
    public int sortorder;
    public String crtime;
    public UserInfor userInfor;
}
