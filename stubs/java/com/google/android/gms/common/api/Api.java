// Stand-in for Google Play services' API key type (a sign-in service).
package com.google.android.gms.common.api;

/** Names one service a GoogleApiClient connects to. */
public final class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

}
