package dravonia.yatoyato.ennlibs.core.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * GroupRequester batch execute with request group.<br>
 * If you are not use GroupRequester, you should lead group request to own method, but use GroupRequester, you don't need it.
 * </p>
 * 
 * @param <T>  the result type of each request group.
 */
public class GroupRequester<T> implements Requester.OnResultListener<T>, Requester.OnProgressListener<T> {

	private static final String TAG = GroupRequester.class.getSimpleName();
	/**
	 * No-op listener used until one is set, so callbacks need no null checks. Passing null to a
	 * setter makes the next callback throw NullPointerException.
	 */
	private static final OnGroupResultListener NULL_ON_GROUP_RESULT_LISTENER = new OnGroupResultListener() {

		@Override
		@SuppressWarnings("unchecked")
		public void onChildRequestCancelled(int position, int totalSuccessedCount, int totalCount, GroupRequest groupRequest) {
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onChildRequestFailed(Throwable error, int position, int totalSuccessedCount, int totalCount, GroupRequest groupRequest) {
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onChildRequestCompleted(Object result, int position, int totalSuccessedCount, int totalCount, GroupRequest groupRequest) {
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onGroupRequestCompleted(List resultList, int successedCount, GroupRequest groupRequest) {
		}
	};
	private static final OnChildProgressListener NULL_ON_CHILD_PROGRESS_LISTENER = new OnChildProgressListener() {

		@Override
		@SuppressWarnings("unchecked")
		public void onChildRequestProgressUpdated(int currentSize, int maxSize, int position, GroupRequest request) {
		}
	};

	private Requester<T> mRequester;

	private OnGroupResultListener<T> mGroupResultListener = NULL_ON_GROUP_RESULT_LISTENER;
	private OnChildProgressListener<T> mChildProgressListener = NULL_ON_CHILD_PROGRESS_LISTENER;

	private Map<Integer, GroupRequest<T>> mPendingRequestIdMap;
	private Map<String, GroupRequest<T>> mPendingRequestTagMap;


	public interface OnGroupResultListener<T> {

		void onChildRequestCompleted(T result, int position, int totalSuccessedCount, int totalCount, GroupRequest<T> groupRequest);

		void onChildRequestFailed(Throwable error, int position, int totalSuccessedCount, int totalCount, GroupRequest<T> groupRequest);

		/**
		 * childId receives the child's position in its group, not its request id.
		 */
		void onChildRequestCancelled(int childId, int totalSuccessedCount, int totalCount, GroupRequest<T> groupRequest);

		void onGroupRequestCompleted(List<T> resultList, int successedCount, GroupRequest<T> groupRequest);
	}



	public interface OnChildProgressListener<T> {

		/**
		 * id receives the child's position in its group.
		 */
		void onChildRequestProgressUpdated(int currentSize, int maxSize, int id, GroupRequest<T> groupRequest);
	}



	/**
	 * Stored as each child request's extra so a callback can find the parent group and the result
	 * slot.
	 */
	private class ChildRequestInfo<T> {

		GroupRequest<T> parentGroupRequest;
		int position;
	}


	public GroupRequester() {
		initialize();
	}

	protected void initialize() {
		initDataSet();
		initResources();
	}

	private void initDataSet() {
		this.mPendingRequestIdMap = new HashMap<Integer, GroupRequest<T>>();
		this.mPendingRequestTagMap = new HashMap<String, GroupRequest<T>>();
	}

	private void initResources() {
		this.mRequester = new Requester<T>();
		this.mRequester.setOnResultListener(this);
		this.mRequester.setOnProgressListener(this);
	}


	@Override
	@SuppressWarnings("unchecked")
	public void onRequestCompleted(T result, Request<T> request) {
		ChildRequestInfo<T> extra = (ChildRequestInfo<T>) request.getExtra();
		final GroupRequest<T> parentGroupRequest = extra.parentGroupRequest;
		// The result is stored before notifying, so the counts passed on include this child. The
		// third argument is the successed count, which excludes failed and cancelled children.
		parentGroupRequest.addSuccessedResult(extra.position, result);
		mGroupResultListener.onChildRequestCompleted(result, extra.position, parentGroupRequest.getSuccessedRequestCount(), parentGroupRequest.getGroupSize(), parentGroupRequest);
		// Checked last so the group-complete callback comes after the child callback.
		onGroupRequestStateChanged(parentGroupRequest);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onRequestCancelled(Request<T> request) {
		ChildRequestInfo<T> extra = (ChildRequestInfo<T>) request.getExtra();
		final GroupRequest<T> parentGroupRequest = extra.parentGroupRequest;
		parentGroupRequest.countDoneRequest();
		mGroupResultListener.onChildRequestCancelled(extra.position, parentGroupRequest.getSuccessedRequestCount(), parentGroupRequest.getGroupSize(), parentGroupRequest);
		onGroupRequestStateChanged(parentGroupRequest);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onRequestFailed(Throwable error, Request<T> request) {
		ChildRequestInfo<T> extra = (ChildRequestInfo<T>) request.getExtra();
		final GroupRequest<T> parentGroupRequest = extra.parentGroupRequest;
		parentGroupRequest.countDoneRequest();
		mGroupResultListener.onChildRequestFailed(error, extra.position, parentGroupRequest.getSuccessedRequestCount(), parentGroupRequest.getGroupSize(), parentGroupRequest);
		onGroupRequestStateChanged(parentGroupRequest);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onRequestProgressUpdated(int progress, int total, Request<T> request) {
		// The lookup is skipped while no listener is set. The comparison is by identity unless the
		// set listener overrides equals.
		if (!mChildProgressListener.equals(NULL_ON_CHILD_PROGRESS_LISTENER)) {
			ChildRequestInfo<T> extra = (ChildRequestInfo<T>) request.getExtra();
			final GroupRequest<T> parentGroupRequest = extra.parentGroupRequest;
			mChildProgressListener.onChildRequestProgressUpdated(progress, total, extra.position, parentGroupRequest);
		}
	}

	protected void onGroupRequestStateChanged(GroupRequest<T> groupRequest) {
		// Fires once, when the last child is counted. The group stays findable during the callback
		// and is removed after it.
		if (groupRequest.isDone()) {
			mGroupResultListener.onGroupRequestCompleted(groupRequest.getResultList(), groupRequest.getSuccessedRequestCount(), groupRequest);
			unregisterPendingRequest(groupRequest);
		}
	}


	/**
	 * Execute request group
	 * 
	 * @param groupRequest
	 */
	public void request(GroupRequest<T> groupRequest) {
		// A group with the same id or tag as one already pending replaces it in the lookup maps.
		registerPendingRequest(groupRequest);

		final List<Request<T>> requestList = groupRequest.getRequestList();
		final int groupSize = groupRequest.getGroupSize();

		for (int i = 0; i < groupSize; i++) {
			Request<T> iRequest = requestList.get(i);
			ChildRequestInfo<T> extra = new ChildRequestInfo<T>();
			extra.parentGroupRequest = groupRequest;
			extra.position = i;
			// Overwrites any extra the caller set on the child request.
			iRequest.setExtra(extra);
			// Requester skips a child whose id is already pending there. Such a child never adds
			// to the done count, so the group never completes.
			mRequester.request(requestList.get(i));
		}
	}


	/**
	 * Return the group request that is processing with passed request id.
	 * 
	 * @param requestId
	 * @return <p>
	 *           request that is processing with passed request id. If requests in this group are not found, return null.
	 *         </p>
	 */
	public GroupRequest<T> findPendingRequest(int requestId) {
		return mPendingRequestIdMap.get(requestId);
	}

	/**
	 * Return the group request that is processing with passed request tag.
	 * 
	 * @param requestTag
	 * @return <p>
	 *           request that is processing with passed request tag. If requests in this group are not found, return null.
	 *         </p>
	 */
	public GroupRequest<T> findPendingRequest(String requestTag) {
		return mPendingRequestTagMap.get(requestTag);
	}

	/**
	 * Cancel all group requests.
	 * 
	 * @param mayInterruptIfRunning  if the thread executing this request should be interrupted; otherwise, in-progress tasks are allowed to complete
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		// Groups stay registered until each child's cancellation is observed and counted.
		for (GroupRequest<T> request : mPendingRequestIdMap.values()) {
			request.cancel(mayInterruptIfRunning);
		}
	}

	/**
	 * Clear all group requests. And cancel all requests.
	 * 
	 * @see #cancel(boolean)
	 */
	public void clear() {
		// Cancels before the maps are emptied, since cancel reaches groups only through the id
		// map.
		cancel(true);
		this.mPendingRequestIdMap.clear();
		this.mPendingRequestTagMap.clear();
		this.mRequester.clear();
	}

	private void registerPendingRequest(GroupRequest<T> request) {
		this.mPendingRequestIdMap.put(request.getId(), request);
		this.mPendingRequestTagMap.put(request.getTag(), request);
	}

	private void unregisterPendingRequest(GroupRequest<T> request) {
		if (this.mPendingRequestIdMap.get(request.getId()) == request) {
			this.mPendingRequestIdMap.remove(request.getId());
		}
		if (this.mPendingRequestTagMap.get(request.getTag()) == request) {
			this.mPendingRequestTagMap.remove(request.getTag());
		}
	}


	/** @return the delay time of observing request. */
	public long getObservingDelayTimeout() {
		return mRequester.getObservingDelayTimeout();
	}

	/** Set the delay time of observing request. */
	public void setObservingDelayTimeout(long observingDelayTimeout) {
		this.mRequester.setObservingDelayTimeout(observingDelayTimeout);
	}

	/** Set the listener who receive all {@link Request} execution state whether success or fail. */
	public void setOnGroupResultListener(OnGroupResultListener<T> l) {
		this.mGroupResultListener = l;
	}

	/** Set the listener who receive all {@link Request} progress state. */
	public void setOnChildProgressListener(OnChildProgressListener<T> l) {
		this.mChildProgressListener = l;
	}

}
