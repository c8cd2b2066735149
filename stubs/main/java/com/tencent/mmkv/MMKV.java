// Stand-in for the MMKV library (its native part cannot load off a device): values kept in SharedPreferences named by the MMKV id.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class MMKV {

    private static Context sContext;

    private final SharedPreferences mPrefs;

    private MMKV(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    /**
     * Must run before mmkvWithID. Returns the folder the stores live in.
     */
    public static String initialize(Context context) {
        // initialize returns the shared_prefs folder under the app's data directory. MMKV instead
        // returns its own root folder, which by default is "mmkv" under the files directory.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new File(sContext.getDataDir(), "shared_prefs").getAbsolutePath();
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (sContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(sContext.getSharedPreferences(mmapID, Context.MODE_PRIVATE));
    }

    public boolean encode(String key, boolean value) {
        return mPrefs.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return mPrefs.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, float value) {
        return mPrefs.edit().putFloat(key, value).commit();
    }

    public boolean encode(String key, String value) {
        return mPrefs.edit().putString(key, value).commit();
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public long decodeLong(String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }

    public float decodeFloat(String key, float defaultValue) {
        return mPrefs.getFloat(key, defaultValue);
    }

    public String decodeString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }
}
