/*
 * Maps four touch pointers to ids 0 to 3 and to a four-int block from XyIndexTable. get scans
 * values() in order and returns null for an id that matches none, such as 4 or -1.
 */
package com.zenvivik.ble.protocol.event.touch;

public enum TouchPointerIndex {
    POINTER_1(0, TouchPointerIndex.XyIndexTable.POINTER_1_INDICES),
    POINTER_2(1, TouchPointerIndex.XyIndexTable.POINTER_2_INDICES),
    POINTER_3(2, TouchPointerIndex.XyIndexTable.POINTER_3_INDICES),
    POINTER_4(3, TouchPointerIndex.XyIndexTable.POINTER_4_INDICES);

    private final int pointerId;
    private final int[] xyIndex;

    TouchPointerIndex(int pointerId, int[] xyIndices) {
        this.pointerId = pointerId;
        this.xyIndex = xyIndices;
    }

    public static TouchPointerIndex get(int id) {
        for (TouchPointerIndex p : values()) {
            if (p.getPointerId() == id) {
                return p;
            }
        }
        return null;
    }

    public int getPointerId() {
        return pointerId;
    }

    /**
     * Returns the table's own array rather than a copy, so writing into it changes the entry every
     * caller sees.
     */
    public int[] getXYIndex() {
        return xyIndex;
    }

    /**
     * Blocks are consecutive runs of four, each starting four higher than the last: 4 to 7 for id
     * 0, through 16 to 19 for id 3.
     */
    public interface XyIndexTable {
        int[] POINTER_1_INDICES = new int[]{4, 5, 6, 7};
        int[] POINTER_2_INDICES = new int[]{8, 9, 10, 11};
        int[] POINTER_3_INDICES = new int[]{12, 13, 14, 15};
        int[] POINTER_4_INDICES = new int[]{16, 17, 18, 19};
    }
}
