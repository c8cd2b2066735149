/*
 * Keeps app-wide flags: three booleans persisted in an MMKV store with ID "App", and one
 * developer-mode flag held only in memory. Callers reach the single instance through instance(),
 * which loads its holder class lazily. Each persisted getter and setter fetches the store through
 * getMMKV(). If the store could not be opened, the getters return false and the setters do
 * nothing, so callers never see an exception from a failed open.
 */
package com.zenvivik.vassistant.config;

import android.text.TextUtils;
import android.util.Log;

import com.zenvivik.vassistant.Flavor;
import com.tencent.mmkv.MMKV;

public class AppConfig {

    private static final String MMKV_ID = "App";
    private static final String KEY_SETUP_COMPLETE = "SETUP_COMPLETE";
    private static final String KEY_P8_ONBOARDING_COMPLETE = "P8_ONBOARDING_COMPLETE";
    private static final String KEY_USER_AGREE = "user_agreement";

    /**
     * Held only in memory, so it starts false in each new process, unlike the three MMKV-backed
     * flags.
     */
    private boolean mDevModeEnabled;

    /**
     * Volatile so that the double-checked locking in getMMKV() lets other threads see a fully
     * opened store once the field is set.
     */
    private volatile MMKV mMMKV;

    private AppConfig() {}

    public MMKV getMMKV() {
        if (mMMKV == null) {
            synchronized (this) {
                if (mMMKV == null) {
                    // If opening fails, the error is logged and the field stays null, so each
                    // later call tries again and may still return null.
                    try {
                        mMMKV = MMKV.mmkvWithID(MMKV_ID);
                    } catch (Exception e) {
                        Log.e("AppConfig", "init mmkv failed", e);
                    }
                }
            }
        }
        return mMMKV;
    }

    /**
     * The JVM initializes this class only when instance() first touches it, which makes the single
     * AppConfig lazy and thread-safe without locks.
     */
    private static class Holder {
        private static final AppConfig INSTANCE = new AppConfig();
    }

    public static AppConfig instance() {
        return Holder.INSTANCE;
    }

    /**
     * Whether setup completed
     */
    public boolean isSetupComplete() {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            // An absent key decodes to false, so a fresh install reports setup as incomplete; the
            // other two persisted flags use the same default.
            return mmkv.decodeBool(KEY_SETUP_COMPLETE, false);
        }
        return false;
    }

    /**
     * Change setup complete status
     */
    public void setSetupComplete(boolean complete) {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            mmkv.encode(KEY_SETUP_COMPLETE, complete);
        }
    }

    /**
     * Whether P8 onboarding complete
     */
    public boolean isP8OnBoardingComplete() {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            return mmkv.decodeBool(KEY_P8_ONBOARDING_COMPLETE, false);
        }
        return false;
    }

    /**
     * Change P8 onboarding status
     */
    public void setP8OnBoardingComplete(boolean complete) {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            mmkv.encode(KEY_P8_ONBOARDING_COMPLETE, complete);
        }
    }

    /**
     * Whether user agreed to the user agreement
     */
    public boolean isUserAgree() {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            return mmkv.decodeBool(KEY_USER_AGREE, false);
        }
        return false;
    }

    /**
     * Change status of user agreement
     */
    public void setUserAgree(boolean agree) {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            mmkv.encode(KEY_USER_AGREE, agree);
        }
    }

    /**
     * Whether china flavor
     */
    public boolean isChinaFlavor() {
        return TextUtils.equals("google", Flavor.CHINA.getValue());
    }

    /**
     * Check if devMode is enabled
     *
     * @return true if enabled, false otherwise
     */
    public boolean isDevModeEnabled() {
        return mDevModeEnabled;
    }


    /**
     * Set the devMode status
     *
     * @param enabled true to enable, false to disable
     */
    public void setDevModeEnabled(boolean enabled) {
        this.mDevModeEnabled = enabled;
    }
}
