package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * Vehicle row of qihua_flowcarinfo.
 */
public class CarInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String carNumber;
    public int carType;
    public int carState;
    public String carBrand;
    public String carModel;
    public int kmValue;
    public String cardesc;
    public String crtime;
}
