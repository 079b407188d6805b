/*
 * Draws a live background made of one or more pages onto a SurfaceView and switches between pages
 * as the workspace scroll offset changes. loadScheme turns the XML scheme into a page list, an
 * optional ObjectManager and the drawer's Actioner. A page in that list is either defined inline
 * or named by id, and named pages are resolved once parsing ends. apply then prepares them. The
 * surface callbacks set mSurfaceReady, which gates resume and pause; those register and unregister
 * the update token with the UpdateProxy. onOffsetChanged calls setPage to pick a current page and
 * an optional target page, and update draws them through mTransitionEffect with objects on top.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.action.ActionTarget;
import com.prinedex.theme.sskin.liveback.action.Actioner;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;
import com.prinedex.theme.sskin.liveback.effect.Effect;
import com.prinedex.theme.sskin.liveback.effect.EffectTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PageDrawer extends Drawer implements SurfaceHolder.Callback, Updater, ActionTarget, EffectTarget {

	/**
	 * Set in surfaceChanged and cleared in surfaceDestroyed; pause and resume touch pages, objects
	 * and the update token only while it is true.
	 */
	private boolean mSurfaceReady = false;
	
	/**
	 * Direction of the running transition, taken by setPage from the sign of the in-workspace
	 * offset and handed to the transition effect in update.
	 */
	private boolean mTransitionLeftToRight;
	
	/**
	 * Pages in workspace order; a slot may hold null during loadScheme until its page-id reference
	 * is resolved.
	 */
	protected ArrayList<Page> mPageList = new ArrayList<Page>();
	
	/**
	 * Page index shown at workspace 0; setPage adds the current workspace index to it, modulo the
	 * page count.
	 */
	protected int mCurPageIndex = -1;
	/**
	 * Index handed in by restoreCurPageIndex and copied into mCurPageIndex at the end of
	 * loadScheme; -1 means none.
	 */
	protected int mSavedPageIndex = -1;
	/**
	 * Pages declared by <page> tags, keyed by their actioner id; used to resolve background page
	 * references and by getPage(String).
	 */
	private HashMap<String, Page> mNameToPageMap; 
	
	private boolean mInit = false;
	
	/**
	 * Page currently on screen; mToPage is the page being scrolled in (null when no transition),
	 * and mFocusedPage is the last page given onFocusSet.
	 */
	Page mCurrentPage = null;
	Page mToPage = null;
	Page mFocusedPage = null;
	protected ObjectManager mObjManager;

	protected boolean mMultiPage = false;
	/**
	 * Page that got the ACTION_DOWN, so the rest of the gesture keeps going to it even if
	 * mCurrentPage changes meanwhile.
	 */
	private Page mTouchPage = null;

	private UpdateProxy mUpdateProxy = null;
	/**
	 * Registered with the update proxy in resume and unregistered in pause.
	 */
	UpdateToken mUpdateToken = new UpdateToken();
		
	Effect mTransitionEffect;
	
	/**
	 * When set, setCurrentWorkspace steps the page index by the workspace count instead of by one
	 * on wraparound.
	 */
	private boolean mEnableWorkspaceRolling = false;
	
	int getPageIndex(Page page) {
		return mPageList.indexOf(page);
	}

	protected SurfaceView mDrawerView;
	protected SurfaceHolder mHolder;
	
	public PageDrawer(Context context) {
		super(context);
		
		mLivebackType = "complex";
		
		mTrackingBaseX = 0;
		mTrackingBaseY = 0;
		mTrackingDeltaX = 0;
		mTrackingDeltaY = 0;

		mActioner = new Actioner(this);
	}

	/*
	 * Drawer interface
	 */
	public void apply() {
		DebugInfo.log("[PageDrawer.apply]");

		// resume registers mUpdateToken with this proxy, so apply must run before resume has any
		// effect on updates.
		mUpdateProxy = UpdateProxy.getInstance(this); 
		
		for (Page page : mPageList) {
			page.apply();
		}
        
		if (mObjManager != null) {
			mObjManager.apply();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		
		mActioner.apply();
	}

	/**
	 * Walks the parser from its current event to the matching </liveback>, keeping the open tags
	 * on loadSchemeData to check nesting. Only liveback, transition and background with page= are
	 * pushed. For other tags, the delegated loadScheme calls must consume their own end tags, or
	 * the end-tag check below fails. Returns false on stop or on any scheme error.
	 */
	public boolean loadScheme(XmlPullParser parser, AbstractThemePackage pack, LivebackManager.LoaderStatus loaderStatus) {
		ArrayList<String> loadSchemeData = new ArrayList<String>();
		
		ArrayList<String> pageIdTable = new ArrayList<String>();
		boolean resultSuccess = false;

		try {
			while (true) {
				if (LivebackManager.isLoaderStopped(this, loaderStatus)) {
					return false;
				}

				int eventType = parser.getEventType();
				String name = parser.getName();

				if (eventType == XmlPullParser.START_TAG) {	
					if (name.equals("liveback")) {
						// liveback must be the outermost tag and may appear only once.
						if (loadSchemeData.size() != 0) {
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						}
						
						DebugInfo.logScheme("[PageDrawer.loadScheme]" + "<" + name + ">");
						loadSchemeData.add(name);
					} else if (name.equals("transition")) {
						if (!loadSchemeData.get(loadSchemeData.size() - 1).equals("liveback")) {
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						}
						
						// transition takes exactly one attribute, type, and its value must be one
						// of Scheme.PROPERTY_TRANSITION_TYPE_VALUE.
						if (parser.getAttributeCount() != 1) {
							return Scheme.schemeFail("incorrect attribute count", parser.getLineNumber());
						}
						
						String attrName = parser.getAttributeName(0);
						String attrValue = parser.getAttributeValue(0);
						
						if (attrName.equals("type")) {
							boolean contain = false;
							for (int i=0; i<Scheme.PROPERTY_TRANSITION_TYPE_VALUE.length; i++) {
								if (attrValue.equals(Scheme.PROPERTY_TRANSITION_TYPE_VALUE[i])) {
									contain = true;
									break;
								}
							}
							
							if (!contain) {
								return Scheme.schemeFail("unknown attribute value " + attrValue, parser.getLineNumber());
							}
							
							mTransitionEffect = Effect.getEffect(attrValue);
						} else {
							return Scheme.schemeFail("unknown attribute " + attrName, parser.getLineNumber());
						}
						
						DebugInfo.logScheme("[PageDrawer.loadScheme]" + "<" + name + ">");
						loadSchemeData.add(name);
					} else if (name.equals("background")) {
						// background is valid only directly inside transition.
						String curTagName = loadSchemeData.get(loadSchemeData.size() - 1);
						if (!curTagName.equals("transition")) {
							return Scheme.schemeFail();
						}
		
						if (parser.getAttributeCount() != 1) {
							return Scheme.schemeFail("incorrect attribute count", parser.getLineNumber());
						}
						
						String attrName = parser.getAttributeName(0);
						
						if (attrName.equals("src")) {
							// A null id keeps pageIdTable index-aligned with mPageList for an
							// inline page, so the resolve loop below skips it.
							pageIdTable.add(null);
							
							Page page = Page.obtainPage(mContext, this, mSupportOrientaion);

							if (!page.loadScheme(parser, pack, loaderStatus)) {
								return false;
							}
							
							mPageList.add(page);
						} else if (attrName.equals("page")) {
							// The page is named here and resolved after parsing, because the named
							// <page> may come later in the file.
							pageIdTable.add(parser.getAttributeValue(0));
							mPageList.add(null);
						
							DebugInfo.logScheme("[PageDrawer.loadScheme]" + "<" + name + ">");
							loadSchemeData.add(name);
						} else {
							return Scheme.schemeFail("unknown attribute " + attrName, parser.getLineNumber());
						}						
					} else if (name.equals("page")) {
						if (!loadSchemeData.get(loadSchemeData.size() - 1).equals("liveback")) {
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						}
						
						Page page = Page.obtainPage(mContext, this, mSupportOrientaion);

						if (!page.loadScheme(parser, pack, loaderStatus)) {
							return false;
						}
						
						if (mNameToPageMap == null) {
							mNameToPageMap = new HashMap<String, Page>();
						}

						// Named pages go only into the map; they reach mPageList only through a
						// background reference.
						mNameToPageMap.put(page.getActioner().getActionerId(), page);
					} else if (name.equals("object") || name.equals("simpleObject")) {
						if (!loadSchemeData.get(loadSchemeData.size() - 1).equals("liveback")) {
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						}
						
						if (mObjManager == null) {
							mObjManager = new ObjectManager(mContext, this);
						}
						
						if (!mObjManager.loadScheme(parser, pack)) {
							return false;
						}
					} else if (name.equals("action")) {
						String curTagName = loadSchemeData.get(loadSchemeData.size() - 1);
						if (!curTagName.equals("liveback")) {
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						}

						if (!mActioner.loadScheme(parser, pack)) {
							return false;
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Every end tag must close the tag on top of the stack; closing liveback ends
					// the loop.
					String lastTagName = loadSchemeData.get(loadSchemeData.size() - 1);

					DebugInfo.logScheme("[PageDrawer.loadScheme]" + "</" + parser.getName() + ">");
					if (!lastTagName.equals(parser.getName())) {
						DebugInfo.logScheme("[PageDrawer.loadScheme]loadScheme : not match tag!");
						return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
					}
					
					loadSchemeData.remove(loadSchemeData.size() - 1);
					
					if (lastTagName.equals("liveback")) {
						break;
					}
				}

				// Advance only after handling the event, so each branch sees the tag it is
				// checking.
				parser.next();
			}
			
			// resolve background pages referenced by page id
			for (int i=0; i<pageIdTable.size(); i++) {
				String key = pageIdTable.get(i);
				
				// Example: pageIdTable [null, "night"] and a map holding "night" give mPageList[1]
				// = that page. Any id missing from the map fails the whole load.
				if (key != null) {
					if (mNameToPageMap != null && mNameToPageMap.containsKey(key)) {
						Page page = mNameToPageMap.get(key);
						
						if (page != null) {
							mPageList.set(i, page);
						} else {
							return Scheme.schemeFail("Not found page id : " + key);
						}
					} else {
						return Scheme.schemeFail("Not found page id : " + key);
					}
				}
			}
			
			// Two or more pages make the drawer multi-page. Otherwise offsets outside 0..1 are
			// ignored and no transition is drawn.
			mMultiPage = (mPageList.size() > 1);
			
			// restoreCurPageIndex only has an effect if it is called before loadScheme.
			mCurPageIndex = 0;
			if (mSavedPageIndex != -1) {
				mCurPageIndex = mSavedPageIndex;
			}
			
			DebugInfo.log("mCurrentPage=" + mCurrentPage);
			loadSchemeData.clear();
			resultSuccess = true;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		}

		return resultSuccess;
	}

	public void recycle() {
		DebugInfo.log("[PageDrawer.recycle]");
		
		if (mNameToPageMap != null) {
			for (Page page : mNameToPageMap.values()) {
				if (page != null) {
					page.recycle();
				}
			}
		}
		
		for (Page page : mPageList) {
			if (page != null) {
				page.recycle();
			}
		}
		mPageList.clear();

		if (mObjManager != null) {
			mObjManager.recycle();
		}

		if (mUpdateProxy != null) {
			mUpdateProxy.recycle();
		}
	}

	public void pause() {
		DebugInfo.log("[PageDrawer.pause]");
		
		super.pause();
		
		if (mSurfaceReady) {
			for (Page page : mPageList) {
				page.pause();
			}
	
			if (mObjManager != null) {
				mObjManager.pause();
			}
	
			if (mUpdateProxy != null) {
				mUpdateProxy.unregisterUpdateToken(mUpdateToken);
			}
		}
	}

	public void resume() {
		DebugInfo.log("[PageDrawer.resume]");
		
		super.resume();
		
		if (mSurfaceReady) {
			if (mObjManager != null) {
				mObjManager.resume();
			}

			if (mUpdateProxy != null) {
				mUpdateProxy.registerUpdateToken(mUpdateToken);
			}

			// Replays the last offset, so setPage picks and resumes the visible pages and a frame
			// is drawn.
			onOffsetChanged(mOffset);
		}
	}

	public void onOffsetChanged(float offset) {
		// A multi-page drawer accepts offsets beyond 0..1, which setCurrentWorkspace uses to wrap
		// pages. A single-page drawer drops them. Pages change and frames draw only while resumed.
		if (mMultiPage || !(offset < 0.0f || offset > 1.0f)) {
			super.onOffsetChanged(offset);

			if (mResume) {
				setPage(offset);
				update();
			}
		}
	} 
	
	@Override
	public void setCurrentWorkspace(int currentWorkspace) {
		// Read before super.setCurrentWorkspace so the wraparound test uses the offset from before
		// the switch.
		float offset = mOffset;
		
		super.setCurrentWorkspace(currentWorkspace);

		if (mMultiPage != true) {
			return;
		}
		
		// Offset span of one workspace, e.g. 5 workspaces give 0.25. The tests below compare at
		// 1e-6 precision by int truncation, so offset -0.25 gives 250000 - 250000 = 0: the scroll
		// went exactly one workspace past the left end.
		float gap = 1.0f / (mWorkspaceCount - 1);
		
		if (offset < 0.0f) {
			if ((int)(-offset * 1000000.0f) - ((int)(gap * 1000000.0f)) == 0) {
				// The offset snaps back to the edge, and the page index shifts so that the page
				// order continues.
				super.onOffsetChanged(0.0f);

				if (mEnableWorkspaceRolling) {
					int count = mPageList.size();
					// Net effect is index minus mWorkspaceCount modulo count. With count 3, 5
					// workspaces and index 0: (0-1+3)%3 = 2, then (2-4+15)%3 = 1. Adding
					// mWorkspaceCount*count keeps the operand non-negative.
					mCurPageIndex = (mCurPageIndex - 1 + count) % count;
					mCurPageIndex = (mCurPageIndex - (mWorkspaceCount - 1) + mWorkspaceCount * count) % count;
				} else {
					if (mCurPageIndex - 1 < 0) {
						mCurPageIndex = mPageList.size() - 1;
					} else {
						mCurPageIndex = mCurPageIndex - 1;
					}
	
				}
			}
		} else if (offset > 1.0f){
			if ((int)((offset - 1.0f) * 1000000.0f) - ((int)(gap * 1000000.0f)) == 0) {
				super.onOffsetChanged(1.0f);

				if (mEnableWorkspaceRolling) {
					// E.g. count 3, 5 workspaces, index 1: (1+5)%3 = 0.
					mCurPageIndex = (mCurPageIndex + mWorkspaceCount) % mPageList.size();
				} else {
					mCurPageIndex = (mCurPageIndex + 1) % mPageList.size();
				}
			}
		}
	}
	
	@Override
	public void resetScreen() {
		super.resetScreen();
		
		mInit = false;
		
		if (mNameToPageMap != null) {
			for (Page page : mNameToPageMap.values()) {
				if ((page != null) && page.isAdjustedToScreen()) {
					page.resetAdjustToScreen();
				}
			}
		}
		
		for (Page page : mPageList) {
			if (page.isAdjustedToScreen()) {
				page.resetAdjustToScreen();
			}
		}
		
		if (mTransitionEffect != null) {
			mTransitionEffect.resetScreen();
		}
	}
	

	/**
	 * Chooses the current page and an optional target page from the offset. With 5 workspaces (4
	 * gaps), workspace 1 and offset 0.3, offset2 = 1.2-1 = 0.2. The page at
	 * (mCurPageIndex+1)%count stays current, the next page is the target, and the effect is
	 * normalized to 0.2.
	 */
	private void setPage(float offset) {
		Page currentPage, toPage;
		
		int workspaceCount = mWorkspaceCount;
		int pageCount = mPageList.size();
		
		// With one workspace or one page, page 0 is always shown and no transition runs.
		if ((workspaceCount == 1) || (mMultiPage != true)) {
			mCurrentPage = mPageList.get(0);
			mCurrentPage.resume(false);
			mToPage = null;

			return;
		}
		
		workspaceCount--;

		int currentWorkspace = mCurrentWorkspaceIndex;
		int currentPageIndex = mCurPageIndex; 
		
		float offset2 = (offset * workspaceCount) - currentWorkspace;
		
		int currentPageIndex2 = (currentPageIndex + currentWorkspace) % pageCount;
		int toPageIndex = -1;
		
		if (offset2 > 0.0f) {
			mTransitionEffect.setNormalize((float)Math.min(1.0, offset2));
			mTransitionLeftToRight = true;
			
			// At exactly one gap the next page has fully arrived, so it becomes current with no
			// target; values above 1 still transition, clamped to 1 by Math.min.
			if (offset2 == 1.0f) {
				currentPageIndex2 = (currentPageIndex2 + 1) % pageCount;
			} else {
				toPageIndex = (currentPageIndex2 + 1) % pageCount;
			}
		} else if (offset2 < 0.0f) {
			mTransitionEffect.setNormalize((float)Math.min(1.0, -offset2));
			mTransitionLeftToRight = false;
			
			if (offset2 == -1.0f) {
				currentPageIndex2 = ((currentPageIndex2 - 1) < 0) ? (pageCount - 1) : (currentPageIndex2 - 1);
			} else {
				toPageIndex = ((currentPageIndex2 - 1) < 0) ? (pageCount - 1) : (currentPageIndex2 - 1);
			}
		}

		currentPage = getPage(currentPageIndex2);
		toPage = getPage(toPageIndex);
		
		// Focus moves only when no transition is running and the settled page differs from the
		// last focused one.
		if ((toPage == null) && mMultiPage && (mFocusedPage != currentPage)) {
			currentPage.onFocusSet();

			mFocusedPage = currentPage;
		}		
		
		// Pages leaving the screen are paused before the new pair is resumed; a page that is still
		// visible in either role stays running.
		if ((mCurrentPage != null) && (mCurrentPage != currentPage) && (mCurrentPage != toPage)) {
			mCurrentPage.pause();
		}

		if ((mToPage != null) && (mToPage != currentPage) && (mToPage != toPage)) {
			mToPage.pause();
		}

		currentPage.resume(false);

		if (toPage != null) {
			toPage.resume(false);
		}

		mCurrentPage = currentPage;
		mToPage = toPage;
	}

	private Page getPage(int pageIndex) {
		Page page = null;

		// A negative index stands for no target page; others wrap by the page count.
		if (pageIndex < 0) {
			page = null;
		} else {
			page = mPageList.get(pageIndex % mPageList.size());
		}
		return page;
	}

	float getOffset() {
		return mOffset;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		
		if (mObjManager != null) {
			if (action == MotionEvent.ACTION_UP) {
				mTrackingDeltaX = 0;
				mTrackingDeltaY = 0;
				mObjManager.clearDelta();
			} else if (action == MotionEvent.ACTION_MOVE) {
				// Movement since ACTION_DOWN, divided by 4 by an arithmetic shift. Base x 100,
				// move to 120: 20>>2 = 5 and the step passed is 5-0 = 5. Then at 140: 10 and the
				// step is 10-5 = 5.
				int deltaX = (int)(event.getX() - mTrackingBaseX) >> 2;
				int deltaY = (int)(event.getY() - mTrackingBaseY) >> 2;
				// Turns the total movement into the step since the last move; the totals are
				// stored again below for the next move.
				mTrackingDeltaX = deltaX - mTrackingDeltaX;
				mTrackingDeltaY = deltaY - mTrackingDeltaY;
				mObjManager.setDelta(mTrackingDeltaX, mTrackingDeltaY);

				mTrackingDeltaX = deltaX;
				mTrackingDeltaY = deltaY;
			} else if (action == MotionEvent.ACTION_DOWN) {
				mTrackingBaseX = event.getX();
				mTrackingBaseY = event.getY();
				mTrackingDeltaX = 0;
				mTrackingDeltaY = 0;
			}
		}

		if (mUpdateProxy != null) {
			// Any touch resets the proxy's battery mode, whether or not objects exist.
			mUpdateProxy.resetBatteryMode();
		}
		
		if (mCurrentPage != null) {
			if (action == MotionEvent.ACTION_DOWN) {
				mTouchPage = mCurrentPage;
			}
			
			if (mTouchPage != null) {
				// Returns true only when the touched page consumes the event.
				if (mTouchPage.onTouchEvent(event)) {
					return true;
				}				
			}
		}

		return false;
	}

	/**
	 * Returns the named page only if it is not already in mPageList; unknown names and an empty
	 * map give null.
	 */
	Page getPage(String pageName) {
		Page page = null;
		
		if (mNameToPageMap == null) {
			page = null;
		} else if (mNameToPageMap.containsKey(pageName)) {
			page = mNameToPageMap.get(pageName);

			if (mPageList.contains(page)) {
				page = null;
			}
		}
		
		return page;
	}

	/**
	 * Puts newPage into oldPage's slot; does nothing if oldPage is not in the list. A visible page
	 * that was running is paused, and its replacement is resumed with true. The old and new pages
	 * then switch their action binding.
	 */
	void changePage(Page oldPage, Page newPage) {
		int index = mPageList.indexOf(oldPage);
		
		if (index < 0) {
			return;
		}
		
		mPageList.set(index, newPage);
		
		if (mCurrentPage == oldPage) {
			if (mCurrentPage.isResume()) {
				mCurrentPage.pause();
				mCurrentPage = newPage;
				mCurrentPage.resume(true);
			} else {
				mCurrentPage = newPage;
			}
		}
		
		if ((mToPage != null) && (mToPage == oldPage)) {
			if (mToPage.isResume()) {
				mToPage.pause();
				mToPage = newPage;
				mToPage.resume(true);
			} else {
				mToPage = newPage;
			}		
		}

		if ((oldPage == mFocusedPage) && (newPage != null)) {
			mFocusedPage = newPage;
		}

		if (oldPage != null) {
			oldPage.bindAction(false);
		}
		
		if (newPage != null) {
			newPage.bindAction(true);
		}
	}

	/**
	 * Draws the target page during a transition, fitting it to the screen on first use after
	 * resetScreen cleared the fit.
	 */
	public void drawAfter(Canvas canvas, Paint paint) {
		if (mToPage != null) {
			if (!mToPage.isAdjustedToScreen()) {
				mToPage.adjustToScreen();
			}
			
			mToPage.draw(canvas, paint);
		}
	}

	/**
	 * Draws the current page, fitting it lazily like drawAfter.
	 */
	public void drawBefore(Canvas canvas, Paint paint) {
		if (mCurrentPage != null) {
			if (!mCurrentPage.isAdjustedToScreen()) {
				mCurrentPage.adjustToScreen();
			}
			
			mCurrentPage.draw(canvas, paint);
		}
	}

	/*
	 * ActionTarget interface
	 */
	
	private float mTrackingBaseX = 0;
	private float mTrackingBaseY = 0;
	private int mTrackingDeltaX = 0;
	private int mTrackingDeltaY = 0;
	
	/**
	 * The drawer acts as a full-screen target at the origin; the touch getters below report -1,
	 * meaning no touch position.
	 */
	public int getLeftPosition() {
		return 0;
	}

	public int getTopPosition() {
		return 0;
	}

	public int getPosX() {
		return 0;
	}
	
	public int getPosY() {
		return 0;
	}

	@Override
	public int getWidth() {
		// Size follows the current page and is 0 before setPage has chosen one.
		return (mCurrentPage == null) ? 0 : mCurrentPage.getWidth();
	}

	@Override
	public int getHeight() {
		return (mCurrentPage == null) ? 0 : mCurrentPage.getHeight();
	}

	public int getTouchX() {
		return -1;
	}

	public int getTouchY() {
		return -1;
	}

	private Actioner mActioner;
	public Actioner getActioner() {
		return mActioner;
	}
	
	
	public Context getContext() {
		return mContext;
	}

	public void enableTrigger(String triggerId, boolean enable) {
		if (mActioner != null) {
			mActioner.enableTrigger(triggerId, enable);
		}
	}

	public boolean isTriggerEnable(String triggerId) {
		return (mActioner != null) ? mActioner.isTriggerEnable(triggerId) : false;
	}

	public Actioner getActionerById(String id) {
		return (mActioner != null) ? mActioner.getActionerById(id) : null;
	}

	public void setActionState(String state) {
		if (mActioner != null) {
			mActioner.setActionState(state);
		}
	}

	public void pauseAction() {
		if (mActioner != null) {
			mActioner.pauseAction();
		}
	}

	public void resumeAction() {
		if (mActioner != null) {
			mActioner.resumeAction();
		}
	}

	public void cancelAction() {
		if (mActioner != null) {
			mActioner.cancelAction();
		}
	}

	@Override
	public ActionTarget getActionTarget(String targetId) {
		return null;
	}
	
	/*
	 * Updater interface
	 */
	
	public void preUpdate() {
		if (mObjManager != null) {
			mObjManager.prepare();
		}
		
		if (mCurrentPage != null) {
			mCurrentPage.preUpdate();
		}
		
		if (mToPage != null) {
			mToPage.preUpdate();
		}
	}
	
	/**
	 * Draws one frame. Returns at once after releaseDrawerView. The first canvas after resetScreen
	 * records the screen size, and the canvas is cleared to transparent before drawing. The
	 * single-page branch expects setPage to have set mCurrentPage already.
	 */
	public void update() {
		Canvas canvas = null;
		SurfaceHolder holder = mHolder;
		
		if (holder == null) {
			return;
		}

		try {
			canvas = holder.lockCanvas();	
			
			if (canvas != null) {
				if (!mInit) {
					mScreenWidth = canvas.getWidth();
					mScreenHeight = canvas.getHeight();
					
					mInit = true;
					DebugInfo.log("[PageDrawer.update]screen width=" + mScreenWidth + " height=" + mScreenHeight);
				}
				
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);

				if (isMultiPage()) {
					if (mToPage != null) {
						// The effect draws both pages through this drawer as its EffectTarget.
						mTransitionEffect.draw(canvas, this, mTransitionLeftToRight, null);
					} else {
						drawBefore(canvas, null);
					}
				} else {
					if (!mCurrentPage.isAdjustedToScreen()) {
						mCurrentPage.adjustToScreen();
					}
					mCurrentPage.draw(canvas, null);	
				}

				if (mObjManager != null) {
					// Objects are scaled by the current page's fit ratio so their coordinates
					// match the page; save/restore runs only when a scale is applied.
					float widthRatio = mCurrentPage.mFitRatioWidth;
					float heightRatio = mCurrentPage.mFitRatioHeight;
					
					if (widthRatio != 1.0f || heightRatio != 1.0f) {
						canvas.save();
						canvas.scale(mCurrentPage.mFitRatioWidth, mCurrentPage.mFitRatioHeight);
					}
					
					mObjManager.draw(canvas, null);
					
					if (widthRatio != 1.0f || heightRatio != 1.0f) {
						canvas.restore();
					}
				}
			}
		} finally {
			// Posted only if the lock succeeded; an exception while posting is printed, not
			// thrown.
			if (canvas != null) {
				try {
					holder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void postUpdate() {
		if (mObjManager != null) {
			mObjManager.next();
		}
		
		if (mCurrentPage != null) {
			mCurrentPage.postUpdate();
		}
		
		if (mToPage != null) {
			mToPage.postUpdate();
		}
	}

	
	public boolean isMultiPage() {
		return mMultiPage;
	}


	public int getEffectWidth() {
		return (mCurrentPage == null) ? 0 : mCurrentPage.getEffectWidth();
	}

	public int getEffectHeight() {
		return (mCurrentPage == null) ? 0 : mCurrentPage.getEffectHeight();
	}

	public float getFitRatioWidth() {
		return (mCurrentPage == null) ? 1.0f : mCurrentPage.getFitRatioWidth();
	}

	public float getFitRatioHeight() {
		return (mCurrentPage == null) ? 1.0f : mCurrentPage.getFitRatioHeight();
	}

	/**
	 * Stored only; loadScheme applies it when it finishes.
	 */
	public void restoreCurPageIndex(int pageIndex) {
		mSavedPageIndex = pageIndex;
	}
	
	public void enableWorkspaceRolling(boolean enable) {
		if (mEnableWorkspaceRolling != enable) {
			mEnableWorkspaceRolling = enable;
		}
	}

	/*
	 * SurfaceHolder.Callback interface
	 */
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// A new surface size clears every page fit so pages re-fit on the next draw, and a resumed
		// drawer re-registers and redraws.
		mSurfaceReady = true;
		DebugInfo.log("[PageDrawer.surfaceChanged]" + "holder=" + holder + " width=" + width + " height=" + height);

		resetScreen();
		
		if (mResume) {
			resume();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		DebugInfo.log("[PageDrawer.surfaceCreated]" + "holder=" + holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		DebugInfo.log("[PageDrawer.surfaceDestroyed]");

		// The flag is cleared first, so the pause call below only reaches super.pause; page and
		// object pausing and token removal are skipped.
		mSurfaceReady = false;
		
		pause();
	}

	public View createDrawerView() {
		// The drawer registers itself as the holder's callback; update draws through mHolder until
		// releaseDrawerView clears it.
		mDrawerView = new SurfaceView(mContext);
		
		mHolder = mDrawerView.getHolder();
		mHolder.addCallback(this);
		
		return mDrawerView;
	}

	public void releaseDrawerView() {
		mDrawerView = null;
		mHolder = null;
	}

	public FrameLayout.LayoutParams getViewLayoutParams(int screenWidth,
			int screenHeight) {
		// Always fills the parent; the screen size arguments are not used.
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}
	
}
