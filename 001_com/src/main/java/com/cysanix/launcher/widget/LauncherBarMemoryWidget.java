/*
 * Shows memory usage as a percentage in the launcher bar and lets a tap start the one-shot memory
 * cleanup. Each reading of available and total RAM becomes a usage level, which is saved to
 * settings and drawn as up to three digit images. The same level sets the height and tint of a
 * fill bar drawn behind the child views. Readings come from inflation, window focus changes,
 * attach, MemoryMonitor callbacks while attached, and the cleanup completion callback.
 * updateMemory hands the old and new level to animateLevel, whose animators step displayedLevel
 * and invalidate so dispatchDraw can redraw the bar.
 */
package com.cysanix.launcher.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.oneshot.OneShotController;
import com.cysanix.launcher.oneshot.ui.CompletionListener;
import com.cysanix.launcher.oneshot.cleanup.MemoryUtils;
import com.cysanix.launcher.oneshot.helper.Logger2;
import com.cysanix.launcher.oneshot.process.MemoryInfo;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.ResourceManager;

import java.util.HashMap;

/**
 * Must be inflated with child ImageViews memory_icon, memory_num1 to memory_num3 and memory_per;
 * updateMemory does nothing while any of them is missing.
 */
public class LauncherBarMemoryWidget extends FrameLayout {
	
	/**
	 * Each constructor and each attach overwrites this, and detaching clears it. The cleanup
	 * callback therefore reaches only the last constructed or attached widget still attached.
	 */
	private static LauncherBarMemoryWidget currentInstance = null;

	/**
	 * Written by updateMemory on every reading and read back by getSavedMemoryPercent.
	 */
	private static final String PREF_MEMORY_PERCENT = "launcherbar.memory.percent";
	
	protected ImageView iconView;
	protected ImageView hundredsView;
	protected ImageView tensView;
	protected ImageView onesView;
	protected ImageView percentView;
	/**
	 * Indexed by decimal digit; filled in onFinishInflate with mutated copies so changes to these
	 * drawables stay off other users of the same resources.
	 */
	protected Drawable[] digitDrawables = new Drawable[10];
	protected Drawable foregroundDrawable;
	protected Drawable backgroundDrawable;
	/**
	 * Fill bar drawn in dispatchDraw, tinted with a MULTIPLY color filter chosen from the level
	 * and clipped from the bottom to displayedLevel percent of its height.
	 */
	protected Drawable levelFilterDrawable;
	/**
	 * When null, updateMemory hides the percent view instead of showing it.
	 */
	protected Drawable percentDrawable;

    /**
     * Color of the filter last set by dispatchDraw, so a new PorterDuffColorFilter is built only
     * when the level's color changes.
     */
    private int lastColorValue = 0;
    /**
     * Level currently on screen, which the animators move toward the latest reading; dispatchDraw
     * uses it for both fill height and color.
     */
    private int displayedLevel = 0;
    /**
     * Holds either the two-step drain-and-refill set or the single straight animator, so
     * animateLevel can cancel whichever is running.
     */
    private Animator levelAnimatorSet = null;
    /**
     * Drain step of the forced animation (down to 0), and below it the refill step; both stay null
     * for the single-animator path.
     */
    private Animator colorAnimator = null;
    private Animator levelAnimator = null;

    /**
     * Makes the next animateLevel play the full drain and refill whatever the size of the change;
     * animateLevel clears it at its end.
     */
    protected boolean forceAnimation = false;
    /**
     * While true, animateLevel sets the level directly instead of animating, so the first reading
     * does not climb up from 0.
     */
    protected boolean firstUpdate = true;
	
	public LauncherBarMemoryWidget(Context context) {
		super(context);
		LauncherBarMemoryWidget.currentInstance = this;
	}

	public LauncherBarMemoryWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LauncherBarMemoryWidget.currentInstance = this;
	}

	public LauncherBarMemoryWidget(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
		LauncherBarMemoryWidget.currentInstance = this;
	}
	
	/**
	 * A widget created here is not inflated, so its child views stay null and updateMemory returns
	 * early for it.
	 */
	public static LauncherBarMemoryWidget getInstance(Context context) {
		if(currentInstance == null)
			currentInstance = new LauncherBarMemoryWidget(context);
		
		return currentInstance;
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.iconView = (ImageView) findViewById(R.id.memory_icon);
        this.hundredsView = (ImageView) findViewById(R.id.memory_num1);
        this.tensView = (ImageView) findViewById(R.id.memory_num2);
        this.onesView = (ImageView) findViewById(R.id.memory_num3);
        this.percentView = (ImageView) findViewById(R.id.memory_per);
        setOnClickListener(new ClickHandler());

        // Drawables are fetched once per inflation and reused by every updateMemory and
        // dispatchDraw call.
        ResourceManager rm = LauncherApp.getInstance().getResourceManager();
        this.foregroundDrawable = rm.getHomeFilteredDrawable(R.drawable.widget_memory_fg);
        this.backgroundDrawable = rm.getDrawable(R.drawable.new_top_widget_killer_bg);
        // digit drawables 0-9 have consecutive resource ids
        for (int i=0; i < digitDrawables.length; i++)
            this.digitDrawables[i] = rm.getDrawable(2130840563 + i).mutate();
        this.levelFilterDrawable = rm.getDrawable(R.drawable.new_top_widget_killer_filter);

        // Reset on every inflation so the reading below jumps straight to its level.
        this.firstUpdate = true;
        MemoryInfo info = MemoryUtils.getRamInfo(getContext());
        this.updateMemoryWithAnimation(info.ramAvail, info.ramTotal);
    }

	/** The memory usage the bar last showed, in percent (settings key PREF_MEMORY_PERCENT); 0 before any. */
	public static int getSavedMemoryPercent(Context context) {
		return Settings2.getSettingPreferences(context).getInt(PREF_MEMORY_PERCENT, 0);
	}

	/** The share of memory freed between two usage readings, e.g. 80 then 65 gives 15; never below 0. */
	public int calculateFreedPercent(int previousPercent, int percent) {
		return Math.max(0, previousPercent - percent);
	}

	/**
	 * Sets the completion listener before starting the cleanup so it is in place when the cleanup
	 * finishes. On completion it rereads RAM and forces the full animation on whichever widget is
	 * currentInstance at that moment; with none attached it only logs.
	 */
	public static void callLauncherTaskKiller(final Context context, OneShotController.TriggerType type) {
		final OneShotController oneshotController = OneShotController.getInstance();
		oneshotController.setOnTaskCompleteListener(new CompletionListener() {
            @Override
            public void onComplete() {
            	if (currentInstance != null) {
        			Logger2.info("callLauncherTaskKiller > onComplete > GO updateMemory !");
                	// Forced so even a change of one or two percent visibly drains and refills
                	// after a cleanup.
                	currentInstance.forceAnimation = true;
                    MemoryInfo info = MemoryUtils.getRamInfo(context);
                    currentInstance.updateMemoryWithAnimation(info.ramAvail, info.ramTotal);
        		} else {
        			Logger2.w("callLauncherTaskKiller > onComplete > NOT ABLE TO GO updateMemory !");
        		}
            }		
		});
		oneshotController.executeOneShot(type);
	}
	
	/**
	 * Paints the fill bar centered in the widget before calling super, so the digits and icon are
	 * drawn over it.
	 */
	@Override
	protected void dispatchDraw(final Canvas canvas) {

        int paddingLeft = (getWidth() - this.levelFilterDrawable.getIntrinsicWidth()) / 2;
        int paddingTop = (getHeight() - this.levelFilterDrawable.getIntrinsicHeight()) / 2;
        int rectLeft = this.levelFilterDrawable.getIntrinsicWidth();
        int rectHeight = this.levelFilterDrawable.getIntrinsicHeight();
        // Fill height in pixels, e.g. displayedLevel 40 on a 50-pixel drawable gives 20.
        int rectTop = (int)((this.levelFilterDrawable.getIntrinsicHeight() / 100.0f)
                            * this.displayedLevel);

        canvas.save();
        canvas.translate(paddingLeft, paddingTop);
        // Keeps only the lowest rectTop rows so the bar fills upward; with height 50 and fill 20
        // the clip covers rows 30 to 50.
        canvas.clipRect(new Rect(0, rectHeight - rectTop, rectLeft, rectHeight));

        // While either step of the forced animation runs, the color stays at what the refill
        // step's start listener set, so the bar does not change hue as it drains; on the
        // single-animator path both fields are null and the color follows the level frame by
        // frame.
        if ((this.colorAnimator == null || !this.colorAnimator.isRunning())
                && (this.levelAnimator == null || !this.levelAnimator.isRunning())) {
            final int colorValue = MemoryInfo.getColorMemorySize(this.displayedLevel);
            if (this.lastColorValue != colorValue) {
                this.levelFilterDrawable.setColorFilter(new PorterDuffColorFilter(
                        colorValue, PorterDuff.Mode.MULTIPLY));
                this.lastColorValue = colorValue;
            }
        }

        this.levelFilterDrawable.setBounds(0, 0, rectLeft, rectHeight);
        this.levelFilterDrawable.draw(canvas);

        // Drops the translation and clip so super draws the children in normal coordinates.
        canvas.restore();

        super.dispatchDraw(canvas);
	}
	
	/**
	 * Logs a click event of type MemoryClean, then starts the cleanup with the LAUNCHER_BAR_WIDGET
	 * trigger.
	 */
	class ClickHandler implements OnClickListener {

		@Override
		public void onClick(View v) {
	        final Context context = LauncherBarMemoryWidget.this.getContext();
	        HashMap<String, String> paramMap = new HashMap<String, String>();
	        paramMap.put("Function.Type", "MemoryClean");
	        AppEventTracker.logEvent(context, "LauncherBar Component Click", paramMap);
			LauncherBarMemoryWidget.callLauncherTaskKiller(
					context,
					OneShotController.TriggerType.LAUNCHER_BAR_WIDGET);
		}
		
	}

    void updateMemoryWithAnimation(final long avail, final long total) {
        this.updateMemory(avail, total, true);
    }

    /**
     * doRefresh is false for readings that came from MemoryMonitor, so those do not ask the
     * monitor to refresh again.
     */
    void updateMemory(final long avail, final long total, boolean doRefresh) {
        if (this.hundredsView == null || this.tensView == null || this.onesView == null
                || this.iconView == null || this.percentView == null)
            return;

        // Level comes from MemoryInfo and is saved at once so getSavedMemoryPercent returns the
        // latest reading.
        int level = MemoryInfo.getCommonwayMemoryUsageRate(avail, total);
        Settings2.getSettingPreferences(getContext()).edit().putInt(PREF_MEMORY_PERCENT, level).apply();

        // Splits the level into digits, e.g. 57 gives 0, 5, 7 and 100 gives 1, 0, 0.
        int hundreds = (level / 100);
        int tens = (level % 100) / 10;
        int ones = (level % 100) % 10;

        // With a hundreds digit, tens and ones are always shown as the zero image.
        if (hundreds > 0) {
            this.hundredsView.setImageDrawable(this.digitDrawables[hundreds]);
            this.tensView.setImageDrawable(this.digitDrawables[0]);
            this.onesView.setImageDrawable(this.digitDrawables[0]);
        } else {
            this.hundredsView.setImageDrawable(null);
            // Below 10 the tens view is cleared, so 7 shows as a single digit.
            if (tens > 0)
                this.tensView.setImageDrawable(this.digitDrawables[tens]);
            else
                this.tensView.setImageDrawable(null);
            if (ones >= 0)
                this.onesView.setImageDrawable(this.digitDrawables[ones]);
            else
                this.onesView.setImageDrawable(null);
        }

        // update icon and layout alignment
        if (this.percentDrawable != null) {
            this.percentView.setImageDrawable(this.percentDrawable);
            this.percentView.setVisibility(View.VISIBLE);
        } else {
            this.percentView.setVisibility(View.GONE);
        }

        this.setBackgroundDrawable(this.backgroundDrawable);
        this.setForeground(foregroundDrawable);

        // Starts from displayedLevel, which may be mid-animation, so a new reading continues from
        // what is on screen.
        this.animateLevel(this.displayedLevel, level);

        this.invalidate();

        if (doRefresh) {
                MemoryMonitor.getInstance().refresh();
        }
    }

    /**
     * Picks one of three ways to move to dstLevel: a forced drain to 0 and refill of one second
     * each, a direct jump on the first update or a change of at most 2, or else a one-second
     * animation straight between the levels. E.g. 60 to 61 jumps and 60 to 70 animates.
     */
    private void animateLevel(int srcLevel, int dstLevel) {
        // Cancels the previous animation first so two animators never write displayedLevel at
        // once.
        if (levelAnimatorSet != null) {
            if (colorAnimator != null && colorAnimator.isRunning()) {
              // prev. source of truth of actual level might get lost.. set unconditional animation
              forceAnimation = true;
            }
            levelAnimatorSet.cancel();
            levelAnimatorSet = null;
            colorAnimator = null;
            levelAnimator = null;
        }
        
        if (forceAnimation) {
            AnimatorSet set = new AnimatorSet();
            
            ValueAnimator a1 = ValueAnimator.ofInt(srcLevel, 0);
            ValueAnimator a2 = ValueAnimator.ofInt(0, dstLevel);
            a1.setDuration(1000);
            a2.setDuration(1000);
            
            // The refill starts only after the drain ends.
            set.play(a1).before(a2);
            a1.addUpdateListener(animationUpdateListener);
            a2.addUpdateListener(animationUpdateListener);
            a2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Sets the target color once as the refill begins, since dispatchDraw skips
                    // recoloring while this step runs.
                    levelFilterDrawable.setColorFilter(new PorterDuffColorFilter(
                            MemoryInfo.getColorMemorySize(dstLevel), PorterDuff.Mode.MULTIPLY));
                }
                @Override
                public void onAnimationEnd(Animator animator){}
                @Override
                public void onAnimationCancel(Animator animator){}
                @Override
                public void onAnimationRepeat(Animator animator){}
            });
            set.start();
            
            this.levelAnimatorSet = set;
            this.colorAnimator = a1;
            this.levelAnimator = a2;
        } else if (this.firstUpdate || Math.abs(srcLevel - dstLevel) <= 2) {
            // forceAnimation is already false on this path, so returning before the reset below
            // changes nothing.
            this.displayedLevel = dstLevel;
            this.invalidate();
            this.firstUpdate = false;
            return;
        } else {
            ValueAnimator animator = ValueAnimator.ofInt(srcLevel, dstLevel);
            animator.setDuration(1000);
            animator.addUpdateListener(this.animationUpdateListener);
            animator.start();

            // colorAnimator and levelAnimator stay null here, so cancelling this animator later
            // never forces an animation.
            levelAnimatorSet = animator;
        }
        forceAnimation = false;
    }

    /**
     * Shared by every animator: copies the animated value into displayedLevel and requests a
     * redraw.
     */
    private ValueAnimator.AnimatorUpdateListener animationUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            displayedLevel = (Integer)animator.getAnimatedValue();
            invalidate();
        }
    };

    private MemoryMonitor.MemoryListener memoryListener = new MemoryMonitor.MemoryListener() {
        @Override
        public void onUpdateAvailableMemory(long avail, long total) {
            // Passes false so a monitor update does not trigger another monitor refresh.
            LauncherBarMemoryWidget.this.updateMemory(avail, total, false);
        }
    };

    /**
     * Rereads RAM on every focus change, whether focus is gained or lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        MemoryInfo info = MemoryUtils.getRamInfo(getContext());
        this.updateMemoryWithAnimation(info.ramAvail, info.ramTotal);
    }

    @Override
    protected void onAttachedToWindow() {
        // Attaching makes this widget the cleanup callback target and subscribes it to monitor
        // updates before the first reading.
        LauncherBarMemoryWidget.currentInstance = this;
        MemoryMonitor.getInstance().addManagedListener(this.memoryListener);
        MemoryInfo info = MemoryUtils.getRamInfo(this.getContext());
        this.updateMemoryWithAnimation(info.ramAvail, info.ramTotal);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        MemoryMonitor.getInstance().removeManagedListener(this.memoryListener);
        // After detach, cleanup completions only log until another widget is constructed or
        // attached.
        LauncherBarMemoryWidget.currentInstance = null;
        super.onDetachedFromWindow();
    }
}
