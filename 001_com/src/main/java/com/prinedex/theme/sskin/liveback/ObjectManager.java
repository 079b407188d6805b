/*
 * Owns the object types parsed from a scheme and the live items they create, and drives them
 * through load, apply, resume or pause, draw and recycle. It is attached either to a PageDrawer or
 * to a Page, and takes from it the container actioner and the update token used to request redraws
 * or animation. Items are added straight into the item list under that list's lock. Removals are
 * only queued under their own lock and take effect in prepare(). Fit ratios are copied on the
 * first draw after construction or after notifyChangeScreen.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.action.Actioner;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public final class ObjectManager {
	
	private Context mContext;
	private ArrayList<ObjectType> mObjTypeList = new ArrayList<ObjectType>();
	private ArrayList<ObjectItem> mObjItemList = new ArrayList<ObjectItem>();
	/**
	 * Items queued by removeObject; prepare() drains this list and removes them from mObjItemList.
	 */
	private ArrayList<ObjectItem> mRemoveObjItemList = new ArrayList<ObjectItem>();
	/**
	 * Gates drawing and makes repeated pause or resume calls no-ops.
	 */
	private boolean mResume = false;
	private UpdateToken mUpdateToken = null;
	private Actioner mContainerActioner;
	private boolean mIsScreenAdjusted = false;
	
	/**
	 * These stay 1 until the first draw copies the container's ratios.
	 */
	float mFitRatioWidth = 1;
	float mFitRatioHeight = 1;
	
	private PageDrawer mDrawer;
	private Page mPage = null;
	
	/**
	 * If drawer is null or not a PageDrawer, the actioner, token and drawer stay null. Update
	 * requests are then skipped, and getWidth and getHeight return -1.
	 */
	public ObjectManager(Context context, Drawer drawer) {
		mContext = context;
		if (drawer != null && drawer instanceof PageDrawer) {
			PageDrawer pDrawer = (PageDrawer) drawer;
			mContainerActioner = pDrawer.getActioner();
			mDrawer = pDrawer;
			mUpdateToken = mDrawer.mUpdateToken;
		}
	}

	public ObjectManager(Context context, Page page) {
		mPage = page;
		mContext = context;
		if (mPage != null) {
			mContainerActioner = mPage.getActioner();
			mUpdateToken = mPage.mUpdateToken;
		}
	}

	public final Actioner getContainerActioner() {
		return mContainerActioner;
	}
	
	/**
	 * "object" maps to FlowObjectType and "simpleObject" to ActionObjectType. Any other tag yields
	 * null, which makes loadScheme fail.
	 */
	private ObjectType createObjType(String tagName) {
		ObjectType objType = null;

		if (tagName.equals("object"))
			objType = new FlowObjectType(this);
		else if (tagName.equals("simpleObject"))
			objType = new ActionObjectType(this);
		else
			return null;

		return objType;
	}
	
	public void apply() {
		for (ObjectType objType : mObjTypeList)
			objType.apply();
		// Types are applied first. Each action item then copies its type actioner's trigger item
		// list into its own actioner before it is applied and bound.
		for (ObjectItem objItem : mObjItemList) {
			if(objItem instanceof ActionObjectItem) {
				ActionObjectItem actionObj = (ActionObjectItem)objItem;
				actionObj.mActioner.setTriggerItemList(actionObj.mType.mActioner.getTriggerItemList());
			}
			objItem.apply();
			objItem.bind(true);
		}
	}
	
	public void draw(Canvas canvas, Paint pt) {
		if (!mResume) {
			return;
		}
		
		// Each constructor sets only one of mPage and mDrawer, so only one source supplies the
		// ratios.
		if (!mIsScreenAdjusted) {
			if (mPage != null) {
				mFitRatioWidth = mPage.mFitRatioWidth;
				mFitRatioHeight = mPage.mFitRatioHeight;
			}
			if (mDrawer != null) {
				mFitRatioWidth = mDrawer.getFitRatioWidth();
				mFitRatioHeight = mDrawer.getFitRatioHeight();
			}
			mIsScreenAdjusted = true;
		}
		
		// Items are drawn in list order, so later-added items paint over earlier ones.
		synchronized(mObjItemList) {
			for (ObjectItem objItem : mObjItemList) {
				objItem.draw(canvas, pt);		
			}
		}
	}
	
	public void pause() {
		if (mResume) {
			DebugInfo.logObject("[ObjectManager.pause]");
			for (ObjectType objType : mObjTypeList)
				objType.pause();
			for (ObjectItem objItem : mObjItemList)
				objItem.pause();
			mResume = false;
		}
	}
	
	public void resume() {
		if (!mResume) {
			DebugInfo.logObject("[ObjectManager.resume]");
			for (ObjectType objType : mObjTypeList)
				objType.resume();
			for (ObjectItem objItem : mObjItemList)
				objItem.resume();
			mResume = true;
		}
	}
	
	public boolean loadScheme(XmlPullParser xpp, AbstractThemePackage atp ) {
		
		// The type is kept only when its own load succeeds; on failure nothing is added.
		ObjectType objType = createObjType(xpp.getName());
		if(objType == null) {
			return false;
		}
		
		if(objType.loadScheme(xpp, atp) == false) {
			return false;
		}
		
		mObjTypeList.add(objType);
		return true;
	}
	
	public void recycle() {
		ArrayList<ObjectItem> itemList = mObjItemList;
		if(itemList.size() > 0) {
			// Items are paused, unbound and recycled before the types that created them.
			for(ObjectItem objItem : itemList) {
				objItem.pause();
				objItem.bind(false);
				objItem.recycle();
			}
			itemList.clear();
		}
		
		ArrayList<ObjectType> typeList = mObjTypeList;
		if(typeList.size() > 0) {
			for(ObjectType objType : typeList) {
				objType.pause();
				objType.recycle();
			}
			typeList.clear();
		}
		
		// Class-level state of FlowObjectType is cleared along with this manager's lists.
		FlowObjectType.clear();
		
		mPage = null;
	}
	
	public void bindAction(boolean act) {
		ArrayList<ObjectItem> itemList = mObjItemList;
		if(itemList.size() > 0) {
			for(ObjectItem objItem : itemList)
				objItem.bind(act);
		}
	}
	
	public void clearDelta() {
		for(ObjectType objType : mObjTypeList)
			objType.clearDelta();
	}
	
	public void setDelta(int dx, int dy) {
		for(ObjectType objType : mObjTypeList)
			objType.setDelta(dx, dy);
	}
	
	public void notifyChangeScreen() {
		mIsScreenAdjusted = false;
	}
	
	void setWeight(float weight) {
		for(ObjectType objType : mObjTypeList)
			objType.setWeight(weight);
	}

	public void removeObject(ObjectItem item, boolean anim) {
		synchronized (mRemoveObjItemList) {
			mRemoveObjItemList.add(item);

			// With anim, one animation request is withdrawn; without it, a single redraw is
			// requested.
			if (mUpdateToken != null) {
				if (anim)
				    mUpdateToken.removeAnimation();
				else
				    mUpdateToken.invalidate();
			}
		}
	}
	
	public void addObject(ObjectItem item, boolean anim) {
		// An object added while running gets its actioner resumed
		if (item.getActioner() != null && mResume) {
			item.getActioner().resume();
		}
		
		synchronized (mObjItemList) {		
			mObjItemList.add(item);

			// With anim, an animation request is added; otherwise only a redraw is requested.
			if (mUpdateToken != null) {
				if (anim)
				    mUpdateToken.addAnimation();
				else
				    mUpdateToken.invalidate();
			}
		}
	}
	
	public void pauseUpdate() {
		if (mUpdateToken != null) {
			mUpdateToken.removeAnimation();
		}
	}

	public void resumeUpdate() {
		if (mUpdateToken != null) {
			mUpdateToken.addAnimation();
		}
	}
	
	// Drops and recycles the objects queued for removal
	public void prepare() {
		ArrayList<ObjectItem> removeList;
		synchronized (mRemoveObjItemList) {
			// Copying under the queue lock lets removeObject keep queueing while this batch is
			// processed.
			removeList = new ArrayList<ObjectItem>(mRemoveObjItemList);
			mRemoveObjItemList.clear();
		}

		for (ObjectItem delItem : removeList) {
			// The item-list lock is taken once per item rather than for the whole batch.
			synchronized (mObjItemList) {
				mObjItemList.remove(delItem);
			}
			delItem.recycle();
		}
	}
	
	public void next() {
		for (ObjectItem objItem : mObjItemList)
			objItem.next();
	}
	
	/**
	 * Only the first ActionObjectType whose actioner id equals actionerId creates an item at (x,
	 * y). With no match, nothing is created.
	 */
	void createObject(String actionerId, int x, int y) {
		for(ObjectType objType : mObjTypeList) {
			if(!(objType instanceof ActionObjectType))
				continue;
			ActionObjectType obj = (ActionObjectType)objType;
			if(actionerId.equals(obj.mActioner.getActionerId() )) {
				obj.newObjectItem(x, y);
				break;
			}
		}
		
	}
	
	public boolean onTouch(int x, int y)
	{
		ArrayList<ObjectItem> itemList = mObjItemList;
		// Scanning from the last-added item gives the topmost drawn item the first chance. The
		// scan stops at the first item whose type claims the touch.
		for(int i = itemList.size()-1; i >= 0; i--) {
			ObjectItem item = itemList.get(i);
			if(item.mType.onTouch(item, x, y)) {
				return true;
			}
		}
		return false;
	}
	
	/* BEGIN - Action Parameter 처리를 위한 Method */
	public int getHeight() {
		// Both size getters return -1 when there is no container actioner.
		return (mContainerActioner != null)?mContainerActioner.getActionTarget().getHeight():-1;
	}
	public int getWidth() {
		return (mContainerActioner != null)?mContainerActioner.getActionTarget().getWidth():-1;
	}
	public int getTouchX() {
		return (mPage != null)?mPage.getTouchX():-1;
	}
	public int getTouchY() {
		return (mPage != null)?mPage.getTouchY():-1;
	}

	public Context getContext() {
		return mContext;
	}
	
	/**
	 * Counts only action items whose type's actioner id equals actId. For example, three items of
	 * type "a" and one of type "b" give getObjectCount("a") = 3.
	 */
	public int getObjectCount(String actId) {
		int count = 0;
		for(ObjectItem objItem : mObjItemList) {
			if(!(objItem instanceof ActionObjectItem))
				continue;
			ActionObjectItem actObj = (ActionObjectItem)objItem;		
			String id = actObj.mType.mActioner.getActionerId();
			if(id != null && id.equals(actId)) {
				count++;
			}
		}
		return count;
	}
	public float getFitRatioWidth() {
		return mFitRatioWidth;
	}
	public float getFitRatioHeight() {
		return mFitRatioHeight;
	}
	/* END - Action Parameter 처리를 위한 Method*/

}
