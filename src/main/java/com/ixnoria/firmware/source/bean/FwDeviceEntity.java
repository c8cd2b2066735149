/*
 * Holds what a device reports about itself: serial, a version name with a numeric code, a second
 * version string, a pid and a boot version. It travels between Android components as a Parcelable.
 * The no-arg constructor fills empty strings and zeros, so getters return non-null values until a
 * setter or a parcel read replaces them. The parcel constructor reads the fields in the same order
 * writeToParcel writes them. isAvailable accepts the record as soon as any one of its version
 * sources is present.
 */
package com.ixnoria.firmware.source.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixnoria.firmware.framework.base.BaseEntity;
import com.ixnoria.firmware.framework.http.response.IResponseData;

public class FwDeviceEntity extends BaseEntity implements Parcelable, IResponseData {

    public static final Creator<FwDeviceEntity> CREATOR = new Creator<FwDeviceEntity>() {
        @Override
        public FwDeviceEntity createFromParcel(Parcel in) {
            return new FwDeviceEntity(in);
        }

        @Override
        public FwDeviceEntity[] newArray(int size) {
            return new FwDeviceEntity[size];
        }
    };

    private String sn;
    private String version;
    private long versionCode;
    private String version7911;

    private int pid;
    private String bootVersion;

    public FwDeviceEntity() {
        sn = "";
        version = "";
        versionCode = 0;
        version7911 = "";

        pid = 0;
        bootVersion = "";
    }

    /**
     * The reads must follow the writeToParcel sequence exactly (string, string, long, string, int,
     * string); moving one call on either side shifts every later value into the wrong field.
     */
    protected FwDeviceEntity(Parcel in) {
        this.sn = in.readString();
        version = in.readString();
        versionCode = in.readLong();
        version7911 = in.readString();

        pid = in.readInt();
        bootVersion = in.readString();
    }

    public String getSN() {
        return sn;
    }

    public void setSN(String sn) {
        this.sn = sn;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersion7911() {
        return version7911;
    }

    public void setVersion7911(String version7911) {
        this.version7911 = version7911;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getBootVersion() {
        return bootVersion;
    }

    public void setBootVersion(String bootVersion) {
        this.bootVersion = bootVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sn);
        dest.writeString(version);
        dest.writeLong(versionCode);
        dest.writeString(version7911);

        dest.writeInt(pid);
        dest.writeString(bootVersion);
    }

    @Override
    public boolean isAvailable() {
        // Any one source is enough. For example, version "1.2" with versionCode 0 fails the first
        // check, yet pid 5 alone still makes the record available, and so does a non-empty
        // bootVersion with everything else empty.
        return isVersionAvailable() || isVersion7911Available() || pid > 0 || !TextUtils.isEmpty(bootVersion);
    }

    private boolean isVersionAvailable() {
        // Both a non-empty name and a positive code are needed, so a version string whose code is
        // 0 or negative is not counted here.
        return !TextUtils.isEmpty(version) && versionCode > 0;
    }

    private boolean isVersion7911Available() {
        return !TextUtils.isEmpty(version7911);
    }

    @Override
    public String toString() {
        return "FwDeviceEntity{" +
                "sn='" + sn + '\'' +
                ", version='" + version + '\'' +
                ", versionCode=" + versionCode +
                ", version7911='" + version7911 + '\'' +
                ", pid=" + pid +
                ", bootVersion='" + bootVersion + '\'' +
                '}';
    }
}
