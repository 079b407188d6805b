package com.prinedex.theme.sskin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;

/**
 * This class manages set of {@link ~ThemeDrawableApplyCallback}, {@link ~ThemeColorApplyCallback} instances
 * 
 * It will also retrieves themed resources from each {@link ~ThemeDrawableApplyCallback} or {@link ~ThemeColorApplyCallback}
 * instances and deliver the retrieved resources to each UI component    
 */
public class ThemeResourceApplyManager {
	private AbstractThemePackage mCurThemePackage;
	private final Context mContext;
	/**
	 * Keyed by apply callback, so targets sharing a theme name, or a null one, are all kept;
	 * registering the same callback again replaces its earlier registration.
	 */
	private HashMap<ThemeColorApplyCallback, ThemeColorAndTargetData> mRegisteredThemeColorAndTargets = new HashMap<ThemeColorApplyCallback, ThemeColorAndTargetData>();
	private HashMap<ThemeDrawableApplyCallback, ThemeDrawableAndTargetData> mRegisteredThemeDrawableAndTargets = new HashMap<ThemeDrawableApplyCallback, ThemeDrawableAndTargetData>();
	private Runnable mRefreshThemedAppIconsRunnable;
	private Runnable mRefreshThemedWidgetsRunnable;
	private Runnable mRefreshLivebackRunnable;

	public void setCurrentThemePackage(AbstractThemePackage curThemePackage) {
		mCurThemePackage = curThemePackage;
	}

	public void setRefreshThemedAppIconsRunnable(Runnable refreshThemedAppIconsRunnable) {
		mRefreshThemedAppIconsRunnable = refreshThemedAppIconsRunnable;
	}

	public void setRefreshThemedWidgetsRunnable(Runnable refreshThemedWidgetsRunnable) {
		mRefreshThemedWidgetsRunnable = refreshThemedWidgetsRunnable;
	}

	public interface ThemeColorRetriever {
		/**
		 * 
		 * 
		 * @return can be ignored via framework's exception if it is invoked 
		 * when {@link AbstractThemePackage} is not opened 
		 * @throws Resources.NotFoundException
		 */
		public int getColor();

	}

	public interface ThemeDrawableRetriever {
		public Drawable getDrawable();

	}

	public ThemeResourceApplyManager(Context context) {
		mContext = context;
	}

	public interface ThemeDrawableApplyCallback {
		/**
		 * Application code must use param if themed drawable resource is in use 
		 *  
		 * @param drawableRetriever
		 */
		public void applyThemeDrawable(ThemeDrawableRetriever drawableRetriever);
	}

	public interface ThemeColorApplyCallback {
		/**
		 * Application code must use param if themed color resource is in use 
		 *  
		 * @param colorRetriever
		 */
		public void applyThemeColor(ThemeColorRetriever colorRetriever);
	}

	/**
	 * Holds one registration: the theme name, the callback and the fallback resource id. The
	 * fields are assigned after construction, and the retriever reads them only when called.
	 */
	protected class ThemeDrawableAndTargetData {
		public String mThemeDrawableName;
		public ThemeDrawableApplyCallback mApplyCallback;
		public ThemeDrawableRetriever mResourceRetriver;
		public int mDefaultResId;

		public ThemeDrawableAndTargetData() {
			// The anonymous retriever reads mCurThemePackage when getDrawable() runs, not when it
			// is created. A package set later with setCurrentThemePackage is therefore picked up
			// on the next apply.
			mResourceRetriver = new ThemeDrawableRetriever() {

				@Override
				public Drawable getDrawable() {
					boolean retrivedThemedResource = false;
					Drawable drawable = null;
					
					if (mCurThemePackage != null) {
						drawable = mCurThemePackage.getThemedDrawable(mThemeDrawableName, true);
						// A null result from the package counts as "not themed" and falls through
						// to the default resource.
						retrivedThemedResource = drawable != null;
					}
					
					if (retrivedThemedResource == false) {
						drawable = mContext.getResources().getDrawable(mDefaultResId);
					}
					
					return drawable;
				}
			};
		}
	}

	protected class ThemeColorAndTargetData {
		public String mThemeColorName;
		public ThemeColorApplyCallback mApplyCallback;
		public ThemeColorRetriever mResourceRetriver;
		public int mDefaultResId;

		public ThemeColorAndTargetData() {
			mResourceRetriver = new ThemeColorRetriever() {

				@Override
				public int getColor() {
					boolean retrivedThemedResource = false;
					int color = 0;

					try {
						// Only Resources.NotFoundException selects the default color. Any value
						// the package returns without throwing is used as is, including 0.
						if (mCurThemePackage != null) {
							color = mCurThemePackage.getThemedColor(mThemeColorName);
							retrivedThemedResource = true;
						}
					} catch (Resources.NotFoundException e) {
					}
					
					if (retrivedThemedResource == false) {
						color = mContext.getResources().getColor(mDefaultResId);	
					}
				
					return color;
				}
			};
		}
	}

	/**
	 * Resource Triple = ThemeDrawableName + ApplyCallback + DefaultResId
	 * 
	 * @param themeDrawableName The name of the theme drawable. Can send null when the
	 *               	  		given theme drawable never existed in a theme 
	 * @param defaultResId The resource id of drawable to be used when specified theme drawable is
	 * 					   not specified in a theme package or a theme package is not opened via
	 * 					   {@link AbstractThemePackage#openTheme(String, boolean, ThemeManager)}
	 * @param applyCallback The callback which will be invoked during {@link #applyCurrentTheme(boolean)}
	 */
	public void registerThemeDrawableAndTarget(String themeDrawableName, int defaultResId,
			ThemeDrawableApplyCallback applyCallback) {
		// Null is rejected here because applyCurrentTheme calls every stored callback without a
		// null check.
		if (applyCallback == null) {
			throw new IllegalArgumentException("applyCallback arguement must be non-null");
		}

		final ThemeDrawableAndTargetData drawableAndTarget = new ThemeDrawableAndTargetData();
		drawableAndTarget.mThemeDrawableName = themeDrawableName;
		drawableAndTarget.mApplyCallback = applyCallback;
		drawableAndTarget.mDefaultResId = defaultResId;

		mRegisteredThemeDrawableAndTargets.put(applyCallback, drawableAndTarget);
	}

	/**
	 * Resource Triple = ThemeColorName + ApplyCallback + DefaultResId
	 * 
	 * @param defaultResId The resource id of color to be used when specified theme color is
	 * 					   not specified in a theme package or a theme package is not opened via
	 * 					   {@link AbstractThemePackage#openTheme(String, boolean, ThemeManager)}
	 */
	public void registerThemeColorAndTarget(String themeColorName, int defaultResId,
			ThemeColorApplyCallback applyCallback) {
		if (applyCallback == null) {
			throw new IllegalArgumentException("applyCallback arguement must be non-null");
		}

		final ThemeColorAndTargetData colorAndTarget = new ThemeColorAndTargetData();
		colorAndTarget.mThemeColorName = themeColorName;
		colorAndTarget.mApplyCallback = applyCallback;
		colorAndTarget.mDefaultResId = defaultResId;

		mRegisteredThemeColorAndTargets.put(applyCallback, colorAndTarget);
	}

	/**
	 * Apply every registered themed resources with designated themed resources retrieved from
	 * {@link AbstractThemePackage#getThemedColor(String)} or {@link AbstractThemePackage#getThemedDrawable(String, boolean)}
	 *  
	 */
	public void applyCurrentTheme(boolean refreshThemedAppIcons) {
		// HashMap iteration order is unspecified, so callbacks must not depend on each other's
		// order. All drawables are applied before any color.
		for (ThemeDrawableApplyCallback applyCallback : mRegisteredThemeDrawableAndTargets.keySet()) {
			ThemeDrawableAndTargetData drawableAndTarget = mRegisteredThemeDrawableAndTargets
					.get(applyCallback);
			drawableAndTarget.mApplyCallback.applyThemeDrawable(drawableAndTarget.mResourceRetriver);
		}

		for (ThemeColorApplyCallback applyCallback : mRegisteredThemeColorAndTargets.keySet()) {
			ThemeColorAndTargetData colorAndTarget = mRegisteredThemeColorAndTargets
					.get(applyCallback);
			colorAndTarget.mApplyCallback.applyThemeColor(colorAndTarget.mResourceRetriver);
		}

		// App icons refresh only when asked for. Widgets and liveback refresh on every call, and
		// only if their runnable has been set.
		if (refreshThemedAppIcons == true && mRefreshThemedAppIconsRunnable != null) {
			mRefreshThemedAppIconsRunnable.run();
		}
		
		if (mRefreshThemedWidgetsRunnable != null) {
			mRefreshThemedWidgetsRunnable.run();
		}
		
		if (mRefreshLivebackRunnable != null) {
			mRefreshLivebackRunnable.run();
		}
	}

	public void applyCurrentThemeDrawables(String themeDrawableName) {
		// Every target registered with the name is applied; a name never registered is ignored.
		for (ThemeDrawableAndTargetData drawableAndTarget : mRegisteredThemeDrawableAndTargets.values()) {
			if (TextUtils.equals(drawableAndTarget.mThemeDrawableName, themeDrawableName) == true) {
				drawableAndTarget.mApplyCallback.applyThemeDrawable(drawableAndTarget.mResourceRetriver);
			}
		}
	}

	public void applyCurrentThemeAppIcons() {
		// Has no null check: throws NullPointerException unless setRefreshThemedAppIconsRunnable
		// was given a non-null runnable first.
		mRefreshThemedAppIconsRunnable.run();
	}

	

	public void setRefreshLivebackRunnable(Runnable refreshLivebackRunnable) {
		mRefreshLivebackRunnable = refreshLivebackRunnable;
	}

	/**
	 * Sets the retrieved drawable, themed or default, as the view's background each time a theme
	 * is applied.
	 */
	public static class SetBackground_ThemeDrawableApplyCallback implements
			ThemeDrawableApplyCallback {
		private View mView;

		public SetBackground_ThemeDrawableApplyCallback(View view) {
			assert view != null;
			mView = view;
		}

		@Override
		public void applyThemeDrawable(ThemeDrawableRetriever drawableRetriever) {
			@SuppressWarnings("deprecation")
			final Drawable themedDrawable = drawableRetriever.getDrawable();

			mView.setBackgroundDrawable(themedDrawable);
		}
	}

}
