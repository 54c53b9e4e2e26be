package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Discussion group row of qihua_chatgroup; images holds preview avatars of members.
 */
public class ChatGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    public String Bulletin;
    public String CreateTime;
    public String GroupAccount;
    public int GroupID;
    public String Groupname;
    public String UserAccount;
    public int Version;
    public int mode;
    public int forbidexit;
    public ArrayList<String> images;
}
