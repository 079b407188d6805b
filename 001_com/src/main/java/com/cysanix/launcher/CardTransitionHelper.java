package com.cysanix.launcher;

import com.cysanix.launcher.preferences.Gestures.Settings2.TransitionEffect;

/**
 * The page transition effect of a drawer view or the card space, chosen by the effect's stored
 * number: PageEffectController's effects, applied as the pages scroll.
 */
public class CardTransitionHelper extends PageEffectController {

	public CardTransitionHelper(Launcher launcher, PagedView pagedView) {
		super(launcher, pagedView);
	}

	/** Picks the effect by its number (TransitionEffect's value). */
	public void setTransitionEffect(int effect) {
		setEffect(TransitionEffect.getTransitionEffect(effect));
	}

	/** Applies the effect to the pages for the scroll position. */
	public void applyTransition(int position) {
		adjustEffect(position);
	}
}
