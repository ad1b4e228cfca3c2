/*
 * Wraps an Apache HttpEntity so that its body passes through a counting FilterOutputStream while
 * it is written. After every write, that stream reports the running byte total to the listener.
 * Length, content type and chunking all come from the wrapped entity through HttpEntityWrapper.
 */
package net.ixleto.polaris_iexhibition.Tools.Other;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An upload body that reports to a ProgressListener how many bytes it has written so far.
 */
public class ProgressOutHttpEntity extends HttpEntityWrapper {

    /**
     * Called on the writing thread after every write. It is used without a null check, so it must
     * be non-null whenever writeTo runs.
     */
    private final ProgressListener mListener;

    public ProgressOutHttpEntity(HttpEntity entity, ProgressListener listener) {
        super(entity);
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        wrappedEntity.writeTo(new FilterOutputStream(outStream) {
            // The counter lives in the anonymous stream, so each writeTo call, such as a retried
            // request, counts again from zero.
            private long mTransferred = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // The bytes go out before the count changes, so the reported total never exceeds
                // what reached the underlying stream. Three writes of 4096 bytes report 4096, 8192
                // and 12288.
                out.write(b, off, len);
                mTransferred += len;
                mListener.transferred(mTransferred);
            }

            @Override
            public void write(int b) throws IOException {
                // The single-byte path counts one per call; it is needed because
                // FilterOutputStream's array write would otherwise call this method byte by byte.
                out.write(b);
                mTransferred++;
                mListener.transferred(mTransferred);
            }
        });
    }
}
