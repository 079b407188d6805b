/*
 * Loads a resource named by a URI string: call hands the stored string to the subclass's
 * newResource, and hashCode and equals use that string, not the numeric id.
 */
package dravonia.yatoyato.ennlibs.core.request;

public abstract class ResourceRequest<T> extends Request<T> {

	@SuppressWarnings("unused")
	private static final String TAG = ResourceRequest.class.getSimpleName();

	private String mUriString;


	public ResourceRequest(String uriString) {
		// The URI becomes the tag, so Requester's findPendingRequest(String) can find this request
		// by its URI.
		super(uriString);
		this.mUriString = uriString;
	}

	@Override
	public int hashCode() {
		return mUriString.hashCode();
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean equals(Object o) {
		boolean isSame = false;
		try {
			// Any other type fails the cast and falls back to Request's id comparison.
			isSame = o != null && mUriString.equals(((ResourceRequest<T>) o).mUriString);
		} catch (ClassCastException e) {
			isSame = super.equals(o);
		}
		return isSame;
	}

	@Override
	public T call() throws Exception {
		return newResource(mUriString);
	}

	public abstract T newResource(String uriString);

	public String getUriString() {
		return mUriString;
	}
}
