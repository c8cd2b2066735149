/*
 * A pooled event carrying three rotation deltas, a mouse button and a reset flag. The static
 * obtain methods take an instance from a free list of recycled events, or allocate one when the
 * list is empty, and then set every field. recycle returns an instance to that list. All free-list
 * access goes through one lock, so events can be obtained and recycled on different threads.
 */
package com.zenvivik.airmouse.bean;

import com.zenvivik.common.bean.event.BaseRecycleEvent;

public class AirMouseEvent extends BaseRecycleEvent {
    /**
     * Cap on pooled instances; recycle does not keep an event once ten are held, leaving it to the
     * garbage collector.
     */
    private static final int MAX_RECYCLED = 10;
    private static final Object gRecyclerLock = new Object();
    /**
     * Head of a singly linked free list threaded through mNext; gRecyclerUsed counts its length.
     */
    private static AirMouseEvent gRecyclerTop = null;
    private static int gRecyclerUsed = 0;

    private AirMouseEvent mNext;
    private float deltaRadianX;
    private float deltaRadianY;
    private float deltaRadianZ;
    private int button;
    private boolean reset = false;

    public AirMouseEvent() {
        super();
    }

    /**
     * The int deltas are widened into the float fields; button and reset keep their defaults,
     * which are 0 (NONE) and false.
     */
    public AirMouseEvent(int deltaRadianX, int deltaRadianY, int deltaRadianZ) {
        this.deltaRadianX = deltaRadianX;
        this.deltaRadianY = deltaRadianY;
        this.deltaRadianZ = deltaRadianZ;
    }

    /**
     * Pops the list head under the lock. mNext is cleared after the lock is released because the
     * instance is already detached and no other thread can reach it.
     */
    private static AirMouseEvent obtain() {
        AirMouseEvent m;
        synchronized (gRecyclerLock) {
            m = gRecyclerTop;
            if (m == null) return new AirMouseEvent();

            gRecyclerTop = m.mNext;
            gRecyclerUsed -= 1;
        }
        m.mNext = null;
        m.prepareForReuse();
        return m;
    }

    public static AirMouseEvent obtain(float deltaRadianX, float deltaRadianY, float deltaRadianZ, int button, boolean reset) {
        final AirMouseEvent m = obtain();
        m.setDeltaRadianX(deltaRadianX);
        m.setDeltaRadianY(deltaRadianY);
        m.setDeltaRadianZ(deltaRadianZ);
        m.setButton(button);
        m.setReset(reset);
        return m;
    }

    public static AirMouseEvent obtain(float deltaRadianX, float deltaRadianY, float deltaRadianZ) {
        return obtain(deltaRadianX, deltaRadianY, deltaRadianZ, MouseButton.NONE, false);
    }

    /**
     * Builds a zero-motion event, used to report a button change or a reset.
     */
    public static AirMouseEvent obtain(int button, boolean reset) {
        return obtain(0, 0, 0, button, reset);
    }

    public float getDeltaRadianX() {
        return deltaRadianX;
    }

    public void setDeltaRadianX(float deltaRadianX) {
        this.deltaRadianX = deltaRadianX;
    }

    public float getDeltaRadianY() {
        return deltaRadianY;
    }

    public void setDeltaRadianY(float deltaRadianY) {
        this.deltaRadianY = deltaRadianY;
    }

    public float getDeltaRadianZ() {
        return deltaRadianZ;
    }

    public void setDeltaRadianZ(float deltaRadianZ) {
        this.deltaRadianZ = deltaRadianZ;
    }

    @MouseButton
    public int getButton() {
        return button;
    }

    public void setButton(@MouseButton int button) {
        this.button = button;
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    @Override
    public final void recycle() {
        // Base-class recycling runs before the push. A push is skipped when ten are already held,
        // so gRecyclerUsed never goes above MAX_RECYCLED.
        super.recycle();
        synchronized (gRecyclerLock) {
            if (gRecyclerUsed < MAX_RECYCLED) {
                gRecyclerUsed = gRecyclerUsed + 1;
                mNext = gRecyclerTop;
                gRecyclerTop = this;
            }
        }
    }

    @Override
    public String toString() {
        return "AirMouseEvent{" +
                "mNext=" + mNext +
                ", deltaRadianX=" + deltaRadianX +
                ", deltaRadianY=" + deltaRadianY +
                ", deltaRadianZ=" + deltaRadianZ +
                ", button=" + button +
                ", reset=" + reset +
                '}';
    }
}
