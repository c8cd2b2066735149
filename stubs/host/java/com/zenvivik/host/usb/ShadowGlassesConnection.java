// Host stand-in: shadow of UsbDeviceConnection that carries transfers to the stand-in glasses (UsbGlasses).
package com.zenvivik.host.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeoutException;

/**
 * The connection ShadowUsbManager.openDevice makes holds its UsbDevice; transfers go to the glasses
 * while that device is still the one plugged in, and fail with -1 once it is gone. Queued
 * UsbRequests (R6) complete here: OUT at once, IN when the glasses send a frame.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowGlassesConnection {
    @RealObject
    private UsbDeviceConnection mRealConnection;

    private final ConcurrentLinkedQueue<UsbRequest> mCompleted = new ConcurrentLinkedQueue<>();
    private volatile UsbRequest mReadRequest;
    private volatile UsbEndpoint mReadEndpoint;
    private volatile ByteBuffer mReadBuffer;

    private UsbDevice device() {
        return ReflectionHelpers.getField(mRealConnection, "mDevice");
    }

    /**
     * Ignores force, unlike Android, where force detaches a kernel driver before the interface is
     * claimed.
     */
    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        UsbGlasses glasses = UsbGlasses.of(device());
        return glasses != null && glasses.hasInterface(device(), intf.getId());
    }

    /**
     * Always true here whatever the interface, where Android returns false when the release fails.
     */
    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    /**
     * Only forgets pending requests, unlike Android's close, which ends the connection; transfers
     * here still reach the glasses afterwards.
     */
    @Implementation
    protected void close() {
        mReadRequest = null;
        mCompleted.clear();
    }

    /**
     * OUT transfers ignore the timeout here and succeed or fail at once, where Android waits up to
     * it.
     */
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        UsbGlasses glasses = UsbGlasses.of(device());
        if (glasses == null) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            byte[] data = Arrays.copyOf(buffer, length);
            return glasses.write(device(), endpoint.getAddress(), data) ? length : -1;
        }
        byte[] frame = glasses.read(device(), endpoint.getAddress(), timeout);
        if (frame == null) {
            return -1;
        }
        int n = Math.min(frame.length, length);
        System.arraycopy(frame, 0, buffer, 0, n);
        return n;
    }

    /** From ShadowGlassesRequest.queue: an OUT request is sent and completes at once. */
    boolean queue(UsbRequest request, UsbEndpoint endpoint, ByteBuffer buffer) {
        UsbGlasses glasses = UsbGlasses.of(device());
        if (glasses == null) {
            return false;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            if (!glasses.write(device(), endpoint.getAddress(), data)) {
                return false;
            }
            mCompleted.add(request);
        } else {
            mReadEndpoint = endpoint;
            mReadBuffer = buffer;
            mReadRequest = request;
        }
        return true;
    }

    @Implementation
    protected UsbRequest requestWait(long timeout) throws TimeoutException {
        UsbRequest done = mCompleted.poll();
        if (done != null) {
            return done;
        }
        UsbRequest request = mReadRequest;
        UsbGlasses glasses = UsbGlasses.of(device());
        if (request == null || glasses == null) {
            return null;
        }
        byte[] frame = glasses.read(device(), mReadEndpoint.getAddress(), timeout);
        if (frame == null) {
            if (UsbGlasses.of(device()) == null) {
                return null;
            }
            throw new TimeoutException("no IN transfer within " + timeout + " ms");
        }
        ByteBuffer buffer = mReadBuffer;
        buffer.put(frame, 0, Math.min(frame.length, buffer.remaining()));
        mReadRequest = null;
        return request;
    }
}
