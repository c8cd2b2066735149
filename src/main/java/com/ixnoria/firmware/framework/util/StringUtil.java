/*
 * Static string helpers. They pull digits out of text, compare strings with empty values sorted
 * first, parse numbers with a default, and format byte arrays as hex or unsigned decimals. Null
 * and empty strings are handled through TextUtils.isEmpty.
 */
package com.ixnoria.firmware.framework.util;

import android.text.TextUtils;

public class StringUtil {

    private static final int ASCII_0 = 0x30;
    private static final int ASCII_9 = 0x39;

    private StringUtil() {
    }

    /**
     * Keeps only the ASCII digits and joins them, so "v1.2.3" gives 123 and "-5" gives 5. A string
     * with no digits, or more digits than fit in a long, fails to parse and gives 0.
     */
    public static long getNumberFromString(String str) {
        if (TextUtils.isEmpty(str)) return 0;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= ASCII_0 && c <= ASCII_9) {
                builder.append(c);
            }
        }
        try {
            return Long.parseLong(builder.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isLarger(String str1, String str2) {
        return compare(str1, str2) > 0;
    }

    /**
     * Null and empty strings count as equal and come before any non-empty string. Otherwise the
     * order is plain String.compareTo, so "10" comes before "9".
     */
    public static int compare(String str1, String str2) {
        if (TextUtils.isEmpty(str1)) {
            return TextUtils.isEmpty(str2) ? 0 : -1;
        } else {
            return TextUtils.isEmpty(str2) ? 1 : str1.compareTo(str2);
        }
    }

    /**
     * A null, empty or unparsable string returns defVal; for example, str2Long("12a", 0) gives 0.
     */
    public static long str2Long(String str, long defVal) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Long.parseLong(str);
            } catch (NumberFormatException e) {

            }
        }

        return defVal;
    }

    public static int str2Int(String str, int defVal) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {

            }
        }

        return defVal;
    }

    /**
     * Returns true if any argument is null or empty. An empty argument list returns false.
     */
    public static boolean hasEmpty(String... strings) {
        for (String str : strings) {
            if (TextUtils.isEmpty(str)) return true;
        }
        return false;
    }

    public static String bytes2Hex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte datum : data) {
            // %02X prints a byte as two unsigned uppercase digits, so -1 becomes "FF ". Every byte
            // is followed by a space, including the last.
            builder.append(String.format("%02X ", datum));
        }
        return builder.toString();
    }

    public static String bytes2Int(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte datum : data) {
            // Masking with 0xFF gives the unsigned value 0–255, so (byte) -1 becomes "255 ".
            builder.append(datum & 0xFF).append(" ");
        }
        return builder.toString();
    }

    public static int long2Int(long l) {
        // Only values above Integer.MAX_VALUE are clamped. For example, Integer.MAX_VALUE + 1L
        // gives Integer.MAX_VALUE.
        return l > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) l;
    }
}
