/*
 * Reads departments and visible users from the local database through the JNI query calls and
 * serves them by department. reload fills the two lists, sorted by department id and by parent id,
 * then records the first position of each id. getUsersByDept and getDepartmentsByParent start at
 * that position and walk forward while the id still matches. These lookups therefore return empty
 * lists until reload has run, and they depend on the sort orders in the SQL. getDeptIdsForUser and
 * loadLocalCalls query on each call and do not touch the cached lists.
 */
package com.ixvivik.qihua.components.choose.select;

import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 联系人数据加载器
 * 负责从数据库加载组织、部门、用户等数据
 */
public class ContactDataLoader {
    /**
     * Sorted by deptId in loadUsers; because of the join with the employee rows, a user in several
     * departments appears once per membership.
     */
    private ArrayList<UserInfor> alluser = new ArrayList<>();
    private ArrayList<Department> departlist = new ArrayList<>();
    /**
     * Maps a deptid to the index of its first user in alluser, valid for the list as it stood at
     * the last buildIndexes.
     */
    private HashMap<Integer, Integer> userhash = new HashMap<>();
    /**
     * Maps a ParentID to the index of its first child department in departlist.
     */
    private HashMap<Integer, Integer> deptidhash = new HashMap<>();
    protected QihuaJni qihuaJni;

    public ContactDataLoader(QihuaJni qihuaJni) {
        this.qihuaJni = qihuaJni;
    }

    /**
     * 根据部门ID获取用户列表
     * @param deptid 部门ID
     * @return 用户列表
     */
    public ArrayList<UserInfor> getUsersByDept(int deptid) {
        // Example: with deptids [3,3,5,5,5,7] the index holds 5→2, so getUsersByDept(5) reads
        // positions 2 to 4 and stops at the 7. An unknown id gives an empty list, never null.
        ArrayList<UserInfor> userList = new ArrayList<>();
        if (userhash.get(deptid) != null) {
            int index = userhash.get(deptid);
            int len = alluser.size();
            for (int i = index; i < len; i++) {
                UserInfor keyHolder = alluser.get(i);
                if (deptid == keyHolder.deptid) {
                    UserInfor user = keyHolder;
                    userList.add(user);
                } else {
                    // The ORDER BY keeps one department's rows together, so the first mismatch
                    // ends the run.
                    break;
                }
            }
            return userList;
        }
        return userList;
    }

    /**
     * 根据父部门ID获取子部门列表
     * @param parentid 父部门ID
     * @return 部门列表
     */
    public ArrayList<Department> getDepartmentsByParent(int parentid) {
        // Same forward scan as getUsersByDept, over departments ordered by parentid; the children
        // come back in the query's order, pinned ones first.
        ArrayList<Department> departList = new ArrayList<>();
        if (deptidhash.get(parentid) != null) {
            int index = deptidhash.get(parentid);
            int len = departlist.size();
            for (int i = index; i < len; i++) {
                Department keyHolder = departlist.get(i);
                if (parentid == keyHolder.ParentID) {
                    Department depart = keyHolder;
                    departList.add(depart);
                } else {
                    break;
                }
            }
            return departList;
        }
        return departList;
    }

    /**
     * 获取用户关联的部门ID列表
     * @param userid 用户ID
     * @return 部门ID列表
     */
    public ArrayList<Integer> getDeptIdsForUser(int userid) {
        // Returns the user's visible, non-deleted department ids in SortOrder; userid is an int,
        // so it goes straight into the SQL text.
        String sql = "select DeptID from qihua_employees where UserID = " + userid +
                " and SeeFlag = 1 and deleted = 0 order by SortOrder";
        ArrayList<Integer> deptIds = new ArrayList<>();
        // A pointer of 0 means no result set; every path releases the handle before returning.
        long ptr = qihuaJni.DBExecSql(sql);
        if (ptr == 0) {
            qihuaJni.DBRelease(ptr);
            return deptIds;
        }

        int nCount = qihuaJni.DBGetRecordCount(ptr);
        if (nCount == 0) {
            qihuaJni.DBRelease(ptr);
            return deptIds;
        }

        for (int i = 0; i < nCount; i++) {
            int deptId = qihuaJni.DBGetIntValue(ptr, i, 0);
            deptIds.add(deptId);
        }
        qihuaJni.DBRelease(ptr);
        return deptIds;
    }

    /**
     * 加载 Qihua_LocalCall 表中的记录
     * @return 记录列表，无数据时为null
     */
    public synchronized ArrayList<SortModel> loadLocalCalls() {
        // Unlike the other loaders, this returns null rather than an empty list when the query
        // fails or has no rows, so callers must check for null.
        String sql = "select id,number,name,litter from Qihua_LocalCall";
        long ptr = qihuaJni.DBExecSql(sql);
        if (ptr == 0) {
            qihuaJni.DBRelease(ptr);
            return null;
        }

        int nCount = qihuaJni.DBGetRecordCount(ptr);
        if (nCount == 0) {
            qihuaJni.DBRelease(ptr);
            return null;
        }

        ArrayList<SortModel> newlist = new ArrayList<>();
        for (int i = 0; i < nCount; i++) {
            SortModel sortModel = new SortModel();
            sortModel.contacts_id = qihuaJni.DBGetStrValue(ptr, i, 0);
            String number = qihuaJni.DBGetStrValue(ptr, i, 1);
            sortModel.name = qihuaJni.DBGetStrValue(ptr, i, 2);
            sortModel.sortLetters = qihuaJni.DBGetStrValue(ptr, i, 3);
            // The number column holds one or more numbers separated by commas, and each becomes a
            // PhoneNumber built with false; e.g. "100,200" gives two entries.
            String[] strings = number.split(",");
            ArrayList<PhoneNumber> numberList = new ArrayList<>();
            for (int j = 0; j < strings.length; j++) {
                PhoneNumber phoneNumber = new PhoneNumber(strings[j], false);
                numberList.add(phoneNumber);
            }
            sortModel.numberList = numberList;
            newlist.add(sortModel);
        }
        qihuaJni.DBRelease(ptr);
        return newlist;
    }

    /**
     * 加载部门列表
     * @return 部门列表
     */
    private ArrayList<Department> loadDepartments() {
        // Clears and refills the field itself and returns it, so a list returned earlier is the
        // same object and changes as well.
        departlist.clear();
        // Ordering by parentid keeps siblings together for deptidhash; within one parent, pinned
        // rows (istop=1) come first by newest topTime, then the rest by SortOrder.
        String sql = "select DeptID,ParentID,Deptname,SortOrder,istop,topTime  from qihua_department  where Deleted = 0 and SeeFlag = 1  order by parentid ,istop desc, case when istop=1 then toptime end desc,  case when istop=0 then SortOrder end ";
        long ptr = qihuaJni.DBExecSql(sql);
        if (ptr == 0) {
            qihuaJni.DBRelease(ptr);
            return departlist;
        }

        int nCount = qihuaJni.DBGetRecordCount(ptr);
        for (int i = 0; i < nCount; i++) {
            Department department = new Department();
            department.DeptID = qihuaJni.DBGetIntValue(ptr, i, 0);
            department.ParentID = qihuaJni.DBGetIntValue(ptr, i, 1);
            department.Deptname = qihuaJni.DBGetStrValue(ptr, i, 2);
            department.SortOrder = qihuaJni.DBGetIntValue(ptr, i, 3);
            department.isTop = qihuaJni.DBGetIntValue(ptr, i, 4);
            // topTime is read as text and converted through StringUtils.parseDate.
            department.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(ptr, i, 5));
            departlist.add(department);
        }
        qihuaJni.DBRelease(ptr);
        return departlist;
    }

    /**
     * 加载用户列表
     * @param showResign 为true时不按 userstate = 0 过滤
     * @return 用户列表
     */
    private ArrayList<UserInfor> loadUsers(boolean showResign) {
        alluser.clear();
        // Joins each user to its employee rows; sorting by deptId keeps a department's users
        // together for userhash, with pinned ones first.
        String sql = "select  a.UserID,a.Account,a.Name,a.Position,a.user_icon,a.Mobile,a.Phone2,a.Phone3,b.deptId,b.istop,b.SortOrder,b.topTime  from qihua_userinfo a, qihua_employees b  where b.userid=a.userid and a.SeeFlag = 1 and b.SeeFlag = 1 " +
                (showResign ? "" : " and a.userstate = 0 ") +
                " and a.deleted=0 and b.deleted=0  order by b.deptId,b.istop desc ,  case when b.istop=1 then b.toptime end desc,  case when b.istop=0 then b.SortOrder end ";
        long ptr = qihuaJni.DBExecSql(sql);
        if (ptr == 0) {
            qihuaJni.DBRelease(ptr);
            return alluser;
        }

        int nCount = qihuaJni.DBGetRecordCount(ptr);
        for (int i = 0; i < nCount; i++) {
            UserInfor userinfor = new UserInfor();
            userinfor.UserID = qihuaJni.DBGetIntValue(ptr, i, 0);
            userinfor.Account = qihuaJni.DBGetStrValue(ptr, i, 1);
            userinfor.Name = qihuaJni.DBGetStrValue(ptr, i, 2);
            userinfor.Position = qihuaJni.DBGetStrValue(ptr, i, 3);
            userinfor.user_icon = qihuaJni.DBGetStrValue(ptr, i, 4);
            userinfor.Mobile = qihuaJni.DBGetStrValue(ptr, i, 5);
            userinfor.Phone2 = qihuaJni.DBGetStrValue(ptr, i, 6);
            userinfor.Phone3 = qihuaJni.DBGetStrValue(ptr, i, 7);
            userinfor.deptid = qihuaJni.DBGetIntValue(ptr, i, 8);
            userinfor.isTop = qihuaJni.DBGetIntValue(ptr, i, 9);
            userinfor.SortOrder = qihuaJni.DBGetIntValue(ptr, i, 10);
            userinfor.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(ptr, i, 11));
            alluser.add(userinfor);
        }
        qihuaJni.DBRelease(ptr);
        return alluser;
    }

    /**
     * 构建索引
     */
    private void buildIndexes() {
        // Only the first index seen for each key is stored; later rows with the same key are
        // reached by the forward scan, not through the map.
        userhash.clear();
        deptidhash.clear();
        // 构建用户索引
        final int len = alluser.size();
        for (int i = 0; i < len; i++) {
            UserInfor userInfor = alluser.get(i);
            if (userhash.get(userInfor.deptid) == null) {
                userhash.put(userInfor.deptid, i);
            }
        }

        // 构建部门索引
        final int nLen = departlist.size();
        for (int i = 0; i < nLen; i++) {
            Department department = departlist.get(i);
            if (deptidhash.get(department.ParentID) == null) {
                deptidhash.put(department.ParentID, i);
            }
        }
    }

    /**
     * 重新加载所有数据
     * @param showResign 为true时不按 userstate = 0 过滤
     */
    public void reload(boolean showResign) {
        // Both lists must be refilled before buildIndexes, or the stored positions would point
        // into old data.
        loadDepartments();
        loadUsers(showResign);
        buildIndexes();
    }
}
