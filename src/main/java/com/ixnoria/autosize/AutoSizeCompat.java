package com.ixnoria.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Sets the density of a Resources so that the screen's width is the design width in dp.
 */
public final class AutoSizeCompat {
    private static final String TAG = "AutoSizeCompat";

    private AutoSizeCompat() {
    }

    /**
     * Does nothing until AutoSizeConfig is initialised. The font scale the user chose is kept.
     */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.instance();
        int designWidth = config.getDesignWidthInDp();
        if (resources == null || designWidth <= 0 || config.getInitDensity() <= 0) {
            return;
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // For example, a 1080px wide screen and a 390dp design give a density of about 2.77.
        float targetDensity = metrics.widthPixels * 1.0f / designWidth;
        float targetScaledDensity = targetDensity * (config.getInitScaledDensity() / config.getInitDensity());
        int targetDensityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);

        metrics.density = targetDensity;
        metrics.scaledDensity = targetScaledDensity;
        metrics.densityDpi = targetDensityDpi;
        if (config.isDebug()) {
            Log.d(TAG, "density = " + targetDensity + ", densityDpi = " + targetDensityDpi);
        }
    }
}
