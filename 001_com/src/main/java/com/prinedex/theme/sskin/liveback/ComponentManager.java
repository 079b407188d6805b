/*
 * Owns a page's top-level components, created in document order from component tags. It passes
 * lifecycle, binding, drawing and touch calls on to each of them. resume registers a receiver for
 * time tick, time set and time zone broadcasts that invalidates the page's update token so the
 * display redraws; pause and recycle unregister it. Fit ratios are copied from the page on the
 * first draw after construction or after notifyChangeScreen, and components read them through
 * their fit-ratio getters. Components are drawn in list order and offered touches in reverse
 * order.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.action.Actioner;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Page 의 자식뷰들을 관리하는 객체
 */
public final class ComponentManager {
	private Context mContext;	
	private Page mPage;
	/**
	 * Guards against running pause or resume twice in a row, which would unregister or register
	 * the receiver a second time.
	 */
	private boolean mResume = false;
	private Actioner mContainerActioner;

	private ArrayList<Component> mComponentList = new ArrayList<Component>();
	/**
	 * Shared with the Page; components add and remove running animations on it, and time
	 * broadcasts invalidate it.
	 */
	protected UpdateToken mUpdateToken = null;
	private TimeChangeBroadcastReceiver mTimeChangeBroadcastReceiver = null;

	private boolean mIsScreenAdjusted = false;
    float mFitRatioWidth = 1.0f;                    // FitScreen 폭 비율
    float mFitRatioHeight = 1.0f;                   // FitScreen 높이 비율
	
	/**
	 * With a null page, the container actioner and update token stay null and the fit ratios stay
	 * 1.0.
	 */
	public ComponentManager(Context context, Page page) {
		mContext = context ;
		if (page != null) { 
			mPage = page;
			mContainerActioner = page.getActioner(); 
			mUpdateToken = page.mUpdateToken;
		}
	}
	
	/** 모든 자식뷰에 대한 apply 액션을 처리한다. */
	public void apply() {
		DebugInfo.logComponent("[ComponentManager.apply]");
		
		for (Component component : mComponentList) {
			component.apply();
		}
	}
	
	/** 적용된 액션에게 pause 처리를 해주고, 
	 *  broadcast receiver를 등록 해지 한다. */
	public void pause() {
		if (mResume == false) return;
		
		DebugInfo.logComponent("[ComponentManager.pause]");

		for (Component component : mComponentList) {
			component.pause();
		}

		if (mTimeChangeBroadcastReceiver != null) {
			mContext.unregisterReceiver(mTimeChangeBroadcastReceiver);
			// Cleared so the next resume registers a fresh receiver.
			mTimeChangeBroadcastReceiver = null;
		}
		
		mResume = false;
	}

	/** 적용된 액션에게 resume 처리를 해주고,
	 *  broadcast receiver를 등록한다. */
	public void resume() {
		if (mResume == true) return;
		
		DebugInfo.logComponent("[ComponentManager.resume]");

		for (Component component : mComponentList) {
			component.resume();
		}

		if (mTimeChangeBroadcastReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			// TIME_TICK arrives once a minute and is only delivered to receivers registered at
			// runtime, which is why registration happens here rather than statically.
			intentFilter.addAction("android.intent.action.TIME_TICK");		
			intentFilter.addAction("android.intent.action.TIME_SET");		
			intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");	
	
			mTimeChangeBroadcastReceiver = new TimeChangeBroadcastReceiver(this);
			mContext.registerReceiver(mTimeChangeBroadcastReceiver, intentFilter);
		}
		
		mResume = true;
	}
	
	/** 그 자원을 해제 한다*/
	public void recycle() {
		for (Component component : mComponentList) {
			component.recycle();
		}

		if (mTimeChangeBroadcastReceiver != null) {
			mContext.unregisterReceiver(mTimeChangeBroadcastReceiver);
			mTimeChangeBroadcastReceiver = null;
		}
		
		// After clearing, the other fan-out methods do nothing until new components are loaded.
		mComponentList.clear();
	}
	
	/** 모든 
     * component에 대한 action 의 binding 을 결정한다.
     * bind가 true 인 경우 바인딩을 하고, 
     * false 인 경우 언 바인딩을 한다. */
	public void bindAction(boolean bind) {
		for (Component component : mComponentList) {
			component.bindAction(bind);
		}
	}
	
	/** ComponentManager가 읽을 수 있는 컴포넌트 객체를 생성하고,
     * 해당 컴포넌트 태그에 대한 스키마를 로딩하여 mComponentList에 
     * 추가한다. */
	public boolean loadScheme(XmlPullParser xml, AbstractThemePackage pkg) {
		String tag = xml.getName();

		// Top-level components always get a null parent, so their actioners attach to the
		// container actioner.
		Component componentNode = createComponent(tag, null);
		if (componentNode == null) {
			return Scheme.schemeFail("invalid component " + tag, xml.getLineNumber());
		}

		// A component is added only if its whole element loaded; on failure it is dropped and
		// false is returned.
		if (componentNode.loadScheme(xml, pkg)) {
			mComponentList.add(componentNode);
			return true;
		} else {
			return false;
		}
	}

	/** Create new Component object. */
	Component createComponent(String tag, Component parent) {
		// The tags here must match isComponent; an unknown tag returns null, and loadScheme
		// reports it as an invalid component.
		if (tag.equals("analogClock")) {
			return new AClockComponent(mContext, this, parent);
		} else if (tag.equals("digitalClock")) {
			return new DClockComponent(mContext, this, parent);
		} else if (tag.equals("image")) {
			return new ImageComponent(mContext, this, parent);
		} else if (tag.equals("color")) {
			return new ColorComponent(mContext, this, parent);
		} else {
			return null;
		}
	}

	/** Component 객체 여부를 판단한다. */
	public static boolean isComponent(String tag) {
		if (tag.equals("analogClock") ||
			tag.equals("digitalClock") ||
			tag.equals("image") ||
			tag.equals("color")) {
			return true;
		} else {
			return false;
		}
	}

	/**
     * 생성한 모든 컴포넌트를 그려준다.
     * @param canvas
     * @param paint - 이 객체에서 설정한 alpha 값은 컴포넌트에서 사용된다.
     */
	public void draw(Canvas canvas, Paint paint) {
		// The ratios are read from the page lazily, on the first draw after a screen change, and
		// not on every frame.
		if (mIsScreenAdjusted == false) {
            if (mPage != null) {
                mFitRatioWidth = mPage.getFitRatioWidth();
                mFitRatioHeight = mPage.getFitRatioHeight();
            }
			mIsScreenAdjusted = true;
		}

		for (Component component : mComponentList) {
			component.draw(canvas, paint);
		}
	}

	static private class TimeChangeBroadcastReceiver extends BroadcastReceiver {
		private ComponentManager mComponentManager;
		
		public TimeChangeBroadcastReceiver(ComponentManager mgr) {
			mComponentManager = mgr;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter only admits these three actions.
			if (	intent.getAction().equals("android.intent.action.TIMEZONE_CHANGED") ||
					intent.getAction().equals("android.intent.action.TIME_SET") ||
					intent.getAction().equals("android.intent.action.TIME_TICK")) {
				mComponentManager.onTimeChange();
			}
		}
	}
	
	public void onTimeChange() {
		DebugInfo.logComponent("[ComponentManager.onTimeChange]");
		// The redraw is requested through the update token; without a page the token is null and
		// nothing happens.
		if (mUpdateToken != null) mUpdateToken.invalidate();
	}

	public void notifyChangeScreen() {
		mIsScreenAdjusted = false;
	}
	
	/** 컨테이너 대표 액션객체를 리턴한다. */
	public final Actioner getContainerActioner() {
		return mContainerActioner;
	}
	
	/**
	 * 터치를 처리한다.
	 */
	public boolean onTouch(int x, int y) {
        boolean touched = false;
        final ArrayList<Component> components = mComponentList;
        final int count = components.size();

        // Walks the list backwards so the component drawn last, which is on top, handles the touch
        // first. The first component that returns true stops the search.
        for (int i=count-1; i>=0; i--) {
			Component child = components.get(i);
			touched = child.onTouch(x, y);
            if (touched) break;
		}

		return touched;
	}
}
