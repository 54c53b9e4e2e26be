/*
 * Reads device identifiers and build details. getUniqueId combines the default device id and the
 * Android ID, returning the device id when it is non-empty and otherwise the Android ID.
 * getDeviceImei tries two dual-SIM lookups by reflection before the default one; each reflective
 * lookup returns null when its hidden API is absent. The build getters read fields from Build.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DeviceUtil {

    public static String getDefaultIMEI(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs READ_PHONE_STATE. getUniqueId replaces a null or empty result here
        // with the Android ID.
        return manager.getDeviceId();
    }

    /**
     * 获取设备厂商
     * <p>
     * 如Motorola
     *
     * @return 设备厂商
     */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取设备型号
     * <p>
     * 如MI2SC
     *
     * @return 设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取系统版本
     *
     * @return 系统版本
     */
    public static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Concatenating with "" turns a null Android ID into the text "null" rather than null.
        return "" + android_id;
    }

    public static String getUniqueId(Context context) {
        String androidId = getAndroidId(context);
        String IMEI = getDefaultIMEI(context);
        // After these two steps neither value is null. For example, IMEI "" with androidId "abc"
        // returns "abc", while a non-empty IMEI is returned even when androidId is also set.
        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }
        if (TextUtils.isEmpty(IMEI)) {
            IMEI = "";
        }
        if(!TextUtils.isEmpty(IMEI)){
            return IMEI;
        }
        return androidId;
    }

    /**
     * 获取IMEI
     * <p>
     * 需添加权限 {@code <uses-permission android:name="android.permission.READ_PHONE_STATE"/>}
     *
     * @return IMEI
     */
    private static String getDeviceImei(Context context) {
        String imei = "";
        String mtkImei = getMtkDoubleSimImei(context.getApplicationContext());
        String gaotonganemi = getGaotongDoubleSimImei(context);
        String defaultImei = getDefaultIMEI(context);
        // Preference order is getMtkDoubleSimImei, then getGaotongDoubleSimImei, then the default
        // lookup. If all three are empty the result is "", not null.
        if (!TextUtils.isEmpty(mtkImei)) {
            imei = mtkImei;
        } else if (!TextUtils.isEmpty(gaotonganemi)) {
            imei = gaotonganemi;
        } else if (!TextUtils.isEmpty(defaultImei)) {
            imei = defaultImei;
        }
        return imei;
    }

    // MTK双卡imei

    private static String getMtkDoubleSimImei(Context context) {
        String mtkImei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Reads GEMINI_SIM_1 from the hidden Phone class and passes it to the hidden
            // getDeviceIdGemini method to get the sim1 id. On builds lacking either, reflection
            // throws and the catch returns null.
            Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");
            Field field1 = phoneClass.getField("GEMINI_SIM_1");
            field1.setAccessible(true);
            Integer simId1 = (Integer) field1.get(null);
            Field field2 = phoneClass.getField("GEMINI_SIM_2");
            field2.setAccessible(true);
            Integer simId2 = (Integer) field2.get(null);
            // 获取sim1 的imei
            Method method = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
            mtkImei = (String) method.invoke(telephonyManager, simId1);
        } catch (Exception e) {
            e.printStackTrace();
            mtkImei = null;
        }

        return mtkImei;
    }


    //高通双卡IMEI
    private static String getGaotongDoubleSimImei(Context context) {
        String gaotongimi = null;
        try {
            // Looks up the "phone_msim" system service and calls its getDeviceId with index 0. A
            // missing class or a null service makes the call throw, and the catch returns null.
            Class<?> mClass = Class.forName("android.telephony.MSimTelephonyManager");
            Object mObject = context.getApplicationContext().getSystemService("phone_msim");
            Method method = mClass.getMethod("getDeviceId", Integer.TYPE);
            gaotongimi = (String) method.invoke(mObject, 0); //imei1
        } catch (Exception e) {
            e.printStackTrace();
            gaotongimi = null;
        }
        return gaotongimi;
    }

}
