// Stand-in for the open-platform OAuth SDK's token refresher (a sign-in service).
package com.cysanix.openplatform.android.sdk.oauth;

import java.io.IOException;

/** There is no sign-in server here, so a token is never reissued. */
public class d {
	public static boolean reissueAccessToken() throws PlanetXOAuthException, IOException {
		return false;
	}
}
