/*
 * Interprets touchpad input by finger count. One finger moves the pointer as hover mouse events,
 * and a tap sends a click. Two fingers scroll as gesture events. Three fingers either tap, which
 * calls onThreeTapEvent, or swipe up and fling, which sends a Home key down and up. onTouchEvent
 * updates the finger count in mPointers before passing each event to a platform gesture detector
 * whose callbacks read that count. Two- and three-finger state is armed by main-thread messages
 * posted 10 ms after the extra finger lands, and is cleared on the final up or on cancel.
 */
package com.zenvivik.bleclient.protocol.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import com.zenvivik.bleclient.protocol.MouseConfig;
import com.zenvivik.protocol.event.gesture.GestureEvent;
import com.zenvivik.protocol.event.mouse.MouseEvent;

public class TouchPadGestureDetector extends BaseScrollGestureDetector {
    private static final String TAG = "TouchPadDetector";

    /**
     * Milliseconds before a two- or three-finger touch counts. If another finger lands within this
     * window, the pending message is removed. Example: two fingers, then a third 5 ms later: the
     * MSG_2 message is removed and MSG_3 is posted, so no scroll down is sent.
     */
    private static final long DELAY_X_POINTERS_DOWN = 10;

    private static final int FLING_1_POINTERS = 1;
    private static final int FLING_2_POINTERS = 2;
    private static final int FLING_3_POINTERS = 3;

    private static final int TAP_3_POINTERS = 3;
    /**
     * Milliseconds allowed from the three-finger message to the final up for a tap. Example:
     * message at 1000 and last finger up at 1180 gives 180, which is within 200, so it counts as a
     * tap; an up at 1250 does not.
     */
    private static final long TAP_3_POINTERS_TIMEOUT = 200;

    /**
     * Pixels that one onScroll distanceY must exceed. The check is per callback, not a running
     * total.
     */
    private static final float DISTANCE_HOME_KEY_GESTURE = 32;

    private static final int MSG_2_POINTERS_DOWN = 100;
    private static final int MSG_3_POINTERS_DOWN = 101;

    private Listener mListener;

    /**
     * Updated by onTouchEvent before the gesture detector sees the same event, so onScroll reads
     * the current count.
     */
    private int mPointers = 0;

    /**
     * Set once the delayed two-finger message has sent a gesture down. The final up sends a
     * matching gesture up only when this is true.
     */
    private boolean m2PointersDown = false;

    private boolean m3PointersDown = false;
    private long m3PointersDownTime = 0;

    private final GestureDetectorCompat mMouseGestureDetector;

    /**
     * Runs on the main looper, so the armed flags change on the main thread between touch events.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_2_POINTERS_DOWN:
                    m2PointersDown = true;
                    // The scroll down is sent only after the delay, so two fingers that quickly
                    // become three never send one.
                    notifyGestureEvent(GestureEvent.ACTION_DOWN);
                    break;
                case MSG_3_POINTERS_DOWN:
                    // The tap window starts here, 10 ms after the third finger lands, not when the
                    // touch began.
                    m3PointersDownTime = SystemClock.elapsedRealtime();
                    m3PointersDown = true;
                    break;
            }
        }
    };

    public TouchPadGestureDetector(Context context) {
        GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            // Cleared by onFling and at the start of each new gesture in onDown.
            private boolean homeKeyGesture = false;

            @Override
            public boolean onDown(MotionEvent e) {
                // Each new touch clears a Home swipe that an earlier touch armed but never flung.
                homeKeyGesture = false;
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.d(TAG, "onSingleTapUp: " + e);
                if (mListener != null) {
                    // A click carries no movement. Without a listener, the tap is reported as
                    // unhandled.
                    mListener.onMouseEvent(new MouseEvent(MouseEvent.ACTION_CLICK, 0, 0));
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Five or more fingers fall through and return false.
                switch (mPointers) {
                    case FLING_1_POINTERS:
                        // One-finger hover is sent on every callback, without the base throttle.
                        notifyMouseHoverEvent(distanceX, distanceY);
                        return true;
                    case FLING_2_POINTERS:
                        // Two fingers go through the throttled scroll. A dropped callback falls
                        // through and returns false.
                        if (handleScroll(e1, e2, distanceX, distanceY)) {
                            return true;
                        }
                        break;
                    case FLING_3_POINTERS:
                        //simulate slideUp gesture to back home
                        if (distanceY > DISTANCE_HOME_KEY_GESTURE && !homeKeyGesture) {
                            Log.d(TAG, "the distance of home key gesture reached: " + distanceY);
                            homeKeyGesture = true;
                        }
                        break;
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling with no armed Home swipe is ignored.
                if (!homeKeyGesture) {
                    return false;
                }

                Log.d(TAG, "onFling homeKeyGesture reached");

                if (mListener != null) {
                    // Down followed by up makes one complete key press.
                    mListener.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
                    mListener.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME));
                }
                homeKeyGesture = false;
                return true;
            }
        };
        mMouseGestureDetector = new GestureDetectorCompat(context.getApplicationContext(), gestureListener);
        // Long press is disabled, because after a long press the platform detector stops reporting
        // scrolls.
        mMouseGestureDetector.setIsLongpressEnabled(false);
    }

    public void onTouchEvent(MotionEvent event) {
        // getActionMasked makes pointer down and up match whichever finger index they belong to.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPointers = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The count already includes the finger that just landed.
                mPointers = event.getPointerCount();
                if (mPointers == FLING_2_POINTERS) {
                    Log.d(TAG, "FLING_2_POINTERS DOWN");
                    mMainHandler.sendEmptyMessageDelayed(MSG_2_POINTERS_DOWN, DELAY_X_POINTERS_DOWN);
                } else {
                    // Any other count cancels a pending two-finger message. A two-finger down that
                    // was already sent stays set, so its up still follows on release.
                    mMainHandler.removeMessages(MSG_2_POINTERS_DOWN);
                }
                if (mPointers == TAP_3_POINTERS) {
                    Log.d(TAG, "TAP_3_POINTERS DOWN");
                    mMainHandler.sendEmptyMessageDelayed(MSG_3_POINTERS_DOWN, DELAY_X_POINTERS_DOWN);
                } else {
                    mMainHandler.removeMessages(MSG_3_POINTERS_DOWN);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // During pointer up, the count still includes the leaving finger, so 1 is
                // subtracted. Example: three fingers and one lifts gives a count of 3, so
                // mPointers becomes 2.
                mPointers = event.getPointerCount() - 1;
                break;
            case MotionEvent.ACTION_UP:
                if (m2PointersDown) {
                    notifyGestureEvent(GestureEvent.ACTION_UP);
                }
                m2PointersDown = false;

                // A tap needs the three-finger state to be armed and the last finger to lift
                // within 200 ms of it.
                if (m3PointersDown && SystemClock.elapsedRealtime() - m3PointersDownTime <= TAP_3_POINTERS_TIMEOUT) {
                    if (mListener != null) {
                        mListener.onThreeTapEvent();
                    }
                }
                m3PointersDown = false;
                m3PointersDownTime = 0;

                mPointers = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                m2PointersDown = false;

                m3PointersDown = false;
                m3PointersDownTime = 0;

                mPointers = 0;
                // Sends a mouse cancel instead of a gesture up, and returns before the platform
                // detector sees the event.
                notifyMouseCancelEvent();
                return;
        }

        // Runs after mPointers is updated, so the callbacks see the current finger count.
        mMouseGestureDetector.onTouchEvent(event);
    }

    private void notifyMouseHoverEvent(float distanceX, float distanceY) {
        if (mListener != null) {
            float scale = MouseConfig.instance().getHoverScale();
            // Uses the hover scale, not the scroll scale, with the same sign flip. Example:
            // distanceX -3 with scale 1.5 gives -4.5, which truncates to -4 and is sent as 4.
            mListener.onMouseEvent(new MouseEvent(MouseEvent.ACTION_HOVER, -(int) (distanceX * scale), -(int) (distanceY * scale)));
        }
    }

    private void notifyMouseCancelEvent() {
        if (mListener != null) {
            mListener.onMouseEvent(new MouseEvent(MouseEvent.ACTION_CANCEL, 0, 0));
        }
    }

    @Override
    protected void notifyGestureEvent(int action, float distanceX, float distanceY) {
        // Receives the delayed two-finger down, the final up and throttled two-finger moves.
        if (mListener != null) {
            mListener.onGestureEvent(gestureEvent(action, distanceX, distanceY));
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onGestureEvent(GestureEvent event);

        void onMouseEvent(MouseEvent event);

        void onKeyEvent(KeyEvent event);

        void onThreeTapEvent();
    }
}
