/*
 * Parcelable description of a supported device model: name, sub_type, vid and pid, plus a nested
 * Ext holding a boot prefix and an app prefix. Instances are filled through setters or rebuilt
 * from a Parcel. The outer object writes its scalar fields and then hands Ext to writeParcelable,
 * so the nested object serializes itself. In both classes the Parcel constructor and writeToParcel
 * must keep the same field order.
 */
package com.zenvivik.firmware.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FwSupportEntity extends u4.a_2 implements Parcelable {
    public static final Creator<FwSupportEntity> CREATOR = new Creator<FwSupportEntity>() {

        @Override
        public final FwSupportEntity createFromParcel(Parcel parcel) {
            return new FwSupportEntity(parcel);
        }

        @Override
        public final FwSupportEntity[] newArray(int size) {
            return new FwSupportEntity[size];
        }
    };
    public static final int MODEL_APP = 102;
    public static final int MODEL_BOOT = 101;
    public static final int MODEL_NONE = 0;
    /**
     * name has no initializer, so it stays null until set or read from a Parcel, unlike the int
     * fields that start at 0.
     */
    private String name;
    private int sub_type = 0;
    private int vid = 0;
    private int pid = 0;
    /**
     * ext is also null by default; toString then prints "ext=null", and writeParcelable writes a
     * null marker that readParcelable turns back into null.
     */
    private Ext ext;

    /**
     * Holds two prefix strings, both empty by default. It is parcelled on its own and embedded in
     * the outer entity through writeParcelable and readParcelable.
     */
    public static class Ext extends u4.a_2 implements Parcelable {
        public static final Creator<Ext> CREATOR = new Creator<Ext>() {
            @Override
            public final Ext createFromParcel(Parcel parcel) {
                return new Ext(parcel);
            }

            @Override
            public final Ext[] newArray(int size) {
                return new Ext[size];
            }
        };
        private String boot_prefix = "";
        private String app_prefix = "";

        public Ext() {

        }

        /**
         * Reads boot_prefix then app_prefix, the same order writeToParcel writes them.
         */
        public Ext(Parcel parcel) {
            this.boot_prefix = parcel.readString();
            this.app_prefix = parcel.readString();
        }

        public String getApp_prefix() {
            return app_prefix;
        }

        public String getBoot_prefix() {
            return boot_prefix;
        }

        public void setApp_prefix(String app_prefix) {
            this.app_prefix = app_prefix;
        }

        public void setBoot_prefix(String boot_prefix) {
            this.boot_prefix = boot_prefix;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Ext{boot_prefix='");
            android.support.v4.media.a_2.k(sb, boot_prefix, '\'', ", app_prefix='");
            sb.append(app_prefix);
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
            parcel.writeString(this.boot_prefix);
            parcel.writeString(this.app_prefix);
        }
    }

    public FwSupportEntity() {

    }

    public FwSupportEntity(Parcel parcel) {
        this.name = parcel.readString();
        this.sub_type = parcel.readInt();
        this.vid = parcel.readInt();
        this.pid = parcel.readInt();
        // Ext's class loader is passed so Parcel can find Ext's CREATOR when it rebuilds the
        // nested object. The four reads before it must stay in the order writeToParcel uses.
        this.ext = parcel.readParcelable(FwSupportEntity.Ext.class.getClassLoader());
    }

    public Ext getExt() {
        return ext;
    }

    public String getName() {
        return name;
    }

    public int getPid() {
        return pid;
    }

    public int getSub_type() {
        return sub_type;
    }

    public int getVid() {
        return vid;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Output begins with the label SupportGlassEntity, not the class name, and embeds Ext's
        // own toString for ext.
        sb.append("SupportGlassEntity{name='");
        android.support.v4.media.a_2.k(sb, name, '\'', ", sub_type=");
        sb.append(sub_type);
        sb.append(", vid=");
        sb.append(vid);
        sb.append(", pid=");
        sb.append(pid);
        sb.append(", ext=");
        sb.append(ext);
        sb.append('}');

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeInt(this.sub_type);
        parcel.writeInt(this.vid);
        parcel.writeInt(this.pid);
        // flags is forwarded so the nested Ext gets the same write flags as the outer object.
        parcel.writeParcelable(this.ext, flags);
    }
}
