package com.zenvivik.common.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Reads and writes system properties by reflection on the hidden SystemProperties class.
 */
public class PropUtil {

    private static final String TAG = "PropUtil";

    /**
     * get android properties
     * @param key key
     * @param defaultValue default value
     * @return result
     */
    public static String get(String key, String defaultValue) {
        String value;
        try {
            @SuppressLint("PrivateApi")
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
            // Null receiver because get is static. Any failure, such as a missing class or blocked
            // reflection, yields defaultValue.
            value = (String) getMethod.invoke(null, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            value = defaultValue;
        }
        return value;
    }

    /**
     * get android properties
     * @param key key
     * @return result
     */
    public static String get(String key) {
        // An empty default lets the typed getters treat an empty value as unset.
        return get(key, "");
    }

    /**
     * set android properties
     * @param key key
     * @param value value
     * @return result
     */
    public static boolean set(String key, String value) {
        try {
            @SuppressLint("PrivateApi")
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method setMethod = systemPropertiesClass.getMethod("set", String.class, String.class);
            // Exceptions thrown by the setter arrive wrapped in InvocationTargetException. They
            // are caught here, so false means the write was not done.
            setMethod.invoke(null, key, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * set android properties
     * @param key key
     * @param value value
     * @return result
     */
    public static boolean setBoolean(String key, boolean value) {
        return set(key, String.valueOf(value));
    }

    /**
     * get android properties
     * @param key   key
     * @param defaultValue default value
     * @return result
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        String s = get(key);
        if (TextUtils.isEmpty(s)) {
            return defaultValue;
        }
        // parseBoolean is true only for "true", ignoring case. Any other non-empty value gives
        // false, not the default.
        return Boolean.parseBoolean(s);
    }

    /**
     * set android properties
     * @param key   key
     * @param value value
     * @return result
     */
    public static boolean setInt(String key, int value) {
        return set(key, String.valueOf(value));
    }

    /**
     * get android properties
     * @param key   key
     * @param defaultValue default value
     * @return result
     */
    public static int getInt(String key, int defaultValue) {
        String s = get(key);
        if (TextUtils.isEmpty(s)) {
            return defaultValue;
        }
        try {
            // For example, "12" gives 12, while "abc" or an out-of-range number gives the default.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

}
