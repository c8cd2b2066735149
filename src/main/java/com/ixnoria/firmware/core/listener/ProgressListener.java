package com.ixnoria.firmware.core.listener;

/**
 * Receives update progress as a single integer from the updater.
 */
public interface ProgressListener {
    /**
     * Update progress
     *
     * @param progress current progress
     */
    void onProgress(int progress);
}
