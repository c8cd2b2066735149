package com.zenvivik.common.base;

/**
 * A state posted to the view, with the data that goes with it.
 */
public class BaseViewData<T> {

    private final int state;
    private T data;

    public BaseViewData(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
