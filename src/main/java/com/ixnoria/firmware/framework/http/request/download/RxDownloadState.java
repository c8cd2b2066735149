/*
 * Snapshot of a download as emitted by RxDownloader.rxDownload. The kind is one of the four
 * constants. The percentage is filled only for DOWNLOADING. The destination file is filled only
 * for SUCCESS and FAILURE. Otherwise progress stays 0 and dest stays null.
 */
package com.ixnoria.firmware.framework.http.request.download;

import java.io.File;

public class RxDownloadState {

    public static final int START       = 1;
    public static final int DOWNLOADING = 2;
    public static final int SUCCESS     = 3;
    public static final int FAILURE     = 4;

    private final int state;
    private int progress = 0;
    private File dest = null;

    public RxDownloadState(int state) {
        this.state = state;
    }

    /**
     * Builds a DOWNLOADING snapshot in one call; the progress is stored as given, with no range
     * check.
     */
    public static RxDownloadState downloading(int progress) {
        RxDownloadState state = new RxDownloadState(RxDownloadState.DOWNLOADING);
        state.setProgress(progress);
        return state;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public File getDest() {
        return dest;
    }

    public void setDest(File dest) {
        this.dest = dest;
    }
}
