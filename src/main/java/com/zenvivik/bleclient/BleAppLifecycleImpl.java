/*
 * Keeps the Application for static lookup through getApp and initializes the mouse configuration
 * only in the main process; the termination and base-context hooks do nothing.
 */
package com.zenvivik.bleclient;

import android.app.Application;
import android.content.Context;

import com.zenvivik.bleclient.protocol.MouseConfig;
import com.zenvivik.common.base.GlobalConfig;
import com.zenvivik.common.base.IAppLifecycle;

public class BleAppLifecycleImpl implements IAppLifecycle {
    private static Application sApp;

    @Override
    public void onCreate(Application app) {
        // Stored before the process check, so getApp works in every process.
        sApp = app;
        if (!GlobalConfig.instance().isMainProcess()) {
            return;
        }
        MouseConfig.instance().init();
    }

    @Override
    public void onTerminate(Application app) {
    }

    @Override
    public void attachBaseContext(Context base) {
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Application getApp(){
        return sApp;
    }
}
