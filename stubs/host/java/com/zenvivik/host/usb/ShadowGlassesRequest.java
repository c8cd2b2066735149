// Host stand-in: shadow of UsbRequest that queues transfers on the stand-in glasses' connection (ShadowGlassesConnection).
package com.zenvivik.host.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.nio.ByteBuffer;

/**
 * Shadows UsbRequest for Robolectric: initialize always succeeds and keeps the connection, queue
 * forwards to ShadowGlassesConnection, close makes queue fail.
 */
@Implements(UsbRequest.class)
public class ShadowGlassesRequest {
    @RealObject
    private UsbRequest mRealRequest;

    private UsbDeviceConnection mConnection;
    private UsbEndpoint mEndpoint;

    @Implementation
    protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        mConnection = connection;
        mEndpoint = endpoint;
        return true;
    }

    @Implementation
    protected boolean queue(ByteBuffer buffer) {
        if (mConnection == null) {
            return false;
        }
        ShadowGlassesConnection connection = Shadow.extract(mConnection);
        return connection.queue(mRealRequest, mEndpoint, buffer);
    }

    @Implementation
    protected void close() {
        mConnection = null;
    }
}
