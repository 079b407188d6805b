/*
 * Draws an animated circular gauge that spins while work runs, then shifts its tint to the final
 * value and plays a pulse, a sparkle and a run of messages. A run goes start(int) to begin the
 * star and spin animations and speed them up, onCompleted to supply the final number and messages,
 * and stop to cancel everything. The shared timing state startTime and completePending decides
 * whether the finish runs at once or waits for the 500 ms delay that follows the speed-up. The
 * finish chains animateColorChange, startPulse, startSparkle and showMessage through end
 * listeners. The last message marks OneShotController as not running and calls the registered end
 * listener.
 */
package com.cysanix.launcher.oneshot.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.oneshot.OneShotController;
import com.cysanix.launcher.oneshot.helper.DisplayUnits;
import com.cysanix.launcher.oneshot.process.MemoryInfo;

import java.util.ArrayList;

public class OneShotView extends RelativeLayout {
	/**
	 * Callback fired once the last message has finished animating, after OneShotController has
	 * been marked not running; it is not called when the message sequence is cancelled.
	 */
	public interface AnimationEndListener {
		void onAnimationEnd();
	}

	/**
	 * Length in ms of each message's fade and slide; showMessage runs once per message, so three
	 * messages take about 2.4 s in total.
	 */
	private static int animationDuration = 800;

	private ViewGroup circleLayout;
	private ViewGroup rotationView;
	private ViewGroup messageLayout;
	private TextView messageText;

	private ImageView batteryBackground;
	private ImageView batteryLevel;
	private ImageView starImage1;
	private ImageView starImage2;
	private ImageView starImage3;
	private ImageView sparkleImage;

	/**
	 * Drives one full turn of circleLayout; its end listener restarts the enclosing set, so the
	 * circle keeps spinning.
	 */
	private RotateAnimation rotateAnimation;
	/**
	 * Counts 10 down to 0 over one star cycle; its update listener uses the count to stagger the
	 * start of the second and third stars.
	 */
	private ValueAnimator starCycleAnimator;
	private ValueAnimator finishAnimator;
	private ValueAnimator colorAnimator;
	/**
	 * The 500 ms window after the speed-up, during which a completion can still arrive and be held
	 * as pending.
	 */
	private ValueAnimator completeDelayAnimator;

	private AnimatorSet mainSet;
	private AnimatorSet pulseSet;
	private AnimatorSet star2Set;
	private AnimatorSet star3Set;
	private AnimatorSet speedSet;
	private AnimatorSet sparkleSet;
	private AnimatorSet messageSet;

	private ArrayList<Animator> mainAnimators;
	private ArrayList<Animator> pulseAnimators;
	private ArrayList<Animator> star2Animators;
	private ArrayList<Animator> star3Animators;
	private ArrayList<Animator> speedAnimators;
	private ArrayList<Animator> sparkleAnimators;
	private ArrayList<Animator> messageAnimators;

	private ObjectAnimator messageAlphaAnimator;
	private ObjectAnimator messageTranslateAnimator;

	private String[] messages;
	/**
	 * Index of the message now shown; it advances by one per finished message and returns to 0
	 * when the sequence ends or is cancelled.
	 */
	private int messageIndex;

	/**
	 * Chooses the default sizes and the drawables; it must be set before initView runs.
	 */
	private Mode mode = Mode.WIDGET;

	/**
	 * Value passed to start; its color is where the tint transition begins.
	 */
	private int currentValue;
	/**
	 * Final value from onCompleted; its color is where the tint transition ends.
	 */
	private int completedValue;
	/**
	 * Wall-clock ms when the completion delay began; 0 means the delay has not started yet in this
	 * run.
	 */
	private long startTime;
	/**
	 * Set when onCompleted arrives before the finish can run; the delay animator reads it to run
	 * the finish later, and the color animation clears it.
	 */
	private boolean completePending;

	private AnimationEndListener animationEndListener;

	public static enum Mode {
		WIDGET, FULL
	}

	public OneShotView(Context context) {
		super(context);
		initView(context, null);
	}

	public OneShotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public OneShotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * Code-created view with an explicit mode; mode is assigned before initView so loadAttributes
	 * and the drawable choice see it, while the XML constructors keep WIDGET.
	 */
	public OneShotView(Context context, Mode mode) {
		super(context);
		this.mode = mode;
		initView(context, null);
	}

	public void setOnAnimationEndListener(AnimationEndListener listener) {
		this.animationEndListener = listener;
	}

	/**
	 * Pixel sizes filled by loadAttributes and applied by setAttributes.
	 */
	private float messageTextSize;
	private float rotationSize;
	private float circleSize;
	private float sparkleSize;
	private float memoryTextSize;

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater layoutInflater = null;
		
		// Sizes must be loaded first because setAttributes, called inside the lookup block below,
		// reads them.
		loadAttributes(context, attrs);
		
		layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.view_oneshot, this);
		
		
		try {
			circleLayout = (ViewGroup) findViewById(R.id.circle_big);
			batteryBackground = (ImageView) findViewById(R.id.circle_battery_level_bg_imageview);
			batteryLevel = (ImageView) findViewById(R.id.circle_battery_level_imageview);
			// Initial tint until set or start replaces it with the color for a value.
			batteryLevel.setColorFilter(-10493245);
			rotationView = (ViewGroup) findViewById(R.id.circle_rotation_view);
			starImage1 = (ImageView) findViewById(R.id.starts_imageview1);
			starImage2 = (ImageView) findViewById(R.id.starts_imageview2);
			starImage3 = (ImageView) findViewById(R.id.starts_imageview3);
			sparkleImage = (ImageView) findViewById(R.id.sparkle_imageview);
			memorySizeText = (TextView) findViewById(R.id.memory_size_textview);

			messageLayout = (ViewGroup) findViewById(R.id.message_text_view_layout);
			messageText = (TextView) findViewById(R.id.message_text_view);
			setAttributes(attrs);

			// Each mode uses its own drawables for the ring, progress bar, stars and sparkle.
			if (Mode.WIDGET == mode) {
				batteryBackground.setImageResource(R.drawable.oneshot_bg);
				batteryLevel.setImageResource(R.drawable.oneshot_progress_bar);
				starImage1.setImageResource(R.drawable.oneshot_starts);
				starImage2.setImageResource(R.drawable.oneshot_starts2);
				starImage3.setImageResource(R.drawable.oneshot_starts3);
				sparkleImage.setImageResource(R.drawable.oneshot_sparkle);
			} else if (Mode.FULL == mode) {
				batteryBackground.setImageResource(R.drawable.oneshot_full_bg);
				batteryLevel.setImageResource(R.drawable.oneshot_full_progress_bar);
				starImage1.setImageResource(R.drawable.oneshot_full_star_1);
				starImage2.setImageResource(R.drawable.oneshot_full_star_2);
				starImage3.setImageResource(R.drawable.oneshot_full_star_3);
				sparkleImage.setImageResource(R.drawable.oneshot_full_aura);
			}

			// The message text starts invisible and pushed down by the message area's height, the
			// position showMessage slides it up from.
			messageText.setAlpha(0.0f);
			messageText.setTranslationY(messageLayout.getLayoutParams().height);

		} catch (NullPointerException e) {
		}

		// Zero-duration animators collapse the sparkle to scale 0 at once, so startSparkle can
		// grow it from nothing.
		ObjectAnimator.ofFloat(sparkleImage, "scaleX", 0).setDuration(0).start();
		ObjectAnimator.ofFloat(sparkleImage, "scaleY", 0).setDuration(0).start();
	}

	/**
	 * Reads five dimensions from the OneShotView styleable by index 0 to 4, falling back to
	 * mode-specific dp defaults converted to pixels; e.g. in FULL mode an unset index 1 gives a
	 * 240 dp rotation area. The TypedArray is recycled in finally even if a read throws.
	 */
	private void loadAttributes(Context context, AttributeSet attrs) {
		TypedArray a = obtainAttributes(context, attrs, R.styleable.OneShotView);

		if (a == null) {
			if (Mode.WIDGET == mode) {
				messageTextSize = DisplayUnits.dpToPx(context, 22);
				rotationSize = DisplayUnits.dpToPx(context, 200);
				circleSize = DisplayUnits.dpToPx(context, 70);
				sparkleSize = DisplayUnits.dpToPx(context, 150);
				memoryTextSize = DisplayUnits.dpToPx(context, 16);
			} else if (Mode.FULL == mode) {
				messageTextSize = DisplayUnits.dpToPx(context, 22);
				rotationSize = DisplayUnits.dpToPx(context, 240);
				circleSize = DisplayUnits.dpToPx(context, 93);
				sparkleSize = DisplayUnits.dpToPx(context, 150);
				memoryTextSize = DisplayUnits.dpToPx(context, 26);
			}
		} else {
			try {
				if (Mode.WIDGET == mode) {
					messageTextSize = a.getDimension(0, DisplayUnits.dpToPx(context, 22));
					rotationSize = a.getDimension(1, DisplayUnits.dpToPx(context, 200));
					circleSize = a.getDimension(2, DisplayUnits.dpToPx(context, 70));
					sparkleSize = a.getDimension(3, DisplayUnits.dpToPx(context, 150));
					memoryTextSize = a.getDimension(4, DisplayUnits.dpToPx(context, 16));

				} else if (Mode.FULL == mode) {
					messageTextSize = a.getDimension(0, DisplayUnits.dpToPx(context, 22));
					rotationSize = a.getDimension(1, DisplayUnits.dpToPx(context, 240));
					circleSize = a.getDimension(2, DisplayUnits.dpToPx(context, 93));
					sparkleSize = a.getDimension(3, DisplayUnits.dpToPx(context, 150));
					memoryTextSize = a.getDimension(4, DisplayUnits.dpToPx(context, 26));
				}

			} finally {
				a.recycle();
			}
		}
	}

	/**
	 * Applies the loaded sizes to the inflated views. The circle size is forced only for views
	 * built in code without attrs; with XML attributes the circle keeps the size from the layout.
	 */
	private void setAttributes(AttributeSet attrs) {

		// --------------------------------------------------------------------------------------------------------------------
		// - message text size
		// --------------------------------------------------------------------------------------------------------------------

		messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);

		// --------------------------------------------------------------------------------------------------------------------
		// - rotation view size
		// --------------------------------------------------------------------------------------------------------------------

		RelativeLayout.LayoutParams pr = new RelativeLayout.LayoutParams((int) rotationSize, (int) rotationSize);

		// The spin area is a fixed square centred horizontally with no margins.
		pr.addRule(CENTER_HORIZONTAL);
		pr.setMargins(0, 0, 0, 0);
		rotationView.setLayoutParams(pr);

		// --------------------------------------------------------------------------------------------------------------------
		// - circle view size
		// --------------------------------------------------------------------------------------------------------------------
		if (null == attrs) {

			LayoutParams rlp = new LayoutParams((int) circleSize, (int) circleSize);
			rlp.addRule(CENTER_IN_PARENT);

			circleLayout.setLayoutParams(rlp);

		}

		// --------------------------------------------------------------------------------------------------------------------
		// - sparkle size
		// --------------------------------------------------------------------------------------------------------------------
		RelativeLayout.LayoutParams spslp = new RelativeLayout.LayoutParams((int) sparkleSize, (int) sparkleSize);

		spslp.addRule(CENTER_IN_PARENT);
		sparkleImage.setLayoutParams(spslp);

		// --------------------------------------------------------------------------------------------------------------------
		// - memory size
		// --------------------------------------------------------------------------------------------------------------------
		memorySizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) memoryTextSize);

		// Measuring with UNSPECIFIED gives the text's natural height at the new size, and the
		// message area is made three times that tall and as wide as the rotation view; e.g. a 30
		// px text height gives a 90 px area, which is also the slide distance in showMessage.
		messageText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rotationView.getLayoutParams().width, messageText.getMeasuredHeight() * 3);

		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		messageLayout.setLayoutParams(layoutParams);
	}

	private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] attrsId) {
		return context.obtainStyledAttributes(attrs, attrsId, 0, 0);
	}

	/**
	 * Shows a value without animation: tints the progress bar with the color MemoryInfo gives for
	 * it and shows the number, or hides the number for 0.
	 */
	public void set(int value) {
		currentValue = value;
		batteryLevel.setColorFilter(MemoryInfo.getColorMemorySize(currentValue));
		if (value == 0) {
			memorySizeText.setAlpha(0.0f);
		} else {
			memorySizeText.setAlpha(1.0f);
			memorySizeText.setText(String.valueOf(value));
		}
		invalidate();
	}

	/**
	 * Begins the working animation for value: it clears the completion state, starts the star
	 * pulses and the looping rotation, then speeds both up; when the speed-up ends without a
	 * cancel it opens the completion delay.
	 */
	public void start(int value) {
		currentValue = value;
		batteryLevel.setColorFilter(MemoryInfo.getColorMemorySize(currentValue));
		startTime = 0;
		completePending = false;
		/*
		 * star image 1 pulse animation
		 */
		pulseSet = new AnimatorSet();
		pulseAnimators = new ArrayList<Animator>();

		/*
		 * star image 2 pulse animation
		 */
		star2Set = new AnimatorSet();
		star2Animators = new ArrayList<Animator>();

		/*
		 * star image 3 pulse animation
		 */
		star3Set = new AnimatorSet();
		star3Animators = new ArrayList<Animator>();

		// Runs once without repeating; star two's set starts when the count reads 7 and star
		// three's when it reads 3, about 30 and 70 percent of the way through, so the three stars
		// pulse out of step. The isRunning checks stop repeated updates at the same count from
		// restarting a set.
		starCycleAnimator = ValueAnimator.ofInt(10, 0).setDuration(2500);
		starCycleAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				if (starImage1.getVisibility() != View.VISIBLE) {
					starImage1.setVisibility(View.VISIBLE);
				}
				int value = (Integer) animator.getAnimatedValue();
				if (value == 7 && star2Set != null && !star2Set.isRunning()) {
					if (starImage2.getVisibility() != View.VISIBLE) {
						starImage2.setVisibility(View.VISIBLE);
					}
					star2Set.start();
				}
				if (value == 3 && star3Set != null && !star3Set.isRunning()) {
					if (starImage3.getVisibility() != View.VISIBLE) {
						starImage3.setVisibility(View.VISIBLE);
					}
					star3Set.start();
				}
			}
		});
		pulseAnimators.add(starCycleAnimator);
		// Each star shrinks from full size to nothing and repeats forever, so these sets only stop
		// when cancelled.
		ObjectAnimator starAnimator1 = ObjectAnimator.ofFloat(starImage1, "scaleX", 1.0f, 0.0f);
		starAnimator1.setRepeatCount(ValueAnimator.INFINITE);
		pulseAnimators.add(starAnimator1);
		ObjectAnimator starAnimator2 = ObjectAnimator.ofFloat(starImage1, "scaleY", 1.0f, 0.0f);
		starAnimator2.setRepeatCount(ValueAnimator.INFINITE);
		pulseAnimators.add(starAnimator2);

		ObjectAnimator starAnimator3 = ObjectAnimator.ofFloat(starImage2, "scaleX", 1.0f, 0.0f);
		starAnimator3.setRepeatCount(ValueAnimator.INFINITE);
		star2Animators.add(starAnimator3);
		ObjectAnimator starAnimator4 = ObjectAnimator.ofFloat(starImage2, "scaleY", 1.0f, 0.0f);
		starAnimator4.setRepeatCount(ValueAnimator.INFINITE);
		star2Animators.add(starAnimator4);
		ObjectAnimator starAnimator5 = ObjectAnimator.ofFloat(starImage3, "scaleX", 1.0f, 0.0f);
		starAnimator5.setRepeatCount(ValueAnimator.INFINITE);
		star3Animators.add(starAnimator5);
		ObjectAnimator starAnimator6 = ObjectAnimator.ofFloat(starImage3, "scaleY", 1.0f, 0.0f);
		starAnimator6.setRepeatCount(ValueAnimator.INFINITE);
		star3Animators.add(starAnimator6);

		// All three sets share the 2500 ms cycle and a decelerating ease; timeAnimator2 later
		// shortens these durations.
		pulseSet.setDuration(2500);
		pulseSet.setInterpolator(new DecelerateInterpolator());
		pulseSet.playTogether(pulseAnimators);
		star2Set.setDuration(2500);
		star2Set.setInterpolator(new DecelerateInterpolator());
		star2Set.playTogether(star2Animators);
		star3Set.setDuration(2500);
		star3Set.setInterpolator(new DecelerateInterpolator());
		star3Set.playTogether(star3Animators);

		pulseSet.start();

		// fillAfter keeps the last rotation frame, and the rotation's end listener restarts this
		// same set, giving a continuous spin.
		final AnimationSet rotateSet = new AnimationSet(true);
		rotateSet.setInterpolator(new LinearInterpolator());
		rotateSet.setFillAfter(true);
		rotateSet.setFillEnabled(true);
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1500);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				circleLayout.startAnimation(rotateSet);
			}
		});
		rotateSet.addAnimation(rotateAnimation);

		circleLayout.startAnimation(rotateSet);

		speedSet = new AnimatorSet();
		speedAnimators = new ArrayList<Animator>();
		// With zero duration this update jumps the rotation duration straight to its end value of
		// 100 ms, so later turns of the spin run faster.
		ValueAnimator timeAnimator = ValueAnimator.ofInt(1500, 100).setDuration(0);
		timeAnimator.setInterpolator(new AccelerateInterpolator());
		timeAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int value = (Integer) animator.getAnimatedValue();
				rotateAnimation.setDuration(value);
			}
		});
		speedAnimators.add(timeAnimator);

		// Over 1500 ms, shortens the star cycle from 2500 to 1000 ms on an accelerating curve, so
		// most of the change comes late; e.g. at half time the curve has covered a quarter, giving
		// about 2125 ms.
		ValueAnimator timeAnimator2 = ValueAnimator.ofInt(2500, 1000).setDuration(1500);
		timeAnimator2.setInterpolator(new AccelerateInterpolator());
		timeAnimator2.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int value = (Integer) animator.getAnimatedValue();
				starCycleAnimator.setDuration(value);
				pulseSet.setDuration(value);
				star2Set.setDuration(value);
				star3Set.setDuration(value);
			}
		});
		speedAnimators.add(timeAnimator2);

		speedSet.playTogether(speedAnimators);
		// The cancelled flag matters because AnimatorSet.cancel also reports an end; without it,
		// stop would still open the completion delay.
		speedSet.addListener(new AnimatorListener() {
			boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					startCompleteDelay();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
		speedSet.start();
	}

	/**
	 * Stores the messages and plays them from the current messageIndex, without the gauge
	 * animation.
	 */
	public void start(String[] messages) {
		this.messages = messages;
		showMessage();
	}

	/**
	 * Cancels every animation and returns the view to its idle look. The memory text is hidden
	 * after cancelSparkle because the sparkle's end listener shows it even on a cancel, and the
	 * sparkle is collapsed to scale 0 again for the next run.
	 */
	public void stop() {
		completePending = false;
		startTime = 0;
		resetViews();
		cancelColorAnimation();
		cancelCompleteDelay();
		cancelPulse();
		cancelSparkle();
		cancelMessage();
		if (speedSet != null && speedSet.isRunning()) {
			speedSet.cancel();
		}
		cancelFinishAnimation();
		memorySizeText.setVisibility(View.INVISIBLE);
		ObjectAnimator.ofFloat(sparkleImage, "scaleX", 0).setDuration(0).start();
		ObjectAnimator.ofFloat(sparkleImage, "scaleY", 0).setDuration(0).start();
	}

	/**
	 * Records the final value and messages and shows the number at once.
	 */
	public void onCompleted(int value, String[] messages) {
		completedValue = value;
		this.messages = messages;
		if (value == 0) {
			memorySizeText.setAlpha(0.0f);
		} else {
			memorySizeText.setAlpha(1.0f);
			memorySizeText.setText(String.valueOf(value));
		}
		// The finish runs now only if the delay began at least 500 ms ago; any earlier call,
		// including one before the speed-up ends (startTime 0), is queued. E.g. a call 200 ms into
		// the delay sets completePending and the delay's end starts the finish; a call before the
		// delay lets the delay's start run the color change directly.
		if (startTime != 0 && 500l <= System.currentTimeMillis() - startTime) {
			startFinishAnimation();
		} else {
			completePending = true;
		}
	}

	/**
	 * Opens the 500 ms window after the speed-up. If a completion is already pending when it
	 * starts, the color change begins right away and handledEarly stops the end handler from
	 * running the finish a second time; otherwise a completion that arrives during the window is
	 * picked up at its end.
	 */
	private void startCompleteDelay() {
		completeDelayAnimator = ValueAnimator.ofInt(0, 1).setDuration(500);
		completeDelayAnimator.addListener(new AnimatorListener() {
			boolean cancelled;
			boolean handledEarly;

			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
				handledEarly = false;
				startTime = System.currentTimeMillis();
				if (completePending) {
					handledEarly = true;
					animateColorChange();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled && completePending && !handledEarly) {
					startFinishAnimation();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
		completeDelayAnimator.start();
	}

	private void cancelCompleteDelay() {
		if (completeDelayAnimator != null) {
			if (completeDelayAnimator.isRunning()) {
				completeDelayAnimator.cancel();
			}
		}
	}

	/**
	 * Runs a 1000 ms animator whose start callback begins the color change.
	 */
	private void startFinishAnimation() {
		finishAnimator = ValueAnimator.ofInt(0, 1).setDuration(1000);
		finishAnimator.addListener(new AnimatorListener() {
			boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
				animateColorChange();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
		finishAnimator.start();
	}

	private void cancelFinishAnimation() {
		if (finishAnimator != null) {
			if (finishAnimator.isRunning()) {
				finishAnimator.cancel();
			}
		}
	}

	/**
	 * Blends the progress tint from the color of the starting value to that of the final value by
	 * interpolating hue, saturation and value separately over 500 ms; e.g. hues 120 and 0 give 60
	 * at the halfway fraction. Only an end without a cancel moves on: it clears the pending flag,
	 * stops the stars and spin, and starts the pulse and the messages together.
	 */
	private void animateColorChange() {
		int colorFrom = MemoryInfo.getColorMemorySize(currentValue);
		int colorTo = MemoryInfo.getColorMemorySize(completedValue);

		final float startHSV[] = new float[3];
		Color.colorToHSV(colorFrom, startHSV);
		final float endHSV[] = new float[3];
		Color.colorToHSV(colorTo, endHSV);
		final float currentHSV[] = new float[3];

		colorAnimator = ValueAnimator.ofFloat(0.f, 1.f).setDuration(500);
		colorAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				currentHSV[0] = startHSV[0] + ((endHSV[0] - startHSV[0]) * animator.getAnimatedFraction());
				currentHSV[1] = startHSV[1] + ((endHSV[1] - startHSV[1]) * animator.getAnimatedFraction());
				currentHSV[2] = startHSV[2] + ((endHSV[2] - startHSV[2]) * animator.getAnimatedFraction());
				batteryLevel.setColorFilter(Color.HSVToColor(currentHSV));
			}
		});
		colorAnimator.addListener(new AnimatorListener() {
			boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					completePending = false;
					resetViews();
					// When the color change was started early from the delay's start, the window
					// may still be open, so it is stopped here.
					cancelCompleteDelay();
					startPulse();
					showMessage();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
		colorAnimator.start();
	}

	private void cancelColorAnimation() {
		if (colorAnimator != null) {
			if (colorAnimator.isRunning()) {
				colorAnimator.cancel();
			}
		}
	}

	/**
	 * Bumps the circle to 1.2 times its size and back in 500 ms, then, unless cancelled, grows the
	 * sparkle.
	 */
	private void startPulse() {
		mainSet = new AnimatorSet();
		mainAnimators = new ArrayList<Animator>();

		mainAnimators.add(ObjectAnimator.ofFloat(circleLayout, "scaleX", 1.0f, 1.2f, 1.0f));
		mainAnimators.add(ObjectAnimator.ofFloat(circleLayout, "scaleY", 1.0f, 1.2f, 1.0f));

		mainSet.setDuration(500);

		mainSet.playTogether(mainAnimators);

		mainSet.addListener(new AnimatorListener() {
			boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					startSparkle();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
		mainSet.start();
	}

	private void cancelPulse() {
		if (mainSet != null) {
			if (mainSet.isRunning()) {
				mainSet.cancel();
			}
		}
	}

	/**
	 * Grows the sparkle from 0 to full size in 500 ms; at its end, cancelled or not, the sparkle
	 * hides and the memory number appears.
	 */
	private void startSparkle() {
		sparkleSet = new AnimatorSet();
		sparkleAnimators = new ArrayList<Animator>();

		sparkleImage.setVisibility(VISIBLE);
		sparkleAnimators.add(ObjectAnimator.ofFloat(sparkleImage, "scaleX", 0.0f, 1.0f));
		sparkleAnimators.add(ObjectAnimator.ofFloat(sparkleImage, "scaleY", 0.0f, 1.0f));

		sparkleSet.setDuration(500);
		sparkleSet.setInterpolator(new AccelerateDecelerateInterpolator());
		sparkleSet.playTogether(sparkleAnimators);
		sparkleSet.addListener(new AnimatorListener() {
			boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				sparkleImage.setVisibility(INVISIBLE);
				memorySizeText.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
		sparkleSet.start();
	}

	private void cancelSparkle() {
		if (sparkleSet != null) {
			if (sparkleSet.isRunning()) {
				sparkleSet.cancel();
			}
		}
	}

	/**
	 * Plays one message: the text fades from 1 to 0.3 while sliding up from the bottom of the
	 * message area. The start callback sets the text for messageIndex. An uncancelled end either
	 * advances the index and calls showMessage again or, after the last message, resets the index,
	 * marks OneShotController not running and notifies the end listener. E.g. with three messages
	 * indices 0, 1 and 2 play, and the end of index 2 finishes because 2 + 1 >= 3.
	 */
	private void showMessage() {
		if (messages == null || messages.length == 0)
			return;

		messageText.setAlpha(0.0f);
		messageText.setTranslationY(messageLayout.getLayoutParams().height);

		messageSet = new AnimatorSet();
		messageAnimators = new ArrayList<Animator>();

		messageAlphaAnimator = ObjectAnimator.ofFloat(messageText, "alpha", 1.0f, 0.3f);
		messageAlphaAnimator.setDuration(animationDuration);
		messageAnimators.add(messageAlphaAnimator);

		messageTranslateAnimator = ObjectAnimator.ofFloat(messageText, "translationY", messageLayout.getLayoutParams().height, 0.0f);
		messageTranslateAnimator.setDuration(animationDuration);

		AnimatorListener messageAnimatorListener = new AnimatorListener() {
			boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
				if (messages != null && messageIndex >= 0 && messageIndex < messages.length) {
					messageText.setText(messages[messageIndex]);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				messageIndex++;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					messageText.setAlpha(0.0f);
					messageText.setTranslationY(messageLayout.getLayoutParams().height);

					if (messages == null || messageIndex + 1 >= messages.length) {
						OneShotController.getInstance().setRunning(false);
						messageIndex = 0;
						if (animationEndListener != null) {
							animationEndListener.onAnimationEnd();
						}
					} else {
						messageIndex++;
						showMessage();
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancel also reports an end, so the flag set here keeps the end handler from
				// advancing, and the next sequence starts from the first message.
				cancelled = true;
				messageIndex = 0;
				OneShotController.getInstance().setRunning(false);
			}
		};

		messageAnimators.add(messageTranslateAnimator);

		messageSet.addListener(messageAnimatorListener);
		messageSet.playTogether(messageAnimators);
		messageSet.start();
	}

	/**
	 * Stops the message sequence and hides the text, moving it down by the whole view height.
	 */
	private void cancelMessage() {
		if (messageSet != null) {
			if (messageSet.isRunning()) {
				messageSet.cancel();
			}
		}
		messageText.setAlpha(0.0f);
		messageText.setTranslationY(getHeight());
	}

	/**
	 * Hides the stars and sparkle, clears the circle's rotation and cancels the three endless star
	 * sets; the pulse, sparkle, message and timing animators are left to their own cancel methods.
	 */
	private void resetViews() {
		starImage1.setVisibility(INVISIBLE);
		starImage2.setVisibility(INVISIBLE);
		starImage3.setVisibility(INVISIBLE);
		sparkleImage.setVisibility(INVISIBLE);

		circleLayout.clearAnimation();

		if (pulseSet != null) {
			if (pulseSet.isRunning()) {
				pulseSet.cancel();
			}
		}

		if (star2Set != null) {
			if (star2Set.isRunning()) {
				star2Set.cancel();
			}
		}
		if (star3Set != null) {
			if (star3Set.isRunning()) {
				star3Set.cancel();
			}
		}
	}

	/**
	 * Shows the numeric value; it is assigned in initView and used by set, onCompleted, the
	 * sparkle's end and stop.
	 */
	private TextView memorySizeText;

}
