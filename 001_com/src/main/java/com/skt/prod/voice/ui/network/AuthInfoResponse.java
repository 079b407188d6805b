/*
 * Plain data holder for an auth reply: a result code, a message, and a nested block of token,
 * device id and term-agreement fields.
 */
package com.skt.prod.voice.ui.network;

public class AuthInfoResponse {
	public int result;
	public String msg;
	public AuthInfo authInfo;

	public static class AuthInfo{
		public String token;
		public String deviceId;
		public String termAgreeYn;
		public String termAgreeDate;
	}
}
