/*
 * A multipart HTTP entity that reports upload progress. writeTo wraps the destination stream in
 * CountingOutputStream, which forwards each write and then passes the running byte total to the
 * ProgressListener given at construction.
 */
package com.renvenix.cms.server.network.model;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity
{
	private final ProgressListener listener;

	public CustomMultiPartEntity( final ProgressListener listener )
	{
		super();
		this.listener = listener;
	}

	public CustomMultiPartEntity( final HttpMultipartMode mode, final ProgressListener listener )
	{
		super( mode );
		this.listener = listener;
	}

	public CustomMultiPartEntity( HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener )
	{
		super( mode, boundary, charset );
		this.listener = listener;
	}

	@Override
	public void writeTo( final OutputStream outstream ) throws IOException
	{
		super.writeTo( new CountingOutputStream( outstream, this.listener ) );
	}
    
    
	/**
	 * Receives the cumulative number of bytes written so far, not the size of the last write.
	 */
	public static interface ProgressListener
	{
		void transferred( long num );
	}

	public static class CountingOutputStream extends FilterOutputStream
	{

		private final ProgressListener listener;
		private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super( out );
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write( byte[] b, int off, int len ) throws IOException
		{
			// Forwards the whole block in one call instead of FilterOutputStream's default
			// byte-by-byte loop, so each block is counted once; writes of 4096 and then 100 bytes
			// report 4096, then 4196.
			out.write( b, off, len );
			this.transferred += len;
			this.listener.transferred( this.transferred );
		}

		@Override
		public void write( int b ) throws IOException
		{
			out.write( b );
			this.transferred++;
			this.listener.transferred( this.transferred );
		}
	}
}
