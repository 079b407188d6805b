package com.cysanix.card.fortuneint.network;

/**
 * Callbacks of a fortune server request; a listener overrides either name of its method.
 */
public class ResponseListeners {
	public static abstract class SuccessListener<T> {
		public void onResponse(T response) {
			onSuccess(response);
		}

		public void onSuccess(T response) {
		}
	}

	public static abstract class ErrorListener {
		public void onErrorResponse(String error) {
			onError(error);
		}

		public void onError(String error) {
		}
	}
}
