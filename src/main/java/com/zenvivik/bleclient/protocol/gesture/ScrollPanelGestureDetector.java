/*
 * Reports scroll-panel touches as gesture events: a down, throttled moves from the base class's
 * handleScroll, and an up on release or cancel. Each event goes to the platform gesture detector
 * first, and the down or up notice is sent after it. There are no separate down and up callbacks.
 */
package com.zenvivik.bleclient.protocol.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import com.zenvivik.protocol.event.gesture.GestureEvent;

public class ScrollPanelGestureDetector extends BaseScrollGestureDetector {
    private static final String TAG = "ScrollPanelDetector";

    private Listener mListener;

    private final GestureDetectorCompat mGestureDetector;

    public ScrollPanelGestureDetector(Context context) {
        mGestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return handleScroll(e1, e2, distanceX, distanceY);
            }
        });
        // Long press is disabled, because after a long press the platform detector stops reporting
        // scrolls.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public void onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);

        // getAction is unmasked, so only the first finger's down and the last finger's up match
        // here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                notifyGestureEvent(GestureEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel ends the gesture the same way as release.
            case MotionEvent.ACTION_CANCEL:
                notifyGestureEvent(GestureEvent.ACTION_UP);
                break;
        }
    }

    @Override
    protected void notifyGestureEvent(int action, float distanceX, float distanceY) {
        if (mListener != null) {
            mListener.onGestureEvent(gestureEvent(action, distanceX, distanceY));
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onGestureEvent(GestureEvent event);
    }
}
