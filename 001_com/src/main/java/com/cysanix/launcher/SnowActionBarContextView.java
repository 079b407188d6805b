/*
 * Runs a contextual action bar that holds up to three action views (slots 0, 1 and 2), a
 * title/subtitle block or a custom view in its place, and an action menu view built from an
 * ActionModeState. The landscape flag, read from the configuration, picks the axis: in landscape
 * the bar is vertical and children stack along its height, otherwise they sit in a row. onMeasure
 * hands out space in a fixed order (first, third and second action, then the title, then the menu,
 * with the custom view taking what remains). onLayout places the second action, title and custom
 * view from one edge and the first and third actions and the menu from the other, then calls
 * measureForAnimation to refresh the offsets that animateVisibilityWithTranslation slides between.
 * animateVisibilityFade slides the fixed children off while scaling menu items in, or reverses
 * that, and swaps their visibility at the start and end of each animation.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnowActionBarContextView extends SnowAbsActionBarView {
	
    /**
     * One decelerate interpolator shared by every instance, used for both the alpha fade and the
     * slide.
     */
    private static final TimeInterpolator showInterpolator = new DecelerateInterpolator();
    
    /**
     * Set in the constructor and by updateOrientation; it chooses the axis for measuring, layout
     * and every animation, so after a rotation updateOrientation must run before the next measure.
     */
    private boolean landscape = false;

    /**
     * Overwritten from the state in initForActionMode; when true the menu gets the full content
     * extent and is placed at the starting edge, ignoring the space the actions use.
     */
    private boolean splitActionBar = true;
    
    /**
     * Read only when splitActionBar is false, where it selects the menu size that mirrors the
     * space already used by the actions.
     */
    private boolean splitWhenNarrow = true;

    private CharSequence title;
    private CharSequence subtitle;

    /**
     * A single listener reused for every hide slide; withVisibility rewrites its target, so it
     * holds the target of only the latest animation.
     */
    protected final VisibilityListener visibilityListener = new VisibilityListener();

    /**
     * Takes the title block's place: setCustomView drops titleLayout, and measure and layout skip
     * the title while this is non-null.
     */
    private View customView;
    /**
     * The three slots are filled through setSnowActionBarView with ids 0, 1 and 2.
     */
    private View firstActionView;
    private View secondActionView;
    private View thirdActionView;

    /**
     * Created in initForActionMode from the presenter and set back to null by clearViews.
     */
    protected SnowActionMenuView actionMenuView;
    private LinearLayout titleLayout;
    private TextView titleView;
    private TextView subtitleView;

    private int titleTextStyle;
    private int subtitleTextStyle;

    /**
     * Set by VisibilityListener when a slide starts and cleared when it ends uncancelled; the next
     * animateVisibilityWithTranslation cancels it if still set.
     */
    protected Animator currentAnimator;
    /**
     * Both offsets come from measureForAnimation: in portrait hidden is the measured width (the
     * bar pushed fully off to the right), in landscape it is minus the measured height (pushed
     * above the top); shown is 0 in both.
     */
    private int shownTranslation;
    private int hiddenTranslation;
    private Launcher launcher;
    /**
     * Kept so each new fade can cancel the previous one before two animators write the same
     * translations.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    public SnowActionBarContextView(Context context) {
        this(context, null);
    }

    public SnowActionBarContextView(Context context, AttributeSet attrs) {
        // Passes a style resource as the defStyle argument.
        this(context, attrs, R.style.LauncherActionModeView);
    }

    public SnowActionBarContextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Orientation is captured once here and not re-read on configuration changes.
        updateOrientation(context);
    }
    
    void updateOrientation(Context context) {
        landscape = context.getResources().getConfiguration().orientation == 
                Configuration.ORIENTATION_LANDSCAPE;
    }
    
    /**
     * Removes the previous custom view and detaches and forgets the title block, so the custom
     * view takes its place; passing null leaves neither, and the next setTitle or setSubtitle
     * inflates a fresh title block.
     */
    public void setCustomView(View view) {
        if (customView != null) {
            removeView(customView);
        }
        customView = view;
        if (titleLayout != null) {
            removeView(titleLayout);
            titleLayout = null;
        }
        if (view != null) {
            addView(view);
        }
        requestLayout();
    }
    

    /**
     * Stores the text and refreshes the title views, inflating them on first use.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        updateTitleViews();
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        updateTitleViews();
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    /**
     * Lazily inflates the title block, then copies both strings into it and hides what is empty:
     * for title "Edit" and a null subtitle, the subtitle goes GONE while the block stays VISIBLE;
     * with both empty the whole block is GONE.
     */
    private void updateTitleViews() {
        if (titleLayout == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating with this view as root attaches the new layout as the last child, which is
            // why the next line takes the child at getChildCount() - 1.
            inflater.inflate(R.layout.actionbar_title_layout, this);
            titleLayout = (LinearLayout) getChildAt(getChildCount() - 1);
            titleView = (TextView) titleLayout.findViewById(
                    R.id.action_bar_title);
            subtitleView = (TextView) titleLayout.findViewById(
                    R.id.action_bar_subtitle);
            // A style of 0 keeps the appearance from the inflated layout.
            if (titleTextStyle != 0) {
                titleView.setTextAppearance(mContext, titleTextStyle);
            }
            if (subtitleTextStyle != 0) {
                subtitleView.setTextAppearance(mContext, subtitleTextStyle);
            }
        }

        titleView.setText(title);
        subtitleView.setText(subtitle);

        final boolean hasTitle = !TextUtils.isEmpty(title);
        final boolean hasSubtitle = !TextUtils.isEmpty(subtitle);
        subtitleView.setVisibility(hasSubtitle ? VISIBLE : GONE);
        titleLayout.setVisibility(hasTitle || hasSubtitle ? VISIBLE : GONE);
        // The freshly inflated block already has this view as parent, so this only re-adds a block
        // that was detached while the field still held it.
        if (titleLayout.getParent() == null) {
            addView(titleLayout);
        }
    }

    /**
     * Prepares the bar for one action mode: takes the split flag and background from the state,
     * tells each attach callback about this view, builds an ActionMenuPresenter (falling back to
     * the default layouts), adds its menu view as a child and undoes any offsets or scales left by
     * an earlier fade.
     */
    public void initForActionMode(ActionModeState state, boolean isSplitActionBar) {

    	splitActionBar = state.isSplitActionBar();

        final int backgroundResource = state.getBackgroundResource();
        // A background resource of -1 means no background, so the drawable is cleared.
        if (backgroundResource != -1) {
        	setBackgroundResource(backgroundResource);
        } else {
        	setBackgroundDrawable(null);
        }

        // The callbacks run before the presenter and menu view exist, each receiving this view.
        for (int i=0; i< state.getMenu().getAttachCallbacks().size(); i++) {
            state.getMenu().getAttachCallbacks().get(i).onAttach(this);
        }

        MenuBuilder menu = state.getMenu();
        final int mLayoutMenu = state.getMenuLayout();
        final int mLayoutMenuItem = state.getMenuItemLayout();

        // Either layout id of -1 selects the built-in default layout.
        final int menuLayout = mLayoutMenu == -1 ? R.layout.actionbar_menu_layout : mLayoutMenu;
        final int menuItemLayout = mLayoutMenuItem == -1 ? R.layout.actionbar_context_menu_item_layout : mLayoutMenuItem;
        ActionMenuPresenter presenter = new ActionMenuPresenter(mContext, menu, menuLayout, menuItemLayout);
        menu.addMenuPresenter(presenter);

        actionMenuView = presenter.getMenuView(this);
        addView(actionMenuView);

        // A previous animateVisibilityFade may have left children translated or menu items scaled
        // to 0.
        resetChildTranslations();
    }

    
    /**
     * Clears only when slot 0 is empty, treating a set first action as a sign that the views are
     * still configured.
     */
    public void clearIfUnset() {
        if (firstActionView == null) {
        	clearViews();
        }
    }
    

    /**
     * Removes every child and drops all references, so a later updateTitleViews inflates a new
     * block instead of reusing a detached one.
     */
    public void clearViews() {
        removeAllViews();
        customView = null;
        actionMenuView = null;
        titleLayout = null;
        thirdActionView = null;
        secondActionView = null;
        firstActionView = null;
    }

    /**
     * onMeasure and onLayout cast child params to MarginLayoutParams, so children added without
     * their own params must get this type.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Not a scrolling container, so pressed state is shown at once rather than delayed.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    
    /**
     * For window-state-changed events the title becomes the content description, so the mode's
     * title is what gets announced; every other event type uses the default handling.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {

            event.setSource(this);
            event.setClassName(getClass().getName());
            event.setPackageName(getContext().getPackageName());
            event.setContentDescription(title);
        } else {
            super.onInitializeAccessibilityEvent(event);
        }
    }
    

    /**
     * Recomputes the slide offsets, cancels any running slide, fades alpha from 0 to 1 over 300
     * ms, and moves the bar between its hidden and shown offsets along X in portrait or Y in
     * landscape.
     */
    public void animateVisibilityWithTranslation(int visibility, boolean isSplitActionBar) {
        measureForAnimation();
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // The fade runs for both showing and hiding.
        ObjectAnimator fade = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        fade.setDuration(300);
        fade.setInterpolator(showInterpolator);
        fade.start();


        String prop = "translationX";
        if (landscape) {
            prop = "translationY";
        }
        if (visibility == VISIBLE) {
            // The bar is made visible and placed at the hidden offset first, so the move toward
            // the shown offset starts off screen.
            setVisibility(VISIBLE);
            if (landscape){
                setTranslationY(hiddenTranslation);
            } else {
                setTranslationX(hiddenTranslation);
            }
            ObjectAnimator a = ObjectAnimator.ofFloat(this, prop, shownTranslation);

            // With zero duration the slide lands on its target on the next animation frame.
            a.setDuration(0);
            a.setInterpolator(showInterpolator);
            a.start();
        } else {
            ObjectAnimator a = ObjectAnimator.ofFloat(this, prop, hiddenTranslation);
            a.setDuration(0);
            a.setInterpolator(showInterpolator);
            // The listener keeps the bar visible during the slide and applies the requested
            // visibility only when it ends uncancelled.
            a.addListener(visibilityListener.withVisibility(visibility));
            a.start();
        }
    }

    /**
     * Showing slides the first, third and second actions, title and custom view off by a fraction
     * of the bar's height (width in landscape) while scaling menu items from 0 to 1, then hides
     * those children; hiding runs the reverse from 1 to 0. Example: height 96 and value 0.5 puts
     * the children at translationY -48 with menu items at scaleY 0.5. Durations are 300 ms to show
     * and 150 ms to hide when split, otherwise 0.
     */
    public void animateVisibilityFade(int visibility, boolean isSplitActionBar) {
        
        // Cancelling both keeps only one animator writing translations; a cancelled animator's
        // listener skips its end actions.
        if (showAnimator != null) showAnimator.cancel();
        if (hideAnimator != null) hideAnimator.cancel();

        if (visibility == View.VISIBLE){
            int duration = isSplitActionBar ? 300 : 0;
            showAnimator = ValueAnimator.ofFloat(0, 1);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float)animation.getAnimatedValue();
                    if (landscape) {
                        // In landscape the bar is vertical, so children slide sideways by the
                        // bar's width.
                        firstActionView.setTranslationX(-value * getWidth());
                        thirdActionView.setTranslationX(-value * getWidth());
                        if (titleLayout != null) titleLayout.setTranslationX(-value * getWidth());
                        if (customView != null) customView.setTranslationX(-value * getWidth());
                        if (secondActionView != null) secondActionView.setTranslationX(-value * getWidth());
                    } else {
                        firstActionView.setTranslationY(-value * getHeight());
                        thirdActionView.setTranslationY(-value * getHeight());
                        if (titleLayout != null) titleLayout.setTranslationY(-value * getHeight());
                        if (customView != null) customView.setTranslationY(-value * getHeight());
                        if (secondActionView != null) secondActionView.setTranslationY(-value * getHeight());
                    } 
                    // Menu items take the animated value as their vertical scale, growing from
                    // flat to full size.
                    if (actionMenuView != null) {
                        int childCount = actionMenuView.getChildCount();
                        if (childCount > 0) {
                            for (int j=0; j<childCount; j++) {
                                actionMenuView.getChildAt(j).setScaleY(value);
                            } 
                        }
                    }
                }
            });
            showAnimator.addListener(new AnimatorListenerAdapter() {
                // Per-animation flag: Animator.cancel also delivers onAnimationEnd, and this flag
                // stops that end callback from changing visibility.
                boolean cancelled = false;  
                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }
                
                @Override
                public void onAnimationStart(Animator animation) {
                    if (!cancelled) {
                        if (actionMenuView != null) {
                            actionMenuView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        if (actionMenuView != null) {
                            actionMenuView.setVisibility(View.VISIBLE);
                        }
                        // After showing, the fixed children leave the layout as GONE, while the
                        // second action becomes INVISIBLE and keeps its space.
                        firstActionView.setVisibility(GONE);
                        thirdActionView.setVisibility(GONE);
                        if (titleLayout != null) titleLayout.setVisibility(GONE);
                        if (customView != null) customView.setVisibility(GONE);
                        if (secondActionView != null) secondActionView.setVisibility(INVISIBLE);

                    }
                }
            });
            showAnimator.setDuration(duration);
            showAnimator.start();
        } else {
            int duration = isSplitActionBar ? 150 : 0;
            hideAnimator = ValueAnimator.ofFloat(1, 0);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float)animation.getAnimatedValue();
                    if (landscape) {
                        firstActionView.setTranslationX(-value * getWidth());
                        thirdActionView.setTranslationX(-value * getWidth());
                        if (titleLayout != null) titleLayout.setTranslationX(-value * getWidth());
                        if (customView != null) customView.setTranslationX(-value * getWidth());
                        if (secondActionView != null) secondActionView.setTranslationX(-value * getWidth());
                    } else {
                        firstActionView.setTranslationY(-value * getHeight());
                        thirdActionView.setTranslationY(-value * getHeight());
                        if (titleLayout != null) titleLayout.setTranslationY(-value * getHeight());
                        if (customView != null) customView.setTranslationY(-value * getHeight());
                        if (secondActionView != null) secondActionView.setTranslationY(-value * getHeight());
                    } 
                    if (actionMenuView != null) {
                        int childCount = actionMenuView.getChildCount();
                        if (childCount > 0) {
                            for (int j=0; j<childCount; j++) {
                            	actionMenuView.getChildAt(j).setScaleY(value);
                            } 
                        }
                    }
                }
            });
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                boolean cancelled = false;   
                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }
                
                @Override
                public void onAnimationStart(Animator animation) {
                    if (!cancelled) {
                        // Every child is brought back before sliding in, so the reverse
                        // translation is visible.
                        if (firstActionView != null) firstActionView.setVisibility(View.VISIBLE);
                        if (thirdActionView != null) thirdActionView.setVisibility(View.VISIBLE);
                        if (titleLayout != null) titleLayout.setVisibility(View.VISIBLE);
                        if (customView != null) customView.setVisibility(View.VISIBLE);
                        if (secondActionView != null) secondActionView.setVisibility(View.VISIBLE);
                        
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        if (actionMenuView != null) {
                            // Once GONE, the portrait measure pass skips the menu.
                            actionMenuView.setVisibility(View.GONE);
                        }
                    }
                }
            });
            hideAnimator.setDuration(duration);
            hideAnimator.start();
        } 
    }

    /**
     * Undoes animateVisibilityFade: clears both translations on all five children and restores
     * full vertical scale on every menu item.
     */
    private void resetChildTranslations() {
        if (firstActionView != null) {
            firstActionView.setTranslationX(0);
            firstActionView.setTranslationY(0);
        }
               
        if (titleLayout != null) {
            titleLayout.setTranslationX(0);
            titleLayout.setTranslationY(0);
        }

        if (customView != null) {
            customView.setTranslationX(0);
            customView.setTranslationY(0);
        }
        
        if (secondActionView != null) {
            secondActionView.setTranslationX(0);
            secondActionView.setTranslationY(0);
        }

        if (thirdActionView != null) {
        	thirdActionView.setTranslationX(0);
        	thirdActionView.setTranslationY(0);
        }
        
        if (actionMenuView != null) {
            int childCount = actionMenuView.getChildCount();
            if (childCount > 0) {
                for (int j=0; j<childCount; j++) {
                    actionMenuView.getChildAt(j).setScaleY(1);
                } 
            }
        }
    }

    /**
     * Measures children one after another, each taking its size plus margins from what remains:
     * first, third, second action, then the title (only without a custom view), then the menu,
     * with the custom view sized to what is left; the bar itself reports the full size it is
     * offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (landscape) {
            // In landscape the bar is vertical: children are stacked along the height.
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            final int horizontalPadding = getPaddingLeft() + getPaddingRight();
            final int contentHeight = heightSize - getPaddingTop() - getPaddingBottom();
            final int contentWidth = widthSize - horizontalPadding;
            final int childSpecWidth = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);

            int availableHeight;
            if (firstActionView != null) {
                // The remainder returned for the child then also loses the child's top and bottom
                // margins.
                int remaining = measureAndSubtractHeight(firstActionView, contentHeight, childSpecWidth, 0);
                final MarginLayoutParams lp = (MarginLayoutParams) firstActionView.getLayoutParams();
                availableHeight = remaining - (lp.topMargin + lp.bottomMargin);
            } else {
                availableHeight = contentHeight;
            }

            if (thirdActionView != null) {
                int remaining = measureAndSubtractHeight(thirdActionView, availableHeight, childSpecWidth, 0);
                final MarginLayoutParams lp = (MarginLayoutParams) thirdActionView.getLayoutParams();
                availableHeight = remaining - (lp.topMargin + lp.bottomMargin);
            }

            if (secondActionView != null) {
                int remaining = measureAndSubtractHeight(secondActionView, availableHeight, childSpecWidth, 0);
                final MarginLayoutParams lp = (MarginLayoutParams) secondActionView.getLayoutParams();
                availableHeight = remaining - (lp.topMargin + lp.bottomMargin);
            }

            if (titleLayout != null && customView == null) {
                availableHeight = measureAndSubtractHeight(titleLayout, availableHeight, childSpecWidth, 0);
            }

            if (actionMenuView != null && actionMenuView.getParent() == this) {
                // Split gives the menu the whole content height; otherwise the height is the
                // remainder minus what was already used, so content 600 with 400 remaining gives
                // 400 - 200 = 200.
                if (splitActionBar) {
                    actionMenuView.measure(childSpecWidth,
                            MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
                } else if (splitWhenNarrow) {
                    final MarginLayoutParams lp = (MarginLayoutParams) actionMenuView.getLayoutParams();
                    actionMenuView.measure(
                            MeasureSpec.makeMeasureSpec(contentWidth - lp.leftMargin - lp.rightMargin,
                                    MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(availableHeight - (contentHeight - availableHeight),
                                    MeasureSpec.EXACTLY));
                } else {
                    actionMenuView.measure(childSpecWidth,
                            MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));
                }
            }

            // An explicit custom height is capped to the remaining space (500 requested with 300
            // left measures EXACTLY 300); MATCH_PARENT takes all of it EXACTLY and WRAP_CONTENT
            // takes up to it.
            if (customView != null) {
                final ViewGroup.LayoutParams lp = customView.getLayoutParams();
                final int customHeightMode = lp.height != LayoutParams.WRAP_CONTENT ?
                        MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
                final int customHeight = lp.height >= 0 ?
                        Math.min(lp.height, availableHeight) : availableHeight;
                final int customWidthMode = lp.width == LayoutParams.WRAP_CONTENT ?
                        MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
                final int customWidth = lp.width >= 0 ? Math.min(lp.width, contentWidth) : contentWidth;
                customView.measure(MeasureSpec.makeMeasureSpec(customWidth, customWidthMode),
                        MeasureSpec.makeMeasureSpec(customHeight, customHeightMode));
            }
            // The bar keeps the full offered size regardless of how much the children used.
            setMeasuredDimension(widthSize, heightSize);
        } else {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize;
            
            
            // A positive contentHeight fixes the bar height and overrides the height offered by
            // the parent.
            if (this.contentHeight > 0){
                heightSize = this.contentHeight;
            } else {
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
            }

            final int verticalPadding = getPaddingTop() + getPaddingBottom();
            final int contentWidth = widthSize - getPaddingLeft() - getPaddingRight();
            final int contentHeight = heightSize - verticalPadding;
            final int childSpecHeight = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST);

            int availableWidth;
            if (firstActionView != null) {
                // Same sequence as landscape, subtracting widths and left and right margins
                // instead of heights.
                int remaining = measureAndSubtractWidth(firstActionView, contentWidth, childSpecHeight, 0);
                final MarginLayoutParams lp = (MarginLayoutParams) firstActionView.getLayoutParams();
                availableWidth = remaining - (lp.leftMargin + lp.rightMargin);
            } else {
                availableWidth = contentWidth;
            }

            if (thirdActionView != null) {
                int remaining = measureAndSubtractWidth(thirdActionView, availableWidth, childSpecHeight, 0);
                final MarginLayoutParams lp = (MarginLayoutParams) thirdActionView.getLayoutParams();
                availableWidth = remaining - (lp.leftMargin + lp.rightMargin);
            }

            if (secondActionView != null) {
                int remaining = measureAndSubtractWidth(secondActionView, availableWidth, childSpecHeight, 0);
                final MarginLayoutParams lp = (MarginLayoutParams) secondActionView.getLayoutParams();
                availableWidth = remaining - (lp.leftMargin + lp.rightMargin);
            }

            if (titleLayout != null && customView == null) {
                availableWidth = measureAndSubtractWidth(titleLayout, availableWidth, childSpecHeight, 0);
            }

            // Unlike landscape, a GONE menu is skipped, which happens after a hide fade ends.
            if (actionMenuView != null && actionMenuView.getParent() == this
                    && actionMenuView.getVisibility() != View.GONE) {
                if (splitActionBar) {
                    actionMenuView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                            childSpecHeight);
                } else if (splitWhenNarrow) {
                    final MarginLayoutParams lp = (MarginLayoutParams) actionMenuView.getLayoutParams();
                    // Mirrors landscape: width 1000 with 700 remaining gives the menu 700 - 300 =
                    // 400.
                    actionMenuView.measure(
                            MeasureSpec.makeMeasureSpec(availableWidth - (contentWidth - availableWidth),
                                    MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(contentHeight - lp.topMargin - lp.bottomMargin,
                                    MeasureSpec.EXACTLY));
                } else {
                    actionMenuView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                            childSpecHeight);
                }
            }

            // Same capping rules as landscape with the axes swapped: width is limited by what
            // remains, height by the content height.
            if (customView != null) {
                final ViewGroup.LayoutParams lp = customView.getLayoutParams();
                final int customWidthMode = lp.width != LayoutParams.WRAP_CONTENT ?
                        MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
                final int customWidth = lp.width >= 0 ?
                        Math.min(lp.width, availableWidth) : availableWidth;
                final int customHeightMode = lp.height == LayoutParams.WRAP_CONTENT ?
                        MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
                final int customHeight = lp.height >= 0 ? Math.min(lp.height, contentHeight) : contentHeight;
                customView.measure(MeasureSpec.makeMeasureSpec(customWidth, customWidthMode),
                        MeasureSpec.makeMeasureSpec(customHeight, customHeightMode));
            }

            setMeasuredDimension(widthSize, heightSize);
        }
    }

    /**
     * Measures the bar against its parent's size and launcher_bar_height, then stores the slide
     * offsets from the result; the parent must be a View that has already been measured. Example:
     * a parent 1080 wide in portrait gives hiddenTranslation 1080 and shownTranslation 0.
     */
    private void measureForAnimation() {

        if (landscape){
            int parentHeight = ((View)(getParent())).getMeasuredHeight();  
            int h = getResources().getDimensionPixelSize(R.dimen.launcher_bar_height);
            int w = parentHeight;
            measure(h, MeasureSpec.makeMeasureSpec   
                    (w, MeasureSpec.EXACTLY));
            // The measured height equals the parent's height, so the hidden bar sits just above
            // the top edge.
            hiddenTranslation = -getMeasuredHeight();
            shownTranslation = 0;
        } else {    
            int parentWidth = ((View)(getParent())).getMeasuredWidth();  
            int w = parentWidth;
            int h = getResources().getDimensionPixelSize(R.dimen.launcher_bar_height);
            measure(MeasureSpec.makeMeasureSpec   
                    (w, MeasureSpec.EXACTLY), h); 
            shownTranslation = 0;
            hiddenTranslation = getMeasuredWidth();
        }
    }

	/**
	 * In landscape, the second action, title and custom view stack upward from the bottom while
	 * the first and third actions and the menu stack downward from the top; in portrait the first
	 * group runs from the left and the second from the right. The first and third actions are
	 * positioned only when a menu view exists.
	 */
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (landscape) { 
            final int contentLeft = getPaddingLeft();
            int contentBottom = b - t - getPaddingBottom();
            final int contentWidth = r - l - getPaddingLeft() - getPaddingRight();

            // Second action, title and custom view are stacked upwards from the bottom.
            if (secondActionView != null) {
                final MarginLayoutParams lp = (MarginLayoutParams) secondActionView.getLayoutParams();
                final int bottom = contentBottom - lp.topMargin;
                // contentBottom moves up by the margins and the amount layoutCenteredUp returns,
                // so the next child stacks above this one.
                contentBottom = bottom - layoutCenteredUp(secondActionView, contentLeft, bottom, contentWidth)
                        - lp.bottomMargin;
            }

            if (titleLayout != null && customView == null) {
                contentBottom -= layoutCenteredUp(titleLayout, contentLeft, contentBottom, contentWidth);
            }

            if (customView != null) {
                layoutCenteredUp(customView, contentLeft, contentBottom, contentWidth);
            }
            
            int contentTop = getPaddingTop();

            if (actionMenuView != null) {
                // First and third actions are stacked downwards from the top.
                if (firstActionView != null) {
                    final MarginLayoutParams lp = (MarginLayoutParams) firstActionView.getLayoutParams();
                    final int top = contentTop + lp.topMargin;
                    final int used = layoutCenteredDown(firstActionView, contentLeft, top, contentWidth);
                    contentTop = lp.bottomMargin + top + used;
                }

                if (thirdActionView != null) {
                    final MarginLayoutParams lp = (MarginLayoutParams) thirdActionView.getLayoutParams();
                    final int top = contentTop + lp.topMargin;
                    contentTop = top + layoutCenteredDown(thirdActionView, contentLeft, top, contentWidth)
                            + lp.bottomMargin;
                }

                // A split menu starts at the top padding, overlapping the space of the first and
                // third actions instead of following them.
                if (splitActionBar) {
                    layoutCenteredDown(actionMenuView, contentLeft, getPaddingTop(), contentWidth);
                } else {
                    layoutCenteredDown(actionMenuView, contentLeft, contentTop, contentWidth);
                }
            }
        } else {
            int contentLeft = getPaddingLeft();
            final int contentTop = getPaddingTop();
            final int mainHeight = b - t - getPaddingTop() - getPaddingBottom();

            // Second action, title and custom view are laid out from the left.
            if (secondActionView != null) {
                final MarginLayoutParams lp = (MarginLayoutParams) secondActionView.getLayoutParams();
                final int left = contentLeft + lp.leftMargin;
                final int used = layoutVerticallyCenteredRight(secondActionView, left, contentTop, mainHeight);
                // contentLeft advances past this child and its margins, so the title or custom
                // view starts after it.
                contentLeft = lp.rightMargin + left + used;
            }

            if (titleLayout != null && customView == null) {
                contentLeft += layoutVerticallyCenteredRight(titleLayout, contentLeft, contentTop, mainHeight);
            }

            if (customView != null) {
                layoutVerticallyCenteredRight(customView, contentLeft, contentTop, mainHeight);
            }
                          
            int contentRight = r - l - getPaddingRight();

            if (actionMenuView != null) {
                // First and third actions are laid out from the right.
                if (firstActionView != null) {
                    final MarginLayoutParams lp = (MarginLayoutParams) firstActionView.getLayoutParams();
                    final int right = contentRight - lp.rightMargin;
                    // contentRight moves left past this child and its margins, so the third action
                    // and a non-split menu sit to its left.
                    contentRight = right - layoutVerticallyCenteredLeft(firstActionView, right, contentTop, mainHeight)
                            - lp.leftMargin;
                }

                if (thirdActionView != null) {
                    final MarginLayoutParams lp = (MarginLayoutParams) thirdActionView.getLayoutParams();
                    final int right = contentRight - lp.rightMargin;
                    contentRight = right - layoutVerticallyCenteredLeft(thirdActionView, right, contentTop, mainHeight)
                            - lp.leftMargin;
                }

                // A split menu starts at the left padding; otherwise its right edge is placed
                // where the first and third actions stopped.
                if (splitActionBar) {
                    layoutVerticallyCenteredRight(actionMenuView, getPaddingLeft(), contentTop, mainHeight);
                } else {
                    layoutVerticallyCenteredLeft(actionMenuView, contentRight, contentTop, mainHeight);
                }
            }
        }

        
        // Recomputing here keeps the slide offsets in step with the latest size, at the cost of
        // another measure pass during every layout.
        measureForAnimation();

    }

    /**
     * Never intercepts, so touches reach the child views first.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) // consumes touches so they don't reach the views behind the bar
	{
		return true;
	}
	
    void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

	/**
	 * Slot ids map 0, 1 and 2 to the first, second and third action views; any other id yields
	 * null, so the slot numbers do not follow the measure order of first, third, second.
	 */
	@Override
	public View getSnowActionBarView(int actionId) {
        View v = null;
        switch (actionId) {
        case 0:
            v = firstActionView;
            break;
        case 1:
            v = secondActionView;
            break;
        case 2:
        	v = thirdActionView;
        	break;
        default:
            v = null;
            break;
        }
        return v;
    }
	
	@Override
    public void setSnowActionBarView(int actionId, View v) {
        switch (actionId) {
        case 0:
        	firstActionView = v;
            break;
        case 1:
        	secondActionView = v;
            break;
        case 2:
        	thirdActionView = v;
        	break;
        default:
            break;
        }
    }
	
	/**
	 * A single instance is reused across slides: withVisibility sets the final visibility and
	 * returns the same object, so it can go straight into addListener.
	 */
	protected class VisibilityListener implements Animator.AnimatorListener {
        int visibility;
        private boolean cancelled = false;

        public VisibilityListener withVisibility(int finalVisibility) {
            this.visibility = finalVisibility;
            return this;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // The bar stays visible during the slide even when it is being hidden.
            SnowActionBarContextView.this.setVisibility(View.VISIBLE);
            // Pass on animator so it can be cancelled if needed.
            currentAnimator = animation;
            // The instance is reused, so a cancellation from an earlier slide must not carry over.
            this.cancelled = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!cancelled) {
                currentAnimator = null;
                // The requested visibility, such as GONE for a hide, is applied only after the
                // slide finishes.
                SnowActionBarContextView.this.setVisibility(visibility);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Marks the run as cancelled so the end callback that follows leaves visibility and
            // currentAnimator untouched.
            this.cancelled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

    }
}
