/*
 * Splits a text across 20-byte frames and joins received frames back into text. encodeText cuts
 * the UTF-8 bytes into 15-byte chunks plus a remainder chunk. encodePackageList wraps each chunk
 * in a TextPackageEvent with the event's package id, its position and its byte count, and
 * encodePackage writes that header and the chunk into a fresh frame. decodePackage turns one frame
 * back into a TextPackageEvent, and decode joins a list of them in list order. The bytes are
 * decoded as UTF-8 only after joining, so a multi-byte character split across two frames comes out
 * whole.
 */
package com.zenvivik.protocol.event.text;

import com.zenvivik.protocol.base.PackageState;
import com.zenvivik.protocol.event.EventId;
import com.zenvivik.protocol.util.BleByteUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 文本事件 proto
 * 文本长度：不做限制
 * 分包发送。每一个 byte[] 发送前先转化成 TextPackageEvent，再编码
 * 接收后 TextPackageEvent 按列表顺序组合
 */
public class TextEventProto {
    /**
     *  BLE 蓝牙传输的 byte[]，存储最大的字节个数
     */
    public static final int TEXT_PACKAGE_SIZE = 15;

    public static byte[] newBytes() {
        byte[] textBytes =  new byte[20];
        // 事件类型
        textBytes[0] = EventId.TEXT;
        return textBytes;
    }

    /**
     * 编码文本，返回文本分包的 包列表
     */
    public static List<byte[]> encodePackageList(TextEvent event) {
        List<byte[]> encodeList = new ArrayList<>();
        List<byte[]> textBytesList = encodeText(event.getText());
        int packageSize = textBytesList.size();
        // encodeText always returns at least one chunk, so lastIndex is never negative.
        int lastIndex = packageSize - 1;
        // Each chunk's position in the list becomes its package index. A 31-byte text gives chunks
        // of 15, 15 and 1 bytes with indexes 0, 1 and 2.
        for (int i = 0; i < packageSize; i++) {
            // 存储块
            byte[] textBytes = textBytesList.get(i);
            int textSize = textBytes.length;
            TextPackageEvent packageEvent = new TextPackageEvent(event.getPackageId(), i, textSize, textBytes);
            // Only the final chunk gets COMPLETE and all earlier ones get ONGOING. A text with one
            // chunk therefore sends a single COMPLETE frame.
            packageEvent.setState(i == lastIndex ? PackageState.COMPLETE : PackageState.ONGOING);
            encodeList.add(encodePackage(packageEvent));
        }
        return encodeList;
    }

    /**
     * 编码文本，返回文本分包的 byte[]
     */
    public static byte[] encode(TextEvent event) {
        List<byte[]> byteGroupList = encodePackageList(event);
        // Every frame from encodePackage is 20 bytes, so frame i lands at offset i * 20. Three
        // frames give a 60-byte array.
        int textLength = byteGroupList.size() * 20;
        byte[] textBytes = new byte[textLength];
        for(int i = 0; i < byteGroupList.size(); i++) {
            byte[] bytes = byteGroupList.get(i);
            System.arraycopy(bytes, 0, textBytes, i * bytes.length, bytes.length);
        }
        return textBytes;
    }

    /**
     * 文本包拼接成事件
     */
    public static TextEvent decode(List<TextPackageEvent> packageEventList) {
        // 组成总大小
        int totalSize = 0;
        // The total is the sum of each package's size field, and the loop below copies each
        // textBytes array in full. Lists built by decodePackage keep these equal, because both
        // come from the same clamped size.
        for (TextPackageEvent packageEvent : packageEventList) {
            totalSize += packageEvent.getSize();
        }

        byte[] totalBytes = new byte[totalSize];
        // The id comes from the last package in the list. An empty list yields id 0 and an empty
        // string, and the index field is not used to reorder packages.
        int id = 0;
        int idx = 0;
        for (TextPackageEvent packageEvent : packageEventList) {
            byte[] bytes = packageEvent.getTextBytes();
            System.arraycopy(bytes, 0, totalBytes, idx, bytes.length);
            idx += bytes.length;
            id = packageEvent.getId();
        }
        String text = new String(totalBytes, StandardCharsets.UTF_8);
        return new TextEvent(id, text);
    }

    /********************************* 文本包 *********************************/

    /**
     * 编码 TextPackageEvent
     */
    private static byte[] encodePackage(TextPackageEvent packageEvent) {
        // A chunk from encodeText is at most 15 bytes, so copying it from TEXT_START (5) ends by
        // byte 19 of the 20-byte frame.
        byte[] textBytes = newBytes();
        textBytes[TextEventIndex.PACKAGE_ID] = encodePackageId(packageEvent.getId());
        textBytes[TextEventIndex.PACKAGE_INDEX] = encodePackageIndex(packageEvent.getIndex());
        textBytes[TextEventIndex.TEXT_SIZE] = encodeTextSize(packageEvent.getSize());
        textBytes[TextEventIndex.PACKAGE_STATE] = encodePackageState(packageEvent.getState());

        byte[] eventTextBytes = packageEvent.getTextBytes();
        System.arraycopy(eventTextBytes, 0, textBytes, TextEventIndex.TEXT_START, eventTextBytes.length);
        return textBytes;
    }

    /**
     * 解码 TextPackageEvent
     */
    public static TextPackageEvent decodePackage(byte[] bytes) {
        int id = decodePackageId(bytes[TextEventIndex.PACKAGE_ID]);
        int index = decodePackageIndex(bytes[TextEventIndex.PACKAGE_INDEX]);
        int size = decodeTextSize(bytes[TextEventIndex.TEXT_SIZE]);
        // The size byte is clamped to at most 15 and to the bytes actually present after index 5.
        // A size of 200 in a 20-byte frame becomes 15, and a 12-byte array allows at most 7.
        int maxSize = Math.max(0, Math.min(TEXT_PACKAGE_SIZE, bytes.length - TextEventIndex.TEXT_START));
        size = Math.max(0, Math.min(size, maxSize));
        PackageState state = decodePackageState(bytes[TextEventIndex.PACKAGE_STATE]);
        byte[] textBytes = new byte[size];
        System.arraycopy(bytes, TextEventIndex.TEXT_START, textBytes, 0, size);
        return new TextPackageEvent(id, index, size, state, textBytes);
    }

    /**
     * id: int
     * 最大值 255 - 1 字节长度
     */
    private static byte encodePackageId(int id) {
        return BleByteUtil.intToByte(id, false);
    }

    private static int decodePackageId(byte idByte) {
        return BleByteUtil.byteToInt(idByte, false);
    }

    /**
     * index: int
     * 最大值 255 - 1 字节长度
     */
    private static byte encodePackageIndex(int index) {
        return BleByteUtil.intToByte(index, false);
    }

    private static int decodePackageIndex(byte indexByte) {
        return BleByteUtil.byteToInt(indexByte, false);
    }

    /**
     * size: int
     * 最大值 255 - 1 字节长度
     */
    private static byte encodeTextSize(int textSize) {
        return BleByteUtil.intToByte(textSize, false);
    }

    private static int decodeTextSize(byte sizeByte) {
        return BleByteUtil.byteToInt(sizeByte, false);
    }

    /**
     * state: PackageState
     * 状态值 - 1 字节长度
     */
    private static byte encodePackageState(PackageState state) {
        return BleByteUtil.intToByte(state.getState(), false);
    }

    /**
     * Any state value that matches no PackageState falls back to ONGOING instead of failing.
     */
    private static PackageState decodePackageState(byte stateByte) {
        int state = BleByteUtil.byteToInt(stateByte, false);
        for (PackageState item : PackageState.values()) {
            if (item.getState() == state) {
                return item;
            }
        }
        return PackageState.ONGOING;
    }

    /********************************* 文本处理 *********************************/

    /**
     * 编码文本，返回文本分包的 byte[]
     */
    private static List<byte[]> encodeText(String text) {
        List<byte[]> bytesList = new ArrayList<>();
        byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
        // 拆分
        int textLength = textBytes.length;
        // Integer division gives the number of full 15-byte chunks. For 31 bytes that is 2,
        // leaving a remainder of 1.
        int groupSize = textLength / TEXT_PACKAGE_SIZE;
        for (int i = 0; i < groupSize; i++) {
            byte[] bytes = new byte[TEXT_PACKAGE_SIZE];
            System.arraycopy(textBytes, i * TEXT_PACKAGE_SIZE, bytes, 0, TEXT_PACKAGE_SIZE);
            bytesList.add(bytes);
        }
        // 最后的一点字节
        int lastSize = textLength % TEXT_PACKAGE_SIZE;
        byte[] lastBytes = new byte[lastSize];
        System.arraycopy(textBytes, groupSize * TEXT_PACKAGE_SIZE, lastBytes, 0, lastSize);
        // The remainder chunk is always added, even when empty. A 30-byte text therefore yields
        // 15, 15 and an empty chunk, and an empty text yields a single empty chunk.
        bytesList.add(lastBytes);
        return bytesList;
    }
}
