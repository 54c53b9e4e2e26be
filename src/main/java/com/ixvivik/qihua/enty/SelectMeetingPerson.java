package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * Participant chosen for a conference call: a company user (isincompany 0) or an outside number.
 */
public class SelectMeetingPerson implements Serializable {
    private static final long serialVersionUID = 1L;
    public String Account;
    public String name;
    public String moble;
    public int isincompany;
    public int callState;
    public int selectedType;
    public UserInfor userInfor;
}
