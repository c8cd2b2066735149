/*
 * Uses the same listener and registration scheme as the Bluetooth observer, but for location
 * providers. A provider-change broadcast carries no on or off value, so each one triggers a fresh
 * LocationUtil.isLocationEnable check, and that result goes to every listener.
 */
package com.zenvivik.common.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.zenvivik.common.base.GlobalConfig;
import com.zenvivik.common.util.LocationUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class LocationStateObserver extends BroadcastReceiver {

    private static final String TAG = "LocationStateObserver";

    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Guards start and stop, so the receiver is registered at most once and unregistered only
     * while registered.
     */
    private boolean mStart = false;

    private LocationStateObserver() {
    }

    public static LocationStateObserver instance() {
        return Holder.INSTANCE;
    }

    public void start() {
        if (mStart) {
            return;
        }
        mStart = true;
        IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        GlobalConfig.instance().getApp().registerReceiver(this, intentFilter);
    }

    public void stop() {
        if (!mStart) {
            return;
        }
        mStart = false;
        // Clears listeners too, so removing the last listener and clearListeners both leave
        // nothing registered and nothing stored.
        mListeners.clear();
        GlobalConfig.instance().getApp().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            // Any provider change fires this, and there is no comparison with the previous value,
            // so listeners may get the same value several times in a row.
            notifyStateChanged(LocationUtil.isLocationEnable(context));
        }
    }

    private void notifyStateChanged(boolean open) {
        for (Listener listener : mListeners) {
            listener.onStateChanged(open);
        }
    }

    public void check(Context context) {
        notifyStateChanged(LocationUtil.isLocationEnable(context));
    }

    public void addListener(Listener listener, boolean callbackNow) {
        if (callbackNow) {
            // Uses the Application context, while check() uses whatever context the caller passes
            // in.
            listener.onStateChanged(LocationUtil.isLocationEnable(GlobalConfig.instance().getApp()));
        }
        // The first listener triggers registration, and start() returns early when it is already
        // running.
        if (mListeners.isEmpty()) {
            start();
        }
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        if (mListeners.remove(listener) && mListeners.isEmpty()) {
            stop();
        }
    }

    public void clearListeners() {
        mListeners.clear();
        stop();
    }

    public interface Listener {

        void onStateChanged(boolean open);

    }

    private static class Holder {
        private static final LocationStateObserver INSTANCE = new LocationStateObserver();
    }

}
