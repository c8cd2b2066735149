/*
 * Turns a JsonEvent into a run of fixed 20-byte packages and back. encodeText cuts the UTF-8 bytes
 * of the JSON into 15-byte slices. encodePackageList wraps each slice in a TextPackageEvent with
 * its index and marks only the last one COMPLETE. encodePackage then writes the header bytes and
 * copies the slice behind them. On the way back, decodePackage reads a single package, and decode
 * joins the slices of an already collected list in list order before turning the bytes into a
 * string.
 */
package com.zenvivik.protocol.event.json;

import com.zenvivik.protocol.base.BasePackageIndex;
import com.zenvivik.protocol.base.PackageState;
import com.zenvivik.protocol.event.EventId;
import com.zenvivik.protocol.event.text.TextEventIndex;
import com.zenvivik.protocol.event.text.TextPackageEvent;
import com.zenvivik.protocol.util.BleByteUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 每个json数据包占用20个字节, 使用 5 byte 表示头信息:
 * 0. json 包标志符: 1 byte
 * 1. json 包序号: 1 byte
 * 2. 包内文本序号: 1 byte 以零开始依次递增。
 * 3. 包内文本尺寸： 1 byte 表示本包文本尺寸，最多 15。
 * 4. is_end: 1 byte 标识是否为最后一个包。
 * 5 ~ 19: text 文本内容。
 */
public class JsonEventProto {

    /**
     * Text bytes per package, the 20-byte package minus the 5 header bytes laid out above;
     * decodePackage also caps declared sizes at this value.
     */
    public static final int TEXT_PACKAGE_SIZE = 15;

    public static byte[] newBytes() {
        byte[] bytes = new byte[20];
        // The flag byte is written as EventId.JSON (15). Bytes past the text stay zero.
        bytes[0] = EventId.JSON;
        return bytes;
    }

    public static List<byte[]> encodePackageList(JsonEvent event) {

        List<byte[]> resultList = new ArrayList<>();

        // Always yields at least one slice, so even an empty JSON string produces one package,
        // marked COMPLETE with size 0.
        List<byte[]> textBytesList = encodeText(event.getJson());
        int size = textBytesList.size();
        int endIndex = size - 1;
        for (int i = 0; i < size; ++i) {
            byte[] value = textBytesList.get(i);
            TextPackageEvent packageEvent = new TextPackageEvent(
                    event.getPackageId(),
                    i, value.length,
                    value);
            // Example: 32 text bytes give slices of 15, 15 and 2, with indexes 0, 1 and 2 and
            // states ONGOING, ONGOING and COMPLETE.
            PackageState state = i == endIndex ? PackageState.COMPLETE : PackageState.ONGOING;
            packageEvent.setState(state);
            byte[] packageBytes = encodePackage(packageEvent);
            resultList.add(packageBytes);
        }

        return resultList;
    }

    public static byte[] encode(JsonEvent event) {
        List<byte[]> packageList = encodePackageList(event);

        // Every package comes from newBytes and so is 20 bytes long; package i starts at offset 20
        // * i, so three packages fill a 60-byte array.
        int length = 20 * packageList.size();
        byte[] result = new byte[length];

        for (int i = 0; i < packageList.size(); ++i) {
            byte[] packageBytes = packageList.get(i);
            System.arraycopy(packageBytes, 0, result, packageBytes.length * i, packageBytes.length);
        }

        return result;
    }

    /**
     * Slices are appended in list order, so the caller must pass one transfer's packages sorted by
     * index; the id is taken from the last package, and an empty list gives an empty string with
     * id 0.
     */
    public static JsonEvent decode(List<TextPackageEvent> list) {
        int size = 0;
        for (TextPackageEvent pkg : list) {
            size += pkg.getSize();
        }

        byte[] bytes = new byte[size];
        int offset = 0;

        int packageId = 0;

        for (TextPackageEvent pkg : list) {
            byte[] textBytes = pkg.getTextBytes();
            System.arraycopy(textBytes, 0, bytes, offset, textBytes.length);
            offset += textBytes.length;

            packageId = pkg.getId();
        }

        // The bytes are decoded only after every slice is joined because encodeText cuts at byte
        // boundaries, so a multi-byte UTF-8 character can straddle two packages.
        String json = new String(bytes, StandardCharsets.UTF_8);
        return new JsonEvent(packageId, json);
    }

    private static byte[] encodePackage(TextPackageEvent event) {
        byte[] bytes = newBytes();
        bytes[BasePackageIndex.PACKAGE_ID] = encodePackageId(event.getId());
        bytes[BasePackageIndex.PACKAGE_INDEX] = encodePackageIndex(event.getIndex());
        bytes[BasePackageIndex.TEXT_SIZE] = encodeTextSize(event.getSize());
        bytes[BasePackageIndex.PACKAGE_STATE] = encodePackageState(event.getState());
        // Copies the whole slice, at most 15 bytes, right after the header; bytes past it keep the
        // zeros from newBytes.
        System.arraycopy(event.getTextBytes(), 0, bytes, TextEventIndex.TEXT_START, event.getTextBytes().length);
        return bytes;
    }

    public static TextPackageEvent decodePackage(byte[] bytes) {
        int packageId = decodePackageId(bytes[BasePackageIndex.PACKAGE_ID]);
        int packageIndex = decodePackageIndex(bytes[BasePackageIndex.PACKAGE_INDEX]);
        int textSize = decodeTextSize((bytes[BasePackageIndex.TEXT_SIZE]));
        // Clamps the declared size so the copy below stays inside the array: a declared 200
        // becomes 15, and an array too short to hold any text gives 0.
        textSize = Math.min(textSize, Math.min(TEXT_PACKAGE_SIZE, Math.max(0, bytes.length - TextEventIndex.TEXT_START)));
        PackageState state = decodePackageState(bytes[BasePackageIndex.PACKAGE_STATE]);
        byte[] textBytes = new byte[textSize];
        System.arraycopy(bytes, TextEventIndex.TEXT_START, textBytes, 0, textSize);

        return new TextPackageEvent(packageId,
                packageIndex, textSize, state, textBytes);
    }

    private static byte encodePackageId(int packageId) {
        return BleByteUtil.intToByte(packageId, false);
    }

    private static int decodePackageId(byte byteValue) {
        return BleByteUtil.byteToInt(byteValue, false);
    }

    private static byte encodePackageIndex(int packageIndex) {
        return BleByteUtil.intToByte(packageIndex, false);
    }

    private static int decodePackageIndex(byte byteValue) {
        return BleByteUtil.byteToInt(byteValue, false);
    }

    private static byte encodeTextSize(int textSize) {
        return BleByteUtil.intToByte(textSize, false);
    }

    private static int decodeTextSize(byte byteValue) {
        return BleByteUtil.byteToInt(byteValue, false);
    }

    private static byte encodePackageState(PackageState state) {
        return BleByteUtil.intToByte(state.getState(), false);
    }

    private static PackageState decodePackageState(byte byteValue) {
        int value = BleByteUtil.byteToInt(byteValue, false);
        for (PackageState state : PackageState.values()) {
            if (state.getState() == value) {
                return state;
            }
        }
        // A state byte that matches no PackageState is read as ONGOING.
        return PackageState.ONGOING;
    }


    private static List<byte[]> encodeText(String string) {
        List<byte[]> list = new ArrayList<>();
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;

        // Full 15-byte slices come first, and a remainder slice is then always added even when
        // empty, so 30 bytes yield 15, 15 and 0, and the empty slice is the one carrying COMPLETE.
        int validPackageSize = length / TEXT_PACKAGE_SIZE;
        for (int i = 0; i < validPackageSize; ++i) {
            byte[] packageBytes = new byte[TEXT_PACKAGE_SIZE];
            System.arraycopy(bytes, i * TEXT_PACKAGE_SIZE, packageBytes, 0, TEXT_PACKAGE_SIZE);

            list.add(packageBytes);
        }

        // 剩余部分作为最后一个包（可能为空）
        int lastLength = length % TEXT_PACKAGE_SIZE;
        byte[] packageBytes = new byte[lastLength];
        System.arraycopy(bytes, validPackageSize * TEXT_PACKAGE_SIZE, packageBytes, 0, lastLength);
        list.add(packageBytes);

        return list;
    }
}
