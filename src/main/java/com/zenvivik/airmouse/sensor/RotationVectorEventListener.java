/*
 * Converts rotation-vector readings into motion events. Each reading goes through a
 * RotationVectorDataTransform2, and if a non-null array comes back and sending is not paused, its
 * first three values become an AirMouseEvent with the current button. Button changes and resets
 * are sent as zero-motion events, and a reset leaves the stored button unchanged. init and release
 * both clear the button and the pause flag.
 */
package com.zenvivik.airmouse.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.zenvivik.airmouse.bean.AirMouseEvent;
import com.zenvivik.airmouse.bean.MouseButton;
import com.zenvivik.airmouse.listener.AirMouseListener;
import com.zenvivik.airmouse.sensor.transform.BaseRotationVectorDataTransform;
import com.zenvivik.airmouse.sensor.transform.RotationVectorDataTransform2;

public class RotationVectorEventListener implements SensorEventListener {
    private static final String TAG = "RotationVectorEventListener";
    /**
     * One transform instance serves every reading for the listener's lifetime.
     */
    private final BaseRotationVectorDataTransform mDataTransform = new RotationVectorDataTransform2();
    @MouseButton
    private int mMouseButton = MouseButton.NONE;
    private AirMouseListener mAirMouseListener;
    private boolean mPaused = false;

    public void init() {
        mMouseButton = MouseButton.NONE;
        mPaused = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            onRotationVector(event);
        }
    }

    private void onRotationVector(SensorEvent event) {
        if (mAirMouseListener != null) {
            // The transform runs whenever a listener is set, paused or not; with no listener it is
            // not called at all.
            float[] radian = mDataTransform.transform(event);
            if (!mPaused && radian != null) {
                mAirMouseListener.onEvent(AirMouseEvent.obtain(radian[0], radian[1], radian[2], mMouseButton, false));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setAirMouseListener(AirMouseListener listener) {
        mAirMouseListener = listener;
    }

    /**
     * Emits at once, so the button change is delivered even without motion.
     */
    public void setMouseButton(@MouseButton int mouseButton) {
        mMouseButton = mouseButton;

        if (mAirMouseListener != null) {
            mAirMouseListener.onEvent(AirMouseEvent.obtain(mouseButton, false));
        }
    }

    public void resetMouse() {
        if (mAirMouseListener != null) {
            mAirMouseListener.onEvent(AirMouseEvent.obtain(MouseButton.NONE, true));
        }
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
    }

    public void release() {
        mMouseButton = MouseButton.NONE;
        mPaused = false;
    }
}
