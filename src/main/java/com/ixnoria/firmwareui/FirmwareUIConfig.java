/*
 * Process-wide settings for the firmware UI, held in a lazily created singleton. An auto-size
 * switch gates both density calls, and a static helper launches FirmwareActivity from any context.
 */
package com.ixnoria.firmwareui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.ixnoria.autosize.AutoSizeCompat;
import com.ixnoria.autosize.AutoSizeConfig;
import com.ixnoria.firmware.framework.log.VLog;

public class FirmwareUIConfig {
    public static final String TAG = "FirmwareUIConfig";

    public static final String MAIN_ACTION = "com.ixnoria.firmwareui.intent.action.MAIN";
    public static final int AUTO_SIZE_DESIGN_WIDTH = 390; // 设计稿的宽度

    private FirmwareUIConfig() {
    }

    private static class Holder {
        /**
         * The JVM initializes Holder only on the first instance() call, which gives lazy creation
         * that is thread-safe without locks.
         */
        private static final FirmwareUIConfig INSTANCE = new FirmwareUIConfig();
    }

    public static FirmwareUIConfig instance() {
        return Holder.INSTANCE;
    }

    /**
     * Off by default, so initAutoSize and autoConvertDensityOfGlobal do nothing until
     * enableAutoSize(true) is called; the setter returns this for chaining.
     */
    private boolean enableAutoSize = false;

    public FirmwareUIConfig enableAutoSize(boolean isEnable) {
        enableAutoSize = isEnable;
        return this;
    }

    public boolean isEnableAutoSize() {
        return enableAutoSize;
    }

    /**
     * Returns null when auto-size is off, so callers cannot rely on getting a config object.
     */
    public AutoSizeConfig initAutoSize(Application app, boolean isDebug, int designWidth) {
        if (isEnableAutoSize()) {
            return AutoSizeConfig.instance().init(app, isDebug, designWidth);
        }
        VLog.w(TAG, "AutoSize is not enabled");
        return null;
    }

    public void autoConvertDensityOfGlobal(Resources resources) {
        if (isEnableAutoSize()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(resources);
        }
    }

    public static boolean startFirmwareActivity(Context context) {
        Intent intent = new Intent(context, FirmwareActivity.class);
        // NEW_TASK is needed because the context may not be an Activity, e.g. an Application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any exception, such as the activity not being found, is logged and reported as false
        // instead of propagating.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            VLog.e(TAG, "Failed to start FirmwareActivity.", e);
            return false;
        }
        return true;
    }
}
