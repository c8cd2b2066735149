/*
 * Generic envelope for a JSON API reply, holding a status code, a message, a log id and a payload,
 * with Gson names mapped to the wire fields. writeToParcel writes the three scalar fields, then a
 * type tag chosen from the payload's runtime class, then the payload. The Parcel constructor reads
 * them back in that same order. isSuccess and isAvailable let callers check the status and whether
 * the payload is usable.
 */
package com.ixnoria.firmware.framework.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BaseResponse<T> implements Parcelable {
    /**
     * Starts at -1 so a reply without errno does not count as success.
     */
    @SerializedName("errno")
    private int    code  = -1;
    @SerializedName("errmsg")
    private String msg   = "";
    /**
     * Has no SerializedName, so Gson maps it from a JSON field named data.
     */
    private T      data  = null;
    @SerializedName("logid")
    private String logId = "";

    private static final int TYPE_NULL         = 0;
    private static final int TYPE_PARCELABLE   = 1;
    private static final int TYPE_LIST         = 2;
    private static final int TYPE_SERIALIZABLE = 3;

    public static final Creator<BaseResponse> CREATOR = new Creator<BaseResponse>() {
        @Override
        public BaseResponse createFromParcel(Parcel source) {
            return new BaseResponse(source);
        }

        @Override
        public BaseResponse[] newArray(int size) {
            return new BaseResponse[size];
        }
    };

    public BaseResponse() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; an unknown tag or TYPE_NULL leaves data
     * null.
     */
    @SuppressWarnings("unchecked")
    protected BaseResponse(Parcel in) {
        this.code = in.readInt();
        this.msg = in.readString();
        this.logId = in.readString();
        int tmpType = in.readInt();
        switch (tmpType) {
            case TYPE_PARCELABLE:
                // Resolves the payload's class with the class loader of the runtime class, which
                // may be a subclass.
                data = in.readParcelable(getClass().getClassLoader());
                break;
            case TYPE_LIST:
                // Always yields an ArrayList, whatever List type was written.
                data = (T) in.readArrayList(getClass().getClassLoader());
                break;
            case TYPE_SERIALIZABLE:
                data = (T) in.readSerializable();
                break;
            default:
                data = null;
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.msg);
        dest.writeString(this.logId);
        // The checks run in this order: a payload that is both Parcelable and a List is written as
        // Parcelable, and an ArrayList, though Serializable, goes through writeList.
        if (data instanceof Parcelable) {
            dest.writeInt(TYPE_PARCELABLE);
            dest.writeParcelable((Parcelable) data, flags);
        } else if (data instanceof List) {
            dest.writeInt(TYPE_LIST);
            dest.writeList((List) data);
        } else if (data instanceof Serializable) {
            dest.writeInt(TYPE_SERIALIZABLE);
            dest.writeSerializable((Serializable) data);
        } else {
            // A payload of none of the three kinds, including null, is not written and reads back
            // as null.
            dest.writeInt(TYPE_NULL);
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * True only when code is 0 and the payload is usable: an IResponseData payload decides for
     * itself, and any other payload just has to be non-null.
     */
    public boolean isAvailable() {
        if (isSuccess()) {
            if (data instanceof IResponseData) {
                return ((IResponseData) data).isAvailable();
            }
            return data != null;
        }
        return false;
    }
}
