/*
 * Names the three firmware update targets, MCU, DP and OSD, each of which carries its string form.
 */
package com.zenvivik.glasssdk.bean;

import android.text.TextUtils;

/**
 * description:  UpdateType,  固件升级类型
 */
public enum UpdateType {

    MCU("MCU"),

    DP("DP"),

    OSD("OSD");
    private final String type;

    UpdateType(String type) {
        this.type = type;
    }

    /**
     * Uses a case-sensitive exact match: "MCU" gives MCU, but "mcu", an empty string or null gives
     * null.
     */
    public static UpdateType type(String type) {
        if (TextUtils.isEmpty(type)) return null;
        return switch (type) {
            case "MCU" -> UpdateType.MCU;
            case "DP" -> UpdateType.DP;
            case "OSD" -> UpdateType.OSD;
            default -> null;
        };
    }

    public String getType() {
        return type;
    }
}
