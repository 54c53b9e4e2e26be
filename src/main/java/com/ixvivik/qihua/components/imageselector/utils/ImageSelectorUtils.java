package com.ixvivik.qihua.components.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.components.imageselector.ImageSelectorActivity;

/**
 * Opens the local image picker. Its result (RESULT_OK) carries the chosen absolute paths as
 * string-array-list extra {@link #SELECT_RESULT} and int extra "yuantu": 1 when "原图" (send the
 * original) was ticked, 0 otherwise.
 */
public class ImageSelectorUtils {

    public static final String SELECT_RESULT = "select_result";

    /**
     * @param isSingle       one image, returned on the first tap
     * @param maxSelectCount at most this many images (0 or less = no limit) when not single
     */
    public static void openPhoto(Activity activity, int requestCode, boolean isSingle, int maxSelectCount) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(ImageSelectorActivity.KEY_IS_SINGLE, isSingle);
        intent.putExtra(ImageSelectorActivity.KEY_MAX_SELECT_COUNT, maxSelectCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
