/*
 * Runs a firmware update for a P6 device on one background thread and reports start, progress,
 * result and replug prompts to a listener on the main thread. start submits performUpdate, which
 * flashes the MCU in boot mode, then updates DP and OSD in app mode. Each mode switch blocks the
 * worker on an UpdateLock until dispatchDeviceOpenedWhenUpdating or stop wakes it. mMode changes
 * only through setMode, so the caller has to set it to the new mode once the device reconnects,
 * because the flow re-reads it after every wait. Driver progress callbacks feed a ProgressHandler,
 * whose listener turns totals into MSG_UPDATE_PROGRESS messages.
 */
package com.ixnoria.firmware.core.p6;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixnoria.firmware.FirmwareConfig;
import com.ixnoria.firmware.bean.GlassDevice;
import com.ixnoria.firmware.bean.GlassUsbDevice;
import com.ixnoria.firmware.bean.UpdateLock;
import com.ixnoria.firmware.bean.UpdateParams;
import com.ixnoria.firmware.bean.UpdateResult;
import com.ixnoria.firmware.core.ProgressHandler;
import com.ixnoria.firmware.core.listener.UpdateListener;
import com.ixnoria.firmware.core.p6.driver.P6Driver;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.StringUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class P6Updater {
    private static final String TAG = "P6Updater";

    /**
     * Bounds each wait for the device to reconnect after a mode jump, and is the fallback in
     * waitUpdate when a non-positive timeout is passed.
     */
    private static final long WAIT_RECONNECT_TIMEOUT = 60 * 1000;

    private static final int MSG_UPDATE_START = 100;
    private static final int MSG_UPDATE_PROGRESS = 101;
    private static final int MSG_UPDATE_RESULT = 102;
    private static final int MSG_REPLUGGING = 103; // MSG id for re-insertion state
    private static final int MSG_REPLUGGED = 104; // MSG id for re-insertion state
    private static final int REPLUGGING_TIMEOUT = 5 * 1000; // Timeout for replug, 5s

    private final P6Driver mP6Driver;

    private UpdateListener mListener;

    /**
     * Starts as MODE_UNKNOWN and changes only through setMode; performUpdate and
     * updateMcuInBootMode read it to pick their branch.
     */
    private int mMode = GlassDevice.MODE_UNKNOWN;

    private ExecutorService mUpdateExecutor = null;

    /**
     * Together with mUpdateExecutor this is the only state isUpdating checks, so clearing either
     * one makes the updater report idle.
     */
    private Future<Boolean> mUpdateFuture = null;

    private final UpdateLock mUpdateLock = new UpdateLock();

    private UpdateParams mUpdateParams;

    private ProgressHandler mProgressHandler;

    /**
     * Set when a delayed MSG_REPLUGGING prompt fires and cleared by MSG_REPLUGGED, so onReplugged
     * is reported only after onReplugging was.
     */
    private boolean mReplugging = false;

    public P6Updater(P6Driver p6Driver) {
        this.mP6Driver = p6Driver;
    }

    /**
     * Set update listener to collect update information
     *
     * @param listener UpdateListener
     */
    public void setListener(UpdateListener listener) {
        mListener = listener;
    }

    /**
     * Ignored while a run is pending. The ProgressHandler survives between runs until stop, but
     * its listener is reinstalled here because stop clears it.
     */
    public void start(UpdateParams updateParams) {
        VLog.d(TAG, "start");
        if (isUpdating()) {
            VLog.e(TAG, "update in progress");
            return;
        }
        // Initialize the progress manager, used to handle the total progress of the update
        if (mProgressHandler == null) {
            mProgressHandler = new ProgressHandler();
        }
        // Progress travels as msg.arg1, so the listener receives it on the main looper.
        mProgressHandler.setProgressListener(progress -> {
            Message.obtain(mMainHandler, MSG_UPDATE_PROGRESS, progress, 0).sendToTarget();
        });

        this.mUpdateParams = updateParams;
        // stop shuts down and drops the executor, so a new single-thread executor is made on the
        // first start after stop.
        if (mUpdateExecutor == null || mUpdateExecutor.isShutdown()) {
            mUpdateExecutor = Executors.newSingleThreadExecutor();
        }
        // The update flow is asynchronous, and the final result will be notified through the Listener.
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
        // Must run before the future is cancelled: once it is cancelled, isUpdating is false and
        // wakeupUpdate would do nothing, leaving a blocked wait with no terminate signal.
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
            mProgressHandler.setProgressListener(null);
            mProgressHandler = null;
        }
        mUpdateParams = null;
        // Drops a replug prompt still queued, so it cannot fire after the update was stopped.
        cancelReplugging();
        mReplugging = false;
    }

    private UpdateResult performUpdate() throws InterruptedException {
        VLog.d(TAG, "performUpdate");
        // Copies the field once, so the null check and the version checks below use the same
        // params object.
        final UpdateParams params = mUpdateParams;
        if (params == null) {
            String message = "Update params cannot be null";
            VLog.e(TAG, message);
            return UpdateResult.failure(UpdateResult.FAILED_UNKNOWN, message);
        }
        
        // Reset progress
        if (mProgressHandler != null) {
            mProgressHandler.reset();
        }

        // Step 1: Upgrade MCU
        if (mMode == GlassDevice.MODEL_APP) {
            // 1.1 [App mode] Check if MCU version needs to be upgraded
            VLog.d(TAG, "App mode, check MCU version");
            // With version comparison on and a matching MCU version, the MCU stage is skipped and
            // its share of progress is set to 100, e.g. params version "1.2" and device "1.2" go
            // straight to step 2.
            if (FirmwareConfig.instance().isCompareVersionWhenUpdating() && isMcuVersionSame(params, mP6Driver)) {
                VLog.w(TAG, "MCU version is the same, no need to update MCU");
                // Directly set MCU upgrade progress to 100%
                if (mProgressHandler != null) {
                    mProgressHandler.setMainProgress(100);
                }
            } else {
                // [App mode] 1.2 MCU needs to be upgraded, jump to boot mode first
                VLog.d(TAG, "MCU version is different, jump to boot mode");
                // Clears any earlier wake-up before the jump, so only a reconnect that follows
                // this jump can release the wait below. A reconnect that arrives before
                // waitReconnect starts is still kept by the lock.
                mUpdateLock.clearWakeup();
                if (mP6Driver.jumpToBootMode()) {
                    VLog.d(TAG, "Jump to boot mode successfully, waiting for the device to reconnect");
                } else {
                    VLog.e(TAG, "Jump to boot mode failed, try replugging the device");
                }
                // Queued whether or not the jump call succeeded. If the device has not reconnected
                // after five seconds, the listener is asked to replug it.
                replugging();

                // [App mode] 1.3 Wait for the device to re-insert, timeout 60 seconds
                boolean unpluggedTimeout = waitReconnect();
                // A true result from the wait ends the update here, and the pending prompt is
                // dropped first so it does not fire afterwards.
                if (unpluggedTimeout) {
                    cancelReplugging();
                    return UpdateResult.failure(UpdateResult.FAILED_APP_TO_BOOT, "app to boot mode timeout before mcu update");
                }
                // Also cancelled on success, so a prompt still queued cannot appear once the
                // device is back.
                cancelReplugging();

                // [App mode] 1.4 Update MCU
                UpdateResult mcuResetResult = updateMcuInBootMode();
                if (!mcuResetResult.isSuccess()) {
                    return mcuResetResult;
                }
            }
        } else { // Boot mode
            // [Boot mode] 1.1 Update MCU
            UpdateResult mcuBootResult = updateMcuInBootMode();
            if (!mcuBootResult.isSuccess()) {
                return mcuBootResult;
            }
        }

        // Step 2: Upgrade DP
        if (mMode == GlassDevice.MODEL_APP) {
            VLog.d(TAG, "Currently in app mode, start to update DP");
            // [App mode] 2.1 Check if DP version needs update
            if (FirmwareConfig.instance().isCompareVersionWhenUpdating() && isDpVersionSame(params, mP6Driver)) {
                VLog.w(TAG, "DP version is the same, no need to update DP");
                // Directly set DP upgrade progress to 100%
                if (mProgressHandler != null) {
                    mProgressHandler.setDpProgress(100);
                }
            } else {
                // [App mode] 2.2 Update DP
                VLog.d(TAG, "DP version is different, start update DP");
                if (!performUpdateDP()) {
                    return UpdateResult.failure(UpdateResult.FAILED_DP, null);
                }
            }
            // [App mode] 2.3 Update OSD
            if (!performUpdateOSD()) {
                return UpdateResult.failure(UpdateResult.FAILED_OSD, null);
            }
            VLog.w(TAG, "Congratulations, update completed!");
            // [App mode] 2.4 Update finish, no need to let the device re-insert.
            return UpdateResult.SUCCESS;
        } else {
            String message = "The expected mode is app[102], but the mode is " + mMode;
            VLog.e(TAG, message);
            return UpdateResult.failure(UpdateResult.FAILED_BOOT_TO_APP, message);
        }
    }

    /**
     * Flashes the MCU, asks the device to return to app mode and waits for it to reconnect. It
     * returns SUCCESS only after that wait ends without termination, and it never flashes unless
     * mMode is MODEL_BOOT.
     */
    private UpdateResult updateMcuInBootMode() throws InterruptedException {
        if (mMode == GlassDevice.MODEL_BOOT) {
            // [Boot mode] Update MCU
            VLog.d(TAG, "Boot mode, start to update mcu");
            if (performUpdateMCU()) {
                // [Boot mode] Jump to App mode
                mUpdateLock.clearWakeup();
                if (mP6Driver.jumpToAppMode()) {
                    VLog.d(TAG, "Jump to app mode successfully, waiting for the device to reconnect");
                } else {
                    VLog.w(TAG, "Jump to app mode failed, try replugging the device");
                }
                replugging();

                // [Boot mode] This timeout set to 60s.
                boolean unpluggedTimeout = waitReconnect();
                if (unpluggedTimeout) {
                    cancelReplugging();
                    return UpdateResult.failure(UpdateResult.FAILED_BOOT_TO_APP, "boot to app mode timeout after mcu update");
                }
                cancelReplugging();
                return UpdateResult.SUCCESS;
            } else {
                return UpdateResult.failure(UpdateResult.FAILED_MCU, null);
            }
        } else {
            // Expected boot mode, but got another mode
            String message = "The expected mode is boot[101], but the mode is " + mMode;
            VLog.e(TAG, message);
            return UpdateResult.failure(UpdateResult.FAILED_APP_TO_BOOT, message);
        }
    }

    private boolean waitReconnect() throws InterruptedException {
        return waitUpdate(WAIT_RECONNECT_TIMEOUT);
    }

    /**
     * Fails without calling the driver when the MCU file is absent. The callback reads
     * mProgressHandler into a local because stop may null the field from another thread.
     */
    private boolean performUpdateMCU() {
        if (mUpdateParams == null || mUpdateParams.getMcuBin() == null || !mUpdateParams.getMcuBin().exists()) {
            VLog.e(TAG, "McuDpBin does not exist");
            return false;
        }
        boolean mcuUpdateSuccess = mP6Driver.updateMCU(mUpdateParams.getMcuBin().getPath(), progress -> {
            ProgressHandler handler = mProgressHandler;
            if (handler != null) {
                handler.setMainProgress(progress);
            }
        });
        if (mcuUpdateSuccess) {
            VLog.w(TAG, "MCU update successful, waiting for device to reboot into APP mode");
        } else {
            VLog.e(TAG, "MCU update failed");
        }
        return mcuUpdateSuccess;
    }

    /**
     * Unlike MCU and OSD, the driver gets no file path from the params here, only a progress
     * callback.
     */
    private boolean performUpdateDP() {
        boolean dpUpdateSuccess = mP6Driver.updateDP(progress -> {
            ProgressHandler handler = mProgressHandler;
            if (handler != null) {
                handler.setDpProgress(progress);
            }
        });
        if (dpUpdateSuccess) {
            VLog.w(TAG, "DP update successful");
        } else {
            VLog.e(TAG, "DP update failed");
        }
        return dpUpdateSuccess;
    }

    /**
     * The OSD step is optional. With no OSD file, or a version already matching, its progress is
     * set to 100 and the step counts as success.
     */
    private boolean performUpdateOSD() {
        if (mUpdateParams == null) {
            return false;
        }
        File osdBin = mUpdateParams.getOsdBin();
        boolean needUpdateOsd = osdBin != null && osdBin.exists();
        
        VLog.d(TAG, "Need to update OSD: " + needUpdateOsd);
        
        if (!needUpdateOsd) {
            // If no update is needed, directly set progress to 100%
            if (mProgressHandler != null) {
                mProgressHandler.setOsdProgress(100);
            }
            return true;
        }
        
        // Check if version needs to be upgraded
        if (FirmwareConfig.instance().isCompareVersionWhenUpdating() && isOsdVersionSame(mUpdateParams, mP6Driver)) {
            VLog.w(TAG, "OSD version is the same, no need to update OSD");
            if (mProgressHandler != null) {
                mProgressHandler.setOsdProgress(100);
            }
            return true;
        }
        
        VLog.d(TAG, "OSD version is different, start update OSD");
        boolean osdUpdateSuccess = mP6Driver.updateOSD(osdBin.getPath(), progress -> {
            ProgressHandler handler = mProgressHandler;
            if (handler != null) {
                handler.setOsdProgress(progress);
            }
        });
        if (osdUpdateSuccess) {
            VLog.w(TAG, "OSD update successful");
        } else {
            VLog.e(TAG, "OSD update failed");
        }
        return osdUpdateSuccess;
    }

    /**
     * A null target version never matches, so the MCU is flashed. A null device version also fails
     * equals, which has the same effect.
     */
    private boolean isMcuVersionSame(UpdateParams updateParams, P6Driver p6Driver) {
        String version = p6Driver.readMcuVersion();
        String updateParamsVersion = updateParams.getVersion();
        return updateParamsVersion != null && updateParamsVersion.equals(version);
    }

    private boolean isDpVersionSame(UpdateParams updateParams, P6Driver p6Driver) {
        String dpVersion = p6Driver.readDpVersion();
        String updateParamsDpVersion = updateParams.getDpVersion();
        return updateParamsDpVersion != null && updateParamsDpVersion.equals(dpVersion);
    }

    private boolean isOsdVersionSame(UpdateParams updateParams, P6Driver p6Driver) {
        // The target must parse to a positive number to match, so a zero result always leads to
        // flashing. For example, target "7" with a device reporting 7 skips the OSD update.
        long targetVersion = StringUtil.str2Long(updateParams.getOsdVersion(), 0);
        return targetVersion > 0 && targetVersion == p6Driver.readOsdVersion();
    }

    // Modify mMode
    public void setMode(int mode) {
        this.mMode = mode;
    }

    private boolean waitUpdate(long timeout) throws InterruptedException {
        boolean unpluggedFlag;
        // A non-positive timeout is replaced by the 60-second reconnect timeout. The method
        // returns whatever the lock reports as terminated, and callers treat true as failure.
        if (mUpdateLock.waitWakeup(timeout <= 0 ? WAIT_RECONNECT_TIMEOUT : timeout)) {
            VLog.e(TAG, "Update terminated");
            unpluggedFlag = true;
        } else {
            unpluggedFlag = false;
        }
        return unpluggedFlag;
    }

    /**
     * Does nothing unless an update is running. A wake-up sent before waitUpdate() starts waiting
     * is kept by the lock.
     */
    public void wakeupUpdate(boolean terminate) {
        if (!isUpdating()) {
            return;
        }
        // The flag goes to the lock, and the waiting worker sees it as the result of waitWakeup.
        // stop and unknown-mode devices pass true, while boot and app devices pass false.
        mUpdateLock.wakeup(terminate);
    }

    /**
     * Is it upgrading
     *
     * @return true: yes; false: no
     */
    public boolean isUpdating() {
        // True only while the executor is live and the future is neither cancelled nor done.
        // Messages already posted to the main handler may still arrive after this turns false.
        return mUpdateExecutor == null
                || mUpdateExecutor.isShutdown()
                || mUpdateFuture == null
                || mUpdateFuture.isCancelled()
                || mUpdateFuture.isDone() ? false : true;
    }

    /**
     * Called when the device reopens during an update. A boot or app device releases the waiting
     * worker normally, and any other mode terminates the wait. mMode is not changed here, so
     * setMode must still be called for the worker's next branch to be right.
     */
    public boolean dispatchDeviceOpenedWhenUpdating(GlassUsbDevice device) {
        if (!isUpdating()) {
            VLog.e(TAG, "dispatchDeviceOpenedWhenUpdating just be called when updating");
            return false;
        }
        VLog.d(TAG, "dispatchDeviceOpenedWhenUpdating: " + device.getPid());
        switch (device.getMode()) {
            case GlassDevice.MODEL_BOOT:
                VLog.d(TAG, "in boot mode");
                wakeupUpdate(false);
                return true;
            case GlassDevice.MODEL_APP:
                VLog.d(TAG, "in app mode");
                wakeupUpdate(false);
                return true;
            default:
                VLog.e(TAG, "unknown mode: " + device.getMode());
                wakeupUpdate(true);
                return false;
        }
    }

    /**
     * Bound to the main looper, so every listener callback and each write to mReplugging from here
     * run on the main thread. Callbacks are skipped when no listener is set.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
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
                    if (mListener != null && msg.obj instanceof UpdateResult) {
                        mListener.onUpdateResult((UpdateResult) msg.obj);
                    }
                    break;
                case MSG_REPLUGGING:
                    mReplugging = true;
                    if (mListener != null) {
                        mListener.onReplugging();
                    }
                    break;
                case MSG_REPLUGGED:
                    // Without a shown prompt, a reconnect notice is swallowed, so onReplugged
                    // never arrives without a preceding onReplugging.
                    if (mReplugging) {
                        mReplugging = false;
                        if (mListener != null) {
                            mListener.onReplugged();
                        }
                    }
                    break;
            }
        }
    };

    private void replugging() {
        // Removes any earlier prompt first, so at most one delayed MSG_REPLUGGING is queued at a
        // time.
        cancelReplugging();
        mMainHandler.sendEmptyMessageDelayed(MSG_REPLUGGING, REPLUGGING_TIMEOUT);
    }

    private void cancelReplugging() {
        mMainHandler.removeMessages(MSG_REPLUGGING);
    }

    /**
     * Cancels a prompt that has not fired yet and posts MSG_REPLUGGED. That message reaches the
     * listener only if the prompt had already fired.
     */
    public void replugged() {
        cancelReplugging();
        mMainHandler.sendEmptyMessage(MSG_REPLUGGED);
    }

    /**
     * Only drops a prompt not yet shown. A prompt already shown keeps mReplugging set until
     * replugged or stop.
     */
    public void unplug() {
        cancelReplugging();
    }
}
