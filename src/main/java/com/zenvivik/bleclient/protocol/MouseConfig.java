/*
 * Turns three user speed settings (hover, scroll and air mouse), each stored as a percent, into
 * multiplier scales kept in memory. Each setter maps the percent linearly to a scale, rounds it to
 * two decimals in formatScale, and, when restore is true, saves the raw percent (not the scale) to
 * the shared BlecMMKV store. The percent getters read that store with a default of 0.5. init()
 * re-applies the stored percents on startup. getXScale returns only the cached value, so it
 * reflects init() or the last setter call, not the store.
 */
package com.zenvivik.bleclient.protocol;

import android.util.Log;

import com.zenvivik.bleclient.util.BlecMMKV;
import com.tencent.mmkv.MMKV;

import java.text.DecimalFormat;

public class MouseConfig {
    private final static String TAG = "MouseConfig";

    private static final String KEY_HOVER_SPEED_PERCENT = "hover_speed_percent";
    private static final String KEY_SCROLL_SPEED_PERCENT = "scroll_speed_percent_2";
    private static final String KEY_AIR_MOUSE_SPEED_PERCENT = "air_mouse_speed_percent";
    /**
     * Default percent when nothing is stored; through each formula it gives the matching MEDIUM
     * scale. For example, hover is 0.5 + 0.5 * 3.0 = 2.0.
     */
    private static final float MEDIUM_SCALE_PERCENT = 0.5f;
    // 在公式 result = min_scale + value * scale_offset 下，设定的常用值
    private static final float HOVER_SCALE_LOW = 0.5f;
    private static final float HOVER_SCALE_MEDIUM = 2.0f;
    private static final float HOVER_SCALE_OFFSET = 3.0f;
    private static final float SCROLL_SCALE_LOW = 1.0f;
    private static final float SCROLL_SCALE_MEDIUM = 1.5f;
    private static final float SCROLL_SCALE_OFFSET = 1.0f;
    private static final float AIR_MOUSE_SCALE_LOW = 0.4f;
    private static final float AIR_MOUSE_SCALE_MEDIUM = 2.2f;
    private static final float AIR_MOUSE_SCALE_OFFSET = 3.6000001f;

    private float mHoverScale;
    private float mScrollScale;
    private float mAirMouseScale;

    private final DecimalFormat mDecimalFormat;

    /**
     * These LOW values hold until init() or a setter runs, and they equal percent 0.0 rather than
     * the 0.5 default.
     */
    private MouseConfig() {
        mHoverScale = HOVER_SCALE_LOW;
        mAirMouseScale = AIR_MOUSE_SCALE_LOW;
        mScrollScale = SCROLL_SCALE_LOW;
        mDecimalFormat = new DecimalFormat("#.##");
    }

    public static MouseConfig instance() {
        return Holder.INSTANCE;
    }

    /**
     * restore is false here, so the values just read are applied without being written back to the
     * store.
     */
    public void init() {
        //初始化速度
        setHoverPercent(getHoverPercent(), false);
        setScrollPercent(getScrollPercent(), false);
        setAirMousePercent(getAirMousePercent(), false);
    }

    public void setHoverPercent(float percent, boolean restore) {
        //将 percent 映射为 mHoverScale，使用公式 result = min_scale + value * scale_offset (使这两个点分别为 (0.0, 0.5), (1.0, 3.5))
        mHoverScale = formatScale(HOVER_SCALE_LOW + percent * HOVER_SCALE_OFFSET);
        Log.d(TAG, "setHoverPercent, percent = " + percent + ", mHoverScale = " + mHoverScale);

        // Only the percent is persisted, so the scale is always recomputed from it and the formula
        // constants can change without migrating stored data.
        if (restore) {
            MMKV mmkv = BlecMMKV.getInstance().getMMKV();
            if (mmkv != null) {
                mmkv.encode(KEY_HOVER_SPEED_PERCENT, percent);
            }
        }
    }

    public float getHoverScale() {
        return mHoverScale;
    }

    public float getHoverPercent() {
        MMKV mmkv = BlecMMKV.getInstance().getMMKV();
        if (mmkv != null) {
            return mmkv.decodeFloat(KEY_HOVER_SPEED_PERCENT, MEDIUM_SCALE_PERCENT);
        }
        return MEDIUM_SCALE_PERCENT;
    }

    public void setScrollPercent(float percent, boolean restore) {
        //将 percent 映射为 mScrollScale，使用公式 result = min_scale + value * scale_offset (使这两个点分别为 (0.0, 1.0), (1.0, 2.0))
        mScrollScale = formatScale(SCROLL_SCALE_LOW + percent * SCROLL_SCALE_OFFSET);
        Log.d(TAG, "setScrollPercent, percent = " + percent + ", mScrollScale = " + mScrollScale);
        if (restore) {
            MMKV mmkv = BlecMMKV.getInstance().getMMKV();
            if (mmkv != null) {
                mmkv.encode(KEY_SCROLL_SPEED_PERCENT, percent);
            }
        }
    }

    public float getScrollScale() {
        return mScrollScale;
    }

    public float getScrollPercent() {
        MMKV mmkv = BlecMMKV.getInstance().getMMKV();
        if (mmkv != null) {
            return mmkv.decodeFloat(KEY_SCROLL_SPEED_PERCENT, MEDIUM_SCALE_PERCENT);
        }
        return MEDIUM_SCALE_PERCENT;
    }

    public void setAirMousePercent(float percent, boolean restore) {
        //将 percent 映射为 mAirMouseScale，使用公式 result = min_scale + value * scale_offset (使这两个点分别为 (0.0, 0.4), (1.0, 4.0))
        mAirMouseScale = formatScale(AIR_MOUSE_SCALE_LOW + percent * AIR_MOUSE_SCALE_OFFSET);
        Log.d(TAG, "setAirMousePercent, percent = " + percent + ", mAirMouseScale = " + mAirMouseScale);

        if (restore) {
            MMKV mmkv = BlecMMKV.getInstance().getMMKV();
            if (mmkv != null) {
                mmkv.encode(KEY_AIR_MOUSE_SPEED_PERCENT, percent);
            }
        }
    }

    public float getAirMouseScale() {
        return mAirMouseScale;
    }

    public float getAirMousePercent() {
        MMKV mmkv = BlecMMKV.getInstance().getMMKV();
        if (mmkv != null) {
            return mmkv.decodeFloat(KEY_AIR_MOUSE_SPEED_PERCENT, MEDIUM_SCALE_PERCENT);
        }
        return MEDIUM_SCALE_PERCENT;
    }

    /**
     * Formats with the pattern "#.##" (at most two decimals, in the default locale's symbols) and
     * parses the text back to a float. If the text does not parse, for example when the locale's
     * decimal separator is a comma, or formatting throws, the unrounded value is returned.
     */
    private float formatScale(float value) {
        float result;
        try {
            result = Float.parseFloat(mDecimalFormat.format(value));
        } catch (NumberFormatException | ArithmeticException ignored) {
            result = value;
        }
        return result;
    }

    private static class Holder {
        private static final MouseConfig INSTANCE = new MouseConfig();
    }

}
