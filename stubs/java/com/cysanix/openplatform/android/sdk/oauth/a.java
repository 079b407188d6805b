// Stand-in for the open-platform OAuth SDK's token holder (a sign-in service): the tokens of the signed-in account.
package com.cysanix.openplatform.android.sdk.oauth;

/** Empty until an account signs in; a test's own call may set them. */
public class a {
	public static String accessToken;
	public static String refreshToken;
}
