/*
 * Pairs an Android UsbDevice with a GlassDevice description and parcels both as nested Parcelables
 * in a fixed order. Vendor and product IDs come from the USB descriptor, not from the GlassDevice,
 * while name and mode come from the GlassDevice.
 */
package com.ixnoria.firmware.bean;

import android.hardware.usb.UsbDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class GlassUsbDevice implements Parcelable {

  private final UsbDevice usbDevice;
  private final GlassDevice glassDevice;

  public GlassUsbDevice(UsbDevice usbDevice, GlassDevice glassDevice) {
    this.usbDevice = usbDevice;
    this.glassDevice = glassDevice;
  }

  protected GlassUsbDevice(Parcel in) {
    this.usbDevice = in.readParcelable(UsbDevice.class.getClassLoader());
    this.glassDevice = in.readParcelable(GlassDevice.class.getClassLoader());
  }

  public static final Creator<GlassUsbDevice> CREATOR = new Creator<GlassUsbDevice>() {
    @Override
    public GlassUsbDevice createFromParcel(Parcel in) {
      return new GlassUsbDevice(in);
    }

    @Override
    public GlassUsbDevice[] newArray(int size) {
      return new GlassUsbDevice[size];
    }
  };

  public UsbDevice getUsbDevice() {
    return usbDevice;
  }

  public GlassDevice getGlassDevice() {
    return glassDevice;
  }

  /**
   * Dereferences glassDevice without a check, so it requires a non-null GlassDevice, unlike
   * getGlassName, which returns null in that case.
   */
  public int getMode() {
    return glassDevice.getMode();
  }

  public int getPid() {
    return usbDevice.getProductId();
  }

  public int getVid() {
    return usbDevice.getVendorId();
  }

  public String getGlassName() {
    return glassDevice == null ? null : glassDevice.getName();
  }

  @Override
  public String toString() {
    return "GlassUsbDevice "
        + "[ name = "
        + getGlassName()
        + ", pid = "
        + getPid()
        + ", mode = "
        + (glassDevice == null ? null : getMode())
        + " ]";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.usbDevice, flags);
    dest.writeParcelable(this.glassDevice, flags);
  }
}
