/*
 * Extends the HttpClient MultipartEntity so that writing it out reports progress. writeTo wraps
 * the target stream in a CountingOutputStream, which forwards each write and then passes the
 * running byte total to the ProgressListener.
 */
package com.cysanix.cfw.old.internal.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
	public static interface ProgressListener {
        void transferred(long num);
    }

	public static class CountingOutputStream extends FilterOutputStream {
	    private final ProgressListener listener;
	    private long transferred;

	    public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
	        super(out);
	        this.listener = listener;
	        this.transferred = 0;
	    }

	    /**
	     * The total is cumulative for this stream; for example, writes of 100 and 50 bytes report
	     * 100, then 150. The listener must be non-null, because it is called on every write.
	     */
	    public void write(byte[] b, int off, int len) throws IOException {
	        out.write(b, off, len);
	        this.transferred += len;
	        this.listener.transferred(this.transferred);
	    }

	    public void write(int b) throws IOException {
	        out.write(b);
	        this.transferred++;
	        this.listener.transferred(this.transferred);
	    }
	}
	
	private final ProgressListener listener;

	public ProgressMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public ProgressMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public ProgressMultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset,
			final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A new counter is made on each writeTo call, so every serialization of the entity counts
		// from 0.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

}
