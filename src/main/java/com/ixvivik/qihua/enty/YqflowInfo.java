/*
 * Serializable application record holding sender details, timing, trip fields such as fromPlace
 * and toPlace, seal fields, approval and handling state, and revoke data. generateTempFlow and
 * isChanged work as a pair, because the copy holds exactly the fields the comparison reads.
 * Comparing current data with an earlier copy therefore tells whether the request content was
 * altered. Ids, send and see flags, handle fields, revoke fields and crtime are left out of both
 * methods, so they never make isChanged true.
 */
package com.ixvivik.qihua.enty;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 申请对象
 */
public class YqflowInfo implements Serializable {
    public int   ID;
    public int servID;
    public int sendUser;
    public String sendname;
    public UserInfor sendUserInfo;
    public int flowtype;
    public String reason;
    public String crtime;
    public int sendStatus;
    public int recvFlag;
    public int sendFlag;
    public int seeFlag;
    public String docfile;
    public String localDocFile;
    public String endTime;
    public String updatetime;
    public int handlestate;

    public int useCarType;
    public String startTime;
    public String driverMan;
    public String fromPlace;
    public String toPlace;
    public String passPlace;
    public int personCount;
    public int sealType;
    public int sealCount;
    public int handleflag;
    public int handleFinish;
    public String handletext;
    public String approvalUsers;
    public int revoke;
    public String revokeTime;
    public String revokeName;
    public String exeuser;
    public String prompttext;
    public String canceldesc;
    public int approvflag;
    public int deleted;

    public int isFast;
    public int draftFlag;

    /**
     * Returns a new flow with the fifteen request fields copied. ID, servID, sender data and every
     * state flag stay at their defaults of 0 or null.
     */
    public YqflowInfo generateTempFlow(){
        YqflowInfo info = new YqflowInfo();
        info.useCarType = useCarType;
        info.startTime = startTime;
        info.endTime = endTime;
        info.driverMan = driverMan;
        info.fromPlace = fromPlace;
        info.toPlace = toPlace;
        info.passPlace = passPlace;
        info.personCount = personCount;
        info.reason = reason;
        info.approvalUsers = approvalUsers;
        info.exeuser = exeuser;
        info.isFast = isFast;
        info.localDocFile = localDocFile;
        info.sealType = sealType;
        info.sealCount = sealCount;
        return info;
    }

    /**
     * Returns true for a null flow, and otherwise when any of the fifteen compared fields
     * differs. Text fields treat null and empty as equal. useCarType, personCount, isFast,
     * sealType and sealCount compare by value, so a personCount of 0 against 3 is a change.
     */
    public boolean isChanged(YqflowInfo flow){
        // Starting from flow == null lets a null argument skip every comparison and return true
        // directly.
        boolean changed = flow == null;

        if(!changed){
            boolean sameUseCarType = flow.useCarType == this.useCarType;

            // Checking flow's side for emptiness first keeps equals off a null flow field, and
            // equals returns false when this.startTime is null. For example, flow.startTime
            // "09:00" against a null startTime counts as a change. Non-empty values compare
            // exactly: " " against "" differs, because TextUtils.isEmpty(" ") is false.
            boolean sameStartTime = TextUtils.isEmpty(flow.startTime) ? TextUtils.isEmpty(this.startTime) : flow.startTime.equals(this.startTime);

            boolean sameEndTime = TextUtils.isEmpty(flow.endTime) ? TextUtils.isEmpty(this.endTime) : flow.endTime.equals(this.endTime);

            boolean sameDriverMan = TextUtils.isEmpty(flow.driverMan) ? TextUtils.isEmpty(this.driverMan) : flow.driverMan.equals(this.driverMan);

            boolean sameFromPlace = TextUtils.isEmpty(flow.fromPlace) ? TextUtils.isEmpty(this.fromPlace) : flow.fromPlace.equals(this.fromPlace);

            boolean sameToPlace = TextUtils.isEmpty(flow.toPlace) ? TextUtils.isEmpty(this.toPlace) : flow.toPlace.equals(this.toPlace);

            boolean samePassPlace = TextUtils.isEmpty(flow.passPlace) ? TextUtils.isEmpty(this.passPlace) : flow.passPlace.equals(this.passPlace);

            boolean samePersonCount = flow.personCount == this.personCount;

            boolean sameReason = TextUtils.isEmpty(flow.reason) ? TextUtils.isEmpty(this.reason) : flow.reason.equals(this.reason);

            boolean sameApprovalUsers = TextUtils.isEmpty(flow.approvalUsers) ? TextUtils.isEmpty(this.approvalUsers) : flow.approvalUsers.equals(this.approvalUsers);

            boolean sameIsFast = flow.isFast == this.isFast;

            boolean sameLocalDocFile = TextUtils.isEmpty(flow.localDocFile) ? TextUtils.isEmpty(this.localDocFile) : flow.localDocFile.equals(this.localDocFile);

            boolean sameSealType = flow.sealType == this.sealType;

            boolean sameSealCount = flow.sealCount == this.sealCount;

            boolean sameExeuser = TextUtils.isEmpty(flow.exeuser) ? TextUtils.isEmpty(this.exeuser) : flow.exeuser.equals(this.exeuser);

            // All fifteen checks are evaluated before this line, and any single mismatch marks the
            // flow as changed.
            changed = !sameUseCarType || !sameStartTime || !sameEndTime || !sameDriverMan || !sameFromPlace || !sameToPlace || !samePassPlace || !samePersonCount || !sameReason || !sameApprovalUsers || !sameIsFast || !sameLocalDocFile || !sameSealType || !sameSealCount || !sameExeuser;
        }

        return changed;
    }
}
