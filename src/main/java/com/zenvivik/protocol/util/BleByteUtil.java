/*
 * Converts between Java ints and the little-endian byte layouts used in BLE packets, in 1-, 2- and
 * 4-byte widths. The flag-taking entry points pick between the signed (two's-complement) and
 * unsigned helpers further down. XY touch coordinates are packed as two little-endian 16-bit
 * values. It also compares byte arrays and draws random 0–255 packet ids. All members are static
 * and hold no shared state.
 */
package com.zenvivik.protocol.util;

import com.zenvivik.protocol.event.touch.TouchEventValue;

import java.security.SecureRandom;

public class BleByteUtil {

    private BleByteUtil() { }

    public static byte intToByte(int value, boolean signed) {
        if (signed) {
            return intToByteSigned(value);
        }
        return intToByteUnsigned(value);
    }

    /**
     * A signed read returns the byte as-is, while an unsigned read widens it through 0xff. For
     * example, stored byte 0xC8 reads as -56 signed and 200 unsigned.
     */
    public static int byteToInt(byte value, boolean signed) {
        if (signed) {
            return byteToIntSigned(value);
        }
        return byteToIntUnsigned(value);
    }

    /**
     * 按照无符号规则，将byte转为int（0～255）
     */
    public static int byteToIntUnsigned(byte value) {
        return Byte.toUnsignedInt(value);
    }

    public static byte[] intToBytes2(int value, boolean signed) {
        if (signed) {
            return intToBytes2Signed(value);
        }
        return intToBytes2Unsigned(value);
    }

    public static int bytes2ToInt(byte[] value, boolean signed) {
        if (signed) {
            return bytes2ToIntSigned(value);
        }
        return bytes2ToIntUnsigned(value);
    }

    /**
     * 按照补码规则，将int（-32768～32767）转为byte，缩减为2个字节（小端序）
     */
    public static byte[] intToBytes2Signed(int value) {
        byte[] bytes = new byte[2];

        final int MASK = 0xff;
        bytes[0] = (byte) (value & MASK);
        bytes[1] = (byte) ((value >> 8) & MASK);

        return bytes;
    }

    /**
     * 按照补码规则，将2个字节的byte转为int
     */
    public static int bytes2ToIntSigned(byte[] value) {
        // value[1] is not masked, so its sign extends into the upper bits. For example, {0xFE,
        // 0xFF} gives 0xFE | 0xFFFFFF00 = -2.
        return (value[0] & 0xff) | (value[1] << 8);
    }

    /**
     * 按照无符号规则，将int（0～65535）转为byte，缩减为2个字节（小端序）
     */
    public static byte[] intToBytes2Unsigned(int value) {
        byte[] bytes = new byte[2];

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (value >> (i * 8));
        }

        return bytes;
    }

    /**
     * 按照无符号规则，将2个字节的byte转为int
     */
    public static int bytes2ToIntUnsigned(byte[] value) {
        int v = 0;

        for (int i = 0; i < 2; i++) {
            // Each byte is masked before shifting, so the high byte never sign-extends. For
            // example, {0xFE, 0xFF} gives 65534.
            v = v | ((value[i] & 0xff) << (i * 8));
        }

        return v;
    }

    /**
     * Writes all 32 bits, low byte first; bytesToInt reads back only the first 4 elements.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (value >> (i * 8));
        }

        return bytes;
    }

    public static int bytesToInt(byte[] value) {
        int r = 0;

        for (int i = 0; i < 4; i++) {
            r = r | (Byte.toUnsignedInt(value[i]) << (i * 8));
        }

        return r;
    }

    public static byte[] XYToBytes(short x, short y) {
        return new byte[]{(byte) (x & 0x00ff), (byte) ((x >> 8) & 0x00ff), (byte) (y & 0x00ff), (byte) ((y >> 8) & 0x00ff)};
    }

    public static short[] bytesToXY(byte[] v) {
        return bytesToXY(v, 1.0f, 1.0f);
    }

    public static short[] bytesToXY(byte[] v, float scaleX, float scaleY) {
        short x = (short) ((v[0] & 0xff) | ((v[1] & 0xff) << 8));
        short y = (short) ((v[2] & 0xff) | ((v[3] & 0xff) << 8));
        // Scaling is done in float and then truncated back to short. For example, bytes {0x10,
        // 0x01} give x = 272, which becomes 136 at scaleX 0.5.
        return new short[]{(short) (x * scaleX), (short) (y * scaleY)};
    }

    public static boolean equals(byte[] bytes, byte[] bytes2) {
        // Arrays of different lengths are unequal even if they share a prefix; a null argument
        // throws on .length.
        if (bytes.length != bytes2.length) {
            return false;
        }

        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != bytes2[i]) {
                return false;
            }
        }

        return true;
    }

    public static boolean isXYNone(byte[] v) {
        return equals(v, TouchEventValue.XY_NONE_BYTES);
    }

    /**
     * 随机命令包ID
     *
     * @return (0 <= value <= 255)
     */
    public static int randomPackageId() {
        // A new generator is made on each call; nextInt(256) yields 0–255 inclusive.
        SecureRandom random = new SecureRandom();
        return random.nextInt(256);
    }

    public static int byteToIntSigned(byte value) {
        return value;
    }

    public static byte intToByteSigned(int value) {
        return (byte) value;
    }

    public static byte intToByteUnsigned(int value) {
        // Keeps only the low 8 bits, so 200 is stored as byte -56, and byteToIntUnsigned maps it
        // back to 200.
        return (byte) (value & 0x00ff);
    }

}
