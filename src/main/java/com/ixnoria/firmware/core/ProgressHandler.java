/*
 * Combines the progress of the main, DP and OSD update stages into one weighted overall value and
 * reports it to a ProgressListener. Each setter stores its stage and recomputes, and the listener
 * hears only when the whole-number overall value changes.
 */
package com.ixnoria.firmware.core;

import com.ixnoria.firmware.core.listener.ProgressListener;

public class ProgressHandler {
    /**
     * The default weights add up to 1, so stage values on one scale give an overall value on that
     * same scale.
     */
    private static final float MAIN_WEIGHT = 0.4f;
    private static final float DP_WEIGHT = 0.2f;
    private static final float OSD_WEIGHT = 0.4f;

    private final float mMainWeight;
    private final float mDpWeight;
    private final float mOsdWeight;

    private int mMainProgress = 0;
    private int mDpProgress = 0;
    private int mOsdProgress = 0;
    private int mProgress = 0;
    private ProgressListener mProgressListener;

    public ProgressHandler() {
        this(MAIN_WEIGHT, DP_WEIGHT, OSD_WEIGHT);
    }

    public ProgressHandler(float mainWeight, float dpWeight, float osdWeight) {
        mMainWeight = mainWeight;
        mDpWeight = dpWeight;
        mOsdWeight = osdWeight;
    }

    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    public void reset() {
        mMainProgress = 0;
        mDpProgress = 0;
        mOsdProgress = 0;
        calculateOverallProgress();
    }

    public void setMainProgress(int mainProgress) {
        mMainProgress = mainProgress;
        calculateOverallProgress();
    }

    public void setDpProgress(int dpProgress) {
        mDpProgress = dpProgress;
        calculateOverallProgress();
    }

    public void setOsdProgress(int osdProgress) {
        mOsdProgress = osdProgress;
        calculateOverallProgress();
    }

    private void calculateOverallProgress() {
        int progress = getOverallProgress(mMainProgress, mDpProgress, mOsdProgress);
        // Only changes are reported; for example main moving from 1 to 2 gives 0.4 then 0.8, both
        // truncated to 0, so nothing is sent. reset reports 0 only if the last value was not 0.
        if (progress != mProgress) {
            mProgress = progress;
            if (mProgressListener != null) {
                mProgressListener.onProgress(progress);
            }
        }
    }

    private int getOverallProgress(int mainProgress, int dpProgress, int osdProgress) {
        // The cast truncates toward zero; for example main 3, dp 0 and osd 0 give 1.2 and so 1.
        return (int) (mainProgress * mMainWeight + dpProgress * mDpWeight + osdProgress * mOsdWeight);
    }
}
