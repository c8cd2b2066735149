/*
 * Forwards Bluetooth adapter on and off broadcasts to registered listeners. The receiver is
 * registered on GlobalConfig's Application when the first listener is added, and unregistered when
 * the last is removed or all are cleared. start and stop check a flag so that neither runs twice
 * in a row. check() and the callbackNow option push the current state from BluetoothUtil instead
 * of waiting for a broadcast.
 */
package com.zenvivik.common.observer;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenvivik.common.base.GlobalConfig;
import com.zenvivik.common.util.BluetoothUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothStateObserver extends BroadcastReceiver {

    private static final String TAG = "BluetoothStateObserver";

    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * True between a start() that registered and the matching stop(). It prevents double
     * registration and unregistering a receiver that is not registered, which Android rejects with
     * an exception.
     */
    private boolean mStart = false;

    private BluetoothStateObserver() {
    }

    public static BluetoothStateObserver instance() {
        return Holder.INSTANCE;
    }

    public void start() {
        if (mStart) {
            return;
        }
        mStart = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        GlobalConfig.instance().getApp().registerReceiver(this, intentFilter);
    }

    public void stop() {
        if (!mStart) {
            return;
        }
        mStart = false;
        // stop() drops every listener as well, so a later addListener finds the list empty and
        // registers again.
        mListeners.clear();
        GlobalConfig.instance().getApp().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // Transitional states such as turning on or turning off, and a missing extra that
            // defaults to ERROR, fall to default and notify no one.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    notifyStateChanged(false);
                    break;
                case BluetoothAdapter.STATE_ON:
                    notifyStateChanged(true);
                    break;
                default:
                    break;
            }
        }
    }

    private void notifyStateChanged(boolean open) {
        for (Listener listener : mListeners) {
            listener.onStateChanged(open);
        }
    }

    public void check() {
        notifyStateChanged(BluetoothUtil.isBluetoothEnable());
    }

    public void addListener(Listener listener, boolean callbackNow) {
        // This first callback runs on the caller's thread before the listener is stored. Later
        // broadcasts arrive on the main thread.
        if (callbackNow) {
            listener.onStateChanged(BluetoothUtil.isBluetoothEnable());
        }
        // An empty list means not yet registered, so the first add starts the receiver, and
        // start() returns early if it is already running.
        if (mListeners.isEmpty()) {
            start();
        }
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        // stop() runs only when this call actually removed the last listener, not for a listener
        // that was never added.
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
        private static final BluetoothStateObserver INSTANCE = new BluetoothStateObserver();
    }

}
