/*
 * Holds a process-wide singleton that opens the "BLEC" MMKV instance lazily on first use and hands
 * it out.
 */
package com.zenvivik.bleclient.util;

import android.util.Log;

import androidx.annotation.Nullable;

import com.tencent.mmkv.MMKV;

public class BlecMMKV {

    private static final String MMKV_ID = "BLEC";

    private volatile MMKV mMMKV;

    private BlecMMKV() {
    }

    public static BlecMMKV getInstance() {
        return Holder.INSTANCE;
    }

    @Nullable
    public MMKV getMMKV() {
        // Double-checked locking on the volatile field: if opening throws, the error is logged,
        // null is returned, and the next call tries again.
        if (mMMKV == null) {
            synchronized (this) {
                if (mMMKV == null) {
                    try {
                        mMMKV = MMKV.mmkvWithID(MMKV_ID);
                    } catch (Exception e) {
                        Log.e("BlecMMKV", "init mmkv failed", e);
                    }
                }
            }
        }
        return mMMKV;
    }

    private static class Holder {
        private static final BlecMMKV INSTANCE = new BlecMMKV();
    }
}
