/*
 * Encodes an Android MotionEvent into a 20-byte touch frame. newData sets the event id and frame
 * id 0 and marks all four finger slots with XY_NONE_BYTE. encode then walks the event's pointers
 * and skips any whose id TouchPointerIndex does not map, which leaves only ids 0 to 3. For each
 * mapped pointer it writes the masked action and that pointer's four coordinate bytes, so fingers
 * missing from the event keep the absent marker.
 */
package com.zenvivik.protocol.event.touch;

import android.util.Log;
import android.view.MotionEvent;

import com.zenvivik.protocol.event.EventId;
import com.zenvivik.protocol.util.BleByteUtil;

/**
 * 触摸事件 proto
 * 只处理 pointer id 为 0~3 的手指，其余手指不处理
 * 动作：1 个字节
 * 四指：16 个字节
 */
public class TouchEventProto {
    private static final String TAG = "TouchEventProto";

    public static final int MAX_POINTER_SIZE = TouchPointerIndex.values().length;

    public static byte[] newData() {
        byte[] touchData =  new byte[20];
        // 事件类型
        touchData[0] = EventId.TOUCH;
        // 帧 id
        touchData[1] = 0;
        // 初始化坐标，表示没有该手指
        touchData[4] = TouchEventValue.XY_NONE_BYTE;
        touchData[5] = TouchEventValue.XY_NONE_BYTE;
        touchData[6] = TouchEventValue.XY_NONE_BYTE;
        touchData[7] = TouchEventValue.XY_NONE_BYTE;
        touchData[8] = TouchEventValue.XY_NONE_BYTE;
        touchData[9] = TouchEventValue.XY_NONE_BYTE;
        touchData[10] = TouchEventValue.XY_NONE_BYTE;
        touchData[11] = TouchEventValue.XY_NONE_BYTE;
        touchData[12] = TouchEventValue.XY_NONE_BYTE;
        touchData[13] = TouchEventValue.XY_NONE_BYTE;
        touchData[14] = TouchEventValue.XY_NONE_BYTE;
        touchData[15] = TouchEventValue.XY_NONE_BYTE;
        touchData[16] = TouchEventValue.XY_NONE_BYTE;
        touchData[17] = TouchEventValue.XY_NONE_BYTE;
        touchData[18] = TouchEventValue.XY_NONE_BYTE;
        touchData[19] = TouchEventValue.XY_NONE_BYTE;
        return touchData;
    }

    public static byte[] encode(MotionEvent event) {
        byte[] touchData = TouchEventProto.newData();
        for (int i = 0; i < event.getPointerCount(); i++) {
            int pointerId = event.getPointerId(i);
            TouchPointerIndex pointerIndex = TouchPointerIndex.get(pointerId);
            if (pointerIndex == null) continue;

            // The action is written inside the loop, so if no pointer has an id from 0 to 3, byte
            // 3 stays 0.
            touchData[TouchEventIndex.ACTION] = encodeAction(event);
            byte[] xyBytes = encodeXY(event, pointerId);
            // The j-th coordinate byte goes to the j-th position in this finger's index array.
            for (int j = 0; j < pointerIndex.getXYIndex().length; j++) {
                touchData[pointerIndex.getXYIndex()[j]] = xyBytes[j];
            }
        }
        return touchData;
    }

    private static byte[] encodeXY(MotionEvent event, int pointerId) {
        try {
            // getX and getY take a pointer index, not an id, so the id is converted first.
            int pointerIndex = event.findPointerIndex(pointerId);
            // The short cast drops the fraction, so 123.7 becomes 123.
            short x = (short) event.getX(pointerIndex);
            short y = (short) event.getY(pointerIndex);
            return BleByteUtil.XYToBytes(x, y);
        } catch (Exception e) {
            // Any failure returns all-absent bytes, so this finger reads as missing from the
            // frame.
            Log.e(TAG, "encodeXY error: " + e.getMessage());
        }

        return TouchEventValue.XY_NONE_BYTES;
    }

    /**
     * 当前 action，获取被压下或释放的结果
     */
    private static byte encodeAction(MotionEvent event) {
        return encodeAction(event.getActionMasked());
    }

    private static byte encodeAction(int action) {
        return BleByteUtil.intToByte(action, false);
    }

    /**
     * Reverses encodeAction using the same flag.
     */
    public static int decodeAction(byte actionByte) {
        return BleByteUtil.byteToInt(actionByte, false);
    }
}
