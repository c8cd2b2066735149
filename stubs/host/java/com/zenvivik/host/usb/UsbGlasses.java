// Host stand-in: a pair of glasses on USB (base of the P6S, P6 and R6 stand-ins), plugged in through Robolectric's ShadowUsbManager.
package com.zenvivik.host.usb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One device with a boot and an app product id. Plugging it in adds it to the USB device list with
 * permission granted and sends the attach broadcast; unplugging removes it and sends the detach
 * broadcast. OUT transfers reach {@link #onWrite} on the caller's thread; replies wait in one queue
 * per IN endpoint. Shadows: {@link ShadowGlassesConnection} and {@link ShadowGlassesRequest}.
 */
public abstract class UsbGlasses {
    private static final int VID = 13770;

    private static final Map<String, UsbGlasses> sPlugged = new ConcurrentHashMap<>();
    private static final AtomicInteger sAddress = new AtomicInteger(1);

    private final String mName;
    private final int mBootPid;
    private final int mAppPid;
    private final Map<Integer, BlockingQueue<byte[]>> mIn = new ConcurrentHashMap<>();
    private final Set<Integer> mRefused = ConcurrentHashMap.newKeySet();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected volatile boolean mBoot;
    private volatile UsbDevice mDevice;

    protected UsbGlasses(String name, int bootPid, int appPid, boolean boot) {
        mName = name;
        mBootPid = bootPid;
        mAppPid = appPid;
        mBoot = boot;
    }

    /**
     * For the start runner, on the main thread: plugs in glasses of a model of the cloud's support
     * list: "P6S", "P6S-boot" (no app firmware yet), "P6" or "R6".
     */
    public static UsbGlasses plugIn(String model) {
        UsbGlasses glasses;
        if (model.equals("P6")) {
            glasses = new P6Glasses("P6", 4128, 4129);
        } else if (model.equals("R6")) {
            glasses = new R6Glasses();
        } else {
            glasses = new P6SGlasses(model.equals("P6S-boot"));
        }
        glasses.plugIn();
        return glasses;
    }

    /** The glasses whose current enumeration is this device, or null once it is gone. */
    static UsbGlasses of(UsbDevice device) {
        return device == null ? null : sPlugged.get(device.getDeviceName());
    }

    /** The interfaces of the current mode. */
    protected abstract UsbInterface[] interfaces(boolean boot);

    /** One OUT transfer; false refuses it. */
    protected abstract boolean onWrite(int endpoint, byte[] data);

    public String name() {
        return mName;
    }

    /** Answers this message id with a failure from now on. */
    public UsbGlasses refuse(int msgId) {
        mRefused.add(msgId & 0xFFFF);
        return this;
    }

    protected boolean refused(int msgId) {
        return mRefused.contains(msgId & 0xFFFF);
    }

    /** On the main thread: enumerates under the PID of the current mode. */
    public void plugIn() {
        UsbConfiguration config = new UsbConfiguration(1, "glasses", 0x80, 250);
        config.setInterfaces(interfaces(mBoot));
        int pid = mBoot ? mBootPid : mAppPid;
        String address = String.format("/dev/bus/usb/001/%03d", sAddress.getAndIncrement());
        UsbDevice device = new UsbDevice.Builder(address, VID, pid, 0, 0, 0, "Stand-in", mName,
                "1.0", new UsbConfiguration[]{config}, "", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        mIn.clear();
        mDevice = device;
        sPlugged.put(address, this);
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, device);
    }

    /** On the main thread: the cable is pulled; transfers on the old device fail from now on. */
    public void unplug() {
        UsbDevice device = mDevice;
        if (device == null) {
            return;
        }
        mDevice = null;
        sPlugged.remove(device.getDeviceName());
        shadowOf(usbManager()).removeUsbDevice(device);
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, device);
    }

    /** On the main thread: the user pulls the cable and plugs it in again. */
    public void replug() {
        unplug();
        plugIn();
    }

    /**
     * The device resets into the other mode: the detach and, a moment later, the attach under the
     * other PID follow on the main looper as on a phone.
     */
    protected void reenumerate(boolean boot) {
        mMainHandler.postDelayed(() -> {
            unplug();
            mBoot = boot;
        }, 200);
        mMainHandler.postDelayed(this::plugIn, 700);
    }

    /** Queues a frame for the IN endpoint. */
    protected void reply(int endpoint, byte[] frame) {
        mIn.computeIfAbsent(endpoint, k -> new LinkedBlockingQueue<>()).add(frame);
    }

    boolean write(UsbDevice device, int endpoint, byte[] data) {
        return device == mDevice && onWrite(endpoint, data);
    }

    /** Waits up to timeout ms for the next frame; null on timeout or once the device is gone. */
    byte[] read(UsbDevice device, int endpoint, long timeout) {
        BlockingQueue<byte[]> queue = mIn.computeIfAbsent(endpoint, k -> new LinkedBlockingQueue<>());
        long deadline = System.currentTimeMillis() + Math.max(timeout, 1);
        try {
            while (device == mDevice && System.currentTimeMillis() < deadline) {
                byte[] frame = queue.poll(20, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    return device == mDevice ? frame : null;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    boolean hasInterface(UsbDevice device, int id) {
        if (device != mDevice) {
            return false;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getId() == id) {
                return true;
            }
        }
        return false;
    }

    protected static UsbInterface usbInterface(int id, int usbClass, int type, int... addresses) {
        UsbInterface usbInterface = new UsbInterface(id, 0, "glasses", usbClass, 0, 0);
        UsbEndpoint[] endpoints = new UsbEndpoint[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            endpoints[i] = new UsbEndpoint(addresses[i], type, 64, type == 3 ? 1 : 0);
        }
        usbInterface.setEndpoints(endpoints);
        return usbInterface;
    }

    /** The value after "key " on the leading text lines of an image ("MCU P6S.2.0.3"), or null. */
    protected static String header(byte[] image, String key) {
        int end = 0;
        while (end < image.length && end < 128 && image[end] >= 0x0A && image[end] < 0x7F) {
            end++;
        }
        for (String line : new String(image, 0, end, StandardCharsets.US_ASCII).split("\n")) {
            String[] words = line.trim().split(" ");
            for (int i = 0; i + 1 < words.length; i += 2) {
                if (words[i].equals(key)) {
                    return words[i + 1];
                }
            }
        }
        return null;
    }

    protected static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected static int sum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i] & 0xFF;
        }
        return sum;
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    private static void broadcast(String action, UsbDevice device) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
    }
}
