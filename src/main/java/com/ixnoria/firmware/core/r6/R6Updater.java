/*
 * Runs one R6 firmware update at a time on a single background thread. It reports start, progress,
 * result and replug events to an UpdateListener by posting messages to a main-looper Handler, so
 * listener callbacks run on the main thread. If the device is already in boot mode, the worker
 * flashes the file at once. Otherwise it commands a jump to boot mode and blocks on an UpdateLock
 * until dispatchDeviceOpenedWhenUpdating, stop or a rejected reopen wakes it. The device mode is
 * pushed in from outside through setMode and read by the worker.
 */
package com.ixnoria.firmware.core.r6;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixnoria.firmware.bean.GlassDevice;
import com.ixnoria.firmware.bean.GlassUsbDevice;
import com.ixnoria.firmware.bean.UpdateLock;
import com.ixnoria.firmware.bean.UpdateParams;
import com.ixnoria.firmware.bean.UpdateResult;
import com.ixnoria.firmware.core.ProgressHandler;
import com.ixnoria.firmware.core.listener.UpdateListener;
import com.ixnoria.firmware.core.r6.driver.R6Driver;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.source.bean.R6MetaData;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class R6Updater {
    private static final String TAG = "R6Updater";
    /**
     * Delay before onReplugging is reported; if the device is back within 10 s the message is
     * cancelled and the listener hears nothing.
     */
    private static final int REPLUGGING_TIMEOUT = 10 * 1000;
    /**
     * Longest wait, 100 s, for the device to return after the jump to boot mode.
     */
    private static final long WAIT_RECONNECT_TIMEOUT = 100 * 1000;
    /**
     * Message codes 100 to 104, all handled by mMainHandler on the main thread.
     */
    private static final int MSG_UPDATE_START = 100;
    private static final int MSG_UPDATE_PROGRESS = MSG_UPDATE_START + 1;
    private static final int MSG_UPDATE_RESULT = MSG_UPDATE_PROGRESS + 1;
    private static final int MSG_REPLUGGING = MSG_UPDATE_RESULT + 1;
    private static final int MSG_REPLUGGED = MSG_REPLUGGING + 1;
    private final R6Driver mR6Driver;
    private int mMode = GlassDevice.MODE_UNKNOWN;
    private UpdateListener mListener;
    private ExecutorService mUpdateExecutor = null;
    private Future<Boolean> mUpdateFuture = null;
    private ProgressHandler mProgressHandler;
    /**
     * Lock the worker blocks on while the device reconnects; wakeups carry a terminated flag that
     * decides whether the update goes on.
     */
    private final UpdateLock mUpdateLock = new UpdateLock();

    public R6Updater(R6Driver driver) {
        mR6Driver = driver;
    }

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
                    // Set only when the delayed message actually fires, so MSG_REPLUGGED reports
                    // onReplugged only after onReplugging was reported. Example: a reconnect after
                    // 4 s removes the pending message, and neither callback runs.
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
            }
        }
    };
    /**
     * Read and written only inside handleMessage, that is, on the main thread.
     */
    private boolean mReplugging = false;

    public void setListener(UpdateListener listener) {
        this.mListener = listener;
    }

    /**
     * 开始更新
     */
    public void start(UpdateParams params) {
        R6MetaData r6MetaData = params.getR6MetaData();
        File file = params.getR6Bin();
        if (file == null) {
            VLog.e(TAG, "R6 bin cannot be null");
            return;
        }
        if (r6MetaData == null) {
            VLog.e(TAG, "R6MetaData cannot be null");
            return;
        }

        VLog.d(TAG, "start: " + r6MetaData.getVersion());
        // Only one worker runs at a time; a second start while one is running is ignored.
        if (isUpdating()) {
            VLog.w(TAG, "update in progress");
            return;
        }

        if (mProgressHandler == null) {
            mProgressHandler = new ProgressHandler(1.0f, 0, 0);
        }
        // Progress reaches the listener as arg1 of a main-thread message, not on the updater
        // thread.
        mProgressHandler.setProgressListener(progress -> Message.obtain(mMainHandler, MSG_UPDATE_PROGRESS, progress, 0).sendToTarget());

        // stop shuts the executor down and clears it, so a fresh one is built for the next run.
        if (mUpdateExecutor == null || mUpdateExecutor.isShutdown()) {
            mUpdateExecutor = Executors.newSingleThreadExecutor();
        }
        mUpdateFuture = mUpdateExecutor.submit(() -> {
            mMainHandler.sendEmptyMessage(MSG_UPDATE_START);

            UpdateResult result = performUpdate(r6MetaData, file.getPath());

            VLog.d(TAG, "Perform update " + (result.isSuccess() ? "successfully" : "failed"));
            // The result is posted before reboot is requested, so the listener gets it even though
            // the device then restarts.
            Message.obtain(mMainHandler, MSG_UPDATE_RESULT, result).sendToTarget();

            //升级成功后需要重启
            if (result.isSuccess()) {
                VLog.d(TAG, "Reboot the device after the upgrade is successful: " + mR6Driver.reboot());
            }

            return result.isSuccess();
        });
    }

    /**
     * 停止更新
     */
    public void stop() {
        VLog.d(TAG, "stop");
        // Must come before the future is cancelled, because wakeupUpdate does nothing once
        // isUpdating is false; it ends a wait in waitReconnect as terminated instead of leaving it
        // for up to 100 s.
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
        cancelReplugging();
    }

    private UpdateResult performUpdate(R6MetaData metadata, String updateFile) throws InterruptedException {
        if (mProgressHandler != null) {
            // Progress restarts from the beginning for each run.
            mProgressHandler.reset();
        }
        
        if (mMode == GlassDevice.MODEL_BOOT) {
            VLog.d(TAG, "Currently in boot mode, start update");
            boolean result = handleUpdate(metadata, updateFile);
            if (result) {
                VLog.w(TAG, "Congratulations, update completed!");
                return UpdateResult.SUCCESS;
            }
        } else {
            VLog.w(TAG, "Currently in mode[" + mMode + "], jump to boot mode to update");
            /*
             * 设备现在运行在应用程序模式；发送指令后，设备将跳转到引导加载程序模式。
             * 说明在实际过程中，这里会与设备断开连接；为了简单起见，这里代码暂时等待设备重新连接。
             */
            replugging();
            mUpdateLock.clearWakeup();
            // A failed jump is only logged; the worker still waits for a reconnect or a
            // terminating wakeup.
            if (mR6Driver.jumpToBootMode()) {
                VLog.d(TAG, "Jump to boot mode successfully, waiting for the device to reconnect");
            } else {
                VLog.e(TAG, "Jump to boot mode failed");
            }

            // 在设备重新打开的回调中唤醒
            if (waitReconnect()) {
                cancelReplugging();
                return UpdateResult.failure(UpdateResult.FAILED_APP_TO_BOOT, "app to boot mode timeout");
            }
            cancelReplugging();

            // 简单检查一下设备是否被正常重新连接
            if (mMode != GlassDevice.MODEL_BOOT) {
                String msg = "The expected mode is boot[101], but the mode is " + mMode;
                VLog.e(TAG, msg);
                return UpdateResult.failure(UpdateResult.FAILED_APP_TO_BOOT, msg);
            }

            VLog.d(TAG, "Currently in boot mode, start update");
            boolean result = handleUpdate(metadata, updateFile);
            if (result) {
                VLog.w(TAG, "Congratulations, update completed!");
                return UpdateResult.SUCCESS;
            }
        }

        // Reached only when flashing itself failed, reported with code 0 and no message.
        return UpdateResult.failure(0, null);
    }

    private boolean handleUpdate(R6MetaData metadata, String updateFile) {
        boolean result = mR6Driver.update(metadata, updateFile, progress -> {
            // Copied to a local because stop can null the field from another thread while the
            // driver is still reporting progress.
            ProgressHandler handler = mProgressHandler;
            if (handler != null) {
                handler.setMainProgress(progress);
            }
        });
        if (result) {
            VLog.w(TAG, "Update successful");
        } else {
            VLog.e(TAG, "Update failed");
        }
        return result;
    }

    /**
     * 设置当前模式
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * 在模式切换时等待设备重新连接，用于从应用模式跳转到引导加载程序模式
     *
     * @return wakeup is terminated
     */
    private boolean waitReconnect() throws InterruptedException {
        return waitUpdate(WAIT_RECONNECT_TIMEOUT);
    }

    /**
     * 等待更新被唤醒
     *
     * @return wakeup is terminated
     */
    private boolean waitUpdate(long timeout) throws InterruptedException {
        // A non-positive timeout falls back to 100 s.
        if (mUpdateLock.waitWakeup(timeout > 0 ? timeout : WAIT_RECONNECT_TIMEOUT)) {
            VLog.e(TAG, "Update terminated");
            return true;
        }

        return false;
    }

    /**
     * 唤醒更新
     *
     * @param terminated 是否终止
     */
    public void wakeupUpdate(boolean terminated) {
        // Without a running update there is no waiting worker, so the call does nothing.
        if (!isUpdating()) return;

        mUpdateLock.wakeup(terminated);
    }

    public boolean isUpdating() {
        // True only while an executor exists and is not shut down and the submitted future is
        // neither cancelled nor done; after stop, or once the worker returns, it is false.
        return mUpdateExecutor != null && !mUpdateExecutor.isShutdown() && mUpdateFuture != null && !mUpdateFuture.isCancelled() && !mUpdateFuture.isDone();
    }

    /**
     * 在更新过程中分派设备打开
     */
    public boolean dispatchDeviceOpenedWhenUpdating(GlassUsbDevice device) {
        if (!isUpdating()) {
            VLog.e(TAG, "dispatchDeviceOpenedWhenUpdating just be called when updating");
            return false;
        }

        VLog.d(TAG, "dispatchDeviceOpenedWhenUpdating: " + device.getPid());
        // Boot and app modes both wake the worker to continue, and performUpdate then rejects
        // anything but boot. An unknown mode ends the wait as terminated, and the false return
        // makes the caller close the device.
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
     * 重新插入需要：
     * 1.模式转换，需要重新检测设备
     * 2.断开连接，包括更新过程中的断开连接
     */
    private void replugging() {
        // Any pending message is removed first, so only one is outstanding and the 10 s delay
        // restarts.
        cancelReplugging();
        mMainHandler.sendEmptyMessageDelayed(MSG_REPLUGGING, REPLUGGING_TIMEOUT);
    }

    /**
     * reset replugging timeout
     */
    private void cancelReplugging() {
        mMainHandler.removeMessages(MSG_REPLUGGING);
    }

    /**
     * 当设备在更新过程中完成重新插入时，调用此函数通知上层
     */
    public void replugged() {
        cancelReplugging();
        // Always sent; the handler drops it unless onReplugging was already reported.
        mMainHandler.sendEmptyMessage(MSG_REPLUGGED);
    }

    /**
     * 取消重新插入超时
     */
    public void unplug() {
        // Only removes the pending replug message, so onReplugging is not reported.
        cancelReplugging();
    }
}
