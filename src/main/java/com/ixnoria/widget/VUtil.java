/*
 * Compares screen dimensions and orientation taken from the system-wide resource configuration.
 */
package com.ixnoria.widget;

import android.content.res.Configuration;
import android.content.res.Resources;

public class VUtil {
    private static final String TAG = "VUtil";

    public static boolean isWideScreen() {
        // Resources.getSystem() reports the system configuration, not any per-app or per-window
        // override.
        Configuration configuration = Resources.getSystem().getConfiguration();
        return configuration.screenWidthDp > configuration.screenHeightDp;
    }

    public static boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
