/*
 * Shows a battery charge popup: a ripple runs first, then the icon, the level digits and the
 * percent sign fade in, followed either by loading dots or by a completion message. start()
 * launches the ripple, and the ripple's end starts the show animation set. When that set ends, the
 * completed flag chooses between the sub text and the loading dots, and onCompleted() can arrive
 * before or after that point. The sub text fade-in posts a delayed dismissal when dismissDelay is
 * positive. A tap on the layout, the back key and that timer all call stop(), then the
 * DismissListener, then stop BatteryChargeManageService.
 */
package com.cysanix.launcher.hidden.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.batteryheadset.BatteryChargeManageService;
import com.cysanix.launcher.hidden.NumberImageHelper;

import java.util.ArrayList;

public class HiddenBatteryChargeView extends RelativeLayout {

	public interface DismissListener {
		void onDismiss();
	}
	
	private Resources resources;
	
	/**
	 * Milliseconds between the sub text finishing its fade-in and the automatic dismissal.
	 * start(int) overwrites it and stop() resets it to 0, and a value of 0 or less posts no
	 * dismissal.
	 */
	private int dismissDelay = 3 * 1000;
	private Handler dismissHandler;
	
	private DismissListener dismissListener;
	
	private ViewGroup chargeLayout;
	private RippleView rippleView;
	private ImageView iconView;
	private ViewGroup mainTextLayout;
	private ImageView levelNumber1View;
	private ImageView levelNumber2View;
	private ImageView levelNumber3View;
	private ImageView levelPercentView;
	private TextView subTextView;
	private LoadingDots loadingDots;
	
	private AnimatorSet showSet;
	private ArrayList<Animator> showAnimators;
	private AnimatorSet hideSet;
	private ArrayList<Animator> hideAnimators;
	private Animator subTextShowAnimator;
	private Animator subTextHideAnimator;
	
	/**
	 * Set by onCompleted() and cleared by start() and stop(). It is read when the show set ends to
	 * choose between the completion text and the loading dots.
	 */
	private boolean completed;
	/**
	 * True only while the loading dots run after the show set ended without completion.
	 * onCompleted() uses it to swap the dots for the sub text at once.
	 */
	private boolean loading;
	
	private int iconResId;
	private int iconColor;
	private int batteryLevel;
	private String completedText;
	
	public HiddenBatteryChargeView(Context context) {
		super(context);
		
		init(context, null);
	}

	public HiddenBatteryChargeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}

	public HiddenBatteryChargeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		resources = getResources();
		
		LayoutInflater.from(context).inflate(R.layout.view_hidden_battery_charge, this);
		
		// The sub text fade-in listener posts this runnable later. stop() runs first, so the
		// pending callback and the animations are cleared before the listener is told.
		dismissRunnable = new Runnable() {
			@Override public void run() {
				stop();
				
				if (dismissListener != null) dismissListener.onDismiss();
				
				getContext().stopService(new Intent(getContext(), BatteryChargeManageService.class));
			}
		};
		
		readAttributes(context, attrs);
		findViews();
		bindListeners();
		initAnimators();
		
		// The hide animators last 0 ms, so running them here snaps the icon, main text, percent
		// sign and sub text to alpha 0 before the first start().
		startHideAnimators();
		startSubTextHide();
	}

	private void readAttributes(Context context, AttributeSet attrs) {
	}
	
	private void findViews() {
		chargeLayout = (ViewGroup)findViewById(R.id.battery_charge_layout);
		rippleView = (RippleView)findViewById(R.id.ripple_view);
		iconView = (ImageView)findViewById(R.id.icon);
		mainTextLayout = (ViewGroup)findViewById(R.id.main_text_layout);
		levelNumber1View = (ImageView)findViewById(R.id.battery_level_number1_imageview);
		levelNumber2View = (ImageView)findViewById(R.id.battery_level_number2_imageview);
		levelNumber3View = (ImageView)findViewById(R.id.battery_level_number3_imageview);
		levelPercentView = (ImageView)findViewById(R.id.battery_level_percent_imageview);
		subTextView = (TextView)findViewById(R.id.sub_textview);
		loadingDots = (LoadingDots)findViewById(R.id.loading_dots);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN is consumed, so other key events still reach the parent. A back press
		// dismisses in the same three steps as the timer.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			stop();
			
			if (dismissListener != null) dismissListener.onDismiss();
			
			getContext().stopService(new Intent(getContext(), BatteryChargeManageService.class));
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private Runnable dismissRunnable;

	private void bindListeners() {
		chargeLayout.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				stop();
				
				if (dismissListener != null) dismissListener.onDismiss();
				
				getContext().stopService(new Intent(getContext(), BatteryChargeManageService.class));
			}
		});
		
		// The ripple's end is the only trigger of the show animation set, so nothing else appears
		// until the ripple finishes.
		rippleView.setOnRippleAnimatorListener(new RippleView.RippleAnimationListener() {
			@Override public void onRippleAnimationEnd() {
				startShowAnimators();
			}
		});
	}
	
	private void initAnimators() {
		showSet = new AnimatorSet();
		showAnimators = new ArrayList<Animator>();
		showAnimators.add(ObjectAnimator.ofFloat(iconView, "alpha", 0f, 1f).setDuration(300));
		showAnimators.add(ObjectAnimator.ofFloat(mainTextLayout, "alpha", 0f, 1f).setDuration(300));
		showAnimators.add(ObjectAnimator.ofFloat(levelPercentView, "alpha", 0f, 1f).setDuration(300));
		showSet.playTogether(showAnimators);
		
		hideSet = new AnimatorSet();
		hideAnimators = new ArrayList<Animator>();
		// With a single value, ObjectAnimator.ofFloat animates from the property's current value.
		// With a 0 ms duration, each of these sets alpha to 0 straight away from whatever it was.
		hideAnimators.add(ObjectAnimator.ofFloat(iconView, "alpha", 0f).setDuration(0));
		hideAnimators.add(ObjectAnimator.ofFloat(mainTextLayout, "alpha", 0f).setDuration(0));
		hideAnimators.add(ObjectAnimator.ofFloat(levelPercentView, "alpha", 0f).setDuration(0));
		hideSet.playTogether(hideAnimators);
		
		subTextShowAnimator = ObjectAnimator.ofFloat(subTextView, "alpha", 0f, 1f).setDuration(300);
		subTextHideAnimator = ObjectAnimator.ofFloat(subTextView, "alpha", 0f).setDuration(0);
		
		showSet.addListener(new Animator.AnimatorListener() {
			private boolean cancelled = false;
			@Override public void onAnimationStart(Animator animation) { cancelled = false; }
			@Override public void onAnimationRepeat(Animator animation) { }
			@Override public void onAnimationCancel(Animator animation) { cancelled = true; }
			// When stop() cancels the set, onAnimationCancel runs before onAnimationEnd, so the
			// cancelled flag stops a stopped view from starting the dots or the sub text. The flag
			// is reset on each start.
			@Override public void onAnimationEnd(Animator animation) {
				loading = false;
				if (!cancelled) {
					// Example: if onCompleted() arrived during the ripple, completed is true here
					// and the sub text fades in directly. If it arrives later, the dots run until
					// onCompleted() sees loading and swaps them.
					if (completed) {
						startSubTextShow();
					} else {
						loading = true;
						loadingDots.setVisibility(View.VISIBLE);
						loadingDots.start();
					}
				}
			}
		});
		
		subTextShowAnimator.addListener(new Animator.AnimatorListener() {
			private boolean cancelled = false;
			@Override public void onAnimationStart(Animator animation) { cancelled = false; }
			@Override public void onAnimationRepeat(Animator animation) { }
			@Override public void onAnimationCancel(Animator animation) { }
			@Override public void onAnimationEnd(Animator animation) {
				// start() and start(0) leave dismissDelay at 0, so the view stays until it is
				// tapped, backed out of or stopped. The Handler is kept in dismissHandler so
				// stop() can remove the callback.
				if (!cancelled && dismissDelay > 0) {
					dismissHandler = new Handler();
					dismissHandler.postDelayed(dismissRunnable, dismissDelay);
				}
			}
		});
	}
	
	public void start() {
		start(0);
	}
	
	/**
	 * The delay is only read once the sub text has faded in. completed is cleared so an earlier
	 * onCompleted() does not carry over into this run.
	 */
	public void start(int delay) {
		this.dismissDelay = delay;
		this.completed = false;

		rippleView.start();
	}
	
	public void stop() {
		this.completed = false;
		this.loading = false;
		// Zeroing the delay keeps a sub text fade that ends after this call from posting a new
		// dismissal.
		this.dismissDelay = 0;
		
		if (dismissHandler != null) {
			dismissHandler.removeCallbacks(dismissRunnable);
			dismissHandler = null;
		}
		
		rippleView.stop();
		// Cancel first, then run the zero-length hide animators, so a fade-in still running cannot
		// leave alpha above 0 after the reset.
		cancelAnimators();
		cancelSubText();
		startHideAnimators();
		startSubTextHide();
		loadingDots.setVisibility(View.INVISIBLE);
		loadingDots.stop();
	}
	
	private void startShowAnimators() {
		showSet.start();
	}
	
	private void startHideAnimators() {
		hideSet.start();
	}
	
	private void cancelAnimators() {
		showSet.cancel();
		hideSet.cancel();
	}
	
	private void startSubTextShow() {
		subTextShowAnimator.start();
	}
	
	private void startSubTextHide() {
		subTextHideAnimator.start();
	}
	
	private void cancelSubText() {
		subTextShowAnimator.cancel();
		subTextHideAnimator.cancel();
	}
	
	public void setBatteryLevel(int level) {
		this.batteryLevel = level;
		
		// NumberImageHelper fills the three digit views using images whose names start with the
		// charge_num_ prefix.
		NumberImageHelper.setNumberImage(getContext(), batteryLevel, "charge_num_", levelNumber1View, levelNumber2View, levelNumber3View);
	}
	
	public void setIconResourceId(int iconResourceId) {
		this.iconResId = iconResourceId;
		
		iconView.setImageResource(iconResId);
	}
	
	public void setIconColorFilter(int color) {
		this.iconColor = color;
		
		iconView.setColorFilter(iconColor);
	}
	
	public void onCompleted(String text) {
		this.completed = true;
		this.completedText = text;
		
		subTextView.setText(completedText);
		
		// If the dots are not running yet, only the flag and text are stored, and the show set's
		// end listener fades the text in later.
		if (loading) {
			loadingDots.setVisibility(View.INVISIBLE);
			loadingDots.stop();
			
			startSubTextShow();
		}
	}
	
	public void setOnDissmissListener(final DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
}
