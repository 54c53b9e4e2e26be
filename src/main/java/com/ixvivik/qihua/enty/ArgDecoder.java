/*
 * Holds an argument entry and decodes text by passing its key and the text to DecodeArgument on
 * the app instance's getQihuaJni object.
 */
package com.ixvivik.qihua.enty;

import com.ixvivik.qihua.QIhuaAPP;

public class ArgDecoder {
    public int id;
    public String key;
    public String text;
    public int flags;
    public int start;
    public int end;
    public int length;

    public String decode(String txt) {
        return QIhuaAPP.getInstance().getQihuaJni().DecodeArgument(key, txt);
    }
}
