/*
 * Turns two orientation angles in radians into a wrapped delta, with tiny deltas zeroed, for
 * subclasses whose transform turns a sensor event into per-axis deltas.
 */
package com.zenvivik.airmouse.sensor.transform;

import android.hardware.SensorEvent;

public abstract class BaseRotationVectorDataTransform {
    private static final double RADIAN_360 = 2 * Math.PI;
    private static final double RADIAN_180 = Math.PI;
    private static final float MIN_DELTA_RADIAN = (float) Math.toRadians(.02f);

    public abstract float[] transform(SensorEvent event);

    protected float highpass(float oldRadian, float newRadian) {
        float delta = wrapAngle(newRadian - oldRadian);
        // Any delta within plus or minus 0.02 degrees counts as no movement and returns 0.
        if (delta < MIN_DELTA_RADIAN && delta > -MIN_DELTA_RADIAN) {
            return 0;
        } else {
            return delta;
        }
    }

    /**
     * Maps a difference into the range of minus pi to pi, so a step from 3.1 to -3.1 gives about
     * 0.08 rather than -6.2.
     */
    protected float wrapAngle(float delta) {
        if (delta > RADIAN_180) {
            return delta - (float) RADIAN_360;
        } else if (delta < -RADIAN_180) {
            return delta + (float) RADIAN_360;
        }
        return delta;
    }
}
