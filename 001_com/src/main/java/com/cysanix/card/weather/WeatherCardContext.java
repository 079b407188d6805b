/*
 * Card context for the weather card: the constructor builds the rectangle and square mini cards
 * and the full card up front. The DebugConfig and FontUtil helpers are built on the first call to
 * their getters and reused after that. getMiniCard chooses among the prebuilt mini cards by type.
 */
package com.cysanix.card.weather;

import android.content.Context;

import com.cysanix.card.weather.util.FontUtil;
import com.cysanix.card.weather.c.DebugConfig;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.MiniCard;

import java.util.HashMap;

public class WeatherCardContext extends CardContext {
    private WeatherFullCard mFullCard = null;
    private WeatherMiniCardForRectangleType mMiniCardRectangle = null;
    private WeatherMiniCardForSquareType mMiniCardSquare = null;
    private DebugConfig mYWeather = null;
    private FontUtil mFontUtil = null;

    public WeatherCardContext(String packageName, Context context, HashMap<String, Object> initData) {
        super(packageName, context, initData);
        mMiniCardRectangle = new WeatherMiniCardForRectangleType(this);
        mMiniCardSquare = new WeatherMiniCardForSquareType(this);
        mFullCard          = new WeatherFullCard(this);
        dumpContext(mContext);
        dumpContext(mContext.getApplicationContext());
    }

    @Override
    public FullCard getFullCard() {
        return mFullCard;
    }

    @Override
    public MiniCard getMiniCard(int type) {
        // Type 2 yields the rectangle card; 1 and every other value fall back to the square card,
        // so this never returns null.
        if(type == 2)
            return mMiniCardRectangle;
        else if(type == 1)
            return mMiniCardSquare;
        else
            return mMiniCardSquare;
    }

    @Override
    public int[] getSupportMenuType() {
    	// A new array is built on each call, so a caller changing it does not affect later calls.
    	int[] arr = {1, 2, 16, 64, 128};
        return arr;
    }
    
    public DebugConfig getYWWeather(){
        // Built on first use and cached in the field, so later calls return the same instance.
        if(mYWeather == null){
            mYWeather = new DebugConfig(this);
        }
        return mYWeather;
    }

    public FontUtil getFontUtil() {
        // Built on first use and cached in the field, so later calls return the same instance.
        if (mFontUtil == null) {
            mFontUtil = new FontUtil(this.getContext(), true);
        }
        return mFontUtil;
    }
    
    // intentionally does nothing
    private void dumpContext(Context c) {
    }
}
