package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * One phone number of an address-book contact.
 */
public class PhoneNumber implements Serializable {
    private static final long serialVersionUID = 1L;
    public String number;
    public boolean checked;

    public PhoneNumber(String number, boolean checked) {
        this.number = number;
        this.checked = checked;
    }
}
