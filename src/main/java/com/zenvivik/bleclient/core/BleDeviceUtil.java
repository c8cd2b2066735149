/*
 * Reads and writes custom attributes kept on a BleDevice under string keys. packageBleDevice runs
 * on each parsed scan result: it decodes a device ID from the manufacturer-specific advertising
 * data, stores it with the signal strength, and sets the model type from whether an ID was found.
 * The getters read these values back. They return null or Integer.MIN_VALUE when an attribute is
 * missing or has the wrong type, and getUid falls back to the Bluetooth address.
 */
package com.zenvivik.bleclient.core;

import android.text.TextUtils;

import com.zenvivik.protocol.ProtoConstant;
import com.zenvivik.protocol.util.BleByteUtil;
import com.ixnoria.blex.model.BleDevice;
import com.ixnoria.blex.model.ScanRecord;

public class BleDeviceUtil {
    //默认名称
    public static final String DEFAULT_DEVICE_NAME = "IXNORIA";
    //自定义属性：属性ID
    public static final String DEVICE_KEY_DID = "device_id";
    //自定义属性：信号强度
    public static final String DEVICE_KEY_RSSI = "rssi";
    //自定义属性：机型
    public static final String DEVICE_KEY_TYPE = "device_type";

    /**
     * @Description: 获取属性ID
     */
    public static String getDeviceId(BleDevice bleDevice) {
        Object device_id = bleDevice.get(DEVICE_KEY_DID);
        // Any value that is not a String gives null, including the null stored when no ID was
        // parsed.
        if (device_id instanceof String) {
            return (String) device_id;
        }
        return null;
    }

    /**
     * @Description: 获取唯一ID，当属性ID不存在时取蓝牙地址为唯一ID
     */
    public static String getUid(BleDevice bleDevice) {
        String deviceId = getDeviceId(bleDevice);
        // A null or empty ID falls through to the address, so devices without manufacturer ID data
        // are keyed by their address.
        if (!TextUtils.isEmpty(deviceId)) return deviceId;
        return bleDevice.getBleAddress();
    }

    /**
     * @Description: 获取信号强度
     */
    public static int getRssi(BleDevice bleDevice) {
        Object rssi = bleDevice.get(DEVICE_KEY_RSSI);
        if (rssi instanceof Integer) {
            return (int) rssi;
        }
        // Integer.MIN_VALUE marks a missing RSSI and sits below any real reading.
        return Integer.MIN_VALUE;
    }

    /**
     * @Description: 获取机型
     */
    public static String getDeviceType(BleDevice bleDevice) {
        Object deviceType = bleDevice.get(DEVICE_KEY_TYPE);
        if (deviceType instanceof String) {
            return (String) deviceType;
        }
        return null;
    }

    /**
     * @Description: 解析设备ID
     */
    public static String parseDeviceId(ScanRecord scanRecord) {
        byte[] idBytes = scanRecord.getManufacturerSpecificData(ProtoConstant.MANUFACTURER_DEVICE_ID);
        // A missing or empty manufacturer block gives null, and packageBleDevice then sets the
        // type to "N8".
        if (idBytes == null || idBytes.length == 0) return null;
        // BleByteUtil turns the bytes into an int, and the ID is kept as that int's decimal
        // string.
        return String.valueOf(BleByteUtil.bytesToInt(idBytes));
    }

    /**
     * @Description: 解析设备
     */
    public static void packageBleDevice(BleDevice bleDevice, ScanRecord scanRecord, int rssi) {
        String deviceId = parseDeviceId(scanRecord);
        // The ID is stored even when it is null, which overwrites any earlier value on the same
        // device object.
        bleDevice.put(DEVICE_KEY_DID, deviceId);
        bleDevice.put(DEVICE_KEY_RSSI, rssi);
        if (TextUtils.isEmpty(deviceId)) {
            bleDevice.put(DEVICE_KEY_TYPE, "N8");
        } else {
            bleDevice.put(DEVICE_KEY_TYPE, "P8");
        }
    }

}
