/*
 * Receives the Facebook Graph user once the session has opened. It closes the join dialog if it is
 * showing and the login dialog passed down from the status callback, then starts the fragment's
 * server login with the user id, session token and type 1.
 */
package com.cysanix.cardviewer.fragment;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

class FullCardFragment$20$2$1 implements Request.GraphUserCallback
{
	final FullCardFragment$20$2 this$2;
	final Session val$session;

	FullCardFragment$20$2$1(final FullCardFragment$20$2 this$2, final Session session)
	{
		this.this$2 = this$2;
		this.val$session = session;
	}

	@Override
	public void onCompleted(GraphUser user, Response response)
	{
		if((this.this$2.this$1.fragment.mJoinDialog != null) && (this.this$2.this$1.fragment.mJoinDialog.isShowing()))
			this.this$2.this$1.fragment.mJoinDialog.dismiss();
		if(this.this$2.val$dialog != null)
			this.this$2.val$dialog.dismiss();
		// A null user or null session skips the server login, but the dialogs above have already
		// been closed.
		if((user != null) && (this.val$session != null))
			this.this$2.this$1.fragment.requestAuthLogin(user.getId(), this.val$session.getAccessToken(), 1);
	}
}
