/*
 * Shared scroll handling for the gesture detectors. handleScroll drops scroll callbacks that
 * arrive less than MIN_SCROLL_DURATION ms after the last accepted one, zeroes the axis the
 * orientation excludes, and passes a move to the subclass's notifyGestureEvent. gestureEvent
 * builds the outgoing GestureEvent, scaling distances by the configured scroll scale and flipping
 * their sign.
 */
package com.zenvivik.bleclient.protocol.gesture;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.annotation.IntDef;

import com.zenvivik.bleclient.protocol.MouseConfig;
import com.zenvivik.protocol.event.gesture.GestureEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseScrollGestureDetector {
    private static final int SCROLL_TRANSLATION_SCALE = 10;
    /**
     * Milliseconds of elapsedRealtime. It allows at most one move every 16 ms, about 62 per
     * second.
     */
    private static final int MIN_SCROLL_DURATION = 16;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            Orientation.HORIZONTAL,
            Orientation.VERTICAL,
            Orientation.ALL,
    })
    public @interface Orientation {
        int HORIZONTAL = 0;
        int VERTICAL = 1;
        int ALL = 2;
    }

    @Orientation
    private int mOrientation = Orientation.ALL;

    private long mScrollEventTime = 0;

    protected boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                   float distanceY) {
        long hwTime = SystemClock.elapsedRealtime();
        // The first call always passes, because mScrollEventTime starts at 0. A dropped call
        // returns false, which a caller can treat as an unhandled scroll.
        if (hwTime - mScrollEventTime < MIN_SCROLL_DURATION) {
            return false;
        }

        mScrollEventTime = hwTime;

        switch (mOrientation) {
            case Orientation.ALL:
                break;
            case Orientation.HORIZONTAL:
                distanceY = 0;
                break;
            case Orientation.VERTICAL:
                distanceX = 0;
                break;
        }

        notifyGestureEvent(GestureEvent.ACTION_MOVE, distanceX, distanceY);

        return true;
    }

    /**
     * Down and up carry no movement, so both translations come out as 0.
     */
    protected void notifyGestureEvent(int action) {
        notifyGestureEvent(action, 0, 0);
    }

    protected abstract void notifyGestureEvent(int action, float distanceX, float distanceY);

    protected GestureEvent gestureEvent(int action, float distanceX, float distanceY) {
        float scale = MouseConfig.instance().getScrollScale();
        // onScroll distances are the previous position minus the current one, so negating them
        // gives the finger's direction. Example: distanceX 4.6 with scale 2 gives 9.2, which is
        // truncated to 9 and sent as -9.
        GestureEvent gestureEvent = new GestureEvent(action, -(int) (distanceX * scale), -(int) (distanceY * scale));
        gestureEvent.setTranslationScale(SCROLL_TRANSLATION_SCALE);
        return gestureEvent;
    }

    public void setOrientation(@Orientation int orientation) {
        mOrientation = orientation;
    }

    public @Orientation
    int getOrientation() {
        return mOrientation;
    }
}
