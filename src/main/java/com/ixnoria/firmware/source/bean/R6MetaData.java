/*
 * Metadata attached to an R6 firmware entry: a version string and a raw byte array, with no
 * setters, so values arrive by deserialization or from a parcel. The parcel format writes the
 * version, then the array length or -1 for null, then the bytes. The constructor reads that prefix
 * to restore null or to allocate an array of the stored size. The object counts as available only
 * with a non-empty version and a non-null array, and an empty array still qualifies.
 */
package com.ixnoria.firmware.source.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixnoria.firmware.framework.base.BaseEntity;

public class R6MetaData extends BaseEntity implements Parcelable {
    public static final Creator<R6MetaData> CREATOR = new Creator<R6MetaData>() {
        @Override
        public R6MetaData createFromParcel(Parcel in) {
            return new R6MetaData(in);
        }

        @Override
        public R6MetaData[] newArray(int size) {
            return new R6MetaData[size];
        }
    };

    private String version;

    private byte[] raw;

    public R6MetaData() {
    }

    protected R6MetaData(Parcel in) {
        version = in.readString();
        final int size = in.readInt();
        if (size >= 0) {
            raw = new byte[size];
            // writeByteArray also records its own length, and readByteArray fails if the
            // preallocated array differs. The extra prefix lets the reader size the array first
            // and tell null apart from an empty array.
            in.readByteArray(raw);
        } else {
            raw = null;
        }
    }

    public String getVersion() {
        return version;
    }

    public byte[] getRaw() {
        return raw;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        if (null != raw) {
            // 写入具体长度
            dest.writeInt(raw.length);
            dest.writeByteArray(raw);
        } else {
            // 写入-1 表示 raw 为 null
            dest.writeInt(-1);
        }
    }

    public boolean isAvailable() {
        // A zero-length raw array passes this check; only null fails it, together with a null or
        // empty version.
        return !TextUtils.isEmpty(version) && raw != null;
    }
}
