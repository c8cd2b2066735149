/*
 * Describes a supported hardware model: name, sub-type, vid, pid, protocol, a minimum version and
 * an optional Ext holding boot and app prefix strings. The Gson annotations map the JSON keys
 * "sub_type" and "protocol" onto fields; the other fields use their own names as keys. The object
 * passes between components as a Parcelable. The parcel constructor and writeToParcel move the
 * seven fields in one shared order, and Ext nests through its own Parcelable implementation.
 */
package com.ixnoria.firmware.source.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ixnoria.firmware.framework.base.BaseEntity;

public class FwSupportEntity extends BaseEntity implements Parcelable {
    public static final Creator<FwSupportEntity> CREATOR = new Creator<FwSupportEntity>() {
        @Override
        public FwSupportEntity createFromParcel(Parcel in) {
            return new FwSupportEntity(in);
        }

        @Override
        public FwSupportEntity[] newArray(int size) {
            return new FwSupportEntity[size];
        }
    };

    public static final int MODEL_UNKNOWN = 0;
    public static final int MODEL_BOOT = 101;
    public static final int MODEL_APP = 102;

    private String name;

    /**
     * Filled from the JSON key "sub_type"; it stays 0 when the key is absent, because the no-arg
     * constructor keeps the field initializer.
     */
    @SerializedName("sub_type")
    private int subType = 0;

    private int vid = 0;

    private int pid = 0;

    /**
     * Stays null when no ext object was supplied; writeParcelable and readParcelable carry that
     * null through a parcel round trip.
     */
    private Ext ext;

    @SuppressWarnings("FieldCanBeLocal")
    @SerializedName("protocol")
    private int protocol;

    @SuppressWarnings("FieldCanBeLocal")
    private String minVersion;

    public FwSupportEntity() {
    }

    /**
     * Order is name, subType, vid, pid, ext, protocol, minVersion, matching writeToParcel; any
     * change must be made on both sides.
     */
    protected FwSupportEntity(Parcel in) {
        this.name = in.readString();
        this.subType = in.readInt();
        this.vid = in.readInt();
        this.pid = in.readInt();
        // Ext's class loader is passed so the parcel can locate the nested class and its CREATOR
        // when rebuilding the object.
        this.ext = in.readParcelable(Ext.class.getClassLoader());
        this.protocol = in.readInt();
        this.minVersion = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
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

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.subType);
        dest.writeInt(this.vid);
        dest.writeInt(this.pid);
        dest.writeParcelable(this.ext, flags);
        dest.writeInt(this.protocol);
        dest.writeString(this.minVersion);
    }

    @Override
    public String toString() {
        // minVersion does not appear in this text, so two entities that differ only in minimum
        // version log the same.
        return "FwSupportEntity{" +
                "name='" + name + '\'' +
                ", subType=" + subType + '\'' +
                ", vid=" + vid + '\'' +
                ", pid=" + pid + '\'' +
                ", ext=" + ext + '\'' +
                ", protocol=" + protocol + '\'' +
                '}';
    }

    /**
     * Nested pair of prefix strings, boot_prefix and app_prefix. Each defaults to empty and is
     * parcelled as two strings in field order.
     */
    public static class Ext extends BaseEntity implements Parcelable {
        public static final Creator<Ext> CREATOR = new Creator<Ext>() {
            @Override
            public Ext createFromParcel(Parcel in) {
                return new Ext(in);
            }

            @Override
            public Ext[] newArray(int size) {
                return new Ext[size];
            }
        };
        /**
         * The field names act directly as the JSON keys, since no SerializedName is given;
         * renaming a field changes which key fills it.
         */
        private String boot_prefix = "";
        private String app_prefix = "";

        public Ext() {
        }

        protected Ext(Parcel in) {
            this.boot_prefix = in.readString();
            this.app_prefix = in.readString();
        }

        public String getBoot_prefix() {
            return boot_prefix;
        }

        public void setBoot_prefix(String boot_prefix) {
            this.boot_prefix = boot_prefix;
        }

        public String getApp_prefix() {
            return app_prefix;
        }

        public void setApp_prefix(String app_prefix) {
            this.app_prefix = app_prefix;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.boot_prefix);
            dest.writeString(this.app_prefix);
        }

        @Override
        public String toString() {
            return "Ext{" +
                    "boot_prefix='" + boot_prefix + '\'' +
                    ", app_prefix='" + app_prefix + '\'' +
                    '}';
        }
    }
}
