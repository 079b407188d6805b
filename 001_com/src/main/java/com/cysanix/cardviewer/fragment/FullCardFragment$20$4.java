/*
 * Volley error listener for the email login request; errors are only printed, so the login dialog
 * stays open and no message is shown.
 */
package com.cysanix.cardviewer.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class FullCardFragment$20$4 implements Response.ErrorListener
{
	final FullCardFragment$20 this$1;

	FullCardFragment$20$4(final FullCardFragment$20 this$1)
	{
		this.this$1 = this$1;
	}

	@Override
	public void onErrorResponse(final VolleyError error)
	{
		error.printStackTrace();
	}
}
