/*
 * Application setup run at process start. After the base class's own create step, it configures
 * global flags, screen-size scaling, key-value storage and an RxJava error handler, then registers
 * activity lifecycle tracking. lifecycles() hands the base class a BLE lifecycle to drive and
 * builds a new list on each call.
 */
package com.zenvivik.vassistant;

import android.util.Log;

import com.zenvivik.bleclient.BleAppLifecycleImpl;
import com.zenvivik.common.base.BaseApplication;
import com.zenvivik.common.base.GlobalConfig;
import com.zenvivik.common.base.IAppLifecycle;
import com.zenvivik.common.observer.ActivityLifecycler;
import com.zenvivik.vassistant.config.AppConstant;
import com.tencent.mmkv.MMKV;
import com.ixnoria.autosize.AutoSizeConfig;
import com.ixnoria.firmwareui.FirmwareUIConfig;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

public class App extends BaseApplication {

    private static final String TAG = "App";

    @Override protected void dispatchCreate() {
        super.dispatchCreate();
        Log.d(TAG, "app onCreate");

        // The debug flag set here is the one checked before the RxJava handler is installed below.
        GlobalConfig.instance().setApp(this).setTestApi(false).enableDebugLog(false);

        // Auto size init
        AutoSizeConfig.instance().init(this, true,
            AppConstant.AUTO_SIZE_DESIGN_WIDTH_IN_DP);

        // 固件升级界面适配屏幕
        FirmwareUIConfig.instance().enableAutoSize(true);

        // MMKV init
        try {
            // Any Throwable from initialization is logged, and start-up continues.
            String rootDir = MMKV.initialize(this);
            Log.d(TAG, "init MMKV: " + rootDir);
        } catch (Throwable e) {
            Log.w(TAG, "Failed to init MMKV", e);
        }

        // print uncaught RxJava errors when debug log is disabled
        if (!GlobalConfig.instance().isDebugLogEnable()) {
            // Without a handler, RxJava sends undeliverable errors to the thread's
            // uncaught-exception handler, which crashes the app by default; this handler only
            // prints them.
            RxJavaPlugins.setErrorHandler(e -> {
                e.printStackTrace();
            });
        }

        registerActivityLifecycleCallbacks(ActivityLifecycler.instance());
    }

    @Override protected void dispatchTerminate() {
        super.dispatchTerminate();
        Log.e(TAG, "app onTerminate");
    }

    @Override
    protected List<IAppLifecycle> lifecycles() {
        List<IAppLifecycle> lifecycles = new ArrayList<>();
        lifecycles.add(new BleAppLifecycleImpl());
        return lifecycles;
    }

}
