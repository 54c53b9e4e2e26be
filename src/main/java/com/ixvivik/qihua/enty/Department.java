package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Department row of qihua_department, with its place in the organization tree.
 */
public class Department implements Serializable {
    private static final long serialVersionUID = 1L;
    public Integer DeptID;
    public int ParentID;
    public int CompID;
    public String Deptname;
    public String Leader;
    public String Notes;
    public int SortOrder;
    public int NODE;
    public int isTop;
    public Date topTime;
    public boolean isexpd;
    public Department parrentDept;
    public ArrayList<Department> childDepts;
    public ArrayList<UserInfor> users;
}
