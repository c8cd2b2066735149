/*
 * Talks to an R6 device over a USB HID interface that has one interrupt OUT endpoint and one
 * interrupt IN endpoint. It turns calls such as reading the serial number, reading the version,
 * entering boot mode, rebooting and updating firmware into R6Proto frames. open must succeed
 * before any transfer: it picks the endpoints, opens the connection, claims the interface and
 * prepares one reusable UsbRequest per direction. Each exchange writes a frame with retries, then
 * waits on the IN request and decodes the reply against the expected message id. close and destroy
 * do teardown on a private daemon thread, while open and the transfers run on the caller's thread.
 */
package com.ixnoria.firmware.core.r6.driver;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.text.TextUtils;

import com.ixnoria.firmware.bean.DecodeResult;
import com.ixnoria.firmware.core.listener.ProgressListener;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.LogUtil;
import com.ixnoria.firmware.source.bean.R6MetaData;
import com.ixnoria.firmware.util.FwUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class R6Driver {

    private static final String TAG = "R6Driver";

    /**
     * A write is attempted up to 3 times, and read and performRead each make up to 3 passes, so
     * one read can wait on the IN endpoint nine times in total.
     */
    private static final int MAX_WRITE_COUNT = 3;
    private static final int MAX_READ_COUNT = 3;
    private static final int WRITE_TIMEOUT = 1000;   // millis
    private static final int READ_TIMEOUT = 1000;    // millis
    /**
     * Pause after each failed pass before retrying.
     */
    private static final int READ_DELAY_MS = 100;
    private static final int WRITE_DELAY_MS = 100;

    /**
     * initEndpoint accepts only interrupt endpoints with exactly these addresses; 0x85 has bit 7
     * set, which USB uses for IN, and 0x04 is OUT.
     */
    private static final int ENDPOINT_IN_ADDRESS = 0x85; // 133
    private static final int ENDPOINT_OUT_ADDRESS = 0x04; // 4

    /**
     * Connection state is filled by open and cleared by closeInternal; a null mConnection makes
     * every write and read fail at once.
     */
    private UsbDeviceConnection mConnection;
    private UsbEndpoint mEndpointIn;
    private UsbEndpoint mEndpointOut;
    private UsbInterface mUsbInterface;
    /**
     * Set only when open fully succeeds, and checked as the "already open" guard; closeInternal
     * clears it.
     */
    private UsbDevice mOpenedDevice;
    /**
     * Both requests are bound to mConnection and reused for every transfer, because requestWait
     * returns whichever queued request completed and the code compares that object with these
     * fields.
     */
    private UsbRequest mReadRequest;
    private UsbRequest mWriteRequest;

    /**
     * One daemon thread runs close work in submission order, off the caller's thread, and does not
     * keep the process alive.
     */
    private final ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "R6Driver");
        t.setDaemon(true);
        return t;
    });

    /**
     * Set while closeInternal runs and reset when it finishes.
     */
    private final AtomicBoolean mClosing = new AtomicBoolean(false);

    private R6UpdateDriver mR6UpdateDriver; // lazy init

    /**
     * Open the USB device.
     *
     * @param context The context
     * @param device  The USB device
     * @return true if the device is opened successfully, false otherwise
     */
    public boolean open(Context context, UsbDevice device) {
        VLog.d(TAG, "open " + device.getProductId());

        // A second open without a close returns false and leaves the current device untouched.
        if (mOpenedDevice != null) {
            VLog.e(TAG, "Device [" + mOpenedDevice.getVendorId()
                    + "-" + mOpenedDevice.getProductId()
                    + "] is already open. Please close it before performing this operation.");
            return false;
        }

        UsbInterface selectInterface = null;

        // Stops at the first interface where initEndpoint finds both endpoints; initEndpoint
        // stores them in the fields as a side effect.
        for (int i = 0, count = device.getInterfaceCount(); i < count; i++) {
            selectInterface = device.getInterface(i);
            if (initEndpoint(selectInterface)) {
                break;
            }
        }

        VLog.d(TAG, FwUtil.print("Device", device) + ","
                + "\n" + FwUtil.print("Interface", selectInterface) + ","
                + "\n" + FwUtil.print("EndpointOut", mEndpointOut) + ","
                + "\n" + FwUtil.print("EndpointIn", mEndpointIn)
        );

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mConnection = usbManager.openDevice(device);

        // A failed openDevice or a missing endpoint ends the attempt here, and abortOpen closes
        // any connection that was opened.
        if (mConnection == null
                || mEndpointOut == null
                || mEndpointIn == null) {
            return abortOpen();
        }

        // With force set to true, Android disconnects a kernel driver bound to the interface so
        // the app can claim it.
        if (!mConnection.claimInterface(selectInterface, true)) {
            VLog.e(TAG, "Failed to claim interface");
            return abortOpen();
        }

        // Each request is tied to one endpoint; a failed initialize rolls back through abortOpen,
        // which also closes a request already created.
        mWriteRequest = new UsbRequest();
        if (!mWriteRequest.initialize(mConnection, mEndpointOut)) {
            VLog.e(TAG, "Failed to init mWriteRequest");
            return abortOpen();
        }

        mReadRequest = new UsbRequest();
        if (!mReadRequest.initialize(mConnection, mEndpointIn)) {
            VLog.e(TAG, "Failed to init mReadRequest");
            return abortOpen();
        }

        // These are stored last, so mOpenedDevice only marks a device whose connection, interface
        // and both requests are ready.
        mUsbInterface = selectInterface;
        mOpenedDevice = device;

        return true;
    }

    /**
     * Returns at once and the teardown runs later on the executor thread, so the connection may
     * still be open when close returns.
     */
    public void close() {
        submit(this::closeInternal);
    }

    /**
     * After destroy has shut the executor down, tasks are logged and dropped; a rejection from
     * execute is caught and logged rather than thrown.
     */
    private void submit(Runnable r) {
        try {
            if (mSingleThreadExecutor.isShutdown()) {
                VLog.w(TAG, "executor is shutdown; ignoring task");
                return;
            }
            mSingleThreadExecutor.execute(r);
        } catch (Exception e) {
            VLog.e(TAG, "submit failed", e);
        }
    }

    /**
     * Releases the interface before closing the connection that claimed it; each step catches its
     * own failures so one failing step does not stop the later ones.
     */
    private void closeInternal() {
        if (!mClosing.compareAndSet(false, true)) {
            VLog.d(TAG, "closeInternal: already closing");
        }

        VLog.d(TAG, "closeInternal start");

        try {
            try {
                UsbDeviceConnection conn = mConnection;
                UsbInterface ui = mUsbInterface;

                if (conn != null && ui != null) {
                    try {
                        VLog.d(TAG, "Releasing interface...");
                        conn.releaseInterface(ui);
                        VLog.d(TAG, "releaseInterface done");
                    } catch (Exception e) {
                        VLog.w(TAG, "releaseInterface failed: " + e);
                    }
                    mUsbInterface = null;
                }
            } catch (Throwable t) {
                VLog.e(TAG, "release interface exception", t);
            }

            try {
                if (mConnection != null) {
                    try {
                        VLog.d(TAG, "Closing connection...");
                        mConnection.close();
                        VLog.d(TAG, "connection.close done");
                    } catch (Exception e) {
                        VLog.w(TAG, "connection.close failed: " + e);
                    } finally {
                        mConnection = null;
                    }
                }
            } catch (Throwable t) {
                VLog.e(TAG, "close connection exception", t);
            }
        } finally {
            closeRequests();
            mEndpointIn = null;
            mEndpointOut = null;
            mOpenedDevice = null;

            mClosing.set(false);
            VLog.d(TAG, "closeInternal finished");
        }
    }

    /**
     * Both fields are nulled in finally even when a close throws, so later writes and reads see
     * null and fail fast.
     */
    private void closeRequests() {
        try {
            if (mWriteRequest != null) mWriteRequest.close();
            if (mReadRequest != null) mReadRequest.close();
        } catch (Exception e) {
            VLog.w(TAG, "request close failed: " + e);
        } finally {
            mWriteRequest = null;
            mReadRequest = null;
        }
    }

    /**
     * Undoes a partial open and returns false so open can return this result directly; the
     * interface and device fields are not yet set at this point.
     */
    private boolean abortOpen() {
        closeRequests();
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
        return false;
    }

    /**
     * Queues a last close and then stops the executor. It waits up to 2 seconds for that close,
     * forces shutdown after that or on interrupt, and restores the interrupt flag; later close
     * calls only log a warning.
     */
    public void destroy() {
        VLog.d(TAG, "destroy");

        submit(this::closeInternal);

        mSingleThreadExecutor.shutdown();
        try {
            if (!mSingleThreadExecutor.awaitTermination(2, TimeUnit.SECONDS)) {
                mSingleThreadExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            mSingleThreadExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Init USB Endpoint.
     *
     * @param usbInterface The USB interface
     * @return true if the endpoint is initialized successfully, false otherwise
     */
    private boolean initEndpoint(UsbInterface usbInterface) {
        // Searches only HID-class interfaces and counts only interrupt endpoints with the fixed
        // addresses; the fields are written only when both directions are found, otherwise they
        // keep their earlier values.
        if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
            int endpointCount = usbInterface.getEndpointCount();
            UsbEndpoint epOut = null;
            UsbEndpoint epIn = null;

            for (int i = 0; i < endpointCount; i++) {
                UsbEndpoint ep = usbInterface.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT && ep.getAddress() == ENDPOINT_OUT_ADDRESS) {
                        epOut = ep;
                    } else if (ep.getDirection() == UsbConstants.USB_DIR_IN && ep.getAddress() == ENDPOINT_IN_ADDRESS) {
                        epIn = ep;
                    }
                }
                if (epOut != null && epIn != null) {
                    VLog.d(TAG, FwUtil.print("EndpointOut", epOut) + ","
                            + "\n" + FwUtil.print("EndpointIn", epIn)
                    );
                    mEndpointIn = epIn;
                    mEndpointOut = epOut;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * By default the reply is expected to start with a status byte, and each IN wait lasts 1000
     * ms.
     */
    protected DecodeResult writeWithResponse(byte[] src, short msgId) {
        return writeWithResponse(src, msgId, true, READ_TIMEOUT);
    }

    protected DecodeResult writeWithResponse(byte[] src, short msgId, boolean withStatus) {
        return writeWithResponse(src, msgId, withStatus, READ_TIMEOUT);
    }

    /**
     * The reply is read only after the write succeeded; a write that fails every retry returns
     * DecodeResult.FAILURE without reading.
     */
    protected DecodeResult writeWithResponse(byte[] src, short msgId, boolean withStatus, int timeout) {
        LogUtil.debug(TAG, "write >> ", src);
        if (performWrite(src)) {
            return read(msgId, withStatus, timeout);
        }
        return DecodeResult.FAILURE;
    }

    /**
     * Success means only that the frame was sent; no reply is read here.
     */
    protected DecodeResult writeNoResponse(byte[] src) {
        LogUtil.debug(TAG, "writeNoResponse >> ", src);
        return performWriteNoResponse(src) ? new DecodeResult(true) : DecodeResult.FAILURE;
    }

    /**
     * Each pass reads one raw packet and decodes it. Error code 1 stops at once; other failures,
     * such as 102 for a mismatched message id, try another packet, and a null packet leaves result
     * as it was. If every IN wait times out at 1000 ms, the worst case is about 3 passes × 3 waits
     * × (1000 + 100 ms) ≈ 9.9 s before FAILURE.
     */
    protected DecodeResult read(short msgId, boolean withStatus, int timeout) {
        DecodeResult result = null;
        for (int i = 0; i < MAX_READ_COUNT; i++) {
            byte[] data = performRead(timeout);
            LogUtil.debug(TAG, "read  << ", data);
            // parse data
            if (data != null) {
                result = R6Proto.decode(data, msgId, withStatus);
                if (result.isSuccess()) {
                    break;
                } else {
                    if (result.getErrorCode() == 1) {
                        VLog.e(TAG, "Failure from response");
                        break;
                    } else {
                        VLog.e(TAG, "Decoding failed with error: " + result.getErrorCode() + ", retry: " + i);
                    }
                }
            }
        }

        return result == null ? DecodeResult.FAILURE : result;
    }

    private boolean performWriteNoResponse(byte[] data) {
        return performWrite(data);
    }

    /**
     * Reads mConnection again on each attempt, so a close between retries stops the loop; three
     * timed-out attempts take about 3 × (1000 + 100) ms.
     */
    private boolean performWrite(byte[] data) {
        for (int i = 0; i < MAX_WRITE_COUNT; i++) {
            UsbDeviceConnection connection = mConnection;
            if (connection == null) {
                VLog.e(TAG, "mConnection cannot be null");
                return false;
            }
            if (performWriteOnce(connection, data)) {
                return true;
            } else {
                VLog.e(TAG, "Failed to write data, writtenLen, retry = " + i);
                writeDelay();
            }
        }

        return false;
    }

    /**
     * Queues the whole array as one OUT transfer and waits up to 1000 ms. The attempt succeeds
     * only when the completed request is the write request itself, so a completion of the read
     * request makes it fail.
     */
    private boolean performWriteOnce(UsbDeviceConnection connection, byte[] data) {
        if (mWriteRequest == null) {
            VLog.e(TAG, "mWriteRequest cannot be null");
            return false;
        }

        try {
            ByteBuffer buffer = ByteBuffer.wrap(data);

            if (!mWriteRequest.queue(buffer)) {
                VLog.e(TAG, "Failed to queue OUT request");
                return false;
            }

            UsbRequest response = connection.requestWait(WRITE_TIMEOUT);
            if (response == null) {
                VLog.e(TAG, "requestWait() returned null (maybe timeout or canceled)");
                return false;
            }

            return response == mWriteRequest;
        } catch (Exception e) {
            VLog.e(TAG, "performWriteOnce error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Queues at most one IN request per call and then waits on it; pendingQueued keeps a timed-out
     * request queued, so later passes wait again instead of queueing a second buffer.
     */
    private byte[] performRead(int timeout) {
        if (mConnection == null) {
            VLog.e(TAG, "mConnection cannot be null");
            return null;
        }

        if (mReadRequest == null) {
            VLog.e(TAG, "mReadRequest cannot be null");
            return null;
        }

        ByteBuffer buffer = null;
        boolean pendingQueued = false;

        for (int i = 0; i < MAX_READ_COUNT; i++) {
            if (!pendingQueued) {
                // LEN_MAX is 64 bytes, the full frame size from R6Proto.
                buffer = ByteBuffer.allocate(R6Proto.LEN_MAX);

                try {
                    if (!mReadRequest.queue(buffer)) {
                        VLog.e(TAG, "Failed to queue IN request, retry=" + i);
                        readDelay();
                        continue;
                    }
                    pendingQueued = true;
                } catch (Exception e) {
                    VLog.e(TAG, "Error in queue IN request, retry=" + i + ", error=" + e);
                    readDelay();
                    continue;
                }
            }

            try {
                LogUtil.debug(TAG, "performRead requestWait start, timeout: " + timeout);
                UsbRequest response = mConnection.requestWait(timeout);
                LogUtil.debug(TAG, "performRead requestWait end, response=" + response + ", isRead=" + (response == mReadRequest));
                // A null from requestWait uses up one of the three passes while the request stays
                // queued.
                if (response == null) {
                    VLog.e(TAG, "IN requestWait timeout(null). retry requestWait, retry=" + i);
                    readDelay();
                    continue;
                }

                if (response == mReadRequest) {
                    if (buffer == null) {
                        VLog.e(TAG, "pendingBuffer is null on completion; treat as failure, reset state");
                        pendingQueued = false;
                        readDelay();
                        continue;
                    }

                    // The buffer's position is taken as the count of bytes received; flip then get
                    // copies exactly those bytes, so a 12-byte reply gives a 12-byte array.
                    byte[] data = new byte[buffer.position()];
                    ((Buffer) buffer).flip();
                    buffer.get(data);
                    return data;
                }

                // Another request completed, such as the write request; this pass is used up and
                // the loop waits again.
                VLog.w(TAG, "Got unexpected request, keep waiting. retry=" + i);
                readDelay();
            } catch (Exception e) {
                VLog.e(TAG, "Error in requestWait. retry requestWait, retry=" + i + "error: " + e);
                readDelay();
            }
        }

        VLog.e(TAG, "performRead failed after max retries; request may still be queued");
        return null;
    }

    /**
     * An interrupt cuts the pause short and stays set on the thread.
     */
    private void readDelay() {
        try {
            Thread.sleep(READ_DELAY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Same as readDelay, using the write pause.
     */
    private void writeDelay() {
        try {
            Thread.sleep(WRITE_DELAY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Read the SN. PSN is preferred, if not, we will read the BSN.
     *
     * @return The SN
     */
    public String readSN() {
        // An empty or null PSN falls back to the board serial; the result is null only when both
        // reads fail.
        VLog.d(TAG, "readSN");
        String sn = readPSN();
        if (!TextUtils.isEmpty(sn)) return sn;
        VLog.w(TAG, "readPSN failed");

        sn = readBSN();
        if (!TextUtils.isEmpty(sn)) return sn;
        VLog.w(TAG, "readBSN failed");

        return null;
    }

    /**
     * The reply must pass FwUtil.isValidSn, and its bytes are read as UTF-8 and trimmed; readBSN
     * below is the same exchange with the board serial id.
     */
    private String readPSN() {
        VLog.d(TAG, "readPSN");
        byte[] msg = R6Proto.encode(R6Proto.TF_REQ_ID_PACKAGE_SN_R);
        DecodeResult result = writeWithResponse(msg, R6Proto.TF_REQ_ID_PACKAGE_SN_R);
        if (result.isSuccess() && FwUtil.isValidSn(result.getData())) {
            return new String(result.getData(), StandardCharsets.UTF_8).trim();
        }
        return null;
    }

    private String readBSN() {
        VLog.d(TAG, "readBSN");
        byte[] msg = R6Proto.encode(R6Proto.TF_REQ_ID_BOARD_SN_R);
        DecodeResult result = writeWithResponse(msg, R6Proto.TF_REQ_ID_BOARD_SN_R);
        if (result.isSuccess() && FwUtil.isValidSn(result.getData())) {
            return new String(result.getData(), StandardCharsets.UTF_8).trim();
        }
        return null;
    }

    /**
     * Read the firmware version
     *
     * @return The firmware version
     */
    public String readVersion() {
        VLog.d(TAG, "readVersion");
        byte[] msg = R6Proto.encode(R6Proto.TF_REQ_ID_APP_FW_VERSION_R);
        DecodeResult result = writeWithResponse(msg, R6Proto.TF_REQ_ID_APP_FW_VERSION_R);
        // A successful reply with no payload gives null, the same as a failed one.
        return result.isSuccess() && result.getData() != null
                ? new String(result.getData(), StandardCharsets.UTF_8).trim()
                : null;
    }

    /**
     * Let the device enter the boot mode.
     *
     * @return true if the command was written successfully, false otherwise
     */
    public boolean jumpToBootMode() {
        VLog.d(TAG, "jumpToBootMode");
        // The four-byte payload holds MAGIC_CODE in little-endian order, and it is sent without
        // waiting for a reply.
        byte[] payload = ByteBuffer.allocate(4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(R6Proto.MAGIC_CODE)
                .array();
        byte[] msg = R6Proto.encode(R6Proto.TF_CMD_ID_ENTER_BOOT_MODE_W, payload);
        DecodeResult result = writeNoResponse(msg);
        return result.isSuccess();
    }

    /**
     * Update the firmware.
     *
     * @param meta     The meta data
     * @param filePath The file path
     * @param listener The progress listener
     * @return true if the firmware is updated successfully, false otherwise
     */
    public boolean update(R6MetaData meta, String filePath, ProgressListener listener) {
        // One R6UpdateDriver is created on first use and reused for later updates.
        if (mR6UpdateDriver == null) {
            mR6UpdateDriver = new R6UpdateDriver();
        }
        // The callback lets the update driver send frames through this driver's write-and-read
        // path, and passes progress on to the listener when one is given.
        return mR6UpdateDriver.update(meta, filePath, new R6UpdateDriver.Callback() {
            @Override
            public DecodeResult onWrite(byte[] data, short msgId, boolean withStatus) {
                return writeWithResponse(data, msgId, withStatus);
            }

            @Override
            public DecodeResult onWrite(byte[] data, short msgId, boolean withStatus, int timeout) {
                return writeWithResponse(data, msgId, withStatus, timeout);
            }

            @Override
            public void onProgress(int progress) {
                LogUtil.debug(TAG, "update progress: " + progress);
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    /**
     * Reboot the device.
     *
     * @return true if the command was written successfully, false otherwise
     */
    public boolean reboot() {
        VLog.d(TAG, "reboot");
        // Sent as a command with no reply expected; true means only that the frame was written.
        byte[] msg = R6Proto.encode(R6Proto.TF_CMD_ID_SYSTEM_RESET_W);
        DecodeResult result = writeNoResponse(msg);
        return result.isSuccess();
    }
}
