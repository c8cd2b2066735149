/*
 * Adds Firebase setup to the base start-up, then resolves a device id asynchronously and stores it
 * in GlobalConfig when it is delivered.
 */
package com.zenvivik.vassistant;

import android.util.Log;

import com.zenvivik.common.base.GlobalConfig;
import com.google.firebase.FirebaseApp;

/**
 * App variant that initializes Firebase and the device id.
 */
public class AppGoogle extends App {

    public static final String TAG = "AppGoogle";

    @Override protected void dispatchCreate() {
        // super runs first, so all of App's setup is done before Firebase starts.
        super.dispatchCreate();

        // Firebase init
        try {
            // Firebase has to be started before DeviceIdFactory runs, because that factory reads
            // the id from Firebase Installations.
            FirebaseApp ins = FirebaseApp.initializeApp(this);
            String res = ins == null ? "failed" : "success";
            Log.d(TAG, "firebase init " + res);
        } catch (Exception e) {
            Log.w(TAG, "Failed to init firebase", e);
        }

        // 初始化设备Id和观察者
        DeviceIdFactory factory = new DeviceIdFactory();

        factory.initDeviceId(this, deviceId -> {
            GlobalConfig.instance().setDeviceId(deviceId);

            Log.d(TAG, "Device ID: " + deviceId);
        });
    }
}
