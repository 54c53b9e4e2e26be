/*
 * Serializable notice record holding subject, content, timing, sender, receivers, local media
 * paths and state flags, several of which are kept as strings rather than numbers.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通知对象
 */
public class Notice implements Serializable {

    public String SeeFlag;
    public String Type;
    public String Summary;
    public String URL;
    public String SendFlag;
    public String SendStatus;
    public String RecvFlag;
    public String Deleted;
    public String CreateTime;
    /**
     * ID, ConfType and ConfManager start at 0. ServID, subtype and draftflag start null and throw
     * NullPointerException if unboxed before they are set.
     */
    public Integer ID = 0;
    public Integer ServID;
    public Integer ConfType = 0;
    public String Subject;
    public String startTime;
    public String stopTime;
    public String RevokeName;
    public String Revoke;
    public String content;
    public String sendname;
    public String sendUser;
    public String recvusers;
    public String recvdepartments;
    public Integer subtype;
    public Integer ConfManager = 0;
    public String answerTime;
    public String place;
    public String toptime;
    public String endtoptime;

    public int istop = 0;
    public int audioduration;
    public int modifyid;

    public ArrayList<String> imgPaths;
    public String soundPath;
    public String LocalPictureFile;
    public String LocalRecordFile;
    public String localDocFile;
    public int fwid;
    public Integer draftflag;

    public int isZan;
    public int isQueRen;
    public int isHuifu;

}
