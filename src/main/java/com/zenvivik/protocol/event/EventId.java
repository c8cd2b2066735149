/*
 * Holds the one-byte type codes that the encoders here write into byte 0 of each packet, so a
 * reader can tell event kinds apart; in this class the codes 12 to 14 have no name.
 */
package com.zenvivik.protocol.event;

public class EventId {
    /**
     * Private so the class serves only as a holder of constants and is never instantiated.
     */
    private EventId() {
    }

    public static final byte AUTHORIZE = 1;
    public static final byte SIZE = 2;
    public static final byte TOUCH = 3;
    public static final byte KEY = 4;
    public static final byte MOUSE = 5;
    public static final byte MODE = 6;
    public static final byte TEXT = 7;
    public static final byte INPUT_METHOD = 8;
    public static final byte GESTURE = 9;
    public static final byte VERSION = 10;
    public static final byte AIR_MOUSE = 11;
    public static final byte JSON = 15;
}
