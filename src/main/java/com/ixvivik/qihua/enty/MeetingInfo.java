/*
 * Holds one meeting's subject, times, place, remark and status, with a nullable id and two
 * participant lists.
 */
package com.ixvivik.qihua.enty;

import java.util.ArrayList;

public class MeetingInfo {
    public Integer meetingId;
    public String stopTime;
    public String startTime;
    public String subject;
    public String remark;
    public String place;
    public ArrayList<SelectMeetingPerson> persons;
    public ArrayList<UserInfor> users;
    public int status;
}
