/*
 * Told when a SensorService becomes reachable through its binder, or when that connection is lost.
 */
package com.zenvivik.airmouse.listener;

import com.zenvivik.airmouse.sensor.SensorService;

public interface ConnectionListener {
    void onServiceConnected(SensorService service);

    void onServiceDisconnected(SensorService service);
}
