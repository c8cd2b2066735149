package com.zenvivik.common.bean.event;

/**
 * An event that goes back to a pool after use. Subclasses keep the pool: recycle hands the event
 * back, and prepareForReuse clears it before it is handed out again.
 */
public class BaseRecycleEvent {

    public BaseRecycleEvent() {
    }

    public void recycle() {
    }

    public void prepareForReuse() {
    }
}
