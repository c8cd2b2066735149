/*
 * Converts an air-mouse event into the protocol's AirMouseEvent, scaling each rotation delta by
 * the configured air-mouse scale.
 */
package com.zenvivik.bleclient.util;

import com.zenvivik.bleclient.protocol.MouseConfig;

public class EventUtil {

    private EventUtil() {
    }

    public static com.zenvivik.protocol.event.airmouse.AirMouseEvent toProtoAirMouseEvent(com.zenvivik.airmouse.bean.AirMouseEvent event) {
        float scale = MouseConfig.instance().getAirMouseScale();
        com.zenvivik.protocol.event.airmouse.AirMouseEvent e = new com.zenvivik.protocol.event.airmouse.AirMouseEvent();
        e.setDeltaX(event.getDeltaRadianX() * scale);
        e.setDeltaY(event.getDeltaRadianY() * scale);
        e.setDeltaZ(event.getDeltaRadianZ() * scale);
        e.setDeltaScale(10000);
        e.setButton(event.getButton());
        e.setReset(event.isReset());
        // The source event is recycled once its fields are copied, so the caller must not read or
        // reuse it after this call.
        event.recycle();
        return e;
    }
}
