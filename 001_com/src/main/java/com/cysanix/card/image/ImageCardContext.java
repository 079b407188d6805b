/*
 * Card context for an image card: the constructor builds one square and one rectangle mini card,
 * then logs every init entry as key:value. Callers get the mini card for a numeric type, and no
 * full card is offered.
 */
package com.cysanix.card.image;

import android.content.Context;

import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.L;
import com.cysanix.cfw.MiniCard;

import java.util.HashMap;
import java.util.Set;

public class ImageCardContext extends CardContext {
    private MiniCard mSquareMiniCard;
    private MiniCard mRectangleMiniCard;
    

	public ImageCardContext(String packageName, Context applicationContext, HashMap<String, Object> initData) {
		super(packageName, applicationContext, initData);
		
		L.d();
        mSquareMiniCard = new ImageSquareMiniCard(this);
        mRectangleMiniCard = new ImageRectangleMiniCard(this);
        // initData is dereferenced without a check, so it must not be null.
        Set<String> keySet = initData.keySet();
        if (keySet != null) {
            for (String key : keySet) {
                L.d(key + ":" + initData.get(key));
            }
        }
	}

	/**
	 * Type 1 yields the square card and type 2 the rectangle card; any other value returns null,
	 * so callers must check the result.
	 */
	@Override
    public MiniCard getMiniCard(int type) {
        MiniCard mini = null;
        switch (type) {
            case 1:
                mini = mSquareMiniCard;
                break;

            case 2:
                mini = mRectangleMiniCard;
                break;

            default:
                break;
        }
        return mini;
    }

	@Override
	public FullCard getFullCard() {
		// No full card exists for this context, so callers always get null here.
		return null;
	}


}
