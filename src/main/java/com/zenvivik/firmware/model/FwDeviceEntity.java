/*
 * Parcelable snapshot of a device's firmware state: serial, an app version as text and as a
 * numeric code, a second version string, product id and boot version. Fields start at empty or
 * sentinel values and are filled by setters or read from a Parcel. isAvailable then decides
 * whether any of them carries usable data. The Parcel constructor and writeToParcel must keep the
 * same field order.
 */
package com.zenvivik.firmware.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FwDeviceEntity extends u4.a_2 implements Parcelable, z4.a_2 {
    public static final Creator<FwDeviceEntity> CREATOR = new Creator<FwDeviceEntity>() {
        @Override
        public final FwDeviceEntity createFromParcel(Parcel parcel) {
            return new FwDeviceEntity(parcel);
        }

        @Override
        public final FwDeviceEntity[] newArray(int size) {
            return new FwDeviceEntity[size];
        }
    };
    private String sn = "";
    private String version = "";
    private long versionCode = 0;
    private String version7911 = "";
    /**
     * -1 marks an unknown pid; isAvailable counts only values above zero.
     */
    private int pid = -1;
    private String bootVersion = "";

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    public FwDeviceEntity(Parcel parcel) {
        this.sn = parcel.readString();
        this.version = parcel.readString();
        this.versionCode = parcel.readLong();
        this.version7911 = parcel.readString();
        this.pid = parcel.readInt();
        this.bootVersion = parcel.readString();
    }

    public FwDeviceEntity() {

    }

    private boolean isVersion7911Available() {
        return !TextUtils.isEmpty(version7911);
    }

    /**
     * Both the text and a positive code are required, so version "1.2" with versionCode 0 still
     * counts as unavailable.
     */
    private boolean isVersionAvailable() {
        return !TextUtils.isEmpty(version) && versionCode > 0;
    }

    public String getBootVersion() {
        return bootVersion;
    }

    public int getPid() {
        return pid;
    }

    public String getSN() {
        return sn;
    }

    public String getVersion() {
        return version;
    }

    public String getVersion7911() {
        return version7911;
    }

    public long getVersionCode() {
        return versionCode;
    }

    /**
     * True when any one source identifies the firmware. Example: a fresh instance (pid -1, all
     * strings empty, code 0) returns false, while setPid(5) alone makes it true.
     */
    @Override
    public boolean isAvailable() {
        return (isVersionAvailable() || isVersion7911Available() || pid > 0 || !TextUtils.isEmpty(bootVersion));
    }

    public void setBootVersion(String bootVersion) {
        this.bootVersion = bootVersion;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setSN(String sn) {
        this.sn = sn;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersion7911(String version7911) {
        this.version7911 = version7911;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FwDeviceEntity{sn='");
        android.support.v4.media.a_2.k(sb, sn, '\'', ", version='");
        android.support.v4.media.a_2.k(sb, version, '\'', ", versionCode=");
        sb.append(versionCode);
        sb.append(", version7911='");
        android.support.v4.media.a_2.k(sb, version7911, '\'', ", pid=");
        sb.append(pid);
        sb.append(", bootVersion='");
        sb.append(bootVersion);
        sb.append('\'');
        sb.append('}');

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // String fields may hold null if a setter was given null; writeString accepts null and the
        // Parcel constructor reads it back as null.
        parcel.writeString(this.sn);
        parcel.writeString(this.version);
        parcel.writeLong(this.versionCode);
        parcel.writeString(this.version7911);
        parcel.writeInt(this.pid);
        parcel.writeString(this.bootVersion);
    }
}
