package dravonia.yatoyato.ennlibs.core.request;

import dravonia.yatoyato.ennlibs.core.interfacable.Progressable;
import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.core.message.ObserveHandler;
import dravonia.yatoyato.ennlibs.core.message.ObserveMessage;
import dravonia.yatoyato.ennlibs.core.thread.ThreadPoolBuilder;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Submits requests to a shared pool and polls each future through the handler every
 * mObservingDelayTimeout milliseconds, reporting each outcome once.
 */
public class Requester<T> implements Progressable {

	@SuppressWarnings("unused")
	private static final String TAG = Requester.class.getSimpleName();
	/**
	 * Milliseconds between polls of a pending future.
	 */
	private static final long TIMEOUT_OBSERVING_DELAY_DEFAULT = 100;
	private static final OnResultListener NULL_ON_RESULT_LISTENER = new OnResultListener() {

		@Override
		@SuppressWarnings("unchecked")
		public void onRequestCompleted(Object result, Request request) {
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onRequestFailed(Throwable error, Request request) {
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onRequestCancelled(Request request) {
		}
	};
	private static final OnProgressListener NULL_ON_PROGRESS_LISTENER = new OnProgressListener() {

		@Override
		@SuppressWarnings("unchecked")
		public void onRequestProgressUpdated(int currentSize, int maxSize, Request request) {
		}
	};
	/**
	 * Static, so one pool serves every Requester, and the purge in clear acts on all of them.
	 */
	private static ThreadPoolExecutor sThreadPool = ThreadPoolBuilder.getStableThreadPool();

	private long mObservingDelayTimeout;

	private ObserveHandler mHandler;

	private OnResultListener<T> mResultListener;
	private OnProgressListener<T> mProgressListener;

	private Map<Integer, Request<T>> mPendingRequestIdMap;
	private Map<String, Request<T>> mPendingRequestTagMap;


	public interface OnResultListener<T> {

		void onRequestCompleted(T result, Request<T> request);

		void onRequestFailed(Throwable error, Request<T> request);

		void onRequestCancelled(Request<T> request);
	}

	public interface OnProgressListener<T> {

		void onRequestProgressUpdated(int currentSize, int maxSize, Request<T> request);
	}



	private class FutureObserveHandler extends ObserveHandler {

		private final String TAG = FutureObserveHandler.class.getSimpleName();


		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(ObserveMessage msg) {
			super.handleMessage(msg);
			Request<T> request = (Request<T>) msg.getObj();
			// A null obj means the message was recycled, so the poll is dropped.
			if (request != null) {
				onObserveRequest(request);
			} else {
				StackLog.d(TAG, "The message was recycled. Maybe The message handler was cleared with it.");
			}
		}

	}


	public Requester() {
		initialize();
	}

	protected void initialize() {
		initDataSet();
		initResources();
	}

	private void initDataSet() {
		this.mObservingDelayTimeout = TIMEOUT_OBSERVING_DELAY_DEFAULT;
		this.mPendingRequestIdMap = new HashMap<Integer, Request<T>>();
		this.mPendingRequestTagMap = new HashMap<String, Request<T>>();
	}

	private void initResources() {
		this.mHandler = new FutureObserveHandler();
		this.mResultListener = NULL_ON_RESULT_LISTENER;
		this.mProgressListener = NULL_ON_PROGRESS_LISTENER;
	}


	@Override
	public void onProgressUpdate(int currentSize, int maxSize, int id) {
		// Updates for ids no longer pending are dropped.
		Request<T> request = mPendingRequestIdMap.get(id);
		if (request != null) {
			mProgressListener.onRequestProgressUpdated(currentSize, maxSize, request);
		}
	}

	@SuppressWarnings("unchecked")
	protected void onObserveRequest(Request<T> request) {
		final Future<T> future = request.getFuture();
		// Checked before isDone because a cancelled future also reports done.
		if (future.isCancelled()) {
			mResultListener.onRequestCancelled(request);
			unregisterPendingRequest(request);
		} else if (future.isDone()) {
			try {
				// get does not block here since the future is done. A task exception arrives
				// wrapped in ExecutionException.
				mResultListener.onRequestCompleted(future.get(), request);
			} catch (InterruptedException e) {
				mResultListener.onRequestFailed(e, request);
			} catch (ExecutionException e) {
				mResultListener.onRequestFailed(e, request);
			} finally {
				// Runs even when the listener throws, so the request never stays pending.
				unregisterPendingRequest(request);
			}
		} else {
			// Not finished yet, so poll again after the delay.
			ObserveMessage msg = mHandler.obtainMessage(request.getId(), request);
			mHandler.sendMessageDelayed(msg, mObservingDelayTimeout);
		}
	}

	/**
	 * Execute request
	 * 
	 * @param request
	 */
	public void request(Request<T> request) {
		// A request whose id is already pending is not submitted and gets no callbacks.
		if (mPendingRequestIdMap.containsKey(request.getId())) {
			StackLog.v(TAG, MessageFormat.format("The Requester already processing same request: id: {0}, tag: {1}.", request.getId(), request.getTag()));
		} else {
			// The task may start before the observer is set below. Progress reported that early
			// reaches the no-op observer.
			final Future<T> future = sThreadPool.submit(request);
			ObserveMessage msg = mHandler.obtainMessage();
			request.setFuture(future);
			request.setProgressObserver(this);
			registerPendingRequest(request);
			// what carries the id and obj carries the request. handleMessage reads only obj.
			msg.setWhat(request.getId());
			msg.setObj(request);
			mHandler.sendMessageDelayed(msg, mObservingDelayTimeout);
		}
	}


	/**
	 * Return the request that is processing with passed request id.
	 * 
	 * @param requestId
	 * @return <p>
	 *           request that is processing with passed request id. If request not found, return null.
	 *         </p>
	 */
	public Request<T> findPendingRequest(int requestId) {
		return mPendingRequestIdMap.get(requestId);
	}

	/**
	 * Return the request that is processing with passed request tag.
	 * 
	 * @param requestTag
	 * @return <p>
	 *           request that is processing with passed request tag. If request not found, return null.
	 *         </p>
	 */
	public Request<T> findPendingRequest(String requestTag) {
		return mPendingRequestTagMap.get(requestTag);
	}

	/**
	 * Cancel all requests.
	 * 
	 * @param mayInterruptIfRunning  if the thread executing this request should be interrupted; otherwise, in-progress tasks are allowed to complete
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		// Requests stay pending until a poll sees the cancellation.
		for (Request<T> request : mPendingRequestIdMap.values()) {
			request.cancel(mayInterruptIfRunning);
		}
	}

	/**
	 * Clear all requests. And cancel all requests.
	 * 
	 * @see #cancel(boolean)
	 */
	public void clear() {
		cancel(true);
		// Removes cancelled tasks still queued in the shared pool.
		sThreadPool.purge();
		this.mPendingRequestIdMap.clear();
		this.mPendingRequestTagMap.clear();
		this.mHandler.clear();
	}

	private void registerPendingRequest(Request<T> request) {
		// A later request with the same tag replaces the earlier tag entry.
		this.mPendingRequestIdMap.put(request.getId(), request);
		this.mPendingRequestTagMap.put(request.getTag(), request);
	}

	private void unregisterPendingRequest(Request<T> request) {
		this.mPendingRequestIdMap.remove(request.getId());
		if (this.mPendingRequestTagMap.get(request.getTag()) == request) {
			this.mPendingRequestTagMap.remove(request.getTag());
		}
	}


	/** @return the delay time of observing request. */
	public long getObservingDelayTimeout() {
		return mObservingDelayTimeout;
	}

	/** Set the delay time of observing request. */
	public void setObservingDelayTimeout(long millis) {
		// Applies to polls scheduled after the change.
		this.mObservingDelayTimeout = millis;
	}

	/** Set the listener who receive all {@link Request} execution state whether success or fail. */
	public void setOnResultListener(OnResultListener<T> l) {
		this.mResultListener = l;
	}

	/** Set the listener who receive all {@link Request} progress state. */
	public void setOnProgressListener(OnProgressListener<T> l) {
		this.mProgressListener = l;
	}

}
