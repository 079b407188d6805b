// Stand-in for the Kakao SDK's sign-in kinds (a sign-in service).
package com.kakao;

public enum AuthType {
	KAKAO_TALK, KAKAO_ACCOUNT
}
