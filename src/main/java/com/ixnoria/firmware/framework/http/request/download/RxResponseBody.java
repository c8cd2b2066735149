/*
 * Wraps an OkHttp response body so that reading it reports the download percentage to a listener.
 * source() wraps the delegate's source once in a counting RxSource and caches the buffered result,
 * so every reader shares one byte count. Content type and length pass straight through from the
 * wrapped body.
 */
package com.ixnoria.firmware.framework.http.request.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class RxResponseBody extends ResponseBody {

    private final ResponseBody mResponseBody;
    private BufferedSource mBufferedSource;
    /**
     * Read at each progress step, so a listener set after reading has started still receives the
     * later percentages.
     */
    private ProgressListener mListener;

    public RxResponseBody(ResponseBody responseBody) {
        this.mResponseBody = responseBody;
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (mBufferedSource == null) {
            mBufferedSource = Okio.buffer(source(mResponseBody.source()));
        }
        return mBufferedSource;
    }

    private Source source(Source source) {
        return new RxSource(source, mResponseBody);
    }

    public void setListener(ProgressListener listener) {
        this.mListener = listener;
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * Counts bytes as they pass and converts the running total into a whole percentage of the
     * declared length.
     */
    private class RxSource extends ForwardingSource {
        private final long mTotalSize;
        private long mReadSize = 0;
        private int mProgress = 0;

        public RxSource(Source delegate, ResponseBody responseBody) {
            super(delegate);
            this.mTotalSize = responseBody.contentLength();
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            // At end of stream read returns -1, which must not be added to the count.
            long bytesRead = super.read(sink, byteCount);
            if (bytesRead > 0) {
                mReadSize += bytesRead;
            }
            // Progress is only known when the body declares a length
            if (mTotalSize > 0) {
                // Integer percentage: for example, 500 of 2000 bytes gives 25. It is reported only
                // when it rises, so the listener sees each value at most once and never sees 0.
                int progress = (int) (mReadSize * 100 / mTotalSize);
                if (progress > mProgress) {
                    mProgress = progress;
                    if (mListener != null) {
                        mListener.onProgress(progress);
                    }
                }
            }
            return bytesRead;
        }
    }
}
