/*
 * Maps the lowercase strings "mcu" and "dp" to update-kind constants, and back again through
 * getType.
 */
package com.zenvivik.glasssdk.core;

import android.text.TextUtils;

public enum UpdateType {
    MCU("mcu"),
    DP("dp");

    private final String type;

    UpdateType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static UpdateType type(String type) {
        // Null, empty or any other string gives null; matching is case-sensitive, so "MCU" also
        // gives null.
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        switch (type) {
            case "mcu":
                return MCU;
            case "dp":
                return DP;
            default:
                return null;
        }
    }
}
