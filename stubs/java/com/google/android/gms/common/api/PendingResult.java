// Stand-in for Google Play services' pending result (part of the local Google Drive replacement).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * A call that runs when its result is asked for: await() runs it on the calling thread,
 * setResultCallback runs it and hands the result to the callback on the main thread.
 */
public class PendingResult<R extends Result> {
	private final Callable<R> call;

	public PendingResult(Callable<R> call) {
		this.call = call;
	}

	public R await() {
		try {
			return call.call();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		final R result = await();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
