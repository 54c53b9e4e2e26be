/*
 * Serializable user profile record holding account, contact, organization, sorting and
 * display-state fields.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class UserInfor implements Serializable {
    private static final long serialVersionUID = 4933299049724623803L;
    public String Address;
    /**
     * Deleted, UserLevel, UserRole, UserSerial, userstate and last_time_contacted are boxed and
     * start null, so unboxing them before they are assigned throws NullPointerException.
     */
    public Integer Deleted;
    public String Account;
    public String Password;
    public int UserID;
    public String Name;
    public int Ringtone_id;
    public String PhoneExt;
    /**
     * Among the String fields only Position starts as an empty string; all the others start null.
     */
    public String Position = "";
    public String Birthday;
    public String InitSpell;
    public String FullSpell;
    public String Mobile;
    public String Phone1;
    public String Phone2;
    public String Phone3;
    public int Gender;
    public String Note;
    public String Email ;
    public String City ;
    public String Postcode;
    public String Areacode;
    public String PhoneBookUri;
    public String CreateTime;
    public String UpdateTime;
    public int SortOrder ;
    public Integer UserLevel;
    public int SeeFlag = 0;
    public int CompID ;
    public Integer UserRole;

    public ArrayList<Integer> depts;
    /**
     * Serializing a user also serializes Dept and topTime, so Java serialization fails with
     * NotSerializableException if Dept is set to an object that is not Serializable.
     */
    public Department Dept;
    public boolean isChoosed;
    public int deptid = 0;
    public Integer UserSerial ;
    public String puDuty ;
    public Date topTime;

    public int isTop = 0;

    public int isInCompany = 0;

    public Integer userstate;
    public String user_icon;
    public String user_bigicon;
    public int tag = 0;
    public String firstspell;
    public boolean IsSection = false;
    public int NODE = 0;

    public  boolean ismore = false;
    public String job;

    /**
     * The field is also public, so this setter and direct assignment change the same flag.
     */
    public void setChoosed(boolean ischoosed) {
        isChoosed = ischoosed;
    }

    public Long last_time_contacted ;
    public int times_contacted ;
    public int photo_id ;
    public String surname ;
}
