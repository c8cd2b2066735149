/*
 * Runs a P6S glasses firmware update on one background thread and reports start, progress, result
 * and replug events to an UpdateListener on the main thread through a Handler. start submits
 * performUpdate to a single-thread executor, and stop wakes any waiting worker, cancels the task
 * and shuts the executor down. performUpdate flashes the MCU first, then the DP, then the OSD when
 * an OSD package is given, through P6SDriver, and each step can be skipped when the version check
 * finds the device already matching. If mMode is MODE_BOOT after the MCU step, the worker blocks
 * on UpdateLock until dispatchDeviceOpenedWhenUpdating or stop wakes it or the wait times out. The
 * caller must keep mMode current through setMode, because the DP and OSD steps run only when it
 * reads MODE_APP.
 */
package com.ixnoria.firmware.core.p6s;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixnoria.firmware.FirmwareConfig;
import com.ixnoria.firmware.bean.GlassDevice;
import com.ixnoria.firmware.bean.GlassUsbDevice;
import com.ixnoria.firmware.bean.UpdateLock;
import com.ixnoria.firmware.bean.UpdateParams;
import com.ixnoria.firmware.bean.UpdateResult;
import com.ixnoria.firmware.core.ProgressHandler;
import com.ixnoria.firmware.core.listener.UpdateListener;
import com.ixnoria.firmware.core.p6s.driver.P6SDriver;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.StringUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class P6SUpdater {
    private static final String TAG = "P6SUpdater";

    /**
     * Message codes posted from the worker thread or from replugged and consumed by mMainHandler.
     */
    private static final int MSG_UPDATE_START = 100;
    private static final int MSG_UPDATE_PROGRESS = 101;
    private static final int MSG_UPDATE_RESULT = 102;
    private static final int MSG_REPLUGGING = 103;
    private static final int MSG_REPLUGGED = 104;
    /**
     * Upper bound of 100000 ms, that is 100 seconds, for the user to replug the device; waitUpdate
     * also falls back to it for non-positive timeouts.
     */
    private static final long WAIT_RECONNECT_TIMEOUT = 100000L;

    // Device modes reported by the glasses
    private static final int MODE_BOOT = 101;
    /**
     * These values are compared with both mMode and GlassUsbDevice.getMode(), and any other mode
     * makes performUpdate fail with FAILED_BOOT_TO_APP.
     */
    private static final int MODE_APP = 102;

    //P6S executor and future
    @Nullable
    private ExecutorService mUpdateExecutor = null;
    /**
     * Together with mUpdateExecutor this decides isUpdating, and stop sets both to null.
     */
    @Nullable
    private Future<Boolean> mUpdateFuture = null;
    @Nullable
    private UpdateParams mUpdateParams;
    /**
     * Starts as unknown, so an update whose mode was never set fails after the MCU step.
     */
    private int mMode = GlassDevice.MODE_UNKNOWN;
    /**
     * The worker waits on this lock while the device is replugged, and wakeupUpdate signals it,
     * with a terminated flag that ends the update.
     */
    private final UpdateLock mUpdateLock = new UpdateLock();
    @Nullable
    private UpdateListener mListener;
    private final P6SDriver mP6SDriver;
    private ProgressHandler mProgressHandler;
    /**
     * Set only when MSG_REPLUGGING is handled, so a later MSG_REPLUGGED reaches the listener once,
     * and duplicate or unrequested replugged notices are dropped.
     */
    private boolean mReplugging = false;

    /**
     * Bound to the main looper, so every listener callback runs on the main thread, in the order
     * the messages were posted.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_START:
                    if (mListener != null) {
                        mListener.onUpdateStart();
                    }
                    break;
                case MSG_UPDATE_PROGRESS:
                    if (mListener != null) {
                        mListener.onUpdating(msg.arg1);
                    }
                    break;
                case MSG_UPDATE_RESULT:
                    if (mListener != null) {
                        // A result message whose obj is not an UpdateResult is ignored.
                        if (msg.obj instanceof UpdateResult) {
                            mListener.onUpdateResult((UpdateResult) msg.obj);
                        }
                    }
                    break;
                case MSG_REPLUGGING:
                    mReplugging = true;
                    if (mListener != null) {
                        mListener.onReplugging();
                    }
                    break;
                case MSG_REPLUGGED:
                    if (mReplugging) {
                        mReplugging = false;
                        if (mListener != null) {
                            mListener.onReplugged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public P6SUpdater(P6SDriver p6SDriver) {
        mP6SDriver = p6SDriver;
    }

    public void setListener(@Nullable UpdateListener listener) {
        mListener = listener;
    }

    /**
     * A call made while an update is running is ignored, and the earlier params stay in use.
     */
    public void start(UpdateParams params) {
        VLog.d(TAG, "start: " + params);
        if (isUpdating()) {
            VLog.w(TAG, "update in progress");
            return;
        }
        if (mProgressHandler == null) {
            mProgressHandler = new ProgressHandler();
        }
        // Registered again on every start, because stop detaches and discards the handler; the
        // worker's progress is posted in arg1.
        mProgressHandler.setProgressListener(progress -> Message.obtain(mMainHandler, MSG_UPDATE_PROGRESS, progress, 0).sendToTarget());
        mUpdateParams = params;
        // An executor that stop has shut down cannot accept tasks, so a new single-thread executor
        // is created.
        if (mUpdateExecutor == null || mUpdateExecutor.isShutdown()) {
            mUpdateExecutor = Executors.newSingleThreadExecutor();
        }
        // START is posted before the work and RESULT after it, both through the same Handler
        // queue, so the listener sees start, then progress, then the result.
        mUpdateFuture = mUpdateExecutor.submit(() -> {
            mMainHandler.sendEmptyMessage(MSG_UPDATE_START);
            UpdateResult result = performUpdate();
            VLog.d(TAG, "Perform update " + (result.isSuccess() ? "successfully" : "failed"));
            Message.obtain(mMainHandler, MSG_UPDATE_RESULT, result).sendToTarget();
            return result.isSuccess();
        });
    }

    public void stop() {
        VLog.d(TAG, "stop");
        // Must come before cancel: isUpdating becomes false once the future is cancelled, and
        // wakeupUpdate would then skip the lock, leaving a worker in waitReconnect blocked.
        // cancel(true) then interrupts the thread.
        wakeupUpdate(true);
        if (mUpdateFuture != null) {
            mUpdateFuture.cancel(true);
            mUpdateFuture = null;
        }
        if (mUpdateExecutor != null) {
            mUpdateExecutor.shutdown();
            mUpdateExecutor = null;
        }
        if (mProgressHandler != null) {
            // Detached so that progress reported by a worker still finishing is no longer posted
            // to the main thread.
            mProgressHandler.setProgressListener(null);
            mProgressHandler = null;
        }
        mUpdateParams = null;
        mReplugging = false;
    }

    private UpdateResult performUpdate() throws InterruptedException {
        // Copied into a local once so that stop setting the field to null mid-run cannot change
        // the params used by later steps.
        final UpdateParams params = mUpdateParams;
        if (params == null) {
            VLog.e(TAG, "Update params cannot be null");
            return UpdateResult.failure(UpdateResult.FAILED_UNKNOWN, "Update params cannot be null");
        }

        if (mProgressHandler != null) {
            // Clears progress left over from a previous run before any step reports.
            mProgressHandler.reset();
        }

        //update mcu
        if (FirmwareConfig.instance().isCompareVersionWhenUpdating() && isMcuVersionSame(params, mP6SDriver)) {
            // A skipped MCU step still sets main progress to 100 so that overall progress
            // advances.
            VLog.w(TAG, "MCU version is the same, no need to update MCU");
            if (mProgressHandler != null) {
                mProgressHandler.setMainProgress(100);
            }
        } else {
            VLog.d(TAG, "MCU version is different");
            // The MCU package is needed only when the step is not skipped; a matching version
            // succeeds without it.
            if (params.getMcuBin() == null) {
                VLog.e(TAG, "mcu.bin cannot be null");
                return UpdateResult.failure(UpdateResult.FAILED_MCU, "mcu.bin cannot be null");
            } else {
                if (!mP6SDriver.updateMcu(params.getMcuBin().getPath(), progress -> {
                    // The field is read into a local on each callback because stop may null it
                    // between the check and the call.
                    final ProgressHandler handler = mProgressHandler;
                    if (handler != null) {
                        handler.setMainProgress(progress);
                    }
                })) {
                    VLog.e(TAG, "Update MCU failed");
                    return UpdateResult.failure(UpdateResult.FAILED_MCU, null);
                } else {
                    VLog.d(TAG, "Update MCU successfully");
                }
            }
        }

        //replugging
        if (mMode == MODE_BOOT) {
            // The lock is cleared before the listener is asked to replug, so the wait below
            // responds to a wakeup issued after this point.
            VLog.w(TAG, "Currently in boot mode, waiting to replug device switch to app mode");
            mUpdateLock.clearWakeup();
            mMainHandler.sendEmptyMessage(MSG_REPLUGGING);
            // True means the wait was ended with terminated set; otherwise execution falls through
            // to the mode check, which relies on setMode having been called with the new mode.
            if (waitReconnect()) {
                return UpdateResult.failure(UpdateResult.FAILED_BOOT_TO_APP, "Timeout waiting for the user to plug/unplug the device");
            }
        }

        // mMode is read again after any wait; a device still in boot mode or an unknown mode
        // reaches the final else branch.
        if (mMode == MODE_APP) {
            VLog.d(TAG, "Currently in app mode, start to update DP");
            //update dp
            if (FirmwareConfig.instance().isCompareVersionWhenUpdating() && isDpVersionSame(params, mP6SDriver)) {
                VLog.w(TAG, "DP version is the same, no need to update DP");
                if (mProgressHandler != null) {
                    mProgressHandler.setDpProgress(100);
                }
            } else {
                VLog.d(TAG, "DP version is different, start update DP");
                // Like the MCU step, the DP package is checked only when the DP must be flashed,
                // and the CRC from params is passed to the driver.
                if (params.getDpBin() == null) {
                    VLog.e(TAG, "dp.bin cannot be null");
                    return UpdateResult.failure(UpdateResult.FAILED_DP, "dp.bin cannot be null");
                } else {
                    if (!mP6SDriver.updateDp(params.getDpBin().getPath(), params.getDpCrc(), progress -> {
                        final ProgressHandler handler = mProgressHandler;
                        if (handler != null) {
                            handler.setDpProgress(progress);
                        }
                    })) {
                        VLog.e(TAG, "Update DP failed");
                        return UpdateResult.failure(UpdateResult.FAILED_DP, null);
                    } else {
                        VLog.d(TAG, "Update DP successfully");
                    }
                }
            }

            //update osd
            if (params.getOsdBin() != null && params.getOsdBin().exists() && params.getOsdVersion() != null) {
                // OSD runs only when the file exists and a version string is given; otherwise OSD
                // progress is set to 100 and the update counts as successful.
                VLog.d(TAG, "Need to update OSD");
                if (FirmwareConfig.instance().isCompareVersionWhenUpdating() && isOsdVersionSame(params, mP6SDriver)) {
                    //If the OSD version has not changed, the update ends right away.
                    if (mProgressHandler != null) {
                        mProgressHandler.setOsdProgress(100);
                    }
                    VLog.w(TAG, "OSD version is the same, no need to update OSD, Congratulations, update completed!");
                    // A matching OSD version is the last step, so the update ends here with
                    // success.
                    return UpdateResult.SUCCESS;
                }
                VLog.d(TAG, "OSD version is different, start update OSD");
                boolean result = mP6SDriver.updateOsd(params.getOsdBin().getPath(), params.getOsdVersion(), progress -> {
                    final ProgressHandler handler = mProgressHandler;
                    if (handler != null) {
                        handler.setOsdProgress(progress);
                    }
                });
                if (result) {
                    VLog.w(TAG, "Update OSD successfully, Congratulations, update completed!");
                    return UpdateResult.SUCCESS;
                } else {
                    VLog.e(TAG, "Update OSD failed");
                    return UpdateResult.failure(UpdateResult.FAILED_OSD, null);
                }
            } else {
                if (mProgressHandler != null) {
                    mProgressHandler.setOsdProgress(100);
                }
                VLog.w(TAG, "No need to update OSD! Congratulations, update completed!");
                return UpdateResult.SUCCESS;
            }
        } else {
            // For example, a device still in boot mode after the wait logs "The expected mode is
            // app[102], but the mode is 101".
            String log = "The expected mode is app[" + MODE_APP + "], but the mode is " + mMode;
            VLog.e(TAG, log);
            return UpdateResult.failure(UpdateResult.FAILED_BOOT_TO_APP, log);
        }
    }


    /**
     * 比较MCU版本,检查是否需要更新MCU。
     *
     * @return true，表示Mcu版本与bin包里的版本一致，
     */
    private boolean isMcuVersionSame(UpdateParams params, P6SDriver p6SDriver) {
        // Reads the device version through the driver on each call; the package version comes from
        // params.getVersion(), and when it is null the result is false, so the MCU is flashed.
        String mcuVersionOnDevice = p6SDriver.readMcuVersion();
        String mcuVersion = params.getVersion();
        return mcuVersion != null && mcuVersion.equals(mcuVersionOnDevice);
    }

    /**
     * @return true，表示Dp版本与bin包里的版本一致，
     */
    private boolean isDpVersionSame(UpdateParams params, P6SDriver p6SDriver) {
        String dpVersionOnDevice = p6SDriver.readDpVersion();
        String dpVersion = params.getDpVersion();
        // A null DP version in params never matches, which forces the DP to be flashed.
        return dpVersion != null && dpVersion.equals(dpVersionOnDevice);
    }

    /**
     * @return true，表示OSD版本与bin包里的版本一致，
     */
    private boolean isOsdVersionSame(UpdateParams params, P6SDriver p6SDriver) {
        // A null or unparseable version becomes 0 and never matches; for example "12" matches only
        // when readOsdVersion returns 12.
        long paramsOsdVersion = StringUtil.str2Long(params.getOsdVersion(), 0L);
        return paramsOsdVersion > 0L && paramsOsdVersion == p6SDriver.readOsdVersion();
    }

    public void setMode(int mode) {
        // Written from outside the worker thread and read by performUpdate at the boot and app
        // checks.
        this.mMode = mode;
    }

    private boolean waitReconnect() throws InterruptedException {
        return waitUpdate(WAIT_RECONNECT_TIMEOUT);
    }

    private boolean waitUpdate(long timeoutMillis) throws InterruptedException {
        // Returns true only when waitWakeup reports that the wait was terminated, which is logged
        // as a terminated update.
        if (mUpdateLock.waitWakeup(timeoutMillis <= 0 ? WAIT_RECONNECT_TIMEOUT : timeoutMillis)) {
            VLog.e(TAG, "Update terminated");
            return true;
        }
        return false;
    }

    public void wakeupUpdate(boolean terminated) {
        // Signals are dropped when no update is running, so calls between updates have no effect.
        if (isUpdating()) {
            mUpdateLock.wakeup(terminated);
        }
    }

    public boolean isUpdating() {
        // A task that completed on its own makes this false even before stop is called, which lets
        // start begin again.
        return mUpdateExecutor != null
                && !mUpdateExecutor.isShutdown()
                && mUpdateFuture != null
                && !mUpdateFuture.isCancelled()
                && !mUpdateFuture.isDone();
    }

    public boolean dispatchDeviceOpenedWhenUpdating(GlassUsbDevice device) {
        if (!isUpdating()) {
            VLog.e(TAG, "dispatchDeviceOpenedWhenUpdating just be called when updating");
            return false;
        }
        VLog.d(TAG, "dispatchDeviceOpenedWhenUpdating: " + device.getPid());
        // Boot and app modes wake the worker without terminating it and return true; an unknown
        // mode terminates the wait and returns false. mMode is not changed here.
        switch (device.getMode()) {
            case MODE_BOOT:
                VLog.d(TAG, "in boot mode");
                wakeupUpdate(false);
                return true;
            case MODE_APP:
                VLog.d(TAG, "in app mode");
                wakeupUpdate(false);
                return true;
            default: {
                VLog.e(TAG, "unknown mode: " + device.getMode());
                wakeupUpdate(true);
                return false;
            }
        }
    }

    public void replugged() {
        // Posted to the main thread, where it reaches the listener only after a MSG_REPLUGGING has
        // been handled.
        mMainHandler.sendEmptyMessage(MSG_REPLUGGED);
    }

}
