/*
 * Volley success listener for the email login request. It casts the body to a String and passes
 * it, along with the login dialog and the typed password, to the enclosing listener's
 * handleLoginResponse.
 */
package com.cysanix.cardviewer.fragment;

import android.app.Dialog;

import com.android.volley.Response;

class FullCardFragment$20$3 implements Response.Listener
{
	final FullCardFragment$20 this$1;
	final Dialog val$dialog;
	final String val$password;

	FullCardFragment$20$3(final FullCardFragment$20 this$1, final Dialog dialog, final String password)
	{
		this.this$1 = this$1;
		this.val$dialog = dialog;
		this.val$password = password;
	}

	@Override
	public void onResponse(final Object response)
	{
		// The cast needs the request to deliver its body as a String; any other type throws
		// ClassCastException here.
		this.handleResponse((String)response);
	}

	public void handleResponse(final String response)
	{
		this.this$1.handleLoginResponse(response, this.val$dialog, this.val$password);
	}
}
