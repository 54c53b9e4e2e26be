/*
 * Holds one entry's type, id, flag, name and content, together with a user record.
 */
package com.ixvivik.qihua.enty;

public class UserDeptInfo {
    public int type;
    public int id;
    public int flag;
    public String name;
    public UserInfor user;
    public String content;
}
