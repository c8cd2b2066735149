/*
 * Two package confirmation states, ONGOING and COMPLETE, each carrying the integer code that
 * getState returns.
 */
package com.zenvivik.ble.protocol.base;

/**
 * ble包确认状态
 */
public enum PackageState {
    ONGOING(0),
    COMPLETE(1);

    private final int state;

    PackageState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
