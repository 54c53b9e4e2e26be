/*
 * Holds one contact row: the user, its index letter, cached department text and two flags.
 */
package com.ixvivik.qihua.contacts.names;

import com.ixvivik.qihua.enty.UserInfor;

public class ContactItem {

    // 首字母
    public String letter;
    // 姓是否是英文字母
    public boolean isAlpha;
    public UserInfor info;
    // 是否是该首字母下的第一个item
    public boolean isFirst;
    public String position;
}
