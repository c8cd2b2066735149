/*
 * Shared integer constants: a default update level and the unknown OSD version marker.
 */
package com.ixnoria.firmware.util;

public class FwConstant {
    private FwConstant() {
    }

    public static final int UPDATE_LEVEL = 2;

    public static final int OSD_VERSION_UNKNOWN = 0;
}
