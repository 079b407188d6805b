/*
 * Animates a header button's vertical position and alpha in three flows that share animator
 * instances. An idle loop, started by animationAutoDownStart, waits, slides the view down while
 * fading it out, slides it up past its origin, and brings it back at full alpha, repeating while
 * autoDownRunning is set. animationDownUpStart and animationUpDownStart play a two-half expand or
 * collapse that swaps the background icon between halves, and a finished collapse restarts the
 * idle loop. animationAutoDownStop ends the loop, restores the view through a zero-length reset
 * set and then runs a set supplied by the caller.
 */
package com.lanritro.smartpage.viewer.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.device.AnimationUtil;
import com.lanritro.smartpage.viewer.widget.AnimationActivityTracker;

public class HeaderExpanderAnimator {

	/**
	 * Durations and delays are in milliseconds; one idle cycle takes 1200 + 300 + 250 + 300 = 2050
	 * ms.
	 */
	private final int fadeDuration = 300;
	private final int autoDownDelay = 1200;
	private final int slideDuration = 250;
	
	private final int expandDuration = 200;
	/**
	 * Gap between the two halves of expand or collapse, during which the icon is already swapped
	 * but the view is still faded out.
	 */
	private final int expandDelay = 400;
	
	/**
	 * These flags gate the end listeners: each chained step starts only while its flag is still
	 * set.
	 */
	private boolean autoDownRunning = false;
	private boolean expanding = false;
	private boolean collapsing = false;
	
	private Context context;
	
	private AnimatorSet autoDownSet;
	private AnimatorSet autoDownStopSet;
	private AnimatorSet resetSet;
	private AnimatorSet expandSet;
	private AnimatorSet expandEndSet;
	private AnimatorSet collapseSet;
	private AnimatorSet collapseEndSet;
	/**
	 * Set only by animationAutoDownStop and never cleared, so every later reset started by
	 * setViewNormalStatus runs it again.
	 */
	private AnimatorSet resetEndSet;
	
	private ObjectAnimator slideDownAnimator;
	private ObjectAnimator slideUpAnimator;
	private ObjectAnimator slideToOriginAnimator;
	private ObjectAnimator resetTranslationAnimator;
	private ObjectAnimator fadeOutAnimator;
	private ObjectAnimator fadeInAnimator;
	private ObjectAnimator expandSlideAnimator;
	private ObjectAnimator collapseSlideAnimator;
	
	
	private View headerView;
	private int slideDistance;
	
	private AnimationActivityTracker pendingView;
	
	public HeaderExpanderAnimator(Context context, View v, int _slideDistance){
		
		this.context = context;
		this.slideDistance = _slideDistance;
		
		// resetEndSet is not created here; it stays null until animationAutoDownStop supplies one.
		this.autoDownSet = new AnimatorSet();
		this.autoDownStopSet = new AnimatorSet();
		this.resetSet = new AnimatorSet();
		this.expandSet = new AnimatorSet();
		this.expandEndSet = new AnimatorSet();
		this.collapseSet = new AnimatorSet();
		this.collapseEndSet = new AnimatorSet();
		
		this.headerView = v;
		// Single-value animators start from the view's current translationY; with a slideDistance
		// of 20 the idle loop moves the view to 20, then to -20, then back to 0 px.
		this.slideDownAnimator = ObjectAnimator.ofFloat(v, "translationY", new float[] {slideDistance});
		this.slideUpAnimator = ObjectAnimator.ofFloat(v, "translationY", new float[] {-slideDistance});
		this.slideToOriginAnimator = ObjectAnimator.ofFloat(v, "translationY", new float[] {0});
		this.resetTranslationAnimator = ObjectAnimator.ofFloat(v, "translationY", new float[] {0});

		// The fades carry explicit start values, so they first jump alpha to 1 or 0 wherever the
		// view is.
		this.fadeOutAnimator = ObjectAnimator.ofFloat(v, "alpha", new float[] {1, 0});
		this.fadeInAnimator  = ObjectAnimator.ofFloat(v, "alpha", new float[] {0, 1});
		
		// Builds the idle-loop chain; the sets below reuse slideDownAnimator, fadeOutAnimator,
		// fadeInAnimator and slideToOriginAnimator from it.
		setAnimationListener();
		
		expandSet.playTogether(slideDownAnimator, fadeOutAnimator);
		expandSet.setStartDelay(0);
		expandSet.setDuration(expandDuration);
		expandSet.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd( Animator animation )
			{
				if(expanding){
					HeaderExpanderAnimator.this.changeHeaderExpanderIcon(true);
					// The icon changes to the close image while the view is faded out, before the
					// second half fades it back in.
					HeaderExpanderAnimator.this.expandEndSet.start();
				}
			}
		});

		// 보여주기 시작..
		this.expandSlideAnimator = ObjectAnimator.ofFloat(headerView, "translationY",
				new float[] {0});
		expandEndSet.playTogether(expandSlideAnimator, fadeInAnimator);
		expandEndSet.setStartDelay(expandDelay);
		expandEndSet.setDuration(expandDuration); 
		expandEndSet.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd( Animator animation )
			{
				expanding = false;
			}
		});

		// 현재 View의 위치를 0으로 만든다.
		resetSet.playTogether(resetTranslationAnimator);
		resetSet.setStartDelay(0);
		// A zero duration makes this set jump translationY to 0 and then fire its end listener.
		resetSet.setDuration(0);
		resetSet.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation){
				// resetEndSet is null unless animationAutoDownStop was given one, in which case
				// the caller's set runs only once the view is back in place.
				if(resetEndSet != null){
					resetEndSet.start();
				}
			}
		});
		
		/*** 자동확장모드 관련 ***/
		this.collapseSlideAnimator = ObjectAnimator.ofFloat(v, "translationY", new float[] {-this.slideDistance});
		collapseSet.playTogether(collapseSlideAnimator, fadeOutAnimator);
		
		collapseSet.setStartDelay(0);
		collapseSet.setDuration(expandDuration);
		collapseSet.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd( Animator animation )
			{
				if(collapsing){
					HeaderExpanderAnimator.this.changeHeaderExpanderIcon(false);
					HeaderExpanderAnimator.this.collapseEndSet.start();
				}
			}
		});

		collapseEndSet.playTogether(slideToOriginAnimator, fadeInAnimator);
		collapseEndSet.setStartDelay(expandDelay);
		collapseEndSet.setDuration(expandDuration);
		collapseEndSet.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd( Animator animation )
			{
				collapsing = false;
				// A finished collapse hands control back to the idle loop; a finished expand does
				// not.
				animationAutoDownStart();
			}
		});
	}
	
	public void animationAutoDownStart(){

		// In power save mode the loop is not started and autoDownRunning keeps its previous value.
		if (AnimationUtil.isPowerSaveMode(context)) {
			return;
		}
		
		autoDownRunning = true;
		autoDownSet.start();
	}

	public void animationAutoDownStop(AnimatorSet endSet){
		
		// Cleared before cancelling, because cancel makes the animators call onAnimationEnd, and
		// the listeners there only chain while this flag is set.
		autoDownRunning = false;
		
		autoDownSet.cancel();
		slideUpAnimator.cancel();
		autoDownStopSet.cancel();
		if(autoDownSet == null) autoDownSet.removeAllListeners();
		if(slideUpAnimator == null) slideUpAnimator.removeAllListeners();
		if(autoDownStopSet == null) autoDownStopSet.removeAllListeners();
		
		resetEndSet = endSet;
		setViewNormalStatus();
	}

	public void setViewNormalStatus(){	
		// Alpha is restored at once here; the reset set only moves translationY.
		headerView.setAlpha(1f);
		resetSet.start();
	}
	
	public void animationDownUpStart(AnimationActivityTracker view){
		// Set before starting so the expandSet end listener swaps the icon and runs the second
		// half.
		expanding = true;
		pendingView = view;
		if (pendingView != null) {
			pendingView.remove();
		}
		expandSet.start();
	}
	
	public void animationUpDownStart(AnimationActivityTracker view){
		collapsing = true;
		pendingView = view;
		if (pendingView != null) {
			pendingView.remove();
		}
		collapseSet.start();
	}
	
	public void changeHeaderExpanderIcon(boolean bShow){	
		this.headerView.setBackgroundResource(bShow ? R.drawable.bt_close : R.drawable.bt_open);
	}
	
	/**
	 * The constructor already calls this; each call adds one more listener to autoDownSet,
	 * slideUpAnimator and autoDownStopSet.
	 */
	public void setAnimationListener(){
		autoDownSet.playTogether(slideDownAnimator, fadeOutAnimator);
		autoDownSet.setStartDelay(autoDownDelay);
		autoDownSet.setDuration(fadeDuration);
		autoDownSet.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd( Animator animation )
			{
				if(autoDownRunning){
					slideUpAnimator.start();
				}
			}
		});
		
		slideUpAnimator.setDuration(slideDuration);
		slideUpAnimator.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd( Animator animation )
			{
				if(autoDownRunning){
					autoDownStopSet.start();
				}
			}
		});
		
		autoDownStopSet.playTogether(slideToOriginAnimator, fadeInAnimator);
		autoDownStopSet.setDuration(fadeDuration);
		
		autoDownStopSet.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd( Animator animation ){
				if(autoDownRunning){
					// Power save mode is checked again at the end of every cycle; when on, the
					// loop stops and the view is reset with no follow-up set.
					if (AnimationUtil.isPowerSaveMode(context)) {
						animationAutoDownStop(null);
					} else {
						// Re-applied so each cycle again pauses 1200 ms before sliding down.
						autoDownSet.setStartDelay(autoDownDelay);
						autoDownSet.start();
					}
				}
			}
		});
	}
}
