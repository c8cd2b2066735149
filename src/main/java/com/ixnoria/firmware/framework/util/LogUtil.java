/*
 * Sends log calls to VLog based on FirmwareConfig's debug flag. Debug messages are written only
 * while the flag is on. Errors are always logged, but the full throwable is passed only with the
 * flag on; otherwise just its message is appended to the text.
 */
package com.ixnoria.firmware.framework.util;

import com.ixnoria.firmware.FirmwareConfig;
import com.ixnoria.firmware.framework.log.VLog;

public class LogUtil {

    public static void debug(String tag, String msg, byte[] data) {
        if (FirmwareConfig.instance().isEnableDebugLog()) {
            // Formats bytes as spaced hex, so {0x0A, (byte) 0xFF} becomes "0A FF ", which is added
            // directly after msg.
            String hexStr = StringUtil.bytes2Hex(data);
            VLog.d(tag, msg + hexStr);
        }
    }

    public static void debug(String tag, String msg) {
        if (FirmwareConfig.instance().isEnableDebugLog()) {
            VLog.d(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable e) {
        if (FirmwareConfig.instance().isEnableDebugLog()) {
            VLog.e(tag, msg, e);
        } else {
            if (e == null) {
                VLog.e(tag, msg);
            } else {
                // Only the exception message is kept here, so no stack trace reaches logcat or the
                // handlers.
                VLog.e(tag, msg + ": " + e.getMessage());
            }
        }
    }
}
