package com.ixnoria.firmware.bean;

/**
 * The outcome of decoding one reply frame. Error codes: 1 the device reported a failure, 100 bad
 * sync word, 101 bad checksum, 102 wrong message id; 0 when none was set.
 */
public class DecodeResult {

    /**
     * Shared instance for "no reply at all": its setters must not be called.
     */
    public static final DecodeResult FAILURE = new DecodeResult(false);

    private boolean mSuccess;
    private int mErrorCode;
    private byte[] mData;

    public DecodeResult(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }
}
