/*
 * Holds a name and a string value keyed by an integer id.
 */
package com.ixvivik.qihua.enty;

public class NamedValue {
    public int id;
    public String name;
    public String value;
}
