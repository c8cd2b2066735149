/*
 * Builds and parses MCU update frames. A request is the sync word 0xFA55, a command byte, a
 * big-endian 16-bit payload length and then the payload. A response inserts a status byte after
 * the command.
 */
package com.ixnoria.firmware.core.p6s.driver;

import androidx.annotation.NonNull;

import com.ixnoria.firmware.bean.DecodeResult;
import com.ixnoria.firmware.framework.log.VLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class P6SMcuUpdateProto {
    private static final String TAG = "P6SUpdateProto";

    public static final short SYNC_WORD = (short) 0xFA55;  // 同步字
    public static final byte STATUS_SUCCESS = (byte) 0x00;   // 命令正常执行
    public static final int REQUEST_LEN_WITHOUT_DATA = 5;  // 除去存储数据的其他请求数据长度
    public static final int RESPONSE_LEN_WITHOUT_DATA = 6; // 除去读取数据的其他响应数据长度
    public static final int REQUEST_FW_READ_ADDRESS = 0x00004000; // 请求固件读取地址
    public static final int REQUEST_FW_READ_DATA_LENGTH = 6; // 请求固件读取数据长度
    public static final int REQUEST_FW_WRITE_DATA_LENGTH = 256; // 请求固件写入数据长度
    public static final int RESPONSE_FW_READ_MAX_DATA_LENGTH = 256; // 响应固件读取最大数据长度
    public static final byte CMD_FW_START = (byte) 0xE6; // 启动固件升级
    public static final byte CMD_FW_WRITE = (byte) 0xE7; // 写固件数据
    public static final byte CMD_FW_READ = (byte) 0xE8;  // 读固件数据

    /**
     * A null params gives a 5-byte header-only frame; for example, CMD_FW_START encodes to FA 55
     * E6 00 00.
     */
    public static byte[] encode(byte cmd, byte[] params) {
        int paramsLength = params == null ? 0 : params.length;
        ByteBuffer bb = ByteBuffer.allocate(paramsLength + REQUEST_LEN_WITHOUT_DATA);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putShort(SYNC_WORD);
        bb.put(cmd);
        bb.putShort((short) paramsLength);
        if (params != null) {
            bb.put(params);
        }
        return bb.array();
    }

    /**
     * The result stays unsuccessful with error code 100 on a bad sync word, 102 on a command
     * mismatch and 1 on a non-zero status; the payload is read only on success.
     */
    public static DecodeResult decode(@NonNull byte[] buffer, short cmd) {
        DecodeResult result = new DecodeResult(false);
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        bb.order(ByteOrder.BIG_ENDIAN);
        // A frame shorter than its header or its stated length makes ByteBuffer throw
        // BufferUnderflowException instead of returning a failed result.
        short syncWord = bb.getShort();
        if (syncWord != SYNC_WORD) {
            VLog.e(TAG, "SyncWord error: " + syncWord);
            result.setErrorCode(100);
            return result;
        }
        byte responseCmd = bb.get();
        // Both sides are sign-extended before comparing, so a byte constant such as 0xE6 passed as
        // a short (-26) still matches.
        if (cmd != responseCmd) {
            VLog.e(TAG, "Expected cmd: " + cmd + ", but received: " + responseCmd);
            result.setErrorCode(102);
            return result;
        }
        byte responseStatus = bb.get();
        if (responseStatus != STATUS_SUCCESS) {
            VLog.e(TAG, "Status error: " + responseStatus);
            result.setErrorCode(1);
        } else {
            result.setSuccess(true);
            short responseLength = bb.getShort();
            // A length of 0, or one above 0x7FFF that reads as negative, leaves no data set.
            if (responseLength > 0) {
                byte[] params = new byte[responseLength];
                bb.get(params);
                result.setData(params);
            }
        }
        return result;
    }
}
