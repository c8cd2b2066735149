package com.zenvivik.bleclient.bean.mode;

import com.zenvivik.bleclient.R;

/***
 * @Description: 操控模式
 */
public enum PadMode {
    TOUCHPAD(0, R.string.blec_mode_touch),
    DPAD(1, R.string.blec_mode_dpad),
    AIRMOUSE(2, R.string.blec_mode_airmouse);

    /**
     * The id goes into the mode frame sent to the glasses.
     */
    private final int id;
    private final int nameRes;

    PadMode(int id, int nameRes) {
        this.id = id;
        this.nameRes = nameRes;
    }

    /**
     * Stored by ModeConfig and parsed back with valueOf, so it is the enum name.
     */
    public String getMode() {
        return name();
    }

    public int getId() {
        return id;
    }

    public int getNameRes() {
        return nameRes;
    }
}
