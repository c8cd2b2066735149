/*
 * Checks and turns on Bluetooth through the default adapter, and the calls that enable it first
 * check the BLUETOOTH_CONNECT runtime permission via PermissionUtil.isGranted.
 * turnOnBlueToothWithPermission first asks for that permission through XXPermissions. When every
 * requested permission is granted, it passes control to the Activity overload of turnOnBlueTooth,
 * which shows the system enable request.
 */
package com.zenvivik.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

@SuppressLint("MissingPermission")
public class BluetoothUtil {

    private static final String TAG = "BluetoothUtil";

    /**
     * Request code for the system enable dialog. The outcome reaches the calling activity's
     * onActivityResult under this code.
     */
    public static final int REQUEST_CODE = 100;

    private BluetoothUtil() {
    }

    /**
     * Check if Bluetooth is enabled
     * @return true: enabled, false: not enabled
     */
    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, so this reports false instead of
        // throwing.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Turn on Bluetooth
     * @param context Context
     * @return success
     */
    public static boolean turnOnBlueTooth(Context context) {
        if (PermissionUtil.isGranted(context, Manifest.permission.BLUETOOTH_CONNECT)) {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // Returns the adapter's own answer from enable(). A missing permission, a null
                // adapter or an exception all lead to false.
                return adapter != null && adapter.enable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Turn on Bluetooth
     * @param activity Activity
     * @return success
     */
    public static boolean turnOnBlueTooth(Activity activity) {
        if (PermissionUtil.isGranted(activity, Manifest.permission.BLUETOOTH_CONNECT)) {
            try {
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE);
                // True here only means the request dialog was launched, not that the user agreed.
                // The real result arrives later with REQUEST_CODE.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Turn on Bluetooth with permission
     * @param activity Activity
     */
    public static void turnOnBlueToothWithPermission(Activity activity) {
        XXPermissions.with(activity).permission(Manifest.permission.BLUETOOTH_CONNECT).request(new OnPermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions, boolean all) {
                if (all) {
                    Log.d(TAG, "Bluetooth connect permission obtained successfully");
                    BluetoothUtil.turnOnBlueTooth(activity);
                } else {
                    Log.e(TAG, "Bluetooth connect permission not all granted");
                }
            }

            @Override
            public void onDenied(@NonNull List<String> permissions, boolean never) {
                Log.e(TAG, "Failed to obtain Bluetooth connect permission");
                // never marks a permanent denial, so the app's permission settings page is opened
                // for a manual grant.
                if (never) {
                    XXPermissions.startPermissionActivity(activity, permissions);
                }
            }
        });
    }

}
