// Stand-in for the Kakao SDK's error (a sign-in service).
package com.kakao.exception;

public class KakaoException extends Exception {
	public KakaoException(String message) {
		super(message);
	}
}
