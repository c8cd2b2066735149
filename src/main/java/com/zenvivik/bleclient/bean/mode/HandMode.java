/*
 * Enum of the two hand modes, each holding a string equal to its constant name.
 */
package com.zenvivik.bleclient.bean.mode;

/***
 * @Description: 手持模式
 */
public enum HandMode {
    LEFT("LEFT"),
    RIGHT("RIGHT");

    private final String mode;

    HandMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }
}
