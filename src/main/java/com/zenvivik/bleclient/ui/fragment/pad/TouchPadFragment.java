/*
 * Turns touches on a TouchPadLayout into mouse, key and gesture events sent through the parent
 * fragment's EventModel. Main-surface touches go to a TouchPadGestureDetector, which emits mouse
 * events, key events, gestures and a three-tap mapped to Back. The scroll strip goes to a vertical
 * ScrollPanelGestureDetector, whose gestures are sent unchanged. Connection state from
 * PadViewModel and hand mode from ModeConfig are mirrored onto the layout. The hand-mode listener
 * is added in initView and removed in onDestroy.
 */
package com.zenvivik.bleclient.ui.fragment.pad;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.zenvivik.bleclient.R;
import com.zenvivik.bleclient.bean.mode.HandMode;
import com.zenvivik.bleclient.model.EventModel;
import com.zenvivik.bleclient.model.PadViewModel;
import com.zenvivik.bleclient.protocol.ModeConfig;
import com.zenvivik.bleclient.protocol.gesture.BaseScrollGestureDetector;
import com.zenvivik.bleclient.protocol.gesture.ScrollPanelGestureDetector;
import com.zenvivik.bleclient.protocol.gesture.TouchPadGestureDetector;
import com.zenvivik.bleclient.ui.widget.TouchPadLayout;
import com.zenvivik.protocol.event.gesture.GestureEvent;
import com.zenvivik.protocol.event.mouse.MouseEvent;
import com.zenvivik.protocol.event.touch.TouchEventProto;
import com.zenvivik.ui.base.BaseFragment;

public class TouchPadFragment extends BaseFragment {
    public static final String TAG = "TouchPadFragment";
    /**
     * Hand-mode callbacks are posted here so the layout is changed on the main thread, whichever
     * thread ModeConfig notifies on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private EventModel mEventModel;
    private TouchPadLayout mTouchPadLayout;
    private TouchPadGestureDetector mTouchPadGD;
    private ScrollPanelGestureDetector mScrollPanelGD;

    private final ModeConfig.HandModeListener mHandModeListener = new ModeConfig.HandModeListener() {
        @Override
        public void onChanged(HandMode newMode) {
            mMainHandler.post(() -> {
                if (mTouchPadLayout != null) {
                    mTouchPadLayout.setHandMode(newMode);
                }
            });
        }
    };

    @Override
    protected int layoutRes() {
        return R.layout.blec_fragment_touchpad;
    }

    @Override
    protected void initView(View root) {
        if (getParentFragment() != null) {
            PadViewModel padViewModel = new ViewModelProvider(getParentFragment()).get(PadViewModel.class);
            padViewModel.lvConnect().observe(this, (connected) -> {
                if (mTouchPadLayout != null) {
                    mTouchPadLayout.setConnected(connected);
                }
            });
            mEventModel = new ViewModelProvider(getParentFragment()).get(EventModel.class);
        }

        mTouchPadLayout = root.findViewById(R.id.touch_pad_layout);
        mTouchPadLayout.setListener(new TouchPadLayout.Listener() {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Only events with fewer pointers than the protocol's MAX_POINTER_SIZE reach the
                // detector. At or above that count, the event is dropped.
                if (mTouchPadGD != null && event.getPointerCount() < TouchEventProto.MAX_POINTER_SIZE) {
                    mTouchPadGD.onTouchEvent(event);
                }
                // Returns true even for dropped events, so the layout keeps delivering the touch
                // stream.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent event) {
                if (mScrollPanelGD != null) {
                    mScrollPanelGD.onTouchEvent(event);
                }
                return true;
            }
        });

        mScrollPanelGD = new ScrollPanelGestureDetector(root.getContext());
        // The scroll strip is set to vertical orientation.
        mScrollPanelGD.setOrientation(BaseScrollGestureDetector.Orientation.VERTICAL);
        mScrollPanelGD.setListener((event) -> {
            if (mEventModel != null) {
                mEventModel.sendGestureEvent(event);
            }
        });

        mTouchPadGD = new TouchPadGestureDetector(root.getContext());
        mTouchPadGD.setListener(new TouchPadGestureDetector.Listener() {
            @Override
            public void onMouseEvent(MouseEvent event) {
                if (mEventModel != null) {
                    mEventModel.sendMouseEvent(event);
                }
            }

            @Override
            public void onKeyEvent(KeyEvent event) {
                if (mEventModel != null) {
                    mEventModel.sendKeyEvent(event);
                }
            }

            @Override
            public void onGestureEvent(GestureEvent event) {
                if (mEventModel != null) {
                    mEventModel.sendGestureEvent(event);
                }
            }

            @Override
            public void onThreeTapEvent() {
                if (mEventModel != null) {
                    // A three-finger tap is sent as the Back key code.
                    mEventModel.sendKeyEvent(KeyEvent.KEYCODE_BACK);
                }
            }
        });

        // Registered after mTouchPadLayout is assigned, so hand-mode updates have a layout to
        // apply to.
        ModeConfig.instance().addHandModeListener(mHandModeListener, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener so ModeConfig no longer calls into this fragment after destruction.
        ModeConfig.instance().removeHandModeListener(mHandModeListener);
    }
}
