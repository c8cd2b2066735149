/*
 * Holds one firmware release entry as returned by the server. It covers the main version, code and
 * URL; a sub-firmware version, CRC and URL; OSD and touch versions; package details; applicable
 * pids; a force-update flag; and optional R6 metadata. When the metadata carries a version, the
 * entry counts as R6. getVersion then returns that version, and getVersionCode derives a code from
 * it through FwSourceUtil and caches the code in r6VersionCode; otherwise both return the plain
 * verName and verCode fields. Every field, including the cache, goes through the parcel in one
 * fixed order.
 */
package com.ixnoria.firmware.source.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.os.ParcelCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixnoria.firmware.framework.base.BaseEntity;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.StringUtil;
import com.ixnoria.firmware.source.FwSourceUtil;

import java.util.ArrayList;
import java.util.List;

public class FwVersionEntity extends BaseEntity implements Parcelable {

    public static final Creator<FwVersionEntity> CREATOR = new Creator<FwVersionEntity>() {
        @Override
        public FwVersionEntity createFromParcel(Parcel in) {
            return new FwVersionEntity(in);
        }

        @Override
        public FwVersionEntity[] newArray(int size) {
            return new FwVersionEntity[size];
        }
    };
    /**
     * Filled from the JSON key "verName"; for a non-R6 entry this is what getVersion returns.
     */
    @SerializedName("verName")
    private String mcuVersion = "";
    @SerializedName("verCode")
    private String mcuVersionCode = "";
    @SerializedName("url")
    private String mcuUrl = "";
    @SerializedName(value = "subVerCode")
    private String dpVersion = "";
    @SerializedName(value = "subCRC")
    private String dpCRC = "";
    @SerializedName(value = "subUrl")
    private String dpUrl = "";
    @SerializedName(value = "osdVerCode")
    private String osdVersion = "";
    private String osdUrl = "";
    @SerializedName(value = "touchVerCode")
    private String touchVersion = "";

    private String checksum = "";
    private String pkgName = "";
    private String release_note = "";
    private String updateTime = "";
    private String isLatest = "";
    private String isHistoryVer = "";
    private String displayVersion = "";
    /**
     * Stays null unless the JSON supplies it. The parcel constructor always allocates a fresh
     * list, so an unparcelled copy has a non-null list even when the original had none.
     */
    private List<Integer> pids = null;
    @Expose
    private boolean forceUpdate = false;
    /**
     * Cache written by getVersionCode for R6 entries. It is parcelled, so a copy keeps the
     * computed code and does not derive it again.
     */
    @Expose
    private String r6VersionCode = "";

    @SerializedName("metadata")
    private R6MetaData r6MetaData;

    public FwVersionEntity() {
    }

    /**
     * The sequence is 16 strings, the pid list, the boolean, the R6MetaData and then
     * r6VersionCode, mirroring writeToParcel; a mismatch shifts every following field.
     */
    protected FwVersionEntity(Parcel in) {
        this.mcuVersion = in.readString();
        this.mcuVersionCode = in.readString();
        this.mcuUrl = in.readString();
        this.dpVersion = in.readString();
        this.dpCRC = in.readString();
        this.dpUrl = in.readString();
        this.osdVersion = in.readString();
        this.osdUrl = in.readString();
        this.touchVersion = in.readString();
        this.checksum = in.readString();
        this.pkgName = in.readString();
        this.release_note = in.readString();
        this.updateTime = in.readString();
        this.isLatest = in.readString();
        this.isHistoryVer = in.readString();
        this.displayVersion = in.readString();
        pids = new ArrayList<>();
        ParcelCompat.readList(in, pids, Integer.class.getClassLoader(), Integer.class);
        forceUpdate = ParcelCompat.readBoolean(in);
        // Null metadata is written as null and read back as null, so the copy stays non-R6 just
        // like the original.
        r6MetaData = ParcelCompat.readParcelable(in, R6MetaData.class.getClassLoader(), R6MetaData.class);
        this.r6VersionCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mcuVersion);
        dest.writeString(this.mcuVersionCode);
        dest.writeString(this.mcuUrl);
        dest.writeString(this.dpVersion);
        dest.writeString(this.dpCRC);
        dest.writeString(this.dpUrl);
        dest.writeString(this.osdVersion);
        dest.writeString(this.osdUrl);
        dest.writeString(this.touchVersion);
        dest.writeString(this.checksum);
        dest.writeString(this.pkgName);
        dest.writeString(this.release_note);
        dest.writeString(this.updateTime);
        dest.writeString(this.isLatest);
        dest.writeString(this.isHistoryVer);
        dest.writeString(this.displayVersion);
        dest.writeList(pids);
        ParcelCompat.writeBoolean(dest, forceUpdate);
        dest.writeParcelable(r6MetaData, flags);
        dest.writeString(this.r6VersionCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getMcuUrl() {
        return mcuUrl;
    }

    public String getOsdUrl() {
        return osdUrl;
    }

    /**
     * 固件版本码，R6 固件由元数据版本号换算并缓存
     */
    public String getVersionCode() {
        // An R6 entry computes its code from the metadata version on the first call and stores it.
        // Later calls return the stored value; a conversion that yields an empty string is
        // repeated on every call.
        String r6Version = getR6Version();
        if (r6Version == null) {
            // Non-R6 entry: the server's verCode string is returned as received.
            return mcuVersionCode;
        }
        if (TextUtils.isEmpty(r6VersionCode)) {
            r6VersionCode = FwSourceUtil.getVersionCode(r6Version);
        }
        return r6VersionCode;
    }

    /**
     * 固件版本显示
     */
    public String getVersion() {
        String r6Version = getR6Version();
        if (r6Version == null) {
            return mcuVersion;
        }
        return r6Version;
    }

    public String getDpVersion() {
        return dpVersion;
    }

    public String getDpCRC() {
        return dpCRC;
    }

    public int getDpCrcDecoded() {
        // Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x1F" gives 31
        // and "017" gives 15. Empty text, unparsable text, or values above Integer.MAX_VALUE such
        // as "0xFFFFFFFF" all end in 0, so 0 also means no usable CRC.
        if (!TextUtils.isEmpty(dpCRC)) {
            try {
                return Integer.decode(dpCRC);
            } catch (NumberFormatException e) {
                VLog.e("FwVersionEntity", "getDpCrcDecoded error: " + e.getMessage());
            }
        }
        return 0;
    }

    public String getDpUrl() {
        return dpUrl;
    }

    public void setDpUrl(String dpUrl) {
        this.dpUrl = dpUrl;
    }

    public String getOsdVersion() {
        return osdVersion;
    }

    public String getDisplayVersion() {
        return displayVersion;
    }

    public List<Integer> getPids() {
        return pids;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isAvailable() {
        // Checks the raw verName, verCode, url and pkgName fields rather than getVersion or
        // getVersionCode, so an R6 entry also needs them filled to count as available.
        return !StringUtil.hasEmpty(pkgName, mcuUrl, mcuVersionCode, mcuVersion);
    }

    public String getR6Url() {
        return mcuUrl;
    }

    /**
     * R6 固件元数据
     */
    public R6MetaData getR6MetaData() {
        return r6MetaData;
    }

    /**
     * 如果是 R6 固件，则返回元数据中的版本号，否则返回 null
     */
    private String getR6Version() {
        if (r6MetaData != null) {
            // When metadata exists but its version is null, this still returns null, so the entry
            // counts as non-R6 even though getR6MetaData is non-null.
            return r6MetaData.getVersion();
        }
        return null;
    }

    public boolean isR6() {
        return getR6Version() != null;
    }

    @Override
    public String toString() {
        return "FwVersionEntity{" +
                "version='" + getVersion() + '\'' +
                ", dpVersion='" + dpVersion + '\'' +
                ", osdVersion='" + osdVersion + '\'' +
                ", isR6='" + isR6() + '\'' +
                '}';
    }
}
