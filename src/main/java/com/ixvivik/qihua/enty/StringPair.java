/*
 * Holds two strings and exposes each through a getter that returns the field directly.
 */
package com.ixvivik.qihua.enty;

public class StringPair {
    public String first;
    public String second;

    public String  getSecond() {
        return second;
    }

    public String  getFirst() {
        return first;
    }
}
