/*
 * Plain data holder for one row of a group selection list, either a group or a member under one,
 * with its check, expand and enable flags.
 */
package com.ixvivik.qihua.components.choose.select;

import com.ixvivik.qihua.enty.UserInfor;

public class ChooseItem {
    public ChooseItem() {
        inCompany = 0;
        enabled = true;
    }

    public boolean checked;
    public int parentId;
    public int id;
    public String name;
    public boolean expanded;
    public boolean isGroup;
    public String account;
    public int inCompany;// 0 in company,1 not in company
    public boolean enabled;
    public UserInfor user;

}
