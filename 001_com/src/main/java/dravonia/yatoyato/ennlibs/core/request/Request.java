package dravonia.yatoyato.ennlibs.core.request;

import dravonia.yatoyato.ennlibs.core.interfacable.Progressable;
import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.core.util.StringUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A Callable run on the Requester's pool. Equality and hashing use only the id.
 */
public abstract class Request<T> implements Progressable, Callable<T> {

	@SuppressWarnings("unused")
	private static final String TAG = Request.class.getSimpleName();

	/**
	 * Placeholder until the Requester submits this request: cancel does nothing, isRequestDone is
	 * false and getResult returns null.
	 */
	private static final Future NULL_FUTURE = new Future() {

		@Override
		public Object get() throws InterruptedException, ExecutionException {
			return null;
		}

		@Override
		public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
			return null;
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			return false;
		}

		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public boolean isDone() {
			return false;
		}
	};

	// General
	private int mId = super.hashCode();
	/**
	 * Without a given tag, built in the constructor from the final id so that it matches Object's
	 * default toString.
	 */
	private String mTag;
	private boolean mIsEnable;
	private Object mExtra;

	// Concretes
	private Future<T> mFuture;
	private Progressable mProgressObserver;


	public Request(Integer id, String tag) {
		this.mId = id == null ? mId : id.intValue();
		this.mTag = StringUtils.isEmpty(tag) ? getClass().getName() + '@' + Integer.toHexString(mId) : tag;
		// Called from the constructor, so a subclass override runs before that subclass's own
		// field initializers and sees those fields unset.
		initialize();
	}

	public Request(String tag) {
		this(null, tag);
	}

	public Request(int id) {
		this(Integer.valueOf(id), null);
	}

	public Request() {
		this(null, null);
	}

	protected void initialize() {
		initDataSet();
		initResources();
	}

	private void initDataSet() {
		this.mIsEnable = true;
		this.mFuture = NULL_FUTURE;
	}

	private void initResources() {
		this.mProgressObserver = new Progressable() {

			@Override
			public void onProgressUpdate(int current, int max, int id) {
			}
		};
	}

	@Override
	public int hashCode() {
		return mId;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean equals(Object o) {
		boolean isSame = false;
		try {
			// Another type gives false.
			isSame = o != null && hashCode() == ((Request<T>) o).hashCode();
		} catch (ClassCastException e) {
		}
		return isSame;
	}

	@Override
	public String toString() {
		final String defaultString = super.toString();
		final String output = mTag.equals(defaultString) ? defaultString : new StringBuilder(defaultString).append("_").append(mTag).toString();
		return output;
	}

	/**
	 * Only updates carrying this request's own id are forwarded. Before submission the observer is
	 * a no-op.
	 */
	@Override
	public void onProgressUpdate(int currentSize, int maxSize, int id) {
		if (this.mId == id) {
			mProgressObserver.onProgressUpdate(currentSize, maxSize, id);
		}
	}


	/**
	 * @param mayInterruptIfRunning  if the thread executing this request should be interrupted; otherwise, in-progress tasks are allowed to complete
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		// The flag is cleared first, so isEnable is false even when the future cannot cancel, as
		// with the placeholder.
		this.mIsEnable = false;
		this.mFuture.cancel(mayInterruptIfRunning);
	}

	/** @return true if this request has not been cancelled. */
	public boolean isEnable() {
		return mIsEnable;
	}

	/** @return true if the task of this request has completed. */
	public boolean isRequestDone() {
		return mFuture.isDone();
	}

	/** @return the Id of this request */
	public int getId() {
		return mId;
	}

	/** @return the tag of this request */
	public String getTag() {
		return mTag;
	}

	/** @return the request extra */
	public Object getExtra() {
		return this.mExtra;
	}

	/** @return the result of this request */
	public T getResult() {
		// Never blocks, because get is called only once the future is done. Returns null when the
		// task is not done, has failed or was cancelled.
		if (mFuture.isDone()) {
			try {
				return mFuture.get();
			} catch (InterruptedException e) {
				StackLog.e(TAG, e);
			} catch (ExecutionException e) {
				StackLog.e(TAG, e);
			} catch (CancellationException e) {
				StackLog.w(TAG, e.toString());
			}
		}
		return null;
	}

	/** This method is called internally. it is not necessary to use generally */
	Future<T> getFuture() {
		return this.mFuture;
	}


	/** Set the Extra Object(you can set any objects you want to attach to this request */
	public void setExtra(Object extra) {
		this.mExtra = extra;
	}

	/** Set the Future of this request */
	void setFuture(Future<T> future) {
		this.mFuture = future;
	}

	/** Set the listener who receive this request progress state. */
	void setProgressObserver(Progressable progressable) {
		this.mProgressObserver = progressable;
	}

}
