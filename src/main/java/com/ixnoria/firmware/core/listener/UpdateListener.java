package com.ixnoria.firmware.core.listener;

import com.ixnoria.firmware.bean.GlassUsbDevice;
import com.ixnoria.firmware.bean.UpdateResult;

/*
 * Listener for a unified update process
 */
public interface UpdateListener {
    /*
     * Raise USB permission request for a connected device
     *
     * @param device connected device
     */
    void onRequestUsbPermission(GlassUsbDevice device);

    /*
     * Device is connected
     *
     * @param device connected device
     */
    void onConnected(GlassUsbDevice device);

    /*
     * Update result
     *
     * @param updateResult result of the update
     */
    void onUpdateResult(UpdateResult updateResult);

    /*
     * device is disconnected
     *
     * @param device connected device
     */
    void onDisconnected(GlassUsbDevice device);

    /*
     * Device update be started
     *
     */
    void onUpdateStart();

    /*
     * Update progress
     *
     * @param progress current progress
     */
    void onUpdating(int progress);

    /*
     * prepare for device replugging
     *
     */
    void onReplugging();

    /*
     * device has been replugged
     *
     */
    void onReplugged();
}
