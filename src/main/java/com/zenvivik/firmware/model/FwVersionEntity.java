/*
 * Parcelable record for one firmware release: package name, download URLs, checksum, version code
 * and name, sub-version, release note, update time and flags kept as strings, plus the list of
 * product ids it applies to. Instances are filled by setters or from a Parcel. isAvailable then
 * checks that the fields needed to identify and fetch a package are present. Parcel reading and
 * writing share a fixed field order that ends with the pids list.
 */
package com.zenvivik.firmware.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.os.j_2;

import java.util.ArrayList;
import java.util.List;

public class FwVersionEntity extends u4.a_2 implements Parcelable {
    public static final Creator<FwVersionEntity> CREATOR = new Creator<FwVersionEntity>() {
        @Override
        public final FwVersionEntity createFromParcel(Parcel parcel) {
            return new FwVersionEntity(parcel);
        }

        @Override
        public final FwVersionEntity[] newArray(int size) {
            return new FwVersionEntity[size];
        }
    };
    private String checksum = "";
    private String pkgName = "";
    private String url = "";
    private String osdUrl = "";
    private String verCode = "";
    private String verName = "";
    private String subVerCode = "";
    private String release_note = "";
    private String updateTime = "";
    /**
     * isLatest and isHistoryVer are kept as text like the other fields; this class never parses
     * them.
     */
    private String isLatest = "";
    private String isHistoryVer = "";
    private String displayVersion = "";
    /**
     * Only pids starts as null. After Parcel construction it always holds a list, because a new
     * ArrayList is assigned before the list is read into it.
     */
    private List<Integer> pids = null;

    public FwVersionEntity() {

    }

    public FwVersionEntity(Parcel parcel) {
        this.checksum = parcel.readString();
        this.pkgName = parcel.readString();
        this.url = parcel.readString();
        this.osdUrl = parcel.readString();
        this.verCode = parcel.readString();
        this.verName = parcel.readString();
        this.subVerCode = parcel.readString();
        this.release_note = parcel.readString();
        this.updateTime = parcel.readString();
        this.isLatest = parcel.readString();
        this.isHistoryVer = parcel.readString();
        this.displayVersion = parcel.readString();
        // The list is created and stored in the field first, then filled in place by the read call
        // below.
        ArrayList arrayList = new ArrayList();
        this.pids = arrayList;
        ClassLoader classLoader = Integer.class.getClassLoader();
        // From API level 34 the j_2.d call is used with Integer.class as the element type; older
        // levels fall back to Parcel.readList with Integer's class loader.
        if (Build.VERSION.SDK_INT >= 34) {
            j_2.d(parcel, (List) arrayList, classLoader, Integer.class);
        } else {
            parcel.readList((List) arrayList, classLoader);
        }
    }

    public String getChecksum() {
        return checksum;
    }

    public String getDisplayVersion() {
        return displayVersion;
    }

    public String getIsHistoryVer() {
        return isHistoryVer;
    }

    public String getIsLatest() {
        return isLatest;
    }

    public String getOsdUrl() {
        return osdUrl;
    }

    public List<Integer> getPids() {
        return pids;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getRelease_note() {
        return release_note;
    }

    public String getSubVerCode() {
        return subVerCode;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public String getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    /**
     * Returns true only when pkgName, url, verCode and verName are all non-empty;
     * TextUtils.isEmpty treats null as empty too. Example: with everything set except verName "",
     * the loop flags index 3 and the method returns false. checksum, osdUrl and the other fields
     * are not checked.
     */
    public boolean isAvailable() {
        String[] strings = new String[4];
        strings[0] = this.pkgName;
        strings[1] = this.url;
        strings[2] = this.verCode;
        strings[3] = this.verName;
        boolean hasEmpty = false;
        // Stops at the first empty entry, since one is enough to fail.
        for (String string : strings) {
            if (TextUtils.isEmpty(string)) {
                hasEmpty = true;
                break;
            }
        }
        return !hasEmpty;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setDisplayVersion(String displayVersion) {
        this.displayVersion = displayVersion;
    }

    public void setIsHistoryVer(String isHistoryVer) {
        this.isHistoryVer = isHistoryVer;
    }

    public void setIsLatest(String isLatest) {
        this.isLatest = isLatest;
    }

    public void setOsdUrl(String osdUrl) {
        this.osdUrl = osdUrl;
    }

    public void setPids(List<Integer> pids) {
        this.pids = pids;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setRelease_note(String release_note) {
        this.release_note = release_note;
    }

    public void setSubVerCode(String subVerCode) {
        this.subVerCode = subVerCode;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Only pkgName, verName, subVerCode and verCode appear in the output; URLs, checksum and
        // pids are left out.
        sb.append("FwVersionEntity{pkgName='");
        android.support.v4.media.a_2.k(sb, pkgName, '\'', ", verName='");
        android.support.v4.media.a_2.k(sb, verName, '\'', ", subVerCode='");
        android.support.v4.media.a_2.k(sb, subVerCode, '\'', ", verCode='");
        sb.append(verCode);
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
        // Must match the Parcel constructor field for field. pids is written last with writeList,
        // which also accepts a null list.
        parcel.writeString(this.checksum);
        parcel.writeString(this.pkgName);
        parcel.writeString(this.url);
        parcel.writeString(this.osdUrl);
        parcel.writeString(this.verCode);
        parcel.writeString(this.verName);
        parcel.writeString(this.subVerCode);
        parcel.writeString(this.release_note);
        parcel.writeString(this.updateTime);
        parcel.writeString(this.isLatest);
        parcel.writeString(this.isHistoryVer);
        parcel.writeString(this.displayVersion);
        parcel.writeList(this.pids);
    }
}
