/*
 * Gates BLE work on three conditions: Bluetooth on, location services on, and the Bluetooth
 * connect/scan and location runtime permissions granted. While the activity is started it listens
 * to the Bluetooth and location state observers. Each change either prompts the user (turn
 * Bluetooth on, or a location-off dialog) or runs the permission request again. Once every
 * permission is granted with both switches on, subclasses get onPermissionGranted once per grant
 * cycle. The cycle is tracked by mPermissionGranted and reset when Bluetooth or location turns
 * off, or when a permission is permanently denied.
 */
package com.zenvivik.bleclient.ui.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zenvivik.bleclient.util.DialogUtil;
import com.zenvivik.common.observer.BluetoothStateObserver;
import com.zenvivik.common.observer.LocationStateObserver;
import com.zenvivik.common.util.BluetoothUtil;
import com.zenvivik.common.util.LocationUtil;
import com.zenvivik.ui.base.BaseActivity;
import com.zenvivik.ui.widget.CommonDialog2;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public abstract class BaseBleActivity extends BaseActivity {

    /**
     * Each dialog is built on its first show and reused afterward, so the denied dialogs keep the
     * permission passed on their first call even if later calls pass a different one.
     */
    private CommonDialog2 mLocationStateDialog;
    private CommonDialog2 mLocationDeniedDialog;
    private CommonDialog2 mBluetoothDeniedDialog;

    /**
     * True only after onPermissionGranted has run with all permissions granted and both Bluetooth
     * and location on. It stops repeated checkPermission calls from firing onPermissionGranted
     * twice, and is cleared on Bluetooth off, location off or permanent denial so the next success
     * fires it again.
     */
    private boolean mPermissionGranted = false;

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Kept as fields so that onStop removes exactly the listener objects that onStart added.
     */
    private final BluetoothStateObserver.Listener mBTStateListener = this::onBTStateChanged;

    private final LocationStateObserver.Listener mLocationStateListener = this::onLocationStateChanged;

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so state changes are only handled while the
        // activity is started.
        BluetoothStateObserver.instance().addListener(mBTStateListener, true);
        LocationStateObserver.instance().addListener(mLocationStateListener, false);
    }

    /**
     * With Bluetooth on, the permission check runs only if location is also on, otherwise the
     * location dialog is shown. With Bluetooth off, it asks to turn Bluetooth on and clears the
     * grant flag.
     */
    private void onBTStateChanged(boolean on) {
        Log.d(tag(), "onBTStateChanged: " + on);
        if (on) {
            if (LocationUtil.isLocationEnable(this)) {
                checkPermission();
            } else {
                showLocationStateDialog();
            }
        } else {
            BluetoothUtil.turnOnBlueToothWithPermission(this);
            mPermissionGranted = false;
        }
    }

    /**
     * Mirrors onBTStateChanged. Location on leads to the permission check only if Bluetooth is on,
     * otherwise to a Bluetooth turn-on request. Location off shows the dialog and clears the grant
     * flag.
     */
    private void onLocationStateChanged(boolean on) {
        Log.d(tag(), "onLocationStateChanged: " + on);
        if (on) {
            if (BluetoothUtil.isBluetoothEnable()) {
                checkPermission();
            } else {
                BluetoothUtil.turnOnBlueToothWithPermission(this);
            }
        } else {
            showLocationStateDialog();
            mPermissionGranted = false;
        }
    }

    /**
     * 校验 BLE 所需权限
     */
    protected void checkPermission() {
        // Requests all four permissions in one call; the outcome arrives in the callback below.
        XXPermissions.with(this)
                .permission(
                        BLUETOOTH_CONNECT,
                        BLUETOOTH_SCAN,
                        ACCESS_COARSE_LOCATION,
                        ACCESS_FINE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all) {
                        if (all) {
                            Log.d(tag(), "Permissions obtained successfully");
                            // Even with every permission granted, the subclass is not notified
                            // until both switches are on. Otherwise the flag stays false and the
                            // state listeners call checkPermission again when the missing switch
                            // turns on.
                            if (BluetoothUtil.isBluetoothEnable() && LocationUtil.isLocationEnable(BaseBleActivity.this)) {
                                if (!mPermissionGranted) {
                                    onPermissionGranted();
                                    mPermissionGranted = true;
                                }
                            }
                        } else {
                            Log.e(tag(), "Permissions not all granted");
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean never) {
                        Log.e(tag(), "Failed to obtain permissions: " + permissions);
                        // Dialogs appear only for permanent denial; an ordinary denial is just
                        // logged and leaves the flag unchanged.
                        if (never) {
                            // At most one dialog is shown, chosen by the first location or
                            // Bluetooth permission in the denied list. For example,
                            // [BLUETOOTH_SCAN, ACCESS_FINE_LOCATION] shows only the Bluetooth
                            // dialog.
                            for (String permission : permissions) {
                                if (TextUtils.equals(permission, ACCESS_COARSE_LOCATION)
                                        || TextUtils.equals(permission, ACCESS_FINE_LOCATION)) {
                                    showLocationDeniedDialog(permission);
                                    break;
                                } else if (TextUtils.equals(permission, BLUETOOTH_CONNECT)
                                || TextUtils.equals(permission, BLUETOOTH_SCAN)) {
                                    showBluetoothDeniedDialog(permission);
                                    break;
                                }
                            }
                            mPermissionGranted = false;
                        }
                    }
                });
    }

    /**
     * 显示设备位置定位关闭时的对话框
     */
    public void showLocationStateDialog() {
        if (mLocationStateDialog == null) {
            mLocationStateDialog = DialogUtil.buildLocationClosedDialog(this);
        }
        mLocationStateDialog.show();
    }

    /**
     * 显示位置权限被拒绝的对话框
     *
     * @param permissions 权限集合
     */
    public void showLocationDeniedDialog(String... permissions) {
        if (mLocationDeniedDialog == null) {
            mLocationDeniedDialog = DialogUtil.buildLocationDeniedDialog(this, permissions);
        }
        mLocationDeniedDialog.show();
    }

    /**
     * 显示蓝牙权限被拒绝的对话框
     *
     * @param permissions 权限集合
     */
    public void showBluetoothDeniedDialog(String... permissions) {
        if (mBluetoothDeniedDialog == null) {
            mBluetoothDeniedDialog = DialogUtil.buildBluetoothDeniedDialog(this, permissions);
        }
        mBluetoothDeniedDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        BluetoothStateObserver.instance().removeListener(mBTStateListener);
        LocationStateObserver.instance().removeListener(mLocationStateListener);
    }

    /**
     * 获取权限成功时回调
     */
    protected abstract void onPermissionGranted();

    /**
     * Supplies the log tag used for every log line in this class.
     */
    protected abstract String tag();

    /**
     * 权限是否获取成功
     * @return true 获取成功
     */
    protected boolean isPermissionGranted() {
        // True means onPermissionGranted has already run since the last reset of the flag.
        return mPermissionGranted;
    }
}
