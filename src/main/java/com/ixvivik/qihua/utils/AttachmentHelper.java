/*
 * Tells whether the file at a path is larger than the megabyte limit that GetMaxFileSize reports.
 */
package com.ixvivik.qihua.utils;

import android.text.TextUtils;

import com.ixvivik.qihua.jni.QihuaJni;

import java.io.File;

public class AttachmentHelper {

    public static boolean isFileOutOfSize(QihuaJni qihuaJni, String path) {
        float length = 0;
        if (!TextUtils.isEmpty(path)){
            // Bytes become megabytes; example: 5,242,880 bytes gives 5.0, which is not over a
            // limit of 5.
            length = (float) new File(path).length() / 1024 / 1024;
        }
        long maxFileSize = qihuaJni.GetMaxFileSize();
        // A limit of 0 means no file is reported as over size.
        if (maxFileSize == 0) {
            return false;
        }else if (length > maxFileSize){
            return true;
        }else {
            return false;
        }

    }
}
