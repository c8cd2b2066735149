/*
 * Stateless static helpers for the firmware code. They decode device byte strings, check serial
 * numbers and vendor ids, ask for USB permission through a broadcast PendingIntent, open files,
 * parse asset URIs and format USB objects for logs. None of the methods call each other.
 */
package com.ixnoria.firmware.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;

import com.ixnoria.firmware.bean.GlassDevice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FwUtil {
    private static final String TAG = "FwUtil";

    private FwUtil() {
    }

    public static String bytes2Str(byte[] bytes) {
        if (bytes != null) {
            try {
                // Decodes as UTF-8 and removes every NUL, so a zero-padded buffer such as
                // {'A','B',0,0} yields "AB"; a null array yields an empty string.
                return new String(bytes, StandardCharsets.UTF_8).replace("\0", "");
            } catch (UnsupportedOperationException e) {
                return "";
            }
        }
        return "";
    }

    /**
     * "1.5.88" => "1"
     */
    public static String versionPrefix(String version) {
        // Only the first dot counts: "1.5.88" gives "1", ".5" gives the empty string, and a string
        // with no dot gives null.
        int dotIndex = version.indexOf(".");
        if (dotIndex != -1) {
            return version.substring(0, dotIndex);
        }
        return null;
    }

    public static boolean hasUsbPermission(Context context, UsbDevice device) {
        final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return usbManager.hasPermission(device);
    }

    public static void requestUsbPermission(Context context, UsbDevice device, String action) {
        final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        final Intent intent = new Intent(action);
        // The explicit package keeps the broadcast inside this app, so only this app's receiver
        // for the action sees the permission result.
        intent.setPackage(context.getPackageName());
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
        // there and FLAG_UPDATE_CURRENT on older releases; request code 0 with the same action
        // reuses one PendingIntent.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        usbManager.requestPermission(device, permissionIntent);
    }

    public static InputStream newInputStream(String filePath) throws IOException {
        return Files.newInputStream(Paths.get(filePath));
    }

    /**
     * These print overloads put the key in front of a bracketed summary for logging, and a null
     * object prints as key[null] instead of throwing.
     */
    public static String print(String key, UsbEndpoint endpoint) {
        if (endpoint == null) {
            return key + "[null]";
        }
        return key + "[number-" + endpoint.getEndpointNumber() + ", direction-" +
                endpoint.getDirection() + ", type-" + endpoint.getType() + ", address-" + endpoint.getAddress() + "]";
    }

    public static String print(String key, UsbInterface usbInterface) {
        if (usbInterface == null) {
            return key + "[null]";
        }
        return key + "[id-" + usbInterface.getId() + ", name-" + usbInterface.getName() + "]";
    }

    public static String print(String key, UsbDevice device) {
        if (device == null) {
            return key + "[null]";
        }
        return key + "[vid-" + device.getVendorId() + ", pid-" + device.getProductId() + "]";
    }

    public static String parseAssetPath(String uri) {
        final Uri parsedUri = Uri.parse(uri);
        final String path = parsedUri.getPath();
        final String assetFlag = "/android_asset/";
        if (path != null) {
            if (path.startsWith(assetFlag)) {
                return path.substring(assetFlag.length());
            }
        }
        return null;
    }

    /**
     * Returns false if the SN is invalid:
     * <ul>
     *     <li>null or empty</li>
     *     <li>all 0</li>
     *     <li>all 0xFF</li>
     *     <li>no readable ascii</li>
     * </ul>
     */
    public static boolean isValidSn(byte[] sn) {
        if (sn == null || sn.length == 0) {
            return false;
        }

        boolean isAllZero = true;
        boolean isAllFf = true;
        boolean hasReadableAscii = false;

        // One pass sets all three flags; e.g. {0x00, 0x41} is neither all zero nor all 0xFF and
        // 0x41 is printable, so it is valid, while {0x00, 0x7F} is not, because 0x7F lies outside
        // 32..126.
        for (byte b : sn) {
            if (b != 0) {
                isAllZero = false;
            }
            // The cast matters because byte is signed: 0xFF as a byte is -1, and comparing it with
            // the int 255 would never match. For the same reason bytes 0x80 to 0xFF never count as
            // printable.
            if (b != (byte) 0xFF) {
                isAllFf = false;
            }
            if (b >= 32 && b <= 126) {
                hasReadableAscii = true;
            }
        }

        return !isAllZero && !isAllFf && hasReadableAscii;
    }

    public static boolean isVidAvailable(int vid) {
        return vid == GlassDevice.VID;
    }
}
