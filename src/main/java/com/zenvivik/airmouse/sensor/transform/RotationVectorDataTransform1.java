/*
 * Smooths the raw rotation vector, converts it to azimuth, pitch and roll, and returns each axis's
 * change since the previous event. Returns null when all three changes are zeroed by the
 * threshold.
 */
package com.zenvivik.airmouse.sensor.transform;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class RotationVectorDataTransform1 extends BaseRotationVectorDataTransform {

    private static final float ALPHA = 0.2f; // 滤波因子
    /**
     * Filtered vector kept between calls; it is null until the first event, which seeds it with an
     * unfiltered copy.
     */
    private float[] mOldValues = null;
    private final float[] mOldRadians = new float[3];

    @Override
    public float[] transform(SensorEvent event) {
        mOldValues = lowPassFilter(event.values, mOldValues);
        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, mOldValues);

        //根据矩阵计算出方位，顺序是azimuth pitch roll，单位：弧度
        float[] radians = new float[3];
        SensorManager.getOrientation(rotationMatrix, radians);

        //高通滤波，计算delta，忽略小于指定大小的delta,大于180或小于-180时转换
        float[] deltas = new float[3];
        boolean hasChanged = false;
        // On the first event the stored angles are all zero, so the deltas equal the full angles.
        for (int i = 0; i < 3; i++) {
            float delta = highpass(mOldRadians[i], radians[i]);
            if (delta != 0) {
                hasChanged = true;
            }
            deltas[i] = delta;
            // The stored angle advances even when its delta was zeroed, so movement below the
            // threshold is dropped and never adds up.
            mOldRadians[i] = radians[i];
        }
        if (hasChanged) {
            return deltas;
        }
        return null;
    }

    private float[] lowPassFilter(float[] input, float[] out) {
        if (out == null) {
            return input.clone();
        }
        for (int i = 0; i < input.length; i++) {
            // Exponential smoothing: with ALPHA 0.2, an old value of 1.0 and an input of 2.0, the
            // value becomes 1.2.
            out[i] = out[i] + ALPHA * (input[i] - out[i]);
        }
        return out;
    }
}
