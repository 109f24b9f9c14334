/*
 * Wraps an input stream so that each read that returns data reports its byte count to an upload
 * listener, letting an upload measure progress as its data is consumed.
 */
package com.dralelix.embeddedlogpusher.s3;

import com.dralelix.embeddedlogpusher.basement.UploadListener;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells the {@link UploadListener} how many bytes each read returned
 */
public class UploadInputStream extends FilterInputStream {

    private final UploadListener listener;

    public UploadInputStream(InputStream in, UploadListener listener) {
        super(in);
        this.listener = listener;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // End of stream returns -1 and reports nothing, so the reported total equals the bytes
        // actually read.
        if (b != -1) {
            listener.onBytesUploaded(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = super.read(b, off, len);
        // A count of -1 at end of stream, or 0 when len is 0, is not reported.
        if (count > 0) {
            listener.onBytesUploaded(count);
        }
        return count;
    }
}
