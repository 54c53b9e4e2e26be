package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * News column (qihua_companynewsbar).
 */
public class Companynewsbar implements Serializable {
    private static final long serialVersionUID = 1L;
    public int NewsBarID;
    public String NewsBarName;
}
