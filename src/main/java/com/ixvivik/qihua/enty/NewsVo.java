package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * News row of qihua_newsinfo.
 */
public class NewsVo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int ID;
    public int ServID;
    public int Type;
    public String Subject;
    public String Summary;
    public String Senduser;
    public String content;
    public String recvdepartments;
    public String recvusers;
    public String toptime;
    public int SendFlag;
    public int SendStatus;
    public int Revoke;
    public String RevokeTime;
    public Integer ApproveFlag;
    public String AppvoreTime;
    public String URL;
    public Integer SeeFlag;
    public int Deleted;
    public String CreateTime;
    public String PictureFile;
    public int ReadTimes;
    public int RecvFlag;
    public String RejectReason;
    public int istop;
    public String endtoptime;
    public String sendName;
    public String revokename;
    public String LocalPictureFile;
    public Integer draftflag;
    public int isZan;
    public int isHuifu;
    public ArrayList<String> imgPaths;
}
