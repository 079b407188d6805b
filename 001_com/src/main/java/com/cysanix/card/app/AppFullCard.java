/*
 * Full-size app card whose only behaviour is to name its layout resource; update does nothing.
 */
package com.cysanix.card.app;

import com.cysanix.card.R;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;

public class AppFullCard extends FullCard{

	public AppFullCard(CardContext cardContext) {
		super(cardContext);
	}

	@Override
	public void update() {
		
	}

	@Override
	public int getCardLayout() {
		return R.layout.cv10_app_full_card;
	}

}
