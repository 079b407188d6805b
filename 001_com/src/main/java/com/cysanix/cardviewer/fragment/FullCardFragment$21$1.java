/*
 * Volley success listener for the password-reset request; it casts the body to a String and hands
 * it to the enclosing reset listener's handleResetResponse.
 */
package com.cysanix.cardviewer.fragment;

import com.android.volley.Response;

class FullCardFragment$21$1 implements Response.Listener
{
	final FullCardFragment$21 this$1;

	FullCardFragment$21$1(final FullCardFragment$21 this$1)
	{
		this.this$1 = this$1;
	}

	@Override
	public void onResponse(final Object response)
	{
		this.handleResponse((String)response);
	}

	public void handleResponse(final String response)
	{
		this.this$1.handleResetResponse(response);
	}
}
