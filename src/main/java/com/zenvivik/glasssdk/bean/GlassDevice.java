/*
 * Holds the identity of a glass device: its name, mode, vendor and product IDs, and two version
 * prefixes. It is Parcelable so that HidDevice can parcel it along with its USB device. The Parcel
 * constructor and writeToParcel must keep the same field order. isVersionPrefixAvailable checks a
 * given prefix against both stored prefixes.
 */
package com.zenvivik.glasssdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class GlassDevice implements Parcelable {

    /**
     * MODEL_BOOT and MODEL_APP are the values stored in mode, and MODEL_UNKNOWN is what
     * HidDevice.getMode reports when it holds no GlassDevice.
     */
    public static final int MODEL_BOOT = 0;
    public static final int MODEL_APP = 1;
    public static final int MODEL_UNKNOWN = -1;

    private String name;
    /**
     * A device counts as MODEL_BOOT until setMode or the Parcel constructor sets another mode.
     */
    private int mode = MODEL_BOOT;
    private int vid = 0;
    private int pid = 0;
    private String bootPrefix;
    private String appPrefix;

    public GlassDevice() {
    }

    public GlassDevice(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them: name, mode, vid, pid,
        // bootPrefix, appPrefix. Changing only one side shifts every later field.
        name = in.readString();
        mode = in.readInt();
        vid = in.readInt();
        pid = in.readInt();
        bootPrefix = in.readString();
        appPrefix = in.readString();
    }

    public String getAppPrefix() {
        return appPrefix;
    }

    public String getBootPrefix() {
        return bootPrefix;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public int getPid() {
        return pid;
    }

    public int getVid() {
        return vid;
    }

    /**
     * True when versionPrefix equals either prefix. TextUtils.equals treats two nulls as equal, so
     * a null argument matches whenever either prefix is unset.
     */
    public boolean isVersionPrefixAvailable(String versionPrefix) {
        return TextUtils.equals(appPrefix, versionPrefix) || TextUtils.equals(bootPrefix, versionPrefix);
    }

    public void setAppPrefix(String appPrefix) {
        this.appPrefix = appPrefix;
    }

    public void setBootPrefix(String bootPrefix) {
        this.bootPrefix = bootPrefix;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    @NonNull
    @Override
    public String toString() {
        return "GlassDevice{" +
                "name='" + name + '\'' +
                ", mode=" + mode +
                ", vid=" + vid +
                ", pid=" + pid +
                ", appPrefix='" + appPrefix + '\'' +
                ", bootPrefix='" + bootPrefix + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(mode);
        dest.writeInt(vid);
        dest.writeInt(pid);
        dest.writeString(bootPrefix);
        dest.writeString(appPrefix);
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
}
