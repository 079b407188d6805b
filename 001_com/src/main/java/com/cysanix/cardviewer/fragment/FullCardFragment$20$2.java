/*
 * Facebook session status callback created by the login dialog's Facebook action; it keeps the
 * login dialog so the Graph-user callback it creates can dismiss it.
 */
package com.cysanix.cardviewer.fragment;

import android.app.Dialog;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

class FullCardFragment$20$2 implements Session.StatusCallback
{
	final FullCardFragment$20 this$1;
	final Dialog val$dialog;

	FullCardFragment$20$2(final FullCardFragment$20 this$1, final Dialog dialog)
	{
		this.this$1 = this$1;
		this.val$dialog = dialog;
	}

	@Override
	public void call(final Session session, final SessionState state, final Exception exception)
	{
		// Only the opened state starts the Graph "me" request; any other state, and any exception
		// passed in, is ignored here.
		if (state == SessionState.OPENED && session.isOpened())
		{
			Request.newMeRequest(session, new FullCardFragment$20$2$1(this, session)).executeAsync();
		}
	}
}
