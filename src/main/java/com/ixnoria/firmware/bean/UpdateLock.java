package com.ixnoria.firmware.bean;

/**
 * Stop flag: false until setTerminated(true); false again clears it.
 */
public class UpdateLock {

    boolean terminated = false;

    public boolean terminated() {
        return terminated;
    }

    public void setTerminated(boolean terminated) {
        this.terminated = terminated;
    }
}
