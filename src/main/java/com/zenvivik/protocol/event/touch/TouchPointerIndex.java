/*
 * Maps Android pointer ids 0 to 3 to the four byte positions of that finger in the touch frame.
 * Each constant pairs a PointerId value with an XYIndex array.
 */
package com.zenvivik.protocol.event.touch;

/**
 * Pointer 枚举类型
 */
public enum TouchPointerIndex {
    POINTER_1(PointerId.POINTER_1, XYIndex.POINTER_1),
    POINTER_2(PointerId.POINTER_2, XYIndex.POINTER_2),
    POINTER_3(PointerId.POINTER_3, XYIndex.POINTER_3),
    POINTER_4(PointerId.POINTER_4, XYIndex.POINTER_4);

    private final int pointerId;
    private final int[] xyIndex;
    TouchPointerIndex(int pointerId, int[] xyIndex) {
        this.pointerId = pointerId;
        this.xyIndex = xyIndex;
    }

    public int[] getXYIndex() {
        return xyIndex;
    }

    public int getPointerId() {
        return pointerId;
    }

    /**
     * Linear search over the four constants. Any other id returns null, and TouchEventProto.encode
     * skips that pointer.
     */
    public static TouchPointerIndex get(int pointerId) {
        for (TouchPointerIndex index : TouchPointerIndex.values()) {
            if (index.getPointerId() == pointerId) {
                return index;
            }
        }
        return null;
    }

    public interface PointerId {
        int POINTER_1 = 0;
        int POINTER_2 = 1;
        int POINTER_3 = 2;
        int POINTER_4 = 3;
    }

    private interface XYIndex {
        /**
         * Each array lists X1, X2, Y1, Y2 for one finger, matching the order in which encode
         * copies coordinate bytes.
         */
        int[] POINTER_1 = new int[]{TouchEventIndex.X1_1, TouchEventIndex.X1_2, TouchEventIndex.Y1_1, TouchEventIndex.Y1_2};
        int[] POINTER_2 = new int[]{TouchEventIndex.X2_1, TouchEventIndex.X2_2, TouchEventIndex.Y2_1, TouchEventIndex.Y2_2};
        int[] POINTER_3 = new int[]{TouchEventIndex.X3_1, TouchEventIndex.X3_2, TouchEventIndex.Y3_1, TouchEventIndex.Y3_2};
        int[] POINTER_4 = new int[]{TouchEventIndex.X4_1, TouchEventIndex.X4_2, TouchEventIndex.Y4_1, TouchEventIndex.Y4_2};
    }
}
