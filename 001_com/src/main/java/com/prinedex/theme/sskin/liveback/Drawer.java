/*
 * Abstract base for a live background renderer: it holds the screen size, the number of home
 * screens and the current one, the latest scroll offset and a resumed flag. Scheme loading,
 * applying, recycling, building its view and computing layout params are left to subclasses. The
 * setters here only store values in protected fields for subclasses to read.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prinedex.theme.sskin.AbstractThemePackage;

import org.xmlpull.v1.XmlPullParser;

public abstract class Drawer {
	protected Context mContext;
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected int mWorkspaceCount = 1; // 홈 화면 수
	protected int mCurrentWorkspaceIndex = 0; // 현재 홈 화면
	protected float mOffset;
	/**
	 * False until resume is called; pause clears it again, and isResume reports it.
	 */
	protected boolean mResume = false;
	protected boolean mSupportOrientaion = false;
	protected String mLivebackType;
	
	public Drawer(Context context) {
		mContext = context;
	}
	
	public String getLivebackType() {
		return mLivebackType;
	}

	int getScreenWidth() {
		return mScreenWidth;
	}

	int getScreenHeight() {
		return mScreenHeight;
	}

	public void setWorkspaceCount(int count) {
		mWorkspaceCount = count;
	}

	/**
	 * By default touch events are reported as not handled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	
	public void setCurrentWorkspace(int workspace) {
		mCurrentWorkspaceIndex = workspace;
	}
	
	public void setSupportOrientation(boolean support) {
		mSupportOrientaion = support;
	}

	public void onOffsetChanged(float offset) {
		mOffset = offset;
	}

	public void pause() {
		mResume = false;
	}

	public void resume() {
		mResume = true;
	}

	public boolean isResume() {
		return mResume;
	}

	public void resetScreen() {
	}

	public abstract boolean loadScheme(XmlPullParser parser,
			AbstractThemePackage atp, LivebackManager.LoaderStatus loaderStatus);

	public abstract void apply();

	public abstract void recycle();

	public abstract View createDrawerView();

	public abstract void releaseDrawerView();

	public abstract FrameLayout.LayoutParams getViewLayoutParams(int widthMeasureSpec, int heightMeasureSpec);
}
