package com.renvenix.cms.server.network;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream whose skip keeps going when the wrapped stream's skip returns 0
 * before the end of the stream.
 */
class FlushedInputStream extends FilterInputStream {

    public FlushedInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public long skip(long n) throws IOException {
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < n) {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            // A 0 from skip need not mean end of stream, so one byte is read to tell a stall from
            // EOF.
            if (bytesSkipped == 0L) {
                int b = read();
                // At EOF the count skipped so far is returned, which may be less than n.
                if (b < 0) {
                    break;
                } else {
                    bytesSkipped = 1; // we read one byte
                }
            }
            totalBytesSkipped += bytesSkipped;
        }
        return totalBytesSkipped;
    }

}
