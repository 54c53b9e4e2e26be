package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Common group row of qihua_commongroup with its members.
 */
public class ComGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    public Integer GroupID;
    public String Groupname;
    public String friends;
    public String CreateTime;
    public ArrayList<CommonContact> GroupMembers;
}
