package dravonia.yatoyato.ennlibs.core.request;

import dravonia.yatoyato.ennlibs.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed set of child requests built once by the factory, with one result slot per child that is
 * filled by position as children succeed.
 */
public class GroupRequest<T> {

	@SuppressWarnings("unused")
	private static final String TAG = GroupRequest.class.getSimpleName();

	// General
	private int mId = super.hashCode();
	private String mTag = super.toString();
	private Object mExtra;

	// Request Status
	private int mDoneRequestCount = 0;
	private int mSuccessedRequestCount = 0;

	// Concretes
	private List<Request<T>> mRequestList;
	private List<T> mResultList;
	private RequestsFactory<T> mRequestFactory;


	public interface RequestsFactory<T> {

		Request<T> newRequest(int index);

		int size();
	}


	public GroupRequest(RequestsFactory<T> requestFactory) {
		this(null, null, requestFactory);
	}

	public GroupRequest(String tag, RequestsFactory<T> requestFactory) {
		this(null, tag, requestFactory);
	}

	public GroupRequest(int id, RequestsFactory<T> requestFactory) {
		this(Integer.valueOf(id), null, requestFactory);
	}

	public GroupRequest(Integer id, String tag, RequestsFactory<T> requestFactory) {
		// A null id keeps the identity hash, and a null or empty tag keeps the default string.
		this.mId = id == null ? mId : id.intValue();
		this.mTag = StringUtils.isEmpty(tag) ? super.toString() : tag;
		this.mRequestFactory = requestFactory;
		// Runs from the constructor, so the factory must be non-null. Its size is read only once,
		// so the group never resizes afterwards.
		initialize();
	}

	protected void initialize() {
		final int groupSize = mRequestFactory.size();
		this.mRequestList = new ArrayList<Request<T>>(groupSize);
		this.mResultList = new ArrayList<T>(groupSize);
		for (int i = 0; i < groupSize; i++) {
			this.mRequestList.add(mRequestFactory.newRequest(i));
			// Pre-filled with null so set(position) works in any order. Failed and cancelled
			// children leave their slot null.
			this.mResultList.add(null);
		}
	}

	@Override
	public int hashCode() {
		return mId;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean equals(Object o) {
		// Equality is by id alone, so two groups built with the same id are equal. Any other type
		// gives false.
		boolean isSame = false;
		try {
			isSame = hashCode() == ((GroupRequest<T>) o).hashCode();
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
	 * Counts the child as both done and succeeded. Position must lie in 0..size-1.
	 */
	int addSuccessedResult(int position, T result) {
		this.mDoneRequestCount++;
		this.mSuccessedRequestCount++;
		mResultList.set(position, result);
		return mDoneRequestCount;
	}

	/**
	 * Used for failed or cancelled children, so only the done count moves.
	 */
	int countDoneRequest() {
		mDoneRequestCount++;
		return mDoneRequestCount;
	}


	/**
	 * Cancel all requests.
	 * 
	 * @param mayInterruptIfRunning  if the thread executing this request should be interrupted; otherwise, in-progress tasks are allowed to complete
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		for (Request<T> request : mRequestList) {
			request.cancel(mayInterruptIfRunning);
		}
	}


	/**
	 * @return true if all requests are done regardless of success or fail, otherwise false
	 */
	public boolean isDone() {
		// A group of size 0 reports done from the start.
		return mRequestList.size() == mDoneRequestCount;
	}

	/**
	 * @return true if all requests are succeeded, otherwise false
	 */
	public boolean isSuccessedDone() {
		return mRequestList.size() == mSuccessedRequestCount;
	}

	/** @return the Id of this group */
	public int getId() {
		return mId;
	}

	/** @return the tag of this group */
	public String getTag() {
		return mTag;
	}

	/** @return the number of requests already done */
	public int getDoneRequestCount() {
		return mDoneRequestCount;
	}

	/** @return the number of successful requests */
	public int getSuccessedRequestCount() {
		return mSuccessedRequestCount;
	}

	/** @return the group request extra */
	public Object getExtra() {
		return this.mExtra;
	}

	/**
	 * This method is called internally. it is not necessary to use generally.
	 * 
	 * @return the list of concrete requests
	 */
	List<Request<T>> getRequestList() {
		return mRequestList;
	}

	/** @return the list of request results */
	public List<T> getResultList() {
		// Returns the live list, which is still being filled while children finish.
		return mResultList;
	}

	/** @return the size(number of requests) of this group */
	public int getGroupSize() {
		return mRequestList.size();
	}


	/** Set the Extra Object(you can set any objects you want to attach to this request */
	public void setExtra(Object extra) {
		this.mExtra = extra;
	}

}
