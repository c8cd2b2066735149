/*
 * Supplies a device ID to a listener. It prefers a cached value in sCachedVid, which subclasses
 * can set; otherwise it reports a UUID kept in SharedPreferences and then calls the subclass's
 * initVid. Both caches are static, so every factory instance in the process shares them. After the
 * first lookup, the UUID is served from memory rather than read again from storage.
 */
package com.zenvivik.vassistant.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public abstract class BaseDeviceIdFactory {

    private static final String PREF_NAME = "device_id_prefs";
    private static final String KEY_UUID = "device_uuid";

    /**
     * Static and protected, so one cached ID is shared by all factories and a subclass can fill it
     * for later initDeviceId calls to return at once.
     */
    protected static final AtomicReference<String> sCachedVid = new AtomicReference<>();
    protected static final AtomicReference<String> sCachedUUID = new AtomicReference<>();

    public interface DeviceIdListener {
        void onDeviceId(String deviceId);
    }
    
    public void initDeviceId(Context context, DeviceIdListener listener) {
        String cachedVid = sCachedVid.get();
        if (!TextUtils.isEmpty(cachedVid)) {
            listener.onDeviceId(cachedVid);
            return;
        }
        // The UUID is reported first, so on this path the listener has an ID before initVid runs,
        // and initVid may report again.
        listener.onDeviceId(initUUID(context));
        initVid(listener);
    }

    private static String initUUID(Context context) {
        String uuid = sCachedUUID.get();
        if (TextUtils.isEmpty(uuid)) {
            uuid = getOrCreateUUID(context);
            sCachedUUID.set(uuid);
        }
        return uuid;
    }

    /**
     * A random UUID is created and saved only when none is stored, so later runs return the same
     * value until the app's data is cleared.
     */
    private static String getOrCreateUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    protected abstract void initVid(DeviceIdListener listener);
}
