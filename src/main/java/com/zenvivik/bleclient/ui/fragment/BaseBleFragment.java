/*
 * Base fragment that checks Bluetooth, location and their runtime permissions before a subclass
 * starts its BLE work. While started it listens to the shared Bluetooth and location observers;
 * turning one on checks the other, either asking to turn Bluetooth on or showing a location-off
 * dialog. Once both are on it requests four permissions, and when all are granted and both radios
 * are still on, onPermissionGranted runs once until a radio goes off or a permission is denied.
 * Denials show one of two lazily built dialogs.
 */
package com.zenvivik.bleclient.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zenvivik.bleclient.util.DialogUtil;
import com.zenvivik.common.observer.BluetoothStateObserver;
import com.zenvivik.common.observer.LocationStateObserver;
import com.zenvivik.common.util.BluetoothUtil;
import com.zenvivik.common.util.LocationUtil;
import com.zenvivik.ui.base.BaseFragment;
import com.zenvivik.ui.widget.CommonDialog2;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * 蓝牙权限回调
 */
public abstract class BaseBleFragment extends BaseFragment {
    /**
     * Keeps onPermissionGranted from running again on repeated callbacks; cleared when Bluetooth
     * or location goes off or a permission is denied.
     */
    private boolean mPermissionGranted = false;

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so callbacks arrive only while the fragment
        // is started.
        BluetoothStateObserver.instance().addListener(mBtStateListener, true);
        LocationStateObserver.instance().addListener(mLocationStateListener, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        BluetoothStateObserver.instance().removeListener(mBtStateListener);
        LocationStateObserver.instance().removeListener(mLocationStateListener);
    }

    protected abstract String tag();
    protected abstract void onPermissionGranted();

    private final BluetoothStateObserver.Listener mBtStateListener = enable -> {
        Log.d(tag(),"bluetooth enable: " + enable);
        if (enable) {
            // Without an attached context location cannot be checked, so the location dialog path
            // is taken; it builds nothing without a context.
            if (getContext() == null || !LocationUtil.isLocationEnable(getContext())) {
                showLocationStateDialog();
            } else {
                checkPermission();
            }
        } else {
            // Reset so the subclass is notified again once Bluetooth is back, then ask the user to
            // turn it on.
            mPermissionGranted = false;
            if (getActivity() != null) {
                BluetoothUtil.turnOnBlueToothWithPermission(getActivity());
            }
        }
    };

    private final LocationStateObserver.Listener mLocationStateListener = enable -> {
        Log.d(tag(),"location enable: " + enable);
        if (enable) {
            if (BluetoothUtil.isBluetoothEnable()) {
                checkPermission();
            } else {
                if (getActivity() != null) {
                    BluetoothUtil.turnOnBlueToothWithPermission(getActivity());
                }
            }
        } else {
            showLocationStateDialog();
            mPermissionGranted = false;
        }
    };

    private void checkPermission() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        XXPermissions.with(this)
                    .permission(Manifest.permission.BLUETOOTH_CONNECT)
                    .permission(Manifest.permission.BLUETOOTH_SCAN)
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .request(new OnPermissionCallback() {
                        /**
                         * 权限申请成功回调
                         *
                         * @param permissions 已授予的权限名
                         * @param all         是否全部授予了权限
                         */
                        @Override
                        public void onGranted(@NonNull List<String> permissions, boolean all) {
                            // A partial grant is ignored here.
                            if (!all) {
                                Log.e(tag(),"Permissions not all granted");
                                return;

                            }

                            Log.d(tag(),"Permissions obtained successfully");

                            // Both radios are checked again since either may have been turned off
                            // while the permission prompt was open.
                            boolean bleEnable = BluetoothUtil.isBluetoothEnable();
                            boolean locationEnable = LocationUtil.isLocationEnable(context);
                            if (!bleEnable || !locationEnable) {
                                return;
                            }

                            // E.g. both radios on and all granted: onPermissionGranted runs and
                            // the flag is set, so a later grant from another location callback is
                            // skipped.
                            if (!mPermissionGranted) {
                                onPermissionGranted();
                                mPermissionGranted = true;
                            }
                        }

                        @Override
                        public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                            Log.e(tag(),"Failed to obtain permissions: " + permissions + ", doNotAskAgain: " + doNotAskAgain);
                            // Only the first location or Bluetooth permission in the denied list
                            // gets a dialog before the loop stops; e.g. BLUETOOTH_SCAN then
                            // ACCESS_FINE_LOCATION shows only the Bluetooth dialog.
                            for (String item : permissions) {
                                if (TextUtils.equals(item, Manifest.permission.ACCESS_FINE_LOCATION)
                                        || TextUtils.equals(item, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    showLocationDeniedDialog(item);
                                    break;
                                }

                                if (TextUtils.equals(item, Manifest.permission.BLUETOOTH_SCAN)
                                        || TextUtils.equals(item, Manifest.permission.BLUETOOTH_CONNECT)) {
                                    showBluetoothDeniedDialog(item);
                                    break;
                                }
                            }

                            mPermissionGranted = false;
                        }
                    });
    }

    private CommonDialog2 mLocationDeniedDialog;
    public void showLocationDeniedDialog(String ...permission) {
        // Each denied dialog is built once, on the first call with an activity, and reused;
        // permissions passed on later calls do not reach the existing dialog.
        if (mLocationDeniedDialog == null && getActivity() != null) {
            mLocationDeniedDialog = DialogUtil.buildLocationDeniedDialog(getActivity(), permission);
        }

        if (mLocationDeniedDialog != null) {
            mLocationDeniedDialog.show();
        }
    }

    private CommonDialog2 mBluetoothDeniedDialog;
    public void showBluetoothDeniedDialog(String ...permission) {
        if (mBluetoothDeniedDialog == null && getActivity() != null) {
            mBluetoothDeniedDialog = DialogUtil.buildBluetoothDeniedDialog(getActivity(), permission);
        }

        if (mBluetoothDeniedDialog != null) {
            mBluetoothDeniedDialog.show();
        }
    }

    private CommonDialog2 mLocationStateDialog;
    public void showLocationStateDialog() {
        // Built from the context rather than the activity, and shown again on each location-off
        // event.
        if (mLocationStateDialog == null && getContext() != null) {
            mLocationStateDialog = DialogUtil.buildLocationClosedDialog(getContext());
        }

        if (mLocationStateDialog != null) {
            mLocationStateDialog.show();
        }
    }
}
