/*
 * Callbacks for connection state changes, which BleManager delivers on the main thread.
 */
package com.zenvivik.bleclient.core;

import com.ixnoria.blex.model.BleDevice;

public interface ConnectListener {
    void onConnecting(String uid);
    void onConnected(BleDevice device);
    void onReady(BleDevice device);
    void onDisconnected(String uid);
    void onFailed(String uid, int code);
}
