package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * Collection row of qihua_collection.
 */
public class CollectInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public int type;
    public String peeruser;
    public String peername;
    public String relationacc;
    public int relationid;
    public String subject;
    public String content;
    public String picturefile;
    public String filepath;
    public Integer filesize;
    public String duration;
    public String createtime;
}
