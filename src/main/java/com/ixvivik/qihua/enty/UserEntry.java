/*
 * Pairs a type code and a title with a user record.
 */
package com.ixvivik.qihua.enty;

public class UserEntry {
    public int type;
    public String title;
    public UserInfor userInfo;
}
