/*
 * Holds one access token string, empty rather than null by default.
 */
package com.cysanix.launcher.syrup.network.response;

public class TokenData {

	public String accessToken = "";
}
