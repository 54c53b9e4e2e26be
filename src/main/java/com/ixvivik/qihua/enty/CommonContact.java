/*
 * Serializable contact that links an account and display name to a user record, with an in-company
 * marker starting at 0 and a nullable group id.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class CommonContact implements Serializable{
    private static final long serialVersionUID = -6757734712332510087L;
    public String Account;
    public UserInfor userInfor;
    public String Name;
    public int isInCompany = 0;
    public Integer GroupId;
}
