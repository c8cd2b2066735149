package com.zenvivik.protocol.base;

/**
 * One package of a multi-package event: the event's id, the package's index, the size of its
 * payload and whether it is the last one.
 */
public abstract class BasePackageEvent extends BaseEvent {

    protected int id;
    protected int index;
    protected int size;
    protected PackageState state = PackageState.ONGOING;

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public int getSize() {
        return size;
    }

    public PackageState getState() {
        return state;
    }

    public void setState(PackageState state) {
        this.state = state;
    }

    public boolean isComplete() {
        return state == PackageState.COMPLETE;
    }
}
