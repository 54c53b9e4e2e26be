/*
 * Checks camera access by opening the default camera and releasing it at once. If that fails, it
 * shows a short toast and returns false.
 */
package com.ixvivik.qihua.utils;

import android.hardware.Camera;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;

public class CameraUtil {
    public static boolean isCameraEnable() {
        Camera mCamera = null;
        boolean result = true;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            result = false;
        }
        // Camera.open returns null on devices without a back-facing camera, and that counts as
        // failure.
        if (mCamera == null) {
            result = false;
        } else {
            mCamera.setPreviewCallback(null);
            mCamera.release();
        }
        if (!result) {
            Toast.makeText(QIhuaAPP.getInstance(), "摄像头启动失败，请尝试在手机的应用权限管理或手机安全软件中打开摄像头权限", Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
