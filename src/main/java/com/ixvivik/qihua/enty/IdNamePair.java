/*
 * Holds an integer id together with a name string.
 */
package com.ixvivik.qihua.enty;

public class IdNamePair {
    public int id;
    public String name;
}
