/*
 * Response envelope for a version query: log id, error number, error message and a list of
 * FwVersionEntity entries, parcelable as a whole. errno starts at -1, so a fresh instance reports
 * isSuccess false until a response sets it to 0. isAvailable checks only the list, so the two
 * checks are independent: errno 0 with an empty or null list is a success that is not available.
 */
package com.ixnoria.firmware.source.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnoria.firmware.framework.base.BaseEntity;
import com.ixnoria.firmware.framework.http.response.IResponseData;

import java.util.List;

public class FwVersionEntityList extends BaseEntity implements Parcelable, IResponseData {

    public static final Creator<FwVersionEntityList> CREATOR = new Creator<FwVersionEntityList>() {
        @Override
        public FwVersionEntityList createFromParcel(Parcel in) {
            return new FwVersionEntityList(in);
        }

        @Override
        public FwVersionEntityList[] newArray(int size) {
            return new FwVersionEntityList[size];
        }
    };
    private static final String TAG = "FwVersionEntityList";

    private String logid;
    private int errno;
    private String errmsg;
    private List<FwVersionEntity> data;

    public FwVersionEntityList() {
        logid = "";
        errno = -1;
        errmsg = "";
        data = null;
    }

    protected FwVersionEntityList(Parcel in) {
        this.logid = in.readString();
        this.errno = in.readInt();
        this.errmsg = in.readString();
        // createTypedArrayList pairs with writeTypedList and rebuilds each entry through
        // FwVersionEntity.CREATOR. A null list written on the other side comes back as null, which
        // keeps isAvailable false.
        data = in.createTypedArrayList(FwVersionEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.logid);
        dest.writeInt(this.errno);
        dest.writeString(this.errmsg);
        dest.writeTypedList(this.data);
    }

    @Override
    public boolean isAvailable() {
        // Both a null list and an empty list count as unavailable; a single entry is enough to
        // pass.
        return data != null && !data.isEmpty();
    }

    public List<FwVersionEntity> getData() {
        return data;
    }

    public String getLogid() {
        return logid;
    }

    public int getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public boolean isSuccess() {
        return errno == 0;
    }
}
