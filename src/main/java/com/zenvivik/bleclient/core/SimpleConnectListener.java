/*
 * Gives every ConnectListener callback an empty body, so a subclass can override only the events
 * it needs and ignore the rest.
 */
package com.zenvivik.bleclient.core;

import com.ixnoria.blex.model.BleDevice;

public class SimpleConnectListener implements ConnectListener {
    @Override
    public void onConnecting(String uid) {
    }

    @Override
    public void onConnected(BleDevice device) {
    }

    @Override
    public void onReady(BleDevice device) {
    }

    @Override
    public void onDisconnected(String uid) {
    }

    @Override
    public void onFailed(String uid, int code) {
    }
}
