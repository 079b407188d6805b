// Stand-in for Google Play services' result callback (part of the local Google Drive replacement).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
