package com.cysanix.cardviewer.constant;

import com.cysanix.cardviewer.R;

/**
 * The result codes of the member and card servers, each with the title and message shown for it
 * (a string array of two items).
 */
public enum ResultCode {
	SUCCESS(0, R.array.cv_result_unknown),
	NO_DATA(1, R.array.cv_result_no_data),
	DUPLICATED_UID(101, R.array.cv_result_duplicated_uid),
	NOT_FOUND_USER(102, R.array.cv_result_not_found_user),
	INVALID_PASSWORD(103, R.array.cv_result_invalid_password),
	INVALID_AUTH(104, R.array.cv_result_invalid_auth),
	UNKNOWN(999, R.array.cv_result_unknown);

	public final int code;
	private final int messageArrayId;

	ResultCode(int code, int messageArrayId) {
		this.code = code;
		this.messageArrayId = messageArrayId;
	}

	public int getCode() {
		return code;
	}

	public int getValue() {
		return code;
	}

	public int getMessageArrayId() {
		return messageArrayId;
	}

	/** The result with this code; UNKNOWN for codes the client does not know. */
	public static ResultCode fromCode(int code) {
		for (ResultCode result : values()) {
			if (result.code == code) {
				return result;
			}
		}
		return UNKNOWN;
	}

	public static ResultCode fromValue(int code) {
		return fromCode(code);
	}
}
