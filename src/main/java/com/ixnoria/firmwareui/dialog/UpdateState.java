/*
 * Update dialog states, each with a level; UpdateDialog ignores any move to a lower level unless
 * it is forced.
 */
package com.ixnoria.firmwareui.dialog;

public enum UpdateState {
    DISCONNECTED(1), READY(1), UPDATING(2), SUCCESS(3), FAILURE(3);

    private final int level;

    UpdateState(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
