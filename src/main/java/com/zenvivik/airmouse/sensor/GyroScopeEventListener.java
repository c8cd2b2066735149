/*
 * Turns gyroscope readings into pointer movement events. Each axis reading is filtered against the
 * previous filtered value, and small changes are zeroed. The result is scaled, inverted and
 * rounded, and a reading with any nonzero axis is sent as a pooled AirMouseEvent with the current
 * button. Button changes and resets go out as separate zero-motion events. The filter state
 * survives init and release, which only clear the button and scroll flag.
 */
package com.zenvivik.airmouse.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.zenvivik.airmouse.bean.AirMouseEvent;
import com.zenvivik.airmouse.bean.MouseButton;
import com.zenvivik.airmouse.listener.AirMouseListener;

public class GyroScopeEventListener implements SensorEventListener {
    private static final int SCALE = 25;
    private AirMouseListener mAirMouseListener;
    private float mDeltaX = 0;
    private float mDeltaY = 0;
    private float mDeltaZ = 0;
    @MouseButton
    private int mMouseButton = MouseButton.NONE;
    private boolean mScrolling = false;

    public void init() {
        mMouseButton = MouseButton.NONE;
        mScrolling = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            onGyroScope(event);
        }
    }

    private void onGyroScope(SensorEvent event) {
        final float gx = event.values[0];
        final float gy = event.values[1];
        final float gz = event.values[2];
        // Example: a reading of 0.2 with a previous value of 0 gives a target of 0.06 and a delta
        // of 0.14. That scales to Math.round(-3.5), which is -3.
        final float deltaX = calculateDelta(gx, mDeltaX);
        final float deltaY = calculateDelta(gy, mDeltaY);
        final float deltaZ = calculateDelta(gz, mDeltaZ);

        // Rotation direction is inverted relative to pointer movement
        int x = Math.round(deltaX * -SCALE);
        int y = Math.round(deltaY * -SCALE);
        int z = Math.round(deltaZ * -SCALE);
        if (x != 0 || y != 0 || z != 0) {
            if (mAirMouseListener != null) {
                mAirMouseListener.onEvent(AirMouseEvent.obtain(x, y, z, mMouseButton, false));
            }
        }

        // The filtered, possibly zeroed value is stored rather than the raw reading, so it feeds
        // the next call's target.
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mDeltaZ = deltaZ;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setAirMouseListener(AirMouseListener listener) {
        this.mAirMouseListener = listener;
    }

    public void release() {
        mMouseButton = MouseButton.NONE;
        mScrolling = false;
    }

    public void setScrolling(boolean scrolling) {
        mScrolling = scrolling;
    }

    /**
     * Also emits a zero-motion event, so the button change is delivered even while the device is
     * held still.
     */
    public void setMouseButton(@MouseButton int button) {
        mMouseButton = button;

        if (mAirMouseListener != null) {
            mAirMouseListener.onEvent(AirMouseEvent.obtain(button, false));
        }
    }

    /**
     * Sends a reset with NONE but leaves mMouseButton as it is, so later motion events keep the
     * last button.
     */
    public void resetMouse() {
        if (mAirMouseListener != null) {
            mAirMouseListener.onEvent(AirMouseEvent.obtain(MouseButton.NONE, true));
        }
    }

    /**
     * Returns 0.7 times (x minus delta), and any result within ±0.046 is treated as noise and
     * becomes 0. For example, x = 0.05 with delta = 0 gives 0.035, which is returned as 0.
     */
    private float calculateDelta(float x, float delta) {
        final float ampWeight = 0.7f;
        final float xWeight = 0.3f;
        final float deltaThreshold = 0.046f;
        float target = ampWeight * delta + xWeight * x;
        float currentDelta = x - target;
        return ((currentDelta < deltaThreshold) && (currentDelta > -deltaThreshold)) ? 0 : currentDelta;
    }
}
