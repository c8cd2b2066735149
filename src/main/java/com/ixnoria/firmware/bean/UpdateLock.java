package com.ixnoria.firmware.bean;

import android.os.SystemClock;

/**
 * Stop flag: false until setTerminated(true); false again clears it. It also carries the wakeup
 * that an updater's worker waits for while the glasses re-enumerate.
 */
public class UpdateLock {

    boolean terminated = false;

    // Set by wakeup so a wakeup is kept until the worker waits.
    private boolean wakeupPending = false;

    public boolean terminated() {
        return terminated;
    }

    public void setTerminated(boolean terminated) {
        this.terminated = terminated;
    }

    /**
     * Drops a wakeup left from earlier, before the step that leads to the next one.
     */
    public synchronized void clearWakeup() {
        wakeupPending = false;
    }

    /**
     * Sets the terminated flag and wakes the waiting worker, or the next waitWakeup.
     */
    public synchronized void wakeup(boolean terminated) {
        setTerminated(terminated);
        wakeupPending = true;
        notify();
    }

    /**
     * Waits for a wakeup or until the timeout, which must be positive, has passed.
     *
     * @return whether the lock is terminated
     */
    public synchronized boolean waitWakeup(long timeout) throws InterruptedException {
        long deadline = SystemClock.elapsedRealtime() + timeout;
        long remaining;
        while (!wakeupPending && (remaining = deadline - SystemClock.elapsedRealtime()) > 0) {
            wait(remaining);
        }
        wakeupPending = false;
        return terminated;
    }
}
