/*
 * Holds a path and a name with count, status and level integers.
 */
package com.ixvivik.qihua.enty;

public class RecordInfo {
    public String path;
    public String name;
    public int count;
    public int status;
    public int level;
}
