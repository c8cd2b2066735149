/*
 * Turns phone motion and touches on one layout into remote input, sent through the parent
 * fragment's EventModel. A MouseController produces pointer-movement events. An
 * AirMouseGestureDetector turns touches into gesture events. Touching pauses the controller, and
 * lifting resumes it after a delay. Down and up gestures are posted to a main-looper Handler with
 * a short delay. The handler sends them either as button-style AirMouseEvents or as GestureEvents,
 * depending on the service version that ServiceInfo reports. The handler's mEventDown and
 * mEventMoving flags decide which move gestures are forwarded.
 */
package com.zenvivik.bleclient.ui.fragment.pad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.zenvivik.airmouse.listener.ConnectionListener;
import com.zenvivik.airmouse.sensor.MouseController;
import com.zenvivik.airmouse.sensor.SensorService;
import com.zenvivik.bleclient.R;
import com.zenvivik.bleclient.model.EventModel;
import com.zenvivik.bleclient.protocol.ServiceInfo;
import com.zenvivik.bleclient.protocol.gesture.AirMouseGestureDetector;
import com.zenvivik.bleclient.util.EventUtil;
import com.zenvivik.protocol.event.airmouse.AirMouseEvent;
import com.zenvivik.protocol.event.gesture.GestureEvent;
import com.zenvivik.ui.base.BaseFragment;

@SuppressLint("HandlerLeak")
public class AirMouseFragment extends BaseFragment {
    public static final String TAG = "AirMouseFragment";

    private EventModel mEventModel;
    private MouseController mMouseController;
    private AirMouseGestureDetector mAirMouseGD;
    /**
     * Set when a delayed down message is handled and cleared by the up message. Move gestures are
     * forwarded only while it is true.
     */
    private boolean mEventDown = false;
    /**
     * Records that at least one move was forwarded since the last down. On an old service, the up
     * handler uses it to decide whether to also send the up gesture.
     */
    private boolean mEventMoving = false;

    /**
     * 服务版本不高于 135 时为旧版服务
     */
    private boolean mOldService = false;
    /**
     * The comparison is inclusive: version 135 counts as old and 136 as new.
     */
    private static final int OLD_SERVICE_VERSION = 135;
    public static final int MSG_SEND_DOWN_EVENT = 100;
    public static final int MSG_SEND_UP_EVENT = 101;
    public static final int MSG_ACTION_UP = 102;
    public static final int MSG_SERVICE_VERSION = 103;

    /**
     * Milliseconds before a down or up gesture is sent. Scheduling one removes any pending message
     * of the same type, so only the latest down or up within the window is delivered.
     */
    private static final long DELAY_SEND_EVENT = 10L;
    /**
     * Milliseconds before pointer movement resumes after the finger lifts. A new touch-down within
     * this time cancels the resume, so the controller stays paused.
     */
    private static final long DELAY_ACTION_UP = 250L;

    /**
     * All flag and version updates run here on the main looper. Service-version reports are
     * therefore applied on the main thread, whichever thread calls the listener.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_SEND_DOWN_EVENT:
                    if (mEventModel != null && msg.obj instanceof GestureEvent) {
                        // An old service gets the down as a left-button press rather than a
                        // gesture.
                        if (mOldService) {
                            AirMouseEvent event = new AirMouseEvent();
                            event.setButton(AirMouseEvent.BUTTON_LEFT);
                            mEventModel.sendAirMouseEvent(event);
                        } else {
                            GestureEvent gestureEvent = (GestureEvent) msg.obj;
                            mEventModel.sendGestureEvent(gestureEvent);
                        }
                    }
                    // Set even when nothing was sent because the model is missing or obj is not a
                    // GestureEvent.
                    mEventDown = true;
                    break;

                case MSG_SEND_UP_EVENT:
                    if (mEventModel != null && msg.obj instanceof GestureEvent) {
                        GestureEvent gestureEvent = (GestureEvent) msg.obj;
                        if (mOldService) {
                            AirMouseEvent event = new AirMouseEvent();
                            event.setButton(AirMouseEvent.BUTTON_NONE);
                            mEventModel.sendAirMouseEvent(event);
                            // The up gesture is also sent, with the extra argument 15, only after
                            // a drag. A tap without moves sends just the button release.
                            if (mEventMoving) {
                                mEventModel.sendGestureEvent(gestureEvent, 15);
                            }
                        } else {
                            mEventModel.sendGestureEvent(gestureEvent);
                        }
                    }
                    mEventDown = false;
                    mEventMoving = false;
                    break;

                case MSG_ACTION_UP:
                    if (mMouseController != null) {
                        mMouseController.setPaused(false);
                    }
                    break;

                case MSG_SERVICE_VERSION:
                    // Until the first version message arrives this stays false, so gestures are
                    // sent in the new-service form.
                    mOldService = msg.arg1 <= OLD_SERVICE_VERSION;
                    break;

                default:
                    break;
            }
        }
    };

    private final ServiceInfo.Listener mServiceInfoListener =
            (version) -> {
        // arg1 carries the version. Posting through the handler applies it on the main thread.
        Message.obtain(mMainHandler, MSG_SERVICE_VERSION, version, 0).sendToTarget();
    };

    @Override
    protected int layoutRes() {
        return R.layout.blec_airmouse_fragment;
    }

    @Override
    protected void initView(View root) {
        if (getParentFragment() != null) {
            // Without a parent fragment, mEventModel stays null and every send in this class is
            // skipped.
            mEventModel = new ViewModelProvider(getParentFragment()).get(EventModel.class);
        }

        root.findViewById(R.id.airmouse_layout).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mAirMouseGD != null) {
                    mAirMouseGD.onTouchEvent(event);
                }
                // Consumes every touch so the layout keeps receiving the rest of the gesture
                // stream.
                return true;
            }
        });

        mAirMouseGD = new AirMouseGestureDetector(root.getContext());
        mAirMouseGD.setListener(new AirMouseGestureDetector.Listener() {
            @Override
            public void onActionDown() {
                // Cancels a pending resume, so a quick second touch keeps the controller paused
                // for as long as the finger is down.
                mMainHandler.removeMessages(MSG_ACTION_UP);
                if (mMouseController != null) {
                    mMouseController.setPaused(true);
                }
            }

            @Override
            public void onActionUp() {
                // 延迟恢复鼠标移动
                mMainHandler.removeMessages(MSG_ACTION_UP);
                mMainHandler.sendEmptyMessageDelayed(MSG_ACTION_UP, DELAY_ACTION_UP);
            }

            @Override
            public void onGestureEvent(GestureEvent event) {
                switch (event.getAction()) {
                    case GestureEvent.ACTION_DOWN:
                        // Down and up go through the handler after DELAY_SEND_EVENT, while moves
                        // are sent directly.
                        mMainHandler.removeMessages(MSG_SEND_DOWN_EVENT);
                        mMainHandler.sendMessageDelayed(Message.obtain(
                                mMainHandler, MSG_SEND_DOWN_EVENT, event), DELAY_SEND_EVENT);
                        break;

                    case GestureEvent.ACTION_UP:
                        mMainHandler.removeMessages(MSG_SEND_UP_EVENT);
                        mMainHandler.sendMessageDelayed(Message.obtain(
                                mMainHandler, MSG_SEND_UP_EVENT, event), DELAY_SEND_EVENT);
                        break;

                    case GestureEvent.ACTION_MOVE:
                        if (mEventModel != null) {
                            // Moves are forwarded only after the delayed down has been handled.
                            // Moves in the first 10 ms after a down are dropped.
                            if (mEventDown) {
                                if (!mEventMoving) {
                                    mEventMoving = true;
                                }
                                mEventModel.sendGestureEvent(event);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        mMouseController = new MouseController();
        mMouseController.setConnectionListener(new ConnectionListener() {
            @Override
            public void onServiceConnected(SensorService sensorService) {
                Log.d(TAG, "onServiceConnected: " + sensorService);
                if (mMouseController != null) {
                    // resetMouse runs each time the sensor service connects.
                    mMouseController.resetMouse();
                }
            }

            @Override
            public void onServiceDisconnected(SensorService sensorService) {
                Log.d(TAG, "onServiceDisconnected: " + sensorService);
            }
        });

        mMouseController.setAirMouseListener((event) -> {
            if (mEventModel != null) {
                // Controller events are converted to the protocol type by EventUtil before
                // sending.
                mEventModel.sendAirMouseEvent(EventUtil.toProtoAirMouseEvent(event));
            }
        });

        // Called after both listeners are set, so events the controller emits reach them.
        mMouseController.onCreate(root.getContext());
    }

    @Override
    protected void initData(Context context) {
        super.initData(context);

        // Registered here and removed in onDestroy.
        ServiceInfo.instance().addListener(mServiceInfoListener);
    }

    /**
     * Lets a caller outside this fragment trigger resetMouse on demand. It does nothing before
     * initView has created the controller.
     */
    public void resetAirMouse() {
        if (mMouseController != null) {
            mMouseController.resetMouse();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMouseController != null) {
            // The controller is started and stopped together with the fragment's onStart and
            // onStop.
            mMouseController.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMouseController != null) {
            mMouseController.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMouseController != null) {
            mMouseController.onDestroy();
        }
        // With the detector cleared, the touch listener ignores any further events.
        mAirMouseGD = null;
        ServiceInfo.instance().removeListener(mServiceInfoListener);
    }
}
