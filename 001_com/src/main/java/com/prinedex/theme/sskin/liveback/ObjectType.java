/*
 * Base for a kind of object. It holds the owning manager, its actioner, a creation interval and a
 * weight, and forwards apply, pause, resume and recycle to the actioner while tracking whether it
 * is running. Subclasses load their definition from the scheme and create items.
 */
package com.prinedex.theme.sskin.liveback;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.action.Actioner;

import org.xmlpull.v1.XmlPullParser;

public abstract class ObjectType {
	
	protected ObjectManager mObjectManager;
	protected Actioner mActioner;
	protected long mCreationInterval = -1;
	protected boolean mResume = false;
	protected float mWeight = 0.0f;
	
	public ObjectType(ObjectManager manager) {
		mObjectManager = manager;
	}
	
	public abstract void clearDelta();
	public abstract void setDelta(int dx, int dy);	
	public abstract boolean loadScheme(XmlPullParser xpp, AbstractThemePackage atp);
	public abstract ObjectItem newObjectItem();
	public abstract ObjectItem newObjectItem(int x, int y);
    
	public final Actioner getActioner() {
		return mActioner;
	}
	
	/**
	 * An item without its own actioner falls back to its bounding-box test; otherwise this type's
	 * actioner decides on the item's actioner.
	 */
	public boolean onTouch(ObjectItem item, int x, int y) {
		Actioner a = item.getActioner();
		if(a == null )
			return item.onTouch(x, y);
		return mActioner.onTouch(a, x, y);
	}
	
	public void recycle() {
		if (mResume) pause();
		if (mActioner != null) mActioner.recycle();
	}
		
	public void pause() {
		if (mActioner != null) mActioner.pause();
        mResume = false;
	}
	
	public void resume() {
		if (mActioner != null) mActioner.resume();
        mResume = true;
    }
	public void apply() {
		if(mActioner != null) mActioner.apply();
	}
	public void setWeight(float weight) {
		mWeight = weight;
	}
	public long getCreationInterval() {
		// The weight scales the interval: 1000 with weight 0.5 gives 1000 + 500 = 1500, and with
		// weight -0.5 gives 500.
		return (mCreationInterval + (long)((float)mCreationInterval * mWeight));
	}
	
}
