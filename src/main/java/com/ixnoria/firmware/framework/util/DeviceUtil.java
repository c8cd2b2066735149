/*
 * Static helpers that read device facts from Build and Settings.Global. The serial number is read
 * once and cached in a static field behind a private lock. The device-name helpers read the
 * current name and can register for changes to it.
 */
package com.ixnoria.firmware.framework.util;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixnoria.firmware.framework.log.VLog;

public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    private static String sSN = "";
    /**
     * An empty array works as a private lock object that outside code cannot synchronize on.
     */
    private static final int[] SN_LOCK = new int[0];

    private DeviceUtil() {

    }

    /**
     * 获取设备名称
     *
     * @param context
     * @return 设备名称
     */
    public static String getDeviceName(Context context) {
        return Settings.Global
                .getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
    }

    /**
     * 监听设备名称更新
     *
     * @param context
     * @param observer
     * @param deliverSelf
     */
    public static void observerDeviceName(Context context,
            ContentObserver observer, boolean deliverSelf) {
        Uri uri = Settings.Global.getUriFor(Settings.Global.DEVICE_NAME);
        // The second argument, true, also delivers changes for URIs below the device-name URI.
        context.getContentResolver()
                .registerContentObserver(uri, true, observer);
        if (deliverSelf) {
            // deliverSelf fires the observer at once, so the caller can handle the current name
            // through the same callback it uses for later changes.
            observer.dispatchChange(true, uri);
        }
    }

    public static String getSN() {
        // The emptiness check runs outside the lock to keep the common cached path cheap. If
        // getSerial throws SecurityException (missing permission), sSN stays empty, so the next
        // call tries again.
        if (TextUtils.isEmpty(sSN)) {
            synchronized (SN_LOCK) {
                try {
                    sSN = Build.getSerial();
                } catch (SecurityException e) {
                    VLog.e(TAG, "getSN error: " + e.getMessage());
                }
            }
        }
        return sSN;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsType() {
        return "android";
    }

    public static String getType() {
        return "mobile";
    }

    public static boolean isDeviceProvisioned(Context context) {
        // An unset value counts as 0, so the device is reported as provisioned only when the
        // setting is exactly 1.
        return Settings.Global
                .getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED,
                        0) == 1;
    }
}
