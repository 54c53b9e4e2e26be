package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * Company file cabinet entry (qihua_companyfile). The lower-case fields hold the table columns; the file cabinet screens and LoadFileUtil read the camel-case ones.
 */
public class CompanyFile implements Serializable {
    private static final long serialVersionUID = 1L;
    public Integer id;
    public int fileclass;
    public String subject;
    public String summary;
    public String filename;
    public String filesize;
    public String filepath;
    public String localpath;
    public String senduser;
    public String sendname;
    public String createtime;
    public String fileName;
    public String fileUrl;
    public String localPath;
    public String createTime;
    public String userName;
    public String className;
}
