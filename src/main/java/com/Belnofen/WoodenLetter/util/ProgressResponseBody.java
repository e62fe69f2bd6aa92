/*
 * Passes a response body through unchanged while counting the bytes as they are read and reporting
 * the running total to a listener. source() wraps the delegate's source once and caches it, so all
 * reads go through the same counting wrapper. Content type and length come straight from the
 * delegate.
 */
package com.Belnofen.WoodenLetter.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a response body and reports progress as it is read
 * through source().
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody delegate; // 实际的待包装响应体
    private final ProgressListener listener; // 进度回调接口
    private BufferedSource bufferedSource; // 包装完成的BufferedSource

    /**
     * 构造函数，赋值
     */
    public ProgressResponseBody(ResponseBody delegate,ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    public interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * 重写调用实际的响应体的contentType
     *
     */
    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    /**
     * 重写调用实际的响应体的contentLength
     *
     */
    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    /**
     * 重写返回包装后的source
     *
     */
    @Override
    public BufferedSource source() {
        // Built lazily and cached, so repeated calls share one stream and one running total.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(delegate.source()));
        }
        return bufferedSource;
    }

    /**
     * 读取，回调进度接口
     *
     * @param source Source
     * @return Source
     */
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            // Running total for this body only.
            long totalBytes = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // Example: reads of 8192, 8192 and 100 bytes, then -1, report 8192, 16384, 16484
                // and finally 16484 with done true. The listener is called on every read without a
                // null check, so it must be non-null.
                long bytesRead = super.read(sink, byteCount);
                // read()方法返回值是实际读取的字节数，累加得到总共读取的字节数
                totalBytes += (bytesRead != -1 ? bytesRead : 0);

                // 回调，如果contentLength()不知道长度，会返回-1
                listener.update(totalBytes, delegate.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
