/*
 * Decodes raw event packets away from the calling thread. enqueue adds byte arrays to an unbounded
 * queue, and one worker thread, created by start, takes them in arrival order and dispatches each
 * by its leading type byte. Authorize, version and input-method packets are decoded and passed to
 * the EventListener. JSON packets go to the JsonEventDecoder, which reassembles them. Nothing is
 * decoded until start has run, and stop throws away whatever is still queued.
 */
package com.zenvivik.bleclient.protocol.decode;

import android.util.Log;

import com.zenvivik.bleclient.protocol.decode.json.JsonEventDecoder;
import com.zenvivik.bleclient.protocol.decode.json.JsonEventListener;
import com.zenvivik.protocol.event.EventId;
import com.zenvivik.protocol.event.authorize.AuthorizeEventProto;
import com.zenvivik.protocol.event.inputmethod.InputMethodEventProto;
import com.zenvivik.protocol.event.version.VersionEventProto;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class EventDecoder {
    private static final String TAG = "EventDecoder";

    /**
     * Stops start from creating a second worker. stop clears it so the worker loop ends.
     */
    private boolean mStart = false;

    private EventListener mEventListener;

    private ExecutorService mEventExecutor;

    private final LinkedBlockingQueue<byte[]> mEventQueue = new LinkedBlockingQueue<>();

    private final JsonEventDecoder mJsonEventDecoder = new JsonEventDecoder();

    public void start() {
        if (mStart) {
            return;
        }

        mStart = true;
        // A single thread keeps decoding serial: packets are decoded, and listener callbacks fire,
        // in the order they were enqueued, on this worker thread rather than on the caller's.
        mEventExecutor = Executors.newSingleThreadExecutor();
        // stop() calls shutdownNow, which interrupts the blocking take(). The catch below logs
        // that interrupt, and the loop then exits because its executor is shut down.
        final ExecutorService executor = mEventExecutor;
        executor.execute(() -> {
            while (mStart && !executor.isShutdown()) {
                try {
                    byte[] bytes = mEventQueue.take();
                    // Checked again after take, because take may block for a long time and stop
                    // may have run in the meantime.
                    if (mStart && !executor.isShutdown() && bytes != null) {
                        decode(bytes);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to decode: " + e.getMessage());
                }
            }
        });
    }

    public void stop() {
        if (mStart) {
            mStart = false;
            // Queued packets are dropped here, so a later start does not decode them.
            mEventQueue.clear();
            if (mEventExecutor != null) {
                if (!mEventExecutor.isShutdown()) {
                    mEventExecutor.shutdownNow();
                }
                mEventExecutor = null;
            }
        }
    }

    /**
     * Can be called before start; packets wait in the queue until then. The queue is unbounded, so
     * offer accepts every array, but a null array throws NullPointerException here.
     */
    public void enqueue(byte[] bytes) {
        mEventQueue.offer(bytes);
    }

    private void decode(byte[] bytes) {
        // the first byte carries the event type
        int type = bytes[0];

        // Types that match no case are dropped without a log. For the first three types, nothing
        // is decoded while no listener is set.
        switch (type){
            case EventId.AUTHORIZE :
                if (mEventListener!=null) {
                    mEventListener.onAuthorizeEvent(AuthorizeEventProto.decode(bytes));
                }
                break;
            case EventId.VERSION :
                if (mEventListener!=null){
                    mEventListener.onVersionEvent(VersionEventProto.decode(bytes));
                }
                break;
            case EventId.INPUT_METHOD :
                if (mEventListener!=null){
                    mEventListener.onInputMethodEvent(InputMethodEventProto.decode(bytes));
                }
                break;
            case EventId.JSON :
                // Does not depend on mEventListener; JsonEventDecoder checks its own listener.
                mJsonEventDecoder.decodePackage(bytes);
                break;
        }
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void setJsonEventListener(JsonEventListener jsonEventListener) {
        mJsonEventDecoder.setListener(jsonEventListener);
    }
}
