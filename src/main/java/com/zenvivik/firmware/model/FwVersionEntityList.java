/*
 * Parcelable wrapper for a version-query response: a log id, an error number and message, and a
 * list of FwVersionEntity records. It is only populated from a Parcel, whose reads mirror
 * writeToParcel. Callers use isSuccess to check the error code and isAvailable to check whether
 * any records came back.
 */
package com.zenvivik.firmware.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FwVersionEntityList extends u4.a_2 implements Parcelable, z4.a_2 {
    private static final String TAG = "FwVersionEntityList";
    public static final Creator<FwVersionEntityList> CREATOR = new Creator<FwVersionEntityList>() {
        @Override
        public final FwVersionEntityList createFromParcel(Parcel parcel) {
            return new FwVersionEntityList(parcel);
        }

        @Override
        public final FwVersionEntityList[] newArray(int size) {
            return new FwVersionEntityList[size];
        }
    };
    private String logid = "";
    /**
     * With the -1 default, an instance not read from a Parcel never reports success.
     */
    private int errno = -1;
    private String errmsg = "";
    private List<FwVersionEntity> data = null;

    public FwVersionEntityList() {

    }

    public FwVersionEntityList(Parcel parcel) {
        this.logid = parcel.readString();
        this.errno = parcel.readInt();
        this.errmsg = parcel.readString();
        // The typed list is rebuilt through FwVersionEntity.CREATOR. A null list written by
        // writeTypedList comes back as null, which isAvailable handles.
        this.data = parcel.createTypedArrayList(FwVersionEntity.CREATOR);
    }

    public List<FwVersionEntity> getData() {
        return data;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public int getErrno() {
        return errno;
    }

    public String getLogid() {
        return logid;
    }

    @Override
    public boolean isAvailable() {
        return (data != null && !data.isEmpty());
    }

    public boolean isSuccess() {
        return (errno == 0);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.logid);
        parcel.writeInt(this.errno);
        parcel.writeString(this.errmsg);
        parcel.writeTypedList(this.data);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
