/*
 * Holds a pair of float offsets, one for X and one for Y.
 */
package com.ixvivik.qihua.enty;

public class CoordinatePair {
    public float offsetX;
    public float offsetY;
}
