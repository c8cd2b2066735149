/*
 * Wraps XXPermissions to check and request runtime permissions, and reports request results
 * through the small PermissionCallback interface. isGranted logs each denial, and BluetoothUtil
 * calls it before enabling the adapter.
 */
package com.zenvivik.common.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zenvivik.common.base.GlobalConfig;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    private PermissionUtil() {
    }

    /**
     * check permissions
     *
     * @param context     Context
     * @param permissions permissions
     * @return true: granted; false: denied
     */
    public static boolean isGranted(Context context, String... permissions) {
        if (!XXPermissions.isGranted(context, permissions)) {
            // With debug logging on, the denial is logged with a stack trace so the calling site
            // shows up. Otherwise only the permission list is logged.
            if (GlobalConfig.instance().isDebugLogEnable())
                Log.e(TAG, Log.getStackTraceString(new Throwable("permission denied: " + Arrays.toString(permissions))));
            else
                Log.e(TAG, "permission denied: " + Arrays.toString(permissions));
            return false;
        }

        return true;
    }

    /**
     * request permissions
     *
     * @param context  Context
     * @param callback PermissionCallback
     * @param permissions permissions
     */
    public static void request(Context context, final PermissionCallback callback, String... permissions) {
        XXPermissions.with(context).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions, boolean all) {
                if (callback != null) {
                    // A partial grant counts as failure, because onSuccess runs only when every
                    // requested permission was granted. With a null callback the request still
                    // runs but reports nothing.
                    if (all) callback.onSuccess();
                    else callback.onFailure();
                }
            }

            @Override
            public void onDenied(@NonNull List<String> permissions, boolean never) {
                if (callback != null) callback.onFailure();
            }
        });
    }

    /**
     * Result listener for request. Both methods take no arguments, so the caller is not told which
     * permissions failed.
     */
    public interface PermissionCallback {
        void onSuccess();
        void onFailure();
    }

}
