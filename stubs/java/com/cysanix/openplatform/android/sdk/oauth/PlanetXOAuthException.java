// Stand-in for the open-platform OAuth SDK's failure type (a sign-in service).
package com.cysanix.openplatform.android.sdk.oauth;

public class PlanetXOAuthException extends Exception {
	private static final long serialVersionUID = 1L;

	public PlanetXOAuthException(String message) {
		super(message);
	}
}
