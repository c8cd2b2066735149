/*
 * Queues input events and writes them to one BLE device on a background thread, and also offers
 * two direct write paths. start() binds the Ble instance and device and launches a single-thread
 * worker that blocks on mEventQueue. enqueueEvent() feeds that queue. The worker encodes mouse,
 * gesture and air-mouse events and writes the bytes with Ble.write. sendEvent() and
 * sendLargeEvent() bypass the queue and go through the library's request queue and entity writer.
 * stop() nulls the binding, drops pending events and interrupts the worker; isReady() (both fields
 * non-null) gates every send.
 */
package com.zenvivik.bleclient.protocol;

import android.util.Log;

import com.zenvivik.protocol.ProtoConstant;
import com.zenvivik.protocol.event.airmouse.AirMouseEvent;
import com.zenvivik.protocol.event.airmouse.AirMouseEventProto;
import com.zenvivik.protocol.event.gesture.GestureEvent;
import com.zenvivik.protocol.event.gesture.GestureEventProto;
import com.zenvivik.protocol.event.mouse.MouseEvent;
import com.zenvivik.protocol.event.mouse.MouseEventProto;
import com.ixnoria.blex.Ble;
import com.ixnoria.blex.model.BleDevice;
import com.ixnoria.blex.model.EntityData;
import com.ixnoria.blex.queue.RequestTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class EventEncoder {
    private static final String TAG = "EventSender";

    /**
     * Set by start() and nulled by stop(); both non-null is the readiness condition and also what
     * keeps the worker loop running.
     */
    private Ble<BleDevice> mBle;
    private BleDevice mDevice;
    private boolean mAuthorized;
    private ExecutorService mEventExecutor;
    /**
     * Capacity defaults to Integer.MAX_VALUE, so offer() in enqueueEvent effectively never blocks
     * or refuses; events queued before start() wait for the worker.
     */
    private final LinkedBlockingQueue<Object> mEventQueue;

    public EventEncoder() {
        mAuthorized = false;
        mEventQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Call stop() before calling start() again: start replaces mEventExecutor, and stop() shuts
     * down only the executor currently held there.
     */
    public void start(Ble<BleDevice> ble, BleDevice device) {
        this.mBle = ble;
        this.mDevice = device;
        mEventExecutor = Executors.newSingleThreadExecutor();
        mEventExecutor.execute(new EventRunnable());
    }

    public void stop() {
        // Fields are nulled first so isReady() fails for any event the worker dequeues after this
        // point.
        mBle = null;
        mDevice = null;
        mEventQueue.clear();
        mAuthorized = false;
        if (mEventExecutor != null) {
            if (!mEventExecutor.isShutdown()) {
                // Interrupts a worker blocked in take(), which makes that worker exit.
                mEventExecutor.shutdownNow();
            }
            mEventExecutor = null;
        }
    }

    public boolean isReady() {
        return mBle != null && mDevice != null;
    }

    public void setAuthorized(boolean authorized) {
        Log.e(TAG, "setAuthorized: " + authorized);
        this.mAuthorized = authorized;
    }

    /**
     * Silently drops data when not bound; otherwise the payload goes to the library's write queue
     * with the given delay in the task, rather than to mEventQueue.
     */
    public void sendEvent(byte[] data, long delay) {
        if (!isReady()) {
            return;
        }

        RequestTask.Builder builder = new RequestTask.Builder();
        builder.devices(mDevice)
                .data(data)
                .delay(delay);
        if (delay > 0) {
            builder.delay(delay);
        }
        mBle.writeQueue(builder.build());
    }

    /**
     * Also dropped when not bound; the whole payload is handed to writeEntity, addressed by the
     * device's BLE address, with pack length ProtoConstant.MAX_BYTE_SIZE and auto-write mode on,
     * and no callback.
     */
    public void sendLargeEvent(byte[] data) {
        if (!isReady()) {
            return;
        }

        EntityData entity = new EntityData.Builder()
                .setAddress(mDevice.getBleAddress())
                .setAutoWriteMode(true)
                .setPackLength(ProtoConstant.MAX_BYTE_SIZE)
                .setData(data)
                .build();
        mBle.writeEntity(entity, null);
    }

    /**
     * Accepts any object, but the worker encodes only MouseEvent, GestureEvent and AirMouseEvent;
     * anything else is dequeued and discarded.
     */
    public void enqueueEvent(Object event) {
        mEventQueue.offer(event);
    }

    private class EventRunnable implements Runnable {

        @Override
        public void run() {
            // The loop ends when these two fields are nulled, or when shutdownNow() in stop()
            // interrupts take(), even if start() has already set the fields again.
            while (mBle != null && mDevice != null) {
                try {
                    Object event = mEventQueue.take();
                    // Rechecked after take(), because stop() may have cleared the binding while
                    // the worker was blocked waiting.
                    if (!isReady()) {
                        continue;
                    }

                    // An event of an unhandled type leaves data null, so nothing is written for
                    // it.
                    byte[] data = null;
                    if (event instanceof MouseEvent) {
                        data = MouseEventProto.encode((MouseEvent) event);
                    } else if (event instanceof GestureEvent) {
                        data = GestureEventProto.encode(((GestureEvent) event));
                    } else if (event instanceof AirMouseEvent) {
                        data = AirMouseEventProto.encode(((AirMouseEvent) event));
                    }

                    if (data != null) {
                        mBle.write(mDevice, data, null);
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    Log.i(TAG, "EventExecutor Exception: " + e.getMessage());
                }
            }
        }
    }


}
