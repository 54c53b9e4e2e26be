package com.ixvivik.qihua.setting.gesturelock.set;

/**
 * A device the user has logged in from (row of qihua_userdevice).
 * DevType: 1 PC, 2 phone, 0 PC and phone.
 */
public class Device {
    public String DeviceID;
    public int DevType;
    public String MClientV;
    public String MBrand;
    public String MModel;
    public String PClientV;
    public String PWinInfo;
    public int ISBlack;
    public String LoginTime;

    public Device() {
    }
}
