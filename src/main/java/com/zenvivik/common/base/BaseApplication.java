package com.zenvivik.common.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own setup runs in dispatchCreate, before the module lifecycles, so a module can use
 * what the app has set up (for example MMKV).
 */
public abstract class BaseApplication extends Application {

    private List<IAppLifecycle> mLifecycles;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        for (IAppLifecycle lifecycle : cachedLifecycles()) {
            lifecycle.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalConfig.instance().setMainProcess(isMainProcess());
        dispatchCreate();
        for (IAppLifecycle lifecycle : cachedLifecycles()) {
            lifecycle.onCreate(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        dispatchTerminate();
        for (IAppLifecycle lifecycle : cachedLifecycles()) {
            lifecycle.onTerminate(this);
        }
    }

    protected void dispatchCreate() {
    }

    protected void dispatchTerminate() {
    }

    /**
     * The module lifecycles, asked for once.
     */
    protected List<IAppLifecycle> lifecycles() {
        return new ArrayList<>();
    }

    private List<IAppLifecycle> cachedLifecycles() {
        if (mLifecycles == null) {
            mLifecycles = lifecycles();
        }
        return mLifecycles;
    }

    /**
     * The main process carries the package name; a process whose name is unknown counts as main.
     */
    private boolean isMainProcess() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return TextUtils.equals(info.processName, getPackageName());
                }
            }
        }
        return true;
    }
}
