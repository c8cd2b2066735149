/*
 * Turns touches on an air-mouse surface into events. Down sends onActionDown plus a gesture down.
 * Up or cancel sends onActionUp plus a gesture up. Scrolls in between go through the base class's
 * throttled handleScroll and come out as move events. The down and up notices are sent before the
 * platform gesture detector sees the event.
 */
package com.zenvivik.bleclient.protocol.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import com.zenvivik.protocol.event.gesture.GestureEvent;

public class AirMouseGestureDetector extends BaseScrollGestureDetector {
    private static final String TAG = "AirMouseGestureDetector";

    private Listener mListener;

    private final GestureDetectorCompat mGestureDetector;

    public AirMouseGestureDetector(Context context) {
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
        // Uses getAction, not getActionMasked, so a second finger's pointer down or up matches no
        // case. Only the first finger's down and the last finger's up are reported.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onActionDown();
                }
                notifyGestureEvent(GestureEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is reported the same way as up, so the receiver sees the touch end in both
            // cases.
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onActionUp();
                }
                notifyGestureEvent(GestureEvent.ACTION_UP);
                break;
        }

        mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void notifyGestureEvent(int action, float translationX, float translationY) {
        if (mListener != null) {
            mListener.onGestureEvent(gestureEvent(action, translationX, translationY));
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onActionDown();

        void onActionUp();

        void onGestureEvent(GestureEvent event);
    }
}
