/*
 * Mini card base that also requires subclasses to return the View they currently show.
 */
package com.cysanix.card.common;

import android.view.View;

import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.MiniCard;

public abstract class InnerMiniCard extends MiniCard {
	public InnerMiniCard(CardContext cardContext) {
		super(cardContext);
	}

	public abstract View getCurrentView();
}
