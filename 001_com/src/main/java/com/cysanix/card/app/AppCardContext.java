/*
 * Provides the context for an app card: it logs every meta-info entry when constructed and hands
 * out one of two fixed mini card instances by type code.
 */
package com.cysanix.card.app;

import android.content.Context;

import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.L;
import com.cysanix.cfw.MiniCard;

import java.util.HashMap;
import java.util.Set;

public class AppCardContext extends CardContext{
	/**
	 * Both mini cards are built once per context, after the superclass constructor returns, so
	 * every getMiniCard call with the same type returns the same object.
	 */
	private MiniCard mSquareMiniCard = new AppSquareMiniCard(this);
	private MiniCard mRectangleMiniCard = new AppRectangleMiniCard(this);

	public AppCardContext(String packageName, Context context, HashMap<String, Object> metaInfo){
		super(packageName, context, metaInfo);
		
		Set<String> keys = metaInfo.keySet();
		if(keys != null){
			for(String key: keys){
				L.d(key+":"+metaInfo.get(key));
			}
		}
	}
	
	@Override
	public MiniCard getMiniCard(int type) {
		MiniCard result = null;
		// Type 1 selects the square card and type 2 the rectangle card; any other value falls
		// through and returns null.
		switch(type){
		case 1: // square mini card
			result = mSquareMiniCard;
			break;
		case 2: // rectangle mini card
			result = mRectangleMiniCard;
			break;
		}
		return result;
	}

	@Override
	public FullCard getFullCard() {
		return null;
	}

}
