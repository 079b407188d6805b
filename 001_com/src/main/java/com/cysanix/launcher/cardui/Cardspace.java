/*
 * Configures a paged view for cards: it turns off content refresh and adjacent-page fading, defers
 * scroll updates and suppresses overscroll. It also delegates page transition effects to a
 * CardTransitionHelper. The context must be a Launcher, since the helper is built from it by a
 * cast. Page syncing is a no-op. Each scroll step runs the base handling first and then applies
 * the current transition at that position.
 */
package com.cysanix.launcher.cardui;

import android.content.Context;
import android.util.AttributeSet;

import com.cysanix.launcher.CardTransitionHelper;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.PagedView;

public class Cardspace extends PagedView {

	private CardTransitionHelper transitionHelper;

	public Cardspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		contentRefreshable = false;
		deferScrollUpdate = true;
		fadeInAdjacentScreens = false;
		setOverscrollSuppressed(true);

		// Throws ClassCastException if the view is inflated with a context that is not a Launcher.
		transitionHelper = new CardTransitionHelper((Launcher) context, this);
	}

	@Override
	public void syncPages() {
		// nothing
	}



	@Override
	public void syncPageItems(int x, boolean animate) {
		// nothing
	}

	public void setTransitionEffect(int transitionEffect) {
		transitionHelper.setTransitionEffect(transitionEffect);
	}

	@Override
	protected void screenScrolled(int position) {

		super.screenScrolled(position);

		// Runs after the base scroll handling so the transition works on the updated page state.
		transitionHelper.applyTransition(position);
	}

}
