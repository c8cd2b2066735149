/*
 * Lists six device identities, each pairing a boot or app mode constant with one shared vendor id,
 * its own product id and a version-head number. Callers check a vendor id with isVidAvailable,
 * then map a product id or a mode back to an entry with the lookup methods. The enum crosses
 * component boundaries as a Parcelable by its ordinal.
 */
package com.zenvivik.glasssdk.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public enum GlassMode implements Parcelable {
    N6_BOOT(GlassMode.BOOT, 0x35ca, 0x1010, GlassMode.N6_VERSION_HEAD),
    N6_APP(GlassMode.APP, 0x35ca, 0x1011, GlassMode.N6_VERSION_HEAD),
    N6_PLUS_BOOT(GlassMode.BOOT, 0x35ca, 0x1012, GlassMode.N6_PLUS_VERSION_HEAD),
    N6_PLUS_APP(GlassMode.APP, 0x35ca, 0x1013, GlassMode.N6_PLUS_VERSION_HEAD),
    N6_C_BOOT(GlassMode.BOOT, 0x35ca, 0x1014, GlassMode.N6_C_VERSION_HEAD),
    N6_C_APP(GlassMode.APP, 0x35ca, 0x1015, GlassMode.N6_C_VERSION_HEAD),
    ;
    /**
     * NONE is carried by no entry, so matchMode(NONE) returns null.
     */
    public static final int NONE = 0;
    public static final int APP = 1;
    public static final int BOOT = 2;
    public static final int N6_VERSION_HEAD = 1;
    public static final int N6_PLUS_VERSION_HEAD = 2;
    public static final int N6_C_VERSION_HEAD = 3;
    private final int mode;
    private final int vid;
    private final int pid;
    //版本号前缀
    private final int verHead;

    GlassMode(int mode, int vid, int pid, int verHead) {
        this.mode = mode;
        this.vid = vid;
        this.pid = pid;
        this.verHead = verHead;
    }

    public int getVid() {
        return vid;
    }

    public int getPid() {
        return pid;
    }

    public int getVerHead() {
        return verHead;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Compares against the vendor id every entry carries (0x0035ca equals 0x35ca).
     */
    public static boolean isVidAvailable(int vid) {
        return vid == 0x0035ca;
    }

    public static GlassMode matchPid(int pid) {
        // Product ids are distinct, so at most one entry matches: 0x1013 gives N6_PLUS_APP, and an
        // unknown id gives null.
        for (GlassMode glassMode : values()) {
            if (glassMode.getPid() == pid) {
                return glassMode;
            }
        }
        return null;
    }

    public static GlassMode matchMode(int mode) {
        // Three entries share each mode, and the scan stops at the first declared, so APP always
        // gives N6_APP and BOOT gives N6_BOOT.
        for (GlassMode glassMode : values()) {
            if (glassMode.getMode() == mode) {
                return glassMode;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Only the ordinal is written, so writer and reader must see the constants in the same
        // order; reordering or inserting entries changes what a parcel decodes to.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<GlassMode> CREATOR = new Creator<GlassMode>() {
        @Override
        public GlassMode createFromParcel(Parcel source) {
            // An int outside 0..5 makes this array index throw.
            return values()[source.readInt()];
        }

        @Override
        public GlassMode[] newArray(int size) {
            return new GlassMode[size];
        }
    };
}
