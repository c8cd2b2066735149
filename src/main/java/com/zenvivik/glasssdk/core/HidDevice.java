/*
 * Pairs a USB device with the GlassMode it was matched to and carries both as one Parcelable.
 * Accessors fall back to fixed values when either part is null. The parcel constructor must read
 * the fields in the same order writeToParcel writes them: device first, then mode.
 */
package com.zenvivik.glasssdk.core;

import android.hardware.usb.UsbDevice;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class HidDevice implements Parcelable {
    private final UsbDevice device;
    private final GlassMode glassMode;

    public HidDevice(UsbDevice device, GlassMode glassMode) {
        this.device = device;
        this.glassMode = glassMode;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public GlassMode getGlassMode() {
        return glassMode;
    }

    public int getMode() {
        // 0x0 equals GlassMode.NONE, the result when no mode was matched.
        return null == this.glassMode ? 0x0 : this.glassMode.getMode();
    }

    public int getPid() {
        // The product id comes from the USB device itself, not from glassMode, and is -1 when
        // there is no device.
        return null == this.device ? -1 : this.device.getProductId();
    }

    @NonNull
    @Override
    public String toString() {
        if (null != device) {
            return "HidDevice [ name = " + device.getDeviceName() + ", vid = " + device.getVendorId() + ", pid = " + device.getProductId() + ", mode = " + glassMode + " ]";
        }
        // A missing device yields an empty string, even when a mode is set.
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeParcelable(glassMode, flags);
    }

    public HidDevice(Parcel in) {
        this.device = in.readParcelable(UsbDevice.class.getClassLoader());
        this.glassMode = in.readParcelable(GlassMode.class.getClassLoader());
    }

    public static final Creator<HidDevice> CREATOR = new Creator<HidDevice>() {
        @Override
        public HidDevice createFromParcel(Parcel source) {
            return new HidDevice(source);
        }

        @Override
        public HidDevice[] newArray(int size) {
            return new HidDevice[size];
        }
    };
}
