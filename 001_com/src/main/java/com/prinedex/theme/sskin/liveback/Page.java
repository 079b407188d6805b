/*
 * Holds one page of a live background: a background bitmap plus optional objects, components and
 * an Actioner of triggers and actions, all built from an XML scheme by loadScheme. After loading,
 * apply prepares everything once, and resume and pause start and stop the parts and register the
 * page's UpdateToken with the UpdateProxy. draw renders only while resumed. It either hands the
 * canvas to a page-transition Effect, which calls back drawBefore and drawAfter, or draws the
 * background, then objects, then components on a canvas scaled by the fit ratios. A touch is
 * mapped into scaled image coordinates, and a tap is offered to objects, components and the
 * actioner in turn. endTransition hands control to the target page through the drawer.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.action.ActionTarget;
import com.prinedex.theme.sskin.liveback.action.Actioner;
import com.prinedex.theme.sskin.liveback.action.Trigger;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;
import com.prinedex.theme.sskin.liveback.effect.Effect;
import com.prinedex.theme.sskin.liveback.effect.EffectTarget;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Concrete pages come from obtainPage, which picks RotatablePage or FixedPage.
 */
abstract public class Page implements ActionTarget.PageActionTarget, EffectTarget {
	protected BitmapDrawable mPageDrawable = null; // 페이지 이미지
	// 페이지 위의 객체들
	private ComponentManager mComponentManager = null;
	private ObjectManager mObjManager = null;
	private Context mContext;
	protected PageDrawer mDrawer = null;

	private boolean mResume = false; // resume 되었는지 여부
	private boolean mApplied = false; // 액션 실행 준비가 되었는지 여부

	/**
	 * mTrackingBase* hold the ACTION_DOWN position, and mTrackingDelta* the last quarter-scale
	 * drag offset sent to the objects, so each move passes on only the change since the previous
	 * event.
	 */
	private int mTrackingDeltaX = 0;
	private int mTrackingDeltaY = 0;
	private float mTrackingBaseX;
	private float mTrackingBaseY;

	private Point mTouchPoint = new Point(); // touch 좌표
	/**
	 * Scaled touch slop from ViewConfiguration; an up event within this distance of the down point
	 * counts as a tap.
	 */
	private final int mTouchSlop;
	/**
	 * Drawn by drawAfter as the incoming image of a background transition.
	 */
	private BitmapDrawable mToPageDrawable = null; // 전이할 페이지 이미지
	private String mImageName; // 페이지 이미지 이름
	// 배경 전이 이팩트
	private Effect mBackgroundTransitionEffect = null;
	private boolean mBackgroundTransitionDirectionToLeft = true;
	// 페이지 전이
	private Page mChangeToPage = null;
	private Effect mPageTransitionEffect = null;
	private boolean mPageTransitionDirectionToLeft = true;
	/**
	 * True only while the page transition effect is drawing, so drawBefore and drawAfter render
	 * whole pages instead of bare bitmaps.
	 */
	private boolean mPageTransitionDraw = false;

	protected boolean mWallpaperType = false; // 입력 이미지가 배경화면인지 여부
	boolean mFitScreen = false; // 화면에 맞추어 조정 되었는지 여부
	protected float mFitRatioWidth = 1; // 입력 이미지 너비의 화면 크기 비율
	protected float mFitRatioHeight = 1; // 입력 이미지 높이의 화면 크기 비율
	protected Rect mDrawSrcRect = new Rect();
	protected Rect mDrawDstRect = new Rect();
	/**
	 * Base source rect for wallpaper pages; copied into mDrawSrcRect before each frame's offset so
	 * the parallax shift does not build up from frame to frame.
	 */
	protected Rect mTempDrawSrcRect = new Rect();
	UpdateToken mUpdateToken = new UpdateToken();

	/////////////////////////////////////////////////
	// 생성
	public Page(Context context, PageDrawer drawer) {
		mContext = context;
		mDrawer = drawer;
		// mActioner is declared further down, in the PageActionTarget section, and is set only
		// here, so it is non-null from construction on.
		mActioner = new Actioner(this);
		mActioner.attach(mDrawer.getActioner());
		mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
	}

	//////////////////////////////////////////////////////////
	// 화면 그리기
	public void draw(Canvas canvas, Paint paint) {
		// The else pairs with the inner if, so a page that is not resumed draws nothing at all.
		if (mResume == true)
			if (mPageTransitionEffect != null && mChangeToPage != this) {
				// The flag is raised only for the duration of the effect's draw call, which reads
				// it through drawBefore and drawAfter.
				mPageTransitionDraw = true;
				mPageTransitionEffect.draw(canvas, this, mPageTransitionDirectionToLeft, paint);
				mPageTransitionDraw = false;
			}
			else
				updateForNoTransition(canvas, paint);
	}

	// 배경 스킨과 그 위의 객체들을 그리는 루틴
	private void updateForNoTransition(Canvas canvas, Paint paint) {
		// 배경 화면을 그리기
		if (mBackgroundTransitionEffect != null)
			mBackgroundTransitionEffect.draw(canvas, this, mBackgroundTransitionDirectionToLeft, paint);
		else {
			canvas.save();
			canvas.scale(mFitRatioWidth, mFitRatioHeight); // setToImage 를 통해 changePage 된 이미지의 경우 리사이징 필요

			// 배경화면이면 기울기를 적용한다.
			if (mWallpaperType) {
				// Parallax: the source rect slides across the wider image by the drawer offset,
				// e.g. image width 1440, source width 720, offset 0.5 gives a shift of (1440 -
				// 720) * 0.5 = 360.
				mDrawSrcRect.set(mTempDrawSrcRect);

				float diff = getWidth() - mDrawSrcRect.width();
				float changex = diff * mDrawer.getOffset();
				mDrawSrcRect.offset((int)changex, 0);
			}
			Bitmap bitmap = mPageDrawable.getBitmap();
			// A missing or recycled bitmap is skipped, but objects and components are still drawn
			// below.
			if (bitmap != null && !bitmap.isRecycled())
				canvas.drawBitmap(mPageDrawable.getBitmap(), mDrawSrcRect, mDrawDstRect, paint);
			canvas.restore();
		}

		// 객체들 그리기
		canvas.save();
		canvas.scale(mFitRatioWidth, mFitRatioHeight); // setToImage 를 통해 changePage 된 이미지의 경우 리사이징 필요
		// Shifts the canvas by the source rect origin so objects placed in image coordinates move
		// with the scrolled background.
		canvas.translate(-mDrawSrcRect.left, -mDrawSrcRect.top);

		if (mObjManager != null)
			mObjManager.draw(canvas, paint);

		// 컴포넌트들 그리기
		if (mComponentManager != null)
			mComponentManager.draw(canvas, paint);

		canvas.restore();
	}

	/////////////////////////////////////////////////////////
	// Scheme 처리 부분
	public boolean loadScheme(XmlPullParser parser, AbstractThemePackage themePackage, LivebackManager.LoaderStatus status) {
		// Stack of open tags. The parser must already sit on the page's start tag, because each
		// event is read before parser.next is called.
		ArrayList<String> tagStack = new ArrayList<String>();
		try {
			for (;;) {
				// Checked on every event so a stopped loader aborts mid-scheme.
				if (LivebackManager.isLoaderStopped(this, status))
					return false;

				int eventType = parser.getEventType();
				String tagName = parser.getName();

				// 시작 태그 처리
				if (eventType == XmlPullParser.START_TAG) {
					if (tagName.equals("background")) { // background loading
						// A background tag must have exactly one attribute, and it must be src.
						if(parser.getAttributeCount() != 1)
							return Scheme.schemeFail("incorrect attribute count", parser.getLineNumber());
						if(!parser.getAttributeName(0).equals("src"))
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());

						// 페이지 기본 스킨 설정
						String imageName = parser.getAttributeValue(0);
						// Scheme image names are resolved under metainfo/liveback/ in the theme
						// package.
						BitmapDrawable drawable = (BitmapDrawable)themePackage.getThemedDrawableLiveback("metainfo/liveback/" + imageName, true, true);
						if (drawable == null)
							return Scheme.schemeFail("resource not found " + imageName, parser.getLineNumber());
						mPageDrawable = drawable;
						mImageName = imageName;

						// background 등록
						tagStack.add(tagName);

						DebugInfo.logScheme("[AbstractPage.loadScheme]<" + tagName + ">");
					}
					else
					if (tagName.equals("object") || tagName.equals("simpleObject"))
					{
						// 객체의 경우 object 태그로 처리.
						String parentTag = tagStack.get(tagStack.size()-1);
						// Objects may appear only directly inside background or page; the manager
						// is created on the first one.
						if (!parentTag.equals("background") && !parentTag.equals("page"))
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						if (mObjManager == null)
							mObjManager = new ObjectManager(mContext, this);
						if (!mObjManager.loadScheme(parser, themePackage))
							return false;
					}
					else
					if (tagName.equals("page")) { // page loadig
						int acount = parser.getAttributeCount();
						// Only the name, src and state attributes are accepted; any other fails
						// the whole load.
						for (int i = 0; i < acount; i++)
						{
							String attrname = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if(attrname.equals("name")) // 페이지 이름 설정
							{
								mActioner.setActionerId(value);
							}
							else
							if(attrname.equals("src")) // 페이지 기본 스킨 설정
							{
								BitmapDrawable drawable = (BitmapDrawable)themePackage.getThemedDrawableLiveback("metainfo/liveback/" + value, true, true);
								if (drawable == null)
									return Scheme.schemeFail("resource not found " + value, parser.getLineNumber());
								mImageName = value;
								mPageDrawable = drawable;
							}
							else
							if(attrname.equals("state")) // 현재 페이지의 state 설정
							{
								mActioner.setActionState(value);
							}
							else
							{
								return Scheme.schemeFail("unknown attribute", parser.getLineNumber());
							}
						}
						DebugInfo.logScheme("[AbstractPage.loadScheme]<" + tagName + ">");
						// page 를 처리할 것임을 save
						tagStack.add(tagName);
					}
					else
					if(Trigger.isTrigger(tagName))
					{
						String parentTag = tagStack.get(tagStack.size()-1);
						// Triggers and actions are accepted only directly under page and are
						// parsed by the page's Actioner.
						if(!parentTag.equals("page"))
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());

						if(!mActioner.loadScheme(parser, themePackage))
							return false;
					}
					else
					if(tagName.equals("action"))
					{
						String parentTag = tagStack.get(tagStack.size()-1);
						if(!parentTag.equals("page"))
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());

						if(!mActioner.loadScheme(parser, themePackage))
							return false;
					}
					else if (ComponentManager.isComponent(tagName))
					{
						String parentTag = tagStack.get(tagStack.size()-1);
						// Components may sit under page or background; the component manager is
						// created lazily on the first one.
						if (parentTag.equals("page") || parentTag.equals("background"))
						{
							if (mComponentManager == null)
								mComponentManager = new ComponentManager(mContext, this);
						}
						else
						{
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						}
						if(!mComponentManager.loadScheme(parser, themePackage))
							return false;
					}
					else
					{
						return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
					}
				}
				
				// 끝 태그 처리
				else if (eventType == XmlPullParser.END_TAG) {
					String parentTag = tagStack.get(tagStack.size()-1);

					DebugInfo.logScheme("[AbstractPage.loadScheme]" + "</" + parser.getName() + ">");


					//태그 매치 확인
					if (!parentTag.equals(parser.getName())) {
						DebugInfo.logScheme("[AbstractPage.loadScheme]loadScheme : not match tag!");
						return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
					}
					
					//태그 처리
					tagStack.remove(tagStack.size()-1);
					// The first closing background or page tag ends the load successfully.
					if (parentTag.equals("background") || parentTag.equals("page")) 
						break; // 태그를 모두 처리하여 종료
				}
				// Advance only after the current event is handled; the sub-loaders called on start
				// tags parse from the parser's current position.
				parser.next();
			}

		} catch (XmlPullParserException e) {
			// Parser and I/O errors are both reported as a generic scheme failure.
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		}

		tagStack.clear();
		
		return true;
	}

	/////////////////////////////////////////////////////////
	// 실행 제어
	public void apply() {
		// mApplied makes apply run only once; prepareTransition relies on this to prepare a target
		// page a single time.
		if (!mApplied) {
			if (mObjManager != null)
				mObjManager.apply();
			if (mComponentManager != null)
				mComponentManager.apply();
			if (mActioner != null) {
				mActioner.apply();
			}
			mApplied = true;
		}
	}

	// 제작자 명시 실행 시작. 동영상 처럼 필요한 순간에 start와 stop 을 부른다.
	public void resume(boolean settoken) {
		// The start-up runs once per resume; registering the token lets the proxy drive this
		// page's updates.
		if (mResume == false) {
			DebugInfo.log("[AbstractPage.resume]page=" + mDrawer.getPageIndex(this));
			UpdateProxy proxy = UpdateProxy.getInstance(mDrawer); 
			if (proxy != null)
				proxy.registerUpdateToken(mUpdateToken);
			if(mObjManager != null)
				mObjManager.resume();
			if (mComponentManager != null)
				mComponentManager.resume();
			// The transition target is resumed and paused along with this page so it is live
			// during the transition.
			if (mChangeToPage != null && mChangeToPage != this)
				mChangeToPage.resume(settoken);
			if(mActioner != null)
				mActioner.resume();
			mResume = true;
		}

		// With settoken, the token is invalidated even when the page was already resumed.
		if (settoken == true && mDrawer != null && mUpdateToken != null)
			mUpdateToken.invalidate();
	}

	// 제작자 명시 실행 중단.
	public void pause() {
		// Mirrors resume: unregister the token first, then pause the parts in the same order.
		if (mResume == true) {
			DebugInfo.log("[AbstractPage.pause]page index=" + mDrawer.getPageIndex(this));
			UpdateProxy proxy = UpdateProxy.getInstance(mDrawer); 	
			if (proxy != null)
				proxy.unregisterUpdateToken(mUpdateToken);
			if(mObjManager != null)
				mObjManager.pause();
			if (mComponentManager != null)
				mComponentManager.pause();
			if (mChangeToPage != null && mChangeToPage != this)
				mChangeToPage.pause();
			if(mActioner != null)
				mActioner.pause();
			mResume = false;
		}
	}

	boolean isResume() {
		return mResume;
	}

	public void recycle() {
		DebugInfo.log("[AbstractPage.recycle]");
		if (mObjManager != null) {
			mObjManager.recycle();
			// The managers are nulled so later draw, touch and update calls skip them. mActioner
			// is only recycled, not nulled.
			mObjManager = null;
		}
		
		if (mComponentManager != null) {
			mComponentManager.recycle();
			mComponentManager = null;
		}
		
		if (mActioner != null)
			mActioner.recycle();
		if (mPageDrawable != null) {
			mPageDrawable.setCallback(null);
			mPageDrawable = null;
		}
	}

	// 객체들을 작동시키기 위해 event listener 와 같이 연결한다.
	void bindAction(boolean bind) {
		if (mObjManager != null) {
			mObjManager.bindAction(bind);
		}	
		if (mComponentManager != null) {
			mComponentManager.bindAction(bind);
		}	

		if(mActioner != null)
			mActioner.bind(bind);
	}

	// 화면 크기에 맞도록 이미지 크기 조정.
	public boolean adjustToScreen() {
		int swidth = mDrawer.getScreenWidth();
		int sheight = mDrawer.getScreenHeight();

		mDrawDstRect.left = 0;
		mDrawDstRect.top = 0;
		// The destination rect is in pre-scale units because the canvas is scaled by the fit
		// ratio, e.g. screen width 1080 and ratio 1.5 give right = 720, which the scale brings
		// back to 1080.
		mDrawDstRect.right = (int)(swidth / mFitRatioWidth);
		mDrawDstRect.bottom = (int)(sheight / mFitRatioHeight);

		DebugInfo.log("[Page.adjustToScreen]draw rect=" + mDrawDstRect);
		mFitScreen = true;
		return true;
	}

	// 화면 크기에 맞도록 했는지 여부 리턴
	boolean isAdjustedToScreen() {
		return mFitScreen;
	}

	// 화면 크기 변경시 flag reset
	void resetAdjustToScreen() {
		// Clearing the flag makes the next getFitRatio* call or page transition run adjustToScreen
		// again.
		mFitScreen = false;
		if (mBackgroundTransitionEffect != null)
			mBackgroundTransitionEffect.resetScreen();
		if (mPageTransitionEffect != null)
			mPageTransitionEffect.resetScreen();
		if (mObjManager != null)
			mObjManager.notifyChangeScreen();
		if (mComponentManager != null)
			mComponentManager.notifyChangeScreen();
	}

	public void clearDelta() {
		if(mObjManager != null)
			mObjManager.clearDelta();
	}

	public void setDelta(int deltaX, int deltaY) {
		if(mObjManager != null)	
			mObjManager.setDelta(deltaX, deltaY);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches are ignored while paused or while a page transition is running.
		if (mResume == false || mPageTransitionEffect != null)
			return false;

		int action = event.getAction();
		if (mObjManager != null)
		{
			if (action == MotionEvent.ACTION_DOWN)
			{
				mTrackingBaseX = event.getX();
				mTrackingBaseY = event.getY();
				mTrackingDeltaX = 0;
				mTrackingDeltaY = 0;
			}
			else
			if (action == MotionEvent.ACTION_MOVE)
			{
				// The shift by 2 divides the drag by 4, rounding down, e.g. a 50 px drag gives 12;
				// if the previous delta was 10, the objects move by 2.
				int curDeltaX = (int)(event.getX() - mTrackingBaseX) >> 2;
				int curDeltaY = (int)(event.getY() - mTrackingBaseY) >> 2;
				int moveX = curDeltaX - mTrackingDeltaX;
				int moveY = curDeltaY - mTrackingDeltaY;
				mObjManager.setDelta(moveX, moveY);
				mTrackingDeltaX = curDeltaX;
				mTrackingDeltaY = curDeltaY;
			}
			else
			if (action == MotionEvent.ACTION_UP)
			{
				mTrackingDeltaX = 0;
				mTrackingDeltaY = 0;
				// Releasing the touch resets the objects' offset.
				mObjManager.clearDelta();
			}
		}
		
		// Screen position plus the scaled source offset, e.g. x 100, left 200, ratio 1.5 gives
		// 400; getTouchX then divides by the ratio to get 266 in image units.
		int x = (int)(event.getX() + mDrawSrcRect.left * mFitRatioWidth);
		int y = (int)(event.getY() + mDrawSrcRect.top * mFitRatioHeight);
		if (action == MotionEvent.ACTION_DOWN)
		{
			mTouchPoint.x = x;
			mTouchPoint.y = y;
			// The down event is never consumed; it only records the start point.
			return false;
		}
		else if (action == MotionEvent.ACTION_UP)
		{
			// A tap is dispatched at the down point; objects get it first, then components, then
			// the actioner.
			if (Math.abs(mTouchPoint.x - x) <= mTouchSlop && Math.abs(mTouchPoint.y - y) <= mTouchSlop)
			{
				DebugInfo.log("[AbstractPage.onTouchEvent]mObjManager=" + mObjManager );
				if (mObjManager != null)
				{
					if (mObjManager.onTouch(mTouchPoint.x, mTouchPoint.y) == true)
						return true;
				}
				if (mComponentManager != null)
				{
					if (mComponentManager.onTouch(mTouchPoint.x, mTouchPoint.y) == true)
						return true;
				}
				return mActioner.onTouch(mTouchPoint.x, mTouchPoint.y);
			}
		}
		return false;
	}

	public void preUpdate() {
		if (mObjManager != null)
			mObjManager.prepare();
	}

	public void postUpdate() {
		if (mObjManager != null)
			mObjManager.next();
	}

	///////////////////////////////////////////////////////////////
	// PageActionTarget 구현
	private Actioner mActioner;

	public void setActionState(String id)
	{
		if(mActioner != null)
			mActioner.setActionState(id);
	}

	public Actioner getActioner()
	{
		return mActioner;
	}

	public void pauseAction()
	{
		if(mActioner != null)
			mActioner.pauseAction();
	}

	public void resumeAction()
	{
		if(mActioner != null)
			mActioner.resumeAction();
	}

	public void cancelAction()
	{
		if(mActioner != null)
			mActioner.cancelAction();
	}

	public void enableTrigger(String name, boolean enable)
	{
		if(mActioner != null)
			mActioner.enableTrigger(name, enable);
	}

	public boolean isTriggerEnable(String name)
	{
		return mActioner != null ? mActioner.isTriggerEnable(name) : false;
	}


	/**
	 * Converts the stored touch point back into unscaled image coordinates.
	 */
	public int getTouchX() {
		return (int)(mTouchPoint.x / mFitRatioWidth);
	}

	public int getTouchY() {
		return (int)(mTouchPoint.y / mFitRatioHeight);
	}

	public int getPosX()
	{
		return 0;
	}

	public int getPosY()
	{
		return 0;
	}

	public Actioner getActionerById(String id)
	{
		return mActioner != null ? mActioner.getActionerById(id) : null;
	}
	public ActionTarget getActionTarget(String id)
	{
		if(mActioner != null) {
			Actioner actioner = mActioner.getActionerById(id);
			if(actioner != null)
				return actioner.getActionTarget();
		}
		return null;
	}
	public Context getContext() {
		return mContext;
	}

	//////////////////////////////////////////////////////
	// EffectTarget 구현

	public void drawAfter(Canvas canvas, Paint paint) {
		// During a page transition the after-image is the whole target page, adjusted to the
		// screen on first use.
		if (mPageTransitionDraw && mChangeToPage != null) {
			if (mChangeToPage.mFitScreen == false) 
				mChangeToPage.adjustToScreen();
			mChangeToPage.updateForNoTransition(canvas, paint);
		}
		else {
			// Outside a page transition this is a background transition, so mToPageDrawable is
			// drawn with this page's rects and parallax shift.
			if (mWallpaperType) {
				mDrawSrcRect.set(mTempDrawSrcRect);

				float diff = getWidth() - mDrawSrcRect.width();
				float changex = diff * mDrawer.getOffset();
				mDrawSrcRect.offset((int)changex, 0);
			}
			canvas.save();
			canvas.scale(mFitRatioWidth, mFitRatioHeight); // setToImage 를 통해 changePage 된 이미지의 경우 리사이징 필요
			canvas.drawBitmap(mToPageDrawable.getBitmap(), mDrawSrcRect, mDrawDstRect, paint);
			canvas.restore();
		}
	}

	public void drawBefore(Canvas canvas, Paint paint) {
		// During a page transition the before-image is this page with its objects and components.
		if (mPageTransitionDraw) {
			updateForNoTransition(canvas, paint);
			return;
		}
		if (mWallpaperType) {
			mDrawSrcRect.set(mTempDrawSrcRect);

			float diff = getWidth() - mDrawSrcRect.width();
			float changex = diff * mDrawer.getOffset();
			mDrawSrcRect.offset((int)changex, 0);
		}
		canvas.save();
		canvas.scale(mFitRatioWidth, mFitRatioHeight); // setToImage 를 통해 changePage 된 이미지의 경우 리사이징 필요
		canvas.drawBitmap(mPageDrawable.getBitmap(), mDrawSrcRect, mDrawDstRect, paint);
		canvas.restore();
	}

	public int getLeftPosition() {
		return 0;
	}

	public int getTopPosition() {
		return 0;
	}

	public int getWidth() {
		// Returns -1 when no background is loaded.
		return mPageDrawable == null ? -1 : mPageDrawable.getIntrinsicWidth();
	}

	public int getHeight() {
		return mPageDrawable == null ? -1 : mPageDrawable.getIntrinsicHeight();
	}

	public void createObject(String imageName, int x, int y) {
		if (mObjManager != null)
			mObjManager.createObject(imageName, x, y);
	}

	public void setPageChangeEffect(Effect effect, boolean toLeft) {
		mPageTransitionEffect = effect;
		mPageTransitionDirectionToLeft = toLeft;
	}

	public boolean setToPage(String pageName) {
		mChangeToPage = mDrawer.getPage(pageName);
		return mChangeToPage != null;
	}

	public void prepareTransition() {
		// Requires a successful setToPage, since mChangeToPage is used without a null check.
		if (mChangeToPage.mApplied == false)
			mChangeToPage.apply(); // 전이할 페이지의 액션 실행 준비를 한다.	
	}

	public void updateTransition() {
		// 전이 이펙트가 실행될 때 애니메이션이 전용으로 일하도록 한다.
		if (mResume == true) {
			// Called per transition frame; the token is invalidated only while the page is
			// resumed.
			if (mUpdateToken != null)
				mUpdateToken.invalidate();
		}
	}

	public void endTransition() {
		// 전이 실행 완료를 표시, 현재 페이지를 파괴하고 새 페이지 alive
		if (mChangeToPage != null)
		{
			// The drawer swaps this page for the target. Both transition fields are then cleared,
			// so draw returns to the normal path.
			mDrawer.changePage(this, mChangeToPage);
		}
		mChangeToPage = null;
		mPageTransitionEffect = null;
	}

	public int getObjectCount(String name) {
		return mObjManager != null ? mObjManager.getObjectCount(name) : 0;
	}

	public void onFocusSet() {
		mActioner.onFocusSet();
	}

	public int getEffectWidth() {
		return mDrawSrcRect.width();
	}

	public int getEffectHeight() {
		return mDrawSrcRect.height();
	}

	public float getFitRatioHeight() {
		// The fit ratios are used only after the destination rect has been computed, and
		// adjustToScreen runs lazily if the flag was reset.
		if (mFitScreen == false)
			adjustToScreen();
		return mFitRatioHeight;
	}

	public float getFitRatioWidth() {
		if (mFitScreen == false)
			adjustToScreen();
		return mFitRatioWidth;
	}

	public void setImage(BitmapDrawable image) {
		mPageDrawable = image;
	}

	/**
	 * Also replaces mImageName, so getImageName reports the incoming image from then on.
	 */
	public void setToImage(BitmapDrawable image, String imageName) {
		mToPageDrawable = image;
		mImageName = imageName;
	}

	public String getImageName() {
		return mImageName;
	}

	public void setEffect(Effect effect, boolean toLeft) {
		mBackgroundTransitionEffect = effect;
		mBackgroundTransitionDirectionToLeft = toLeft;
	}

	public void startUpdate() {
		// startUpdate and stopUpdate forward to the token's addAnimation and removeAnimation, so
		// callers should pair them.
		if (mUpdateToken != null)
			mUpdateToken.addAnimation();
	}

	public void stopUpdate() {
		if (mUpdateToken != null)
			mUpdateToken.removeAnimation();
	}
	
	static public Page obtainPage(Context context, PageDrawer drawer, boolean rotatable) {
		// rotatable chooses between the two concrete page types; both take the same context and
		// drawer.
		return rotatable == true ? new RotatablePage(context, drawer) : new FixedPage(context, drawer);
	}

}
