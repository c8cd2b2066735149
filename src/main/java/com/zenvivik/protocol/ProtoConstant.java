/*
 * Shared protocol constants: a sign string, the two neckband model codes that are also passed to
 * onboarding, and fixed numeric limits and default sizes.
 */
package com.zenvivik.protocol;

public class ProtoConstant {

    public static final String SIGN = "IXNORIA";
    public static final String NECKBAND_N8 = "N8";
    public static final String NECKBAND_P8 = "P8";

    public static final int MANUFACTURER_DEVICE_ID = 1;
    public static final int MAX_BYTE_SIZE = 20;
    public static final int DEF_OUT_WIDTH = 1920;
    public static final int DEF_OUT_HEIGHT = 1080;
    public static final int DEF_IN_SIZE = 1080;

    private ProtoConstant() {
    }

}
