/*
 * Package states with their numeric codes: ONGOING is 0 and COMPLETE is 1.
 */
package com.zenvivik.protocol.base;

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
