/*
 * Converts each rotation vector event to azimuth, pitch and roll, then smooths each angle
 * separately. It returns each axis's change since the previous event, or null when no axis moved
 * past the threshold.
 */
package com.zenvivik.airmouse.sensor.transform;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class RotationVectorDataTransform2 extends BaseRotationVectorDataTransform {
    private static final float ALPHA = 0.2f; // 滤波因子
    /**
     * Scratch value shared with lowPassFilter; the loop loads it from mFilteredRadians and stores
     * it back for each axis.
     */
    private float oldValue;
    private final float[] mOldRadians = new float[3];
    private final float[] mFilteredRadians = new float[3];

    @Override
    public float[] transform(SensorEvent event) {
        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);

        //根据矩阵计算出方位，顺序是azimuth pitch roll，单位：弧度
        float[] radians = new float[3];
        SensorManager.getOrientation(rotationMatrix, radians);

        // 低通滤波
        for (int i = 0; i < 3; i++) {
            oldValue = mFilteredRadians[i];
            // The smoothed angle replaces the raw one, so the delta step compares filtered values.
            radians[i] = lowPassFilter(radians[i]);
            mFilteredRadians[i] = oldValue;
        }

        //高通滤波，计算delta，忽略小于指定大小的delta,大于180或小于-180时转换
        float[] deltas = new float[3];
        boolean hasChanged = false;
        for (int i = 0; i < 3; i++) {
            float delta = highpass(mOldRadians[i], radians[i]);
            if (delta != 0) {
                hasChanged = true;
            }
            deltas[i] = delta;
            mOldRadians[i] = radians[i];
        }
        if (hasChanged) {
            return deltas;
        }
        return null;
    }

    private float lowPassFilter(float input) {
        // Weights the new input by 0.8 and the previous filtered value by 0.2; for example, an
        // input of 1.0 after 0.5 gives 0.9.
        oldValue = input * (1.0f - ALPHA) + oldValue * ALPHA;
        return oldValue;
    }
}
