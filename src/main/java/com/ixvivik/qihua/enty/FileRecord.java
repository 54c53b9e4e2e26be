/*
 * Holds one file's id, name, path, integer size and type code.
 */
package com.ixvivik.qihua.enty;

public class FileRecord {
    public int fileId;
    public String fileName;
    public String filePath;
    public int fileSize;
    public int fileType;
}
