// Stand-in for the BLE library's queued write (library not served): data for some devices, sent after a delay.
package com.ixnoria.blex.queue;

import com.ixnoria.blex.model.BleDevice;

public class RequestTask {
    private final BleDevice[] mDevices;
    private final byte[] mData;
    private final long mDelay;

    private RequestTask(Builder builder) {
        mDevices = builder.mDevices;
        mData = builder.mData;
        mDelay = builder.mDelay;
    }

    public BleDevice[] getDevices() {
        return mDevices;
    }

    public byte[] getData() {
        return mData;
    }

    public long getDelay() {
        return mDelay;
    }

    public static class Builder {
        private BleDevice[] mDevices = new BleDevice[0];
        private byte[] mData;
        private long mDelay;

        public Builder devices(BleDevice... devices) {
            mDevices = devices;
            return this;
        }

        public Builder data(byte[] data) {
            mData = data;
            return this;
        }

        public Builder delay(long delay) {
            mDelay = delay;
            return this;
        }

        public RequestTask build() {
            return new RequestTask(this);
        }
    }
}
