/*
 * Volley error listener for the password-reset request; failures are only printed, and the user
 * gets no message.
 */
package com.cysanix.cardviewer.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class FullCardFragment$21$2 implements Response.ErrorListener
{
	final FullCardFragment$21 this$1;

	FullCardFragment$21$2(final FullCardFragment$21 this$1)
	{
		this.this$1 = this$1;
	}

	@Override
	public void onErrorResponse(final VolleyError error)
	{
		error.printStackTrace();
	}
}
