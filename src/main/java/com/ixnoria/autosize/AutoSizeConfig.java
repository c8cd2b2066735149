package com.ixnoria.autosize;

import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Screen adaptation settings: the design width in dp and the display's own density, read once at
 * init so that every later conversion starts from the real values.
 */
public class AutoSizeConfig {
    private static final String TAG = "AutoSizeConfig";

    private boolean mDebug;
    private int mDesignWidthInDp;
    private float mInitDensity;
    private float mInitScaledDensity;

    private AutoSizeConfig() {
    }

    private static class Holder {
        private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    }

    public static AutoSizeConfig instance() {
        return Holder.INSTANCE;
    }

    /**
     * A second call only replaces the settings; the display's own density is kept from the first.
     */
    public AutoSizeConfig init(Application application, boolean debug, int designWidthInDp) {
        mDebug = debug;
        mDesignWidthInDp = designWidthInDp;
        if (mInitDensity == 0) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            mInitDensity = metrics.density;
            mInitScaledDensity = metrics.scaledDensity;
        }
        AutoSizeCompat.autoConvertDensityOfGlobal(application.getResources());
        if (mDebug) {
            Log.d(TAG, "init: designWidthInDp = " + designWidthInDp + ", density = " + mInitDensity);
        }
        return this;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public int getDesignWidthInDp() {
        return mDesignWidthInDp;
    }

    public float getInitDensity() {
        return mInitDensity;
    }

    public float getInitScaledDensity() {
        return mInitScaledDensity;
    }
}
