/*
 * Groups the integer codes used in USB messages. Key holds the command identifiers for reading or
 * setting device state, and Value holds fixed payload values such as brightness bounds, 2D/3D
 * display modes and off/on.
 */
package com.ixnoria.firmware.util;

/**
 * Keys and values of USB messages.
 */
public class MsgConstant {
    private MsgConstant() {
    }

    public static class Key {
        public static final int GET_FW_VERSION_FROM_DEVICE = 0x01;
        public static final int GET_SN = 0x10;

        /**
         * Get and set commands come in pairs with consecutive codes, e.g. GET_BRIGHTNESS 0x05 and
         * SET_BRIGHTNESS 0x06.
         */
        public static final int GET_BRIGHTNESS = 0x05;
        public static final int SET_BRIGHTNESS = 0x06;

        public static final int GET_2D_3D = 0x07;
        public static final int SET_2D_3D = 0x08;
        public static final int SET_IMU = 0x15;

        public static final int REBOOT_APP = 0x0D;
        public static final int SET_FILM = 0x0E;
        public static final int SET_OLED = 0x0107;

        public static final int GET_FW_VERSION_7911_FROM_BIN = 0x0B;
        public static final int GET_FW_VERSION_7911_FROM_DEVICE = 0x16;
    }

    public static class Value {
        public static final int BRIGHTNESS_MIN = 1;
        public static final int BRIGHTNESS_MAX = 6;
        public static final int DISPLAY_2D = 0x31;
        public static final int DISPLAY_3D = 0x32;

        public static final int CLOSE = 0x00;
        public static final int OPEN = 0x01;
    }
}
