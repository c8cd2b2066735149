/*
 * Holds process-wide settings in one lazily created shared instance: the Application, whether this
 * is the main process, debug logging, the choice of test API, a device id and a version code. The
 * other classes here read it through instance(). The HTTP layer picks its domain and its logging
 * from it, and the observers register receivers on getApp(), so setApp must run before they do.
 * Fields start as main process true, logging and test API off, an empty id and version zero.
 */
package com.zenvivik.common.base;

import android.app.Application;

public class GlobalConfig {

    private Application app;

    private boolean mainProcess = true;
    private boolean debugLog = false;

    private boolean testApi = false;

    private String deviceId = "";

    private int versionCode = 0;


    private GlobalConfig() {
    }

    public static GlobalConfig instance() {
        return Holder.INSTANCE;
    }

    public Application getApp() {
        return app;
    }

    public GlobalConfig setApp(Application app) {
        this.app = app;
        return this;
    }

    public boolean isMainProcess() {
        return mainProcess;
    }

    public void setMainProcess(boolean mainProcess) {
        this.mainProcess = mainProcess;
    }

    public boolean isDebugLogEnable() {
        return debugLog;
    }

    public GlobalConfig enableDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
        // Returns the shared instance rather than this, which is the same object because the
        // private constructor is called only from Holder.
        return instance();
    }

    public GlobalConfig setTestApi(boolean testApi) {
        this.testApi = testApi;
        return instance();
    }

    public boolean isTestApi() {
        return testApi;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public GlobalConfig setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return instance();
    }


    private static class Holder {
        private static final GlobalConfig INSTANCE = new GlobalConfig();
    }

}
