/*
 * Shows a themed search bar on the home screen that, when tapped inside the Launcher, hands off to
 * the launcher's full-screen search view and animates toward that view's edit box.
 * onApplyThemeResource loads the package, style and tint stored for the widget id, inflates the
 * bar once and installs the tap handler. A broadcast receiver, registered only while the view is
 * attached to a window, reapplies the theme when an update names this id. animateOpen and
 * animateClose share one animator and the size captured on open, and the callbacks after each
 * animation turn the full view's text rolling, search text and keyboard on or off.
 */
package com.cysanix.launcher.widget;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.search.SearchAnimations;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.ResourceManager;

public class SearchWidget extends FrameLayout implements SearchAnimations.SearchAnimationListener, ThemeListener {

    /**
     * Id whose theme settings are applied; it is set only by onApplyThemeResource for ids other
     * than -1 and is matched against the homeWidgetId extra of update broadcasts.
     */
    private int widgetId;

    /**
     * Most recent open or close animation; animateClose cancels it if it is still running, and
     * isAnimating reports on it.
     */
    private Animator animator;
    /**
     * True from animateOpen until animateClose; while true, taps on the bar are ignored.
     */
    private boolean open;

    /**
     * Bar size captured when opening and reused by animateClose, which passes the same widget size
     * the open animation received.
     */
    private int openWidth;
    private int openHeight;

    /**
     * Inflated bar layout; it stays null until the first successful onApplyThemeResource, and
     * onMeasure leaves children alone while it is null.
     */
    private View searchLayout;

    /**
     * Guards register and unregister so that repeated attach or detach calls never register the
     * receiver twice or unregister one that is not registered.
     */
    private boolean receiverRegistered;
    private Handler handler = null;
    
    public SearchWidget(Context context) {
        super(context);
        init();
    }

    public SearchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        open = false;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    /**
     * The receiver exists only while the view is attached, paired with the unregister in
     * onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerUpdateReceiver();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterUpdateReceiver();
    }


    /**
     * The Handler binds to the looper of the thread attaching the view, and registerReceiver
     * delivers onReceive through it, so theme reapplication touches views on that thread.
     */
    private void registerUpdateReceiver() {
        if (!receiverRegistered) {
            handler = new Handler();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");
            getContext().registerReceiver(updateReceiver, intentFilter, null, handler);
            receiverRegistered = true;
        }
    }

    private void unregisterUpdateReceiver() {
        if (receiverRegistered) {
            getContext().unregisterReceiver(updateReceiver);
            receiverRegistered = false;;
        }
    }
    


    /**
     * Fallback style name, used when the launcher's own package has no stored style or when the
     * theme package cannot be loaded.
     */
    public static String getDefaultStyle() {
        return "type1";
    }

    

    /**
     * After the normal pass, a container taller than searchwidget_height re-measures only the bar
     * to exactly that height at full width. For example, a 300px-tall cell with a 120px dimen
     * gives the bar 120px, and its CENTER_VERTICAL layout gravity places it in the middle; the
     * container keeps its own measured size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(searchLayout != null) {
            int defaultHeight = getResources().getDimensionPixelSize(R.dimen.searchwidget_height);
            int measuredHeight = getMeasuredHeight();
            if(measuredHeight > defaultHeight) {
                int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY);
                searchLayout.measure(widthSpec, heightSpec);
            }
        }
    }

	/**
	 * Returns false for id -1, when no resource context is found, or when the style has neither a
	 * background nor an icon; otherwise it updates the bar and returns true. The update receiver
	 * calls it again, so it must be repeatable: the layout is inflated once and the click listener
	 * is simply replaced.
	 */
	@Override
	public boolean onApplyThemeResource(Context context, int widgetId) {
		if(widgetId != -1){
			this.widgetId = widgetId;
			
			String pkgname = LauncherHomeWidgetConfigureActivity.getThemePackageName(context, widgetId);
			String style = LauncherHomeWidgetConfigureActivity.getThemeStyleName(context, widgetId);
			int color = LauncherHomeWidgetConfigureActivity.getThemeColor(context, widgetId);
			
			Context resContext = null;
			// A missing package and the launcher's own package both resolve to the launcher
			// package, and only then does a missing style fall back to the default; a foreign
			// package keeps whatever style was stored.
			if (pkgname == null || pkgname.equals(context.getPackageName()) == true) {
				// from current package
				pkgname = context.getPackageName();
				if (style == null) {
					style = getDefaultStyle();
				}
			}
			if (pkgname != null) {
				resContext = LauncherHomeWidgetConfigureActivity.getThemeContext(context, pkgname);
			}

			// error handling
			if (resContext == null) {
				// If the theme package cannot be loaded, the whole theme falls back to the
				// launcher's own package, the default style and this view's context.
				resContext = getContext();
				pkgname = context.getPackageName();
				style = getDefaultStyle();
			}
			if (resContext == null) {
				// if resContex is null then can not apply theme
				return false;
			}
            
			ColorFilter colorFilter = null;
			// 0 and -1 both mean no tint; passing the resulting null filter to setColorFilter
			// clears any tint left from an earlier call.
			if(color != 0 && color != -1) {
				colorFilter = ResourceManager.getColorFilter(color);
			}
            
            Drawable background = LauncherHomeWidgetConfigureActivity.getThemeDrawable(resContext, pkgname, style, "searchbar", "bg", true);
            Drawable icon = LauncherHomeWidgetConfigureActivity.getThemeDrawable(resContext, pkgname, style, "searchbar", "icon", true);
            // If both drawables are missing, the call fails without touching the layout; if only
            // one is missing, it is tolerated and that part is cleared below.
            if(background == null && icon == null) {
                return false;
            }
            
            if(background != null) {
                background.setColorFilter(colorFilter);
            }
            if(icon != null) {
                icon.setColorFilter(colorFilter);
            }
            
            // Inflated once and kept, so later theme updates only swap drawables; MATCH_PARENT
            // fills the container, and onMeasure may shrink its height.
            if(searchLayout == null) {
                searchLayout = LayoutInflater.from(mContext).inflate(R.layout.homewidget_search, null, false);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                searchLayout.setLayoutParams(layoutParams);
                addView(searchLayout);
            }
            
            View bottomLine = searchLayout.findViewById(R.id.homewidget_search_bottomline);
            ImageView iconView = (ImageView) searchLayout.findViewById(R.id.homewidget_search_icon);
            
            bottomLine.setBackgroundDrawable(background);
            iconView.setImageDrawable(icon);
            
            
            // Taps do nothing outside a Launcher context or while the bar is already open.
            // Otherwise the full view is moved to home-widget search with an empty query, and the
            // click is logged to both trackers.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();

                    if(!(context instanceof Launcher)) {
                        return;
                    }
                    
                    if(isOpen()) {
                        return;
                    }
                    
                    // A NullPointerException anywhere along the full-view call or the tracker
                    // calls is printed instead of propagating out of the click.
                    try {
                        ((Launcher)context).getSearchWidgetFullView().moveToHomeWidgetSearch("", true);
                        AppEventTracker.logEvent(context, "Search Widget Bar Click");
                        EventTracker.sendEvent(context, "Search Widget Bar Click");
                        
                    }catch(NullPointerException e) {
                        e.printStackTrace();
                    }
                    
                }
            });
            
            return true;
		}
		return false;
	}
    
    public boolean isOpen() {
        return open;
    }
    
    /**
     * Marks the widget open before animating so taps are blocked at once, then captures the
     * current bar size and animates between it and the full view's edit container size. The search
     * text is cleared and the keyboard shown immediately, not after the animation.
     */
    public void animateOpen(Launcher launcher) {
        open = true;

        openWidth = getWidth();
        openHeight = getHeight();

        View view = launcher.getSearchWidgetFullView().findViewById(R.id.homewidget_search_fullview_edit_container);

        animator = SearchAnimations.animateOpen(launcher, this, openWidth, view.getWidth(), openHeight, view.getHeight(), this);
        animator.start();

        
        launcher.getSearchWidgetFullView().clearSearchText();
        launcher.getSearchWidgetFullView().showSoftKeyboard();
        
    }
    
    /**
     * Cancels a running animation first so that one animator drives the view, then builds a normal
     * or immediate close animation from the size saved by animateOpen and the edit container's
     * current size. The started animator is returned to the caller; before any animateOpen, the
     * saved sizes are 0.
     */
    public Animator animateClose(Launcher launcher, boolean animated) {
        open = false;

        if(animator != null && animator.isRunning()) {
            animator.cancel();
        }
        
        View view = launcher.getSearchWidgetFullView().findViewById(R.id.homewidget_search_fullview_edit_container);
        
        if(animated) {
            animator = SearchAnimations.animateClose(launcher, this, openWidth, view.getWidth(), openHeight, view.getHeight(), this);
        }else {
            animator = SearchAnimations.animateCloseImmediately(launcher, this, openWidth, view.getWidth(), openHeight, view.getHeight(), this);
        }
        animator.start();
        
        return animator;
    }
    
    @Override
    public void onHomeWidgetSearchFirstAnimationOpenFinished(Launcher launcher) {

    }

    /**
     * When the open animation ends, this flags the full view as open and increments
     * search.need.star.count unless search.need.star.disable is set, then resumes rolling text;
     * commit writes synchronously on this thread.
     */
    @Override
    public void onHomeWidgetSearchAnimationOpenFinished(Launcher launcher) {
        
        launcher.getSearchWidgetFullView().setHomeWidgetSearchAnimationOpen(true);

        SharedPreferences sharedPreferences = Gestures.Settings2.getSettingPreferences(launcher);
        boolean isOn = sharedPreferences.getBoolean("search.need.star.disable", false);
        if (isOn != true) {
        	int searchCount = sharedPreferences.getInt("search.need.star.count", 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("search.need.star.count", searchCount + 1);
            edit.commit();
        }
        
        launcher.getSearchWidgetFullView().setRollingPaused(false);
        launcher.getSearchWidgetFullView().setTextHistoryAndStartRolling();
    }
    
    @Override
    public void onHomeWidgetSearchFirstAnimationCloseFinished(Launcher launcher) {
        
    }
    
    /**
     * Mirror of the open callback: once the close animation ends, it clears the search text,
     * pauses and stops rolling, calls clearRealtimePopular and hides the keyboard.
     */
    @Override
    public void onHomeWidgetSearchAnimationCloseFinished(Launcher launcher) {

        launcher.getSearchWidgetFullView().setHomeWidgetSearchAnimationOpen(false);
        launcher.getSearchWidgetFullView().clearSearchText();
        launcher.getSearchWidgetFullView().setRollingPaused(true);
        launcher.getSearchWidgetFullView().stopRolling();
        launcher.getSearchWidgetFullView().clearRealtimePopular();
        
        launcher.getSearchWidgetFullView().hideSoftKeyboard();
    }

    public int getWidgetId() {
        return widgetId;
    }
    
    /**
     * True only while the last started animation runs; false before any animation has started.
     */
    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }
    
    /**
     * Ignores other actions and updates for other widget ids; a matching broadcast reapplies the
     * theme for the stored id using the view's context.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            
            if("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE".equals(intent.getAction()) && 
                    intent.getIntExtra("homeWidgetId", -1) == widgetId) {
            	onApplyThemeResource(getContext(), widgetId);
            }
        }
    };
}
