/*
 * Top bar that switches between a launcher-bar widget container and a row of drop targets (remove,
 * delete, info) during drags. onFinishInflate builds fade animators, plus an optional slide, for
 * the target row and the widget container. setup registers the bar and its targets with the drag
 * controller, makes the remove target the fling-to-delete target and inflates the widget type
 * stored in shared preferences. startMove shows the target row and hides the widget; endDrag and
 * onDragEnd reverse that unless deferOnDragEnd has set a flag that swallows exactly one such call.
 * addSnowWidget validates a type, inflates its layout in portrait and can save the current and
 * previous types.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.ScreenUtils;
import com.cysanix.launcher.widget.LauncherBarMemoryWidget;
import com.cysanix.launcher.widget.LauncherBarWidget;

public class SearchDropTargetBar extends FrameLayout implements DragController.DragListener {

    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    
    private SnowWidgetLayout snowWidgetContainer;
    private View dragTargetBar;
    private ButtonDropTarget removeTarget;
    private ButtonDropTarget deleteTarget;
    private ButtonDropTarget infoTarget;

    private Drawable savedBackground;
    
    private Launcher launcher;

    /**
     * One-shot flag: the next endDrag or onDragEnd clears it and returns without animating.
     */
    private boolean deferDragEnd;   
    private boolean useDownTransition;
    
    private AnimatorSet hideAnimatorSet;
    private AnimatorSet showAnimatorSet;
    
    private ObjectAnimator snowShowAnimator;
    private ObjectAnimator snowHideAnimator;
    
    /**
     * Set by startMove and cleared only when onDragEnd runs its hide animations. It lets onDragEnd
     * restore the widget even when the workspace is back in NORMAL state.
     */
    private boolean isMoving;

    private int translationOffset;
    /**
     * Current widget type; Integer.MAX_VALUE marks an out-of-range type with the launcher bar area
     * turned off.
     */
    private int snowWidgetType;
    
    private LayoutInflater inflater;
    
    public SearchDropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchDropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        snowWidgetContainer = (SnowWidgetLayout) findViewById(R.id.snow_widget_container);
        
        dragTargetBar = findViewById(R.id.drag_target_bar);
        removeTarget = (ButtonDropTarget) dragTargetBar.findViewById(R.id.remove_target_text);
        deleteTarget = (ButtonDropTarget) dragTargetBar.findViewById(R.id.delete_target_text);
        removeTarget.setSearchDropTargetBar(this);
        deleteTarget.setSearchDropTargetBar(this);
        infoTarget = (ButtonDropTarget) dragTargetBar.findViewById(R.id.info_target_text);
        infoTarget.setSearchDropTargetBar(this);

        useDownTransition = getResources().getBoolean(R.bool.config_useDropTargetDownTransition);        
        // The row starts transparent so the show animator can fade it in to 1.
        dragTargetBar.setAlpha(0f);
        
        ObjectAnimator showDeleteBarAnim = ObjectAnimator.ofFloat(dragTargetBar, "alpha", 1f);
        showDeleteBarAnim.setInterpolator(new DecelerateInterpolator());
        showAnimatorSet = new AnimatorSet();
        AnimatorSet.Builder showBuilder = showAnimatorSet.play(showDeleteBarAnim);
        // With the down transition, the row starts translationOffset above its place and slides to
        // 0 while it fades in; the hide animator slides it back up.
        if (useDownTransition) {
            dragTargetBar.setTranslationY(-translationOffset);
            showBuilder.with(ObjectAnimator.ofFloat(dragTargetBar, "translationY", 0f));
        }
        showAnimatorSet.setDuration(getTransitionInDuration());
        // The row becomes visible when the show starts, so the fade-in can be seen.
        showAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            	dragTargetBar.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator hideDeleteBarAnim = ObjectAnimator.ofFloat(dragTargetBar, "alpha", 0f);
        hideDeleteBarAnim.setInterpolator(new AccelerateInterpolator());
        hideAnimatorSet = new AnimatorSet();
        AnimatorSet.Builder hideBuilder = hideAnimatorSet.play(hideDeleteBarAnim);
        if (useDownTransition) {
            hideBuilder.with(ObjectAnimator.ofFloat(dragTargetBar, "translationY", -translationOffset));
        }
        hideAnimatorSet.setDuration(getTransitionOutDuration());
        // At the end of the hide, the row is made invisible and the hardware layer set by
        // enableHardwareLayer is released.
        hideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            	dragTargetBar.setVisibility(View.INVISIBLE);
            	dragTargetBar.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });       
        
        snowShowAnimator = ObjectAnimator.ofFloat(snowWidgetContainer, "alpha", 1f);
        snowShowAnimator.setDuration(200);
        snowShowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            	snowWidgetContainer.setVisibility(View.VISIBLE);
            	// Clears any start delay, so later shows start at once.
            	snowShowAnimator.setStartDelay(0);
            }
        });

        snowHideAnimator = ObjectAnimator.ofFloat(snowWidgetContainer, "alpha", 0f);
        snowHideAnimator.setDuration(175);
        snowHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                snowWidgetContainer.setVisibility(View.INVISIBLE);
            }
        });  
        
        // The whole bar is GONE in landscape; setup and addSnowWidget also skip inflating widgets
        // there.
        if(ScreenUtils.isScreenLandscape(getContext())) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
        }
    }

    public void setup(Launcher launcher, DragController dragController) {
        this.launcher = launcher;
        inflater = launcher.getLayoutInflater();
        
        dragController.addDragListener(this);
        dragController.addDragListener(removeTarget);
        dragController.addDragListener(deleteTarget);
        dragController.addDropTarget(removeTarget);
        dragController.addDropTarget(deleteTarget);
        dragController.addDragListener(infoTarget);
        dragController.addDropTarget(infoTarget);
        infoTarget.setLauncher(launcher);
        // Flings to delete go to removeTarget, whose onFlingToDelete runs the fling animation and
        // the removal.
        dragController.setFlingToDeleteDropTarget(removeTarget);
        deleteTarget.setLauncher(launcher);
        removeTarget.setLauncher(launcher);
        
        // The scroll callback does nothing. Only non-tablet devices get a swipe detector; tablets
        // pass null, which clears any touch listener.
        final VerticalSwipeDetector.OnVerticalScrollListener lsnr = new VerticalSwipeDetector.OnVerticalScrollListener() {
			@Override
			public void onVerticalScrolled(boolean isDown) {
			}
        };
        OnTouchListener onTouchListener = null;
        if(LauncherApp.getInstance().isTabletUIDevice() == false) {
        	onTouchListener = new VerticalSwipeDetector(launcher, lsnr);
        }
        snowWidgetContainer.setOnTouchListener(onTouchListener);

        SharedPreferences settings = Gestures.Settings2.getSettingPreferences(launcher);

        // Defaults to type 5 when nothing is stored. In landscape the stored type is read but
        // nothing is inflated.
        snowWidgetType = settings.getInt("workspace.snow_widget_type", 5);
        if (!ScreenUtils.isScreenLandscape(launcher)) {
        	addSnowWidget(snowWidgetType, false);
        }
    }

    public void finishAnimations() {
    	// Cancels any running show before starting the hide, so the two never fight over alpha.
    	showAnimatorSet.cancel();
    	hideAnimatorSet.start();
    }

    public void addSnowWidget(int type) {
    	addSnowWidget(type, true);
    }
    
    public int getSnowWidgetType() {
        return snowWidgetType;
    }
    
    public void setSnowWidgetType(int snowWidgetType) {
        this.snowWidgetType = snowWidgetType;
    }
    
    public void addSnowWidget(int type, boolean putPrefs) {
    	// Old widget views are removed first, so the container holds only the new widget.
    	snowWidgetContainer.removeAllViews();
        // Types 0 to 10 are checked against the locale's bar order list. Type 10 is always kept,
        // and any other type missing from the list becomes 3. Types outside 0 to 10, such as -1 or
        // 11, become Integer.MAX_VALUE, which the switch sends to widget_none.
        if(type >= 0 && type < 11) {
			int[] barOrder;
			if (Utilities.isLocaleKorea(launcher)) {
				barOrder = LauncherBarCustomizeActivity.sBarOrder21;
			} else {
				barOrder = LauncherBarCustomizeActivity.sBarOrder21_NoKorea;
			}
			boolean isLegalType = false;
			for (int i = 0; i < barOrder.length; i++) {
				if (type == barOrder[i])
					isLegalType = true;
			}
			snowWidgetType = (isLegalType == true || type == 10)? type : 3;
            launcher.setLauncherBarArea(true);
        } else {
            snowWidgetType = Integer.MAX_VALUE;
            launcher.setLauncherBarArea(false);
        }
        // In landscape nothing is inflated, so the container stays empty after removeAllViews.
        if( !ScreenUtils.isScreenLandscape(launcher) )
		{
	        switch(snowWidgetType) {
	        
	            case 0:
	                inflater.inflate(R.layout.widget_digital_clock_1, 
	                        snowWidgetContainer, true);
	            break;
	            
	            case 1:
	                inflater.inflate(R.layout.widget_digital_clock_2, 
	                        snowWidgetContainer, true);
	            break;
	            
	            case 2:
	                inflater.inflate(R.layout.widget_device_info, 
	                        snowWidgetContainer, true);
	            break;
	
	            case 3:
	                inflater.inflate(R.layout.widget_quicksettings, 
	                        snowWidgetContainer, true);
	            break;
	                
	            case 4:
	                inflater.inflate(R.layout.widget_useful_fuctions, snowWidgetContainer, true);
				break;
	                
	            case 5:
	                inflater.inflate(R.layout.widget_quicksettings2, 
	                        snowWidgetContainer, true);
	            break;
	
	            case 6:
	                inflater.inflate(R.layout.widget_digital_clock_3, 
	                        snowWidgetContainer, true);
	            break;   
	                
	            case 7:
	                inflater.inflate(R.layout.widget_korean_clock_1, 
	                        snowWidgetContainer, true);
	            break;  
	            
	            case 8:
	                inflater.inflate(R.layout.widget_bold_quicksettings, 
	                        snowWidgetContainer, true);
	            break;  
	            
	            case 9:
	                inflater.inflate(R.layout.widget_bold_quicksettings2, 
	                        snowWidgetContainer, true);
	            break;
	            
	            case 10:
	            	// Type 10 builds its view through LauncherBarDiyActivity rather than from a
	            	// fixed layout.
	            	LauncherBarDiyActivity.getLauncherBarWidgetView(launcher, snowWidgetContainer);
	            break;
	
	            default:
	                inflater.inflate(R.layout.widget_none, snowWidgetContainer, true);
	            break;
	        }
		}
        setBackgroundDrawable(null);
        if(putPrefs)
        {
            // The old stored type is read before the new one is written. For example, stored 5 and
            // new 8 save prev 5 and type 8.
            int prevType = Gestures.Settings2.getSettingPreferences(launcher).getInt("workspace.snow_widget_type", 5);
            putPreference("workspace.prev_snow_widget_type", prevType);
            putPreference("workspace.snow_widget_type", snowWidgetType);
        }
    }

    private void putPreference(String key, Object value) {
        SharedPreferences settings = Gestures.Settings2.getSettingPreferences(launcher);
        SharedPreferences.Editor editor = settings.edit();
        
        // Only Boolean, Integer, String, Long and Float values are written; any other type commits
        // an editor with no changes. commit writes synchronously on the calling thread.
        if ( value instanceof Boolean ) {
            editor.putBoolean(key, (Boolean) value);
        } else if ( value instanceof Integer ) {
            editor.putInt(key, (Integer) value);
        } else if ( value instanceof String ) {
            editor.putString(key, (String) value);
        } else if ( value instanceof Long ) {
            editor.putLong(key, (Long) value);
        } else if ( value instanceof Float ) {
            editor.putFloat(key, (Float) value);
        }
        editor.commit();
    }
    
    /**
     * Sets visibility directly; no animator runs for either value of animated.
     */
    public void showSearchBar(boolean animated) {
        snowWidgetContainer.setVisibility(View.VISIBLE);
    }

    public void hideSearchBar(boolean animated) {
    	snowWidgetContainer.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Same lengths as the widget container's show (200 ms) and hide (175 ms) animators, so both
     * halves of the swap run in step.
     */
    public int getTransitionInDuration() {
        return 200;
    }

    public int getTransitionOutDuration() {
        return 175;
    }
    
    private void enableHardwareLayer(View view) {
    	if (view != null) {
	        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public void onDragStart(DropTarget source, Object info, int dragAction) {}
    
    /**
     * Shows the target row on a hardware layer while the widget container fades out, and tells
     * each target a move has started.
     */
    public void startMove() {
        enableHardwareLayer(dragTargetBar);
        hideAnimatorSet.cancel();
        showAnimatorSet.start();
        snowShowAnimator.cancel();
        snowHideAnimator.start();
        this.isMoving=true;
        this.removeTarget.startMove();
        this.deleteTarget.startMove();
        this.infoTarget.startMove();
    }

    public void startDrag() {
    }
    
    /**
     * Unlike onDragEnd, this reverses startMove with no workspace or edit-mode check and leaves
     * isMoving set.
     */
    public void endDrag() {
        // Defer onDragEnd animations
        if (deferDragEnd) {
            deferDragEnd = false;
            return;
        } else {
            enableHardwareLayer(dragTargetBar);
            showAnimatorSet.cancel();
            hideAnimatorSet.start();
            
            snowHideAnimator.cancel();
            snowShowAnimator.start();
        }
    }
    
    public void deferOnDragEnd() {
        deferDragEnd = true;
    }

    @Override
    public void onDragEnd() {
    	// Defer onDragEnd animations
        if (deferDragEnd) {
            deferDragEnd = false;
            return;
        } else {
        	// Restores the widget only outside page edit mode, and only after a move began or
        	// while the workspace is not NORMAL.
        	if(!launcher.getEditPage().isPageEditMode() 
        			&& (isMoving || launcher.getWorkspace().getState() != Workspace.WorkspaceState.NORMAL)) {
	            enableHardwareLayer(dragTargetBar);
	            showAnimatorSet.cancel();
	            hideAnimatorSet.start();
	            
	            snowHideAnimator.cancel();
	            snowShowAnimator.start();
	            this.isMoving=false;
            }
        }
    }
    
    /**
     * Removes the container background when neither search nor voice is visible,
     * and restores the saved background otherwise.
     */
    public void onSearchPackagesChanged(boolean searchVisible, boolean voiceVisible) {
        if (snowWidgetContainer != null) {
        	final Drawable background = snowWidgetContainer.getBackground();
            // savedBackground is kept after being restored, so later toggles reuse the same
            // drawable.
            if (background != null && !searchVisible && !voiceVisible) {
                savedBackground = background;
                snowWidgetContainer.setBackgroundResource(0);
            } else if (savedBackground != null && (searchVisible || voiceVisible)) {
                snowWidgetContainer.setBackgroundDrawable(savedBackground);
            }
        }
    }

    public Rect getSearchBarBounds() {
    	Rect bounds = null;
        if (snowWidgetContainer != null) {
	        // Screen coordinates are scaled by the compatibility applicationScale and rounded by
	        // adding 0.5 before truncating; pos 100 at scale 1.5 gives 150. The method returns
	        // null when there is no container.
	        final float scale = snowWidgetContainer.getContext().getResources().getCompatibilityInfo().applicationScale;
	        int[] pos = new int[2];
	        snowWidgetContainer.getLocationOnScreen(pos);
	
	        bounds = new Rect();
	        bounds.left = (int) (pos[0] * scale + 0.5f);
	        bounds.top = (int) (pos[1] * scale + 0.5f);
	        bounds.right = (int) ((pos[0] + snowWidgetContainer.getWidth()) * scale + 0.5f);
	        bounds.bottom = (int) ((pos[1] + snowWidgetContainer.getHeight()) * scale + 0.5f);
        }

        return bounds;
    }
    
    public LauncherBarMemoryWidget getMemoryWidget() {
    	// Returns null when the current widget has no view with that id.
    	return (LauncherBarMemoryWidget) snowWidgetContainer.findViewById(R.id.widget_memory_container);
    }
    
    /**
     * Only the first child is checked; true calls onStop and false calls onStart, and nothing
     * happens for a child that is not a LauncherBarWidget.
     */
    public void onLauncherBarState(boolean stop) {
        if (snowWidgetContainer != null) {
        	View widgetView = null;
            if(snowWidgetContainer.getChildCount() > 0) {
                widgetView = snowWidgetContainer.getChildAt(0);
            }
            if(widgetView != null 
                    && widgetView instanceof LauncherBarWidget) {
                if(stop==true)
                    ((LauncherBarWidget) widgetView).onStop();
                else
                    ((LauncherBarWidget) widgetView).onStart();
            }
        }
    }
}
