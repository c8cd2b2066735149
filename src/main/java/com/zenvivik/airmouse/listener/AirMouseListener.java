/*
 * Receives each AirMouseEvent the sensor listeners emit, whether motion, button change or reset.
 */
package com.zenvivik.airmouse.listener;

import com.zenvivik.airmouse.bean.AirMouseEvent;

public interface AirMouseListener {
    void onEvent(AirMouseEvent event);
}
