/*
 * Holds a text string with its integer id and a count.
 */
package com.ixvivik.qihua.enty;

public class CountedText {
    public int id;
    public String text;
    public int count;
}
