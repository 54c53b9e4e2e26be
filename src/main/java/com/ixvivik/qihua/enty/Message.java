/*
 * Serializable chat message record with sender, receiver, content, file and send-state fields,
 * nested group and user references, and several ext slots for attached data.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class Message implements Serializable {
    private static final long serialVersionUID = 6943692925504836731L;
    public String fromuser;
    public String touser;
    /**
     * Boxed fields such as totype, msgid and issend start as null, unlike the int fields, which
     * start at 0. Unboxing one of them before it is set throws NullPointerException.
     */
    public Integer totype;
    public Integer msgid;
    public Integer msgtype;
    public String content;
    public String sendtime;
    public Integer issend;
    public Integer sendfail;
    /**
     * Java serialization of a message fails with NotSerializableException if extData or
     * relationData holds an object that is not Serializable.
     */
    public Object extData;
    public Object relationData;
    public int extInt;
    public boolean extBoolean;
    public String extString;
    public int localsend;
    public String localpath;
    public String filepath;
    public Integer filesize;
    public boolean flagTime = false;
    public String account;
    public long MessageCont;
    public String duration;
    public int servicetype;
    public int isservice;
    public boolean isDraft;
    public int unzipflag;
    public String unzipurl;
    public ChatGroup chatGroup;
    public Integer ID;
    public Integer deviceType;
    public String crtime;
    public Integer seeflag;
    public UserInfor userInfor;
    public Integer soundAni = 0;
    public Integer sendProgressType = 0;
    public Integer sendProgressInt = 0;
    public String imageSize = "";
}
