package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * Local document file found on the storage.
 */
public class Document implements Serializable {
    private static final long serialVersionUID = 1L;
    public String fileName;
    public String filePath;
    public String fileType;
    public long fileSize;
    public long lastmodified;
}
