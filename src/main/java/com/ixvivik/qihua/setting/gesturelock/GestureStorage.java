/*
 * Per-account storage in SharedPreferences for the gesture pattern and for the lock flags and
 * counters. The file name is rebuilt on every call from the cached account name and company ID, so
 * a change of account switches to another file. All values share one file. Writes use apply, which
 * updates memory at once and saves to disk in the background.
 */
package com.ixvivik.qihua.setting.gesturelock;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.utils.Save;

public class GestureStorage {
    /**
     * Reassigned by every save method; the load methods do not read it.
     */
    private static SharedPreferences prefs;


    public static String getAccountKey() {
        String account = Save.getUserInforName(QIhuaAPP.getInstance());
        int compID = Save.getCompID(QIhuaAPP.getInstance(), account);
        // A company ID of 0 adds no suffix; for example, account "u1" with ID 7 gives "u1-7", and
        // the file name becomes "u1-7_gesture_model".
        return compID != 0 ? account + "-" + compID : account;
    }

    private static String currentPrefsName() {
        return getAccountKey() + "_gesture_model";
    }

    public static void saveGesture(Context context, String pattern) {
        prefs = context.getSharedPreferences(currentPrefsName(), Context.MODE_PRIVATE);
        prefs.edit().putString("gesture", pattern).apply(); // 保存图案
    }

    public static String loadGesture(Context context) {
        // Returns an empty string when no pattern has been saved.
        return context.getSharedPreferences(currentPrefsName(), Context.MODE_PRIVATE).getString("gesture", ""); // 返回保存的图案
    }

    public static void clearGesture(Context context) {
        // Clearing stores an empty string rather than removing the key, which loadGesture cannot
        // tell apart from "never set".
        saveGesture(context, "");
    }

    public static void saveInt(String key, int value) {
        prefs = QIhuaAPP.getInstance().getSharedPreferences(currentPrefsName(), Context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).apply();
    }


    public static int loadInt(String key, int defValue) {
        return QIhuaAPP.getInstance().getSharedPreferences(currentPrefsName(), Context.MODE_PRIVATE).getInt(key, defValue);
    }


    public static void saveBoolean(String key, boolean value) {
        prefs = QIhuaAPP.getInstance().getSharedPreferences(currentPrefsName(), Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).apply();
    }

    public static boolean loadBoolean(String key, boolean defValue) {
        return QIhuaAPP.getInstance().getSharedPreferences(currentPrefsName(), Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

}
