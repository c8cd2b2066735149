/*
 * Computes hex digests, MD5 for files and strings or any named algorithm for strings. All of them
 * return lowercase hex from toHexString. Every failure is printed to stderr and returned as an
 * empty string, so callers cannot tell a failed hash from an empty input.
 */
package com.ixnoria.firmware.framework.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * md5 工具类
 */
public class MD5Util {

    /**
     * Algorithm names are looked up case-insensitively by MessageDigest, so the lowercase "md5"
     * resolves to MD5.
     */
    private static final String MD5 = "md5";
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private MD5Util() {

    }

    /**
     * 计算文件的md5
     * @param file 文件
     * @return md5
     */
    public static String md5(File file) {
        // The file is read in 8 KB chunks, so memory use does not grow with file size.
        byte[] buffer = new byte[8192];
        int len;
        FileInputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(MD5);
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }

            return toHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or unreadable file gives "" here instead of throwing.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static String toHexString(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte datum : data) {
            // Each byte becomes two characters, high half first. For example, 0xAB (-85 as a
            // byte): (0xAB & 0xf0) >>> 4 = 10 gives 'a', and 0xAB & 0x0f = 11 gives 'b'. The
            // result is "ab".
            builder.append(HEX_DIGITS[(datum & 0xf0) >>> 4]);
            builder.append(HEX_DIGITS[datum & 0x0f]);
        }
        return builder.toString();
    }

    /**
     * algorithm can be any MessageDigest name, such as "SHA-256". A null or empty str, or an
     * unknown algorithm, gives "".
     */
    public static String decode(String algorithm, String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that encoding.
            messageDigest.update(str.getBytes());
            return toHexString(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String md5(String str) {
        return decode(MD5, str);
    }

}
