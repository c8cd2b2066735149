package com.ixnoria.firmware.core;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.ixnoria.firmware.bean.GlassDevice;
import com.ixnoria.firmware.bean.GlassUsbDevice;
import com.ixnoria.firmware.bean.UpdateParams;
import com.ixnoria.firmware.core.listener.DeviceListener;
import com.ixnoria.firmware.core.listener.UpdateListener;
import com.ixnoria.firmware.util.FwConstant;

import java.util.List;

public interface IUpdateManager {
    /**
     * init update manager for glass device
     *
     * @param context     context
     * @param supportList support device list
     * @param listener    call back listener
     * @return true for success, false for failed
     */
    @WorkerThread
    boolean init(Context context, List<GlassDevice> supportList, UpdateListener listener);

    /**
     * destroy glass device
     */
    @WorkerThread
    void destroy();

    /**
     * get support device list
     *
     * @return support device list
     */
    List<GlassDevice> getSupportList();

    /**
     * open glass device
     *
     * @return true for success, false for failed
     */
    boolean openDevice();

    /**
     * close glass device
     */
    @WorkerThread
    void closeDevice();

    /**
     * start update
     *
     * @param params file params for update
     */
    @WorkerThread
    void startUpdate(UpdateParams params);

    /**
     * stop update
     */
    @WorkerThread
    void stopUpdate();

    /**
     * is updating
     *
     * @return true if is updating
     */
    boolean isUpdating();

    /**
     * read SN of glass device
     *
     * @return SN
     */
    @WorkerThread
    String readSN();

    /**
     * read main MCU version of glass device
     *
     * @return version
     */
    @WorkerThread
    default String readVersion() {
        // Default for managers without this value. UpdateManagerFactory does not cache null, so it
        // asks again on the next call.
        return null;
    }

    /**
     * read DP MCU version of glass device
     *
     * @return version
     */
    @WorkerThread
    default String readDpVersion() {
        // Same default as readVersion: null is not cached by the factory and is read again on the
        // next call.
        return null;
    }

    /**
     * read OSD version of glass device
     *
     * @return version
     */
    @WorkerThread
    default int readOsdVersion() {
        // 0 means unknown. UpdateManagerFactory caches only values above zero.
        return FwConstant.OSD_VERSION_UNKNOWN;
    }

    /**
     * get glass usb device
     *
     * @return glass usb device
     */
    GlassUsbDevice getOpenedDevice();

    /**
     * get glass device
     *
     * @return glass usb device
     */
    GlassUsbDevice getConnectedDevice();

    /**
     * get protocol version
     *
     * @return protocol version
     */
    int getProtocol();

    /**
     * set connect listener
     *
     * @param listener call back listener
     */
    void setConnectListener(DeviceListener listener);
}
