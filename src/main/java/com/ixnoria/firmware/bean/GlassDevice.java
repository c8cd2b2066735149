/*
 * Describes one kind of glasses: its name, USB IDs, a mode value, the app and boot version
 * prefixes, a minimum version and a protocol value. It is a mutable bean that moves between
 * components as a Parcelable, written by writeToParcel and rebuilt through CREATOR and the Parcel
 * constructor. isVersionPrefixAvailable lets callers test whether a version prefix belongs to this
 * device.
 */
package com.ixnoria.firmware.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GlassDevice implements Parcelable {

  public static final int PID_UNKNOWN = 0;
  public static final int VID = 0x35CA;
  public static final int MODE_UNKNOWN = 0;
  public static final int MODEL_BOOT = 101;
  public static final int MODEL_APP = 102;

  private String name;
  private int mode = MODE_UNKNOWN;
  /**
   * vid and pid both start at PID_UNKNOWN, which is 0, until set; the VID constant is never
   * assigned to them here.
   */
  private int vid = PID_UNKNOWN;
  private int pid = PID_UNKNOWN;
  private String appPrefix;
  private String bootPrefix;
  private String minVersion;
  /**
   * Defaults to PROTOCOL.P6S, so a device built with the no-arg constructor and never given a
   * protocol reports P6S.
   */
  @PROTOCOL private int protocol = PROTOCOL.P6S;

  public GlassDevice() {}

  /**
   * Reads fields in exactly the order writeToParcel writes them: name, mode, vid, pid, bootPrefix,
   * appPrefix, minVersion, protocol; changing one side requires the same change on the other.
   */
  protected GlassDevice(Parcel in) {
    name = in.readString();
    mode = in.readInt();
    vid = in.readInt();
    pid = in.readInt();
    bootPrefix = in.readString();
    appPrefix = in.readString();
    minVersion = in.readString();
    protocol = in.readInt();
  }

  public static final Creator<GlassDevice> CREATOR = new Creator<GlassDevice>() {
    @Override
    public GlassDevice createFromParcel(Parcel in) {
      return new GlassDevice(in);
    }

    @Override
    public GlassDevice[] newArray(int size) {
      return new GlassDevice[size];
    }
  };

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getVid() {
    return vid;
  }

  public void setVid(int vid) {
    this.vid = vid;
  }

  public int getPid() {
    return pid;
  }

  public void setPid(int pid) {
    this.pid = pid;
  }

  /** 开机动画的前缀(大写)如：IXNORIA_R6 */
  public String getBootPrefix() {
    return bootPrefix;
  }

  /** 开机动画的前缀(大写)如：IXNORIA_R6 */
  public void setBootPrefix(String bootPrefix) {
    this.bootPrefix = bootPrefix;
  }

  /** 主程序前缀(大写)如：IXNORIA_R6_ */
  public String getAppPrefix() {
    return appPrefix;
  }

  /** 主程序前缀(大写)如：IXNORIA_R6_ */
  public void setAppPrefix(String appPrefix) {
    this.appPrefix = appPrefix;
  }

  public String getMinVersion() {
    return minVersion;
  }

  public void setMinVersion(String minVersion) {
    this.minVersion = minVersion;
  }

  @PROTOCOL
  public int getProtocol() {
    return protocol;
  }

  public void setProtocol(@PROTOCOL int protocol) {
    this.protocol = protocol;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeInt(mode);
    dest.writeInt(vid);
    dest.writeInt(pid);
    dest.writeString(bootPrefix);
    dest.writeString(appPrefix);
    dest.writeString(minVersion);
    dest.writeInt(protocol);
  }

  /**
   * Omits minVersion, so two devices that differ only in minimum version print the same text.
   */
  @Override
  public String toString() {
    return "GlassDevice{"
        + "name='"
        + name
        + "', "
        + "mode="
        + mode
        + "', "
        + "vid="
        + vid
        + "', "
        + "pid="
        + pid
        + "', "
        + "appPrefix='"
        + appPrefix
        + "', "
        + "bootPrefix='"
        + bootPrefix
        + "', "
        + "protocol='"
        + protocol
        + "'}";
  }

  /**
   * TextUtils.equals compares content and treats two nulls as equal, so a null prefix matches
   * whenever either prefix field is unset; with appPrefix X_ and bootPrefix X, the prefix X
   * matches through bootPrefix and X_ through appPrefix.
   */
  public boolean isVersionPrefixAvailable(String prefix) {
    return TextUtils.equals(appPrefix, prefix) || TextUtils.equals(bootPrefix, prefix);
  }

  /**
   * Returns 0 because the parcel carries only strings and ints and no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * SOURCE retention means the constraint exists only for lint and the compiler; at runtime
   * setProtocol and the Parcel constructor accept any int.
   */
  @IntDef(
      value = {
        PROTOCOL.N6_P6,
        PROTOCOL.P6S,
        PROTOCOL.R6,
      })
  @Retention(RetentionPolicy.SOURCE)
  public @interface PROTOCOL {
    int N6_P6 = 1;
    int P6S = 2;
    int R6 = 3;
  }
}
