/*
 * Builds three ready-to-show dialogs: location permission denied, location services turned off,
 * and Bluetooth permission denied. Each dialog is set non-cancelable by the back key or an outside
 * tap, so the user must pick one of its two buttons. The negative button only dismisses, and the
 * positive button leads to a settings screen. The caller must show the returned dialog; nothing
 * here calls show.
 */
package com.zenvivik.bleclient.util;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.zenvivik.bleclient.R;
import com.zenvivik.bleclient.ui.dialog.LocationStateDialog;
import com.zenvivik.common.util.LocationUtil;
import com.zenvivik.ui.widget.CommonDialog2;
import com.hjq.permissions.XXPermissions;

public class DialogUtil {

    @NonNull
    public static CommonDialog2 buildLocationDeniedDialog(Activity activity, @NonNull String... permissions) {
        CommonDialog2 dialog = new CommonDialog2(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.blec_location_deny_title);
        dialog.setMessage(R.string.blec_location_deny_message);
        dialog.setPositiveText(R.string.blec_open_settings);
        dialog.setNegativeText(R.string.blec_permission_deny);
        dialog.setCallback(new CommonDialog2.ICallback() {
            @Override
            public void onNegative(CommonDialog2 dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositive(CommonDialog2 dialog) {
                dialog.dismiss();
                XXPermissions.startPermissionActivity(activity, permissions);
            }
        });
        return dialog;
    }

    @NonNull
    public static CommonDialog2 buildLocationClosedDialog(Context context) {
        // Uses the LocationStateDialog subtype, sets no message, and takes its strings from the
        // shared ui module's resources instead of this module's.
        LocationStateDialog dialog = new LocationStateDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(context.getString(com.zenvivik.ui.R.string.common_turn_location_on));
        dialog.setPositiveText(context.getString(com.zenvivik.ui.R.string.common_to_settings));
        dialog.setNegativeText(context.getString(com.zenvivik.ui.R.string.common_not_now));
        dialog.setCallback(new CommonDialog2.ICallback() {
            @Override
            public void onNegative(CommonDialog2 dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositive(CommonDialog2 dialog) {
                // Here the location settings screen is opened before the dismiss, the reverse
                // order of the two permission dialogs.
                LocationUtil.jump2Settings(context);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    @NonNull
    public static CommonDialog2 buildBluetoothDeniedDialog(Activity activity, @NonNull String... permissions) {
        CommonDialog2 dialog = new CommonDialog2(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.blec_bluetooth_deny_title);
        dialog.setMessage(R.string.blec_bluetooth_deny_message);
        dialog.setPositiveText(R.string.blec_open_settings);
        dialog.setNegativeText(R.string.blec_permission_deny);
        dialog.setCallback(new CommonDialog2.ICallback() {
            @Override
            public void onNegative(CommonDialog2 dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositive(CommonDialog2 dialog) {
                dialog.dismiss();
                XXPermissions.startPermissionActivity(activity, permissions);
            }
        });
        return dialog;
    }
}
