package com.zenvivik.common.base;

/**
 * A list row that knows its place in the list, so its background can round the right corners.
 */
public class BaseItem {

    public enum PositionType {
        TOP,
        MID,
        BOTTOM,
        SINGLE
    }

    private PositionType positionType = PositionType.SINGLE;
    private int position;

    public PositionType getPositionType() {
        return positionType;
    }

    public void setPositionType(PositionType positionType) {
        this.positionType = positionType;
    }

    /**
     * For example index 0 of 3 is TOP, 1 is MID, 2 is BOTTOM, and the only row is SINGLE.
     */
    public void setPositionType(int index, int count) {
        position = index;
        if (count <= 1) {
            positionType = PositionType.SINGLE;
        } else if (index == 0) {
            positionType = PositionType.TOP;
        } else if (index == count - 1) {
            positionType = PositionType.BOTTOM;
        } else {
            positionType = PositionType.MID;
        }
    }

    public int getPosition() {
        return position;
    }
}
