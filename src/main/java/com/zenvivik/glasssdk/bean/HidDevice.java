/*
 * Pairs a USB device with the GlassDevice description it matched, and parcels both so the pair can
 * be handed on as one value. Mode and product ID are read from the two halves separately.
 */
package com.zenvivik.glasssdk.bean;

import android.hardware.usb.UsbDevice;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * description:  HidDevice, 与眼镜硬件设备匹配的设备
 */
public class HidDevice implements Parcelable {

    private UsbDevice device;

    private GlassDevice glass;

    public HidDevice() {

    }

    public HidDevice(UsbDevice usbDevice, GlassDevice glassDevice) {
        this.device = usbDevice;
        this.glass = glassDevice;
    }

    /**
     * Reads device first and then glass, the same order writeToParcel uses.
     */
    public HidDevice(Parcel in) {
        device = in.readParcelable(UsbDevice.class.getClassLoader());
        glass = in.readParcelable(GlassDevice.class.getClassLoader());
    }

    public UsbDevice getDevice() {
        return device;
    }

    public GlassDevice getGlass() {
        return glass;
    }

    /**
     * The mode comes from the GlassDevice and falls back to MODEL_UNKNOWN (-1) when there is none.
     */
    public int getMode() {
        return glass == null ? GlassDevice.MODEL_UNKNOWN : glass.getMode();
    }

    /**
     * The product ID is read from the UsbDevice, not from GlassDevice's own pid, and is -1 when
     * there is no device.
     */
    public int getPid() {
        return device == null ? -1 : device.getProductId();
    }

    @NonNull
    @Override
    public String toString() {
        // Without a UsbDevice the result is an empty string.
        if (device != null) {
            return "HidDevice [ name = " + device.getDeviceName() +
                    ", vid = " + device.getVendorId() +
                    ", pid = " + device.getProductId() + " ]";
        }
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeParcelable(glass, flags);
    }

    public static final Creator<HidDevice> CREATOR = new Creator<HidDevice>() {
        @Override
        public HidDevice createFromParcel(Parcel in) {
            return new HidDevice(in);
        }

        @Override
        public HidDevice[] newArray(int size) {
            return new HidDevice[size];
        }
    };
}
