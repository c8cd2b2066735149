/*
 * Gets Bluetooth and location services turned on and the Bluetooth and location runtime
 * permissions granted, then reports success. request() checks location first, then Bluetooth, and
 * requests permissions only when both services are on. start() registers listeners with the
 * singleton state observers: a service turned on continues the chain, and a service turned off
 * prompts the user again and clears the granted flag. mGranted makes onGranted fire at most once
 * until it is cleared. stop() unregisters the listeners and resets the flag. After a permanent
 * denial, a DialogUtil dialog is shown for the first denied location or Bluetooth permission.
 */
package com.zenvivik.vassistant.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenvivik.bleclient.util.DialogUtil;
import com.zenvivik.common.observer.BluetoothStateObserver;
import com.zenvivik.common.observer.LocationStateObserver;
import com.zenvivik.common.util.BluetoothUtil;
import com.zenvivik.common.util.LocationUtil;
import com.zenvivik.common.util.PermissionUtil;
import com.zenvivik.ui.widget.CommonDialog2;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class PermissionRequester {

    private static final String TAG = "PermissionRequester";

    private Activity mActivity;

    /**
     * All four are requested in one call, and isAllGranted checks the same array.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Set only when every permission is granted while both services are on. Cleared when a service
     * goes off, after a permanent denial, and in stop.
     */
    private boolean mGranted = false;

    private CommonDialog2 mLocationStateDialog;
    private CommonDialog2 mLocationDeniedDialog;
    private CommonDialog2 mBluetoothDeniedDialog;

    private Listener mListener;

    /**
     * Example: Bluetooth turns on while location is off, so the location dialog appears. When
     * location is enabled later, the location listener finds Bluetooth on and requests
     * permissions.
     */
    private final BluetoothStateObserver.Listener mBTStateListener = state -> {
        Log.d(TAG, "onBluetoothStateChanged: " + state);
        if (state) {
            if (LocationUtil.isLocationEnable(this.mActivity)) {
                requestPermissions();
            } else { // 先开蓝牙，后关定位
                showLocationStateDialog();
            }
        } else {
            // Turning Bluetooth off immediately asks to turn it back on.
            BluetoothUtil.turnOnBlueToothWithPermission(this.mActivity);
            mGranted = false;
        }
    };

    private final LocationStateObserver.Listener mLocationStateListener = state -> {
        Log.d(TAG, "onLocationStateChanged: " + state);
        if (state) {
            if (BluetoothUtil.isBluetoothEnable()) {
                requestPermissions();
            } else { // 先开定位，后关蓝牙
                BluetoothUtil.turnOnBlueToothWithPermission(this.mActivity);
            }
        } else {
            showLocationStateDialog();
            mGranted = false;
        }
    };

    public PermissionRequester(Activity activity) {
        mActivity = activity;
    }

    public void start() {
        // The observers come from instance() and outlive this object, so stop must be called to
        // remove these listeners.
        BluetoothStateObserver.instance().addListener(mBTStateListener, false);
        LocationStateObserver.instance().addListener(mLocationStateListener, false);
    }

    /**
     * Example: with location off and Bluetooth off, only the location dialog appears. Bluetooth is
     * asked for later by the location listener, once location is turned on.
     */
    public void request() {
        if (!LocationUtil.isLocationEnable(mActivity)) {
            showLocationStateDialog();
        } else if (!BluetoothUtil.isBluetoothEnable()) {
            BluetoothUtil.turnOnBlueToothWithPermission(mActivity);
        } else {
            requestPermissions();
        }
    }

    public void stop() {
        BluetoothStateObserver.instance().removeListener(mBTStateListener);
        LocationStateObserver.instance().removeListener(mLocationStateListener);
        mGranted = false;
    }

    private void requestPermissions() {
        XXPermissions.with(mActivity)
                .permission(PERMISSIONS)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is true only when every requested permission was granted. A partial
                        // grant only logs and calls neither listener method.
                        if (all) {
                            Log.d(TAG, "Permissions obtained successfully");
                            // The services are checked again because either may have been turned
                            // off while the system prompt was open.
                            if (BluetoothUtil.isBluetoothEnable() &&
                                    LocationUtil.isLocationEnable(mActivity) &&
                                    !mGranted) {
                                mGranted = true;
                                if (mListener != null) {
                                    mListener.onGranted();
                                }
                            }
                        } else {
                            Log.e(TAG, "Permissions not all granted");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        Log.e(TAG, "Failed to obtain permissions: " + permissions);
                        // never means at least one permission is permanently denied. The loop
                        // stops at the first location or Bluetooth permission in the list, so only
                        // one dialog appears; for example, [BLUETOOTH_SCAN, ACCESS_FINE_LOCATION]
                        // shows only the Bluetooth dialog.
                        if (never) {
                            for (String permission : permissions) {
                                if (TextUtils.equals(permission, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                        TextUtils.equals(permission, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    showLocationDeniedDialog(permission);
                                    break;
                                }
                                if (TextUtils.equals(permission, Manifest.permission.BLUETOOTH_CONNECT) ||
                                        TextUtils.equals(permission, Manifest.permission.BLUETOOTH_SCAN)) {
                                    showBluetoothDeniedDialog(permission);
                                    break;
                                }
                            }
                            mGranted = false;
                        }
                        // onDenied is reported for every denial, whether or not it is permanent.
                        if (mListener != null) {
                            mListener.onDenied();
                        }
                    }
                });
    }

    public void showLocationStateDialog() {
        if (mLocationStateDialog == null) {
            // The dialog is built on first use and then reused.
            mLocationStateDialog = DialogUtil.buildLocationClosedDialog(mActivity);
        }
        mLocationStateDialog.show();
    }

    public void showLocationDeniedDialog(String... permissions) {
        if (mLocationDeniedDialog == null) {
            // The permissions passed on the first call are the ones the dialog is built with;
            // arguments on later calls are not used. The Bluetooth dialog below works the same
            // way.
            mLocationDeniedDialog = DialogUtil.buildLocationDeniedDialog(mActivity, permissions);
        }
        mLocationDeniedDialog.show();
    }

    public void showBluetoothDeniedDialog(String... permissions) {
        if (mBluetoothDeniedDialog == null) {
            mBluetoothDeniedDialog = DialogUtil.buildBluetoothDeniedDialog(mActivity, permissions);
        }
        mBluetoothDeniedDialog.show();
    }

    public boolean isGranted() {
        return mGranted;
    }

    /**
     * Static, so callers can check without an instance. Returns true only when both services are
     * on and all four permissions are granted.
     */
    public static boolean isAllGranted(Context ctx) {
        return LocationUtil.isLocationEnable(ctx) &&
                BluetoothUtil.isBluetoothEnable() &&
                PermissionUtil.isGranted(ctx, PERMISSIONS);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {

        void onGranted();

        void onDenied();
    }
}
