/*
 * Gives a short haptic tick through the system vibrator, and does nothing on devices that have no
 * vibrator service or no vibrator hardware.
 */
package com.zenvivik.common.util;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class SensorUtil {

    private static final long VIBRATE_MS = 20;

    private SensorUtil() {
    }

    /**
     * A short tick as feedback for a key or pad touch.
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A null service or a device without a vibrator gets no tick and raises no error.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MS, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }
}
