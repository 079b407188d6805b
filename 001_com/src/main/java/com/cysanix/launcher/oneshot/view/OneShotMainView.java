/*
 * Shows a memory-cleanup run as a circle tinted by memory level and a number that counts down,
 * then settles on the result. Inflation from XML starts a blink on the touch prompt. start() fades
 * that prompt on a run with no result yet, then spins the circle, speeding it up over 2 s while
 * the number counts down and then jumps at random. After the speed-up a 1 s delay window opens,
 * and onCompleted(memory) either queues the result or starts the finish step. The finish step
 * blends the tint from the current color to the result color over 1.5 s, then stops everything,
 * shows the result and notifies the listener; running, completionPending and startTime are shared
 * by these callbacks and reset by stop().
 */
package com.cysanix.launcher.oneshot.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.oneshot.helper.PropertyHolders;
import com.cysanix.launcher.oneshot.process.MemoryInfo;

import java.util.ArrayList;

public class OneShotMainView extends RelativeLayout {

	/**
	 * OneShot 실행 모습을 보여주는 메인화면
	 *
	 * - 이미지
	 * 기기 메모리 사용정보를 색상으로 표시
	 *
	 * - 텍스트
	 * 기기 현재 가용 메모리 크기를 보여줌
	 *
	 * - 동작
	 *    ## 외부 이벤트 혹은 명시적으로 OneShot 실행 및 종료시 start 와 stop 을 호출.
	 *
	 *    ## OneShot 실행중, 작업 완료를 통보할 때에는 onCompleted()을 호출한다.
	 */

	public static interface OnAnimationCompletedListener {
		/**
		 * Called when the color transition ends without being cancelled, after the result number
		 * and color are already on screen.
		 */
		public void onAnimationCompleted();
	}

	/**
	 * memorySize set-up
	 */

	private int stepCount = 1;
	/**
	 * memorySize is set only by setMemorySize, and the countdown only reads it. targetMemorySize
	 * is the result from onCompleted. stop() does not clear it, so a 0 here is how start()
	 * recognizes a run with no result yet.
	 */
	private int memorySize, targetMemorySize;

	/**
	 * twinkle
	 */
	private ObjectAnimator touchBlinkAnimator;

	/**
	 * Fallbacks used when the styleable does not supply an attribute.
	 */
	private int defaultBlinkCount = 4;
	private int defaultBlinkDuration = 300;
	private int defaultFadeOutDuration = 1000;
	/**
	 * Repeat count rather than total passes: with REVERSE mode, 4 gives five 300 ms passes
	 * (0→1→0→1→0→1), ending fully visible.
	 */
	private int touchBlinkCount;
	private int touchBlinkDuration;

	private Animator touchFadeOutAnimator;

	private int touchFadeOutDuration;

	/**
	 * Repeats forever and is used only as a per-frame tick for the countdown text. It runs until
	 * the color transition ends or stop() cancels it.
	 */
	private ValueAnimator memoryCountAnimator;

	private OnAnimationCompletedListener listener;
	private long lastUpdateTime;
	/**
	 * Milliseconds between countdown steps. It is reset to 500 by start() and stop(), and each
	 * step lowers it by 100 until it reaches 0.
	 */
	private int updateInterval;

	/**
	 * run
	 */
	private ViewGroup circleView;
	/**
	 * Kept in a field so the speed-up listener can keep changing its duration while the spin
	 * loops.
	 */
	private RotateAnimation rotateAnimation;

	private AnimatorSet animatorSet;
	private ArrayList<Animator> animators;

	/**
	 * image / text
	 */
	private ImageView memoryLevelImage;
	private TextView memorySizeText;
	private TextView touchText;

	/**
	 * Set when the delay window begins; 0 means it has not begun in this run, which onCompleted
	 * treats as "too early".
	 */
	private long startTime;

	/**
	 * 애니메이션 준비 및 실행 중에 참조
	 */
	private boolean running;
	/**
	 * True when a result arrived before the finish step could start; the delay window consumes it.
	 */
	private boolean completionPending;
	private ValueAnimator completionDelayAnimator;
	private ValueAnimator finishAnimator;
	private ValueAnimator colorAnimator;

	public OneShotMainView(Context context) {
		super(context);

		init(context, null);
	}

	public OneShotMainView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public OneShotMainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	/**
	 * Attributes are read before inflating so the blink settings are in place before
	 * onFinishInflate starts the blink.
	 */
	private void init(Context context, AttributeSet attrs) {
		readAttributes(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.view_oneshot_main, this);

		this.circleView = (ViewGroup) findViewById(R.id.circle_view);
		this.memoryLevelImage = (ImageView) findViewById(R.id.circle_memory_level_imageview);
		this.memorySizeText = (TextView) findViewById(R.id.memory_size_textview);
		this.touchText = (TextView) findViewById(R.id.touch_textview);

		initialize();
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		/**
		 * 필요한 경우, xml 옵션 값을 받아와서 본 클래스 옵션 값 설정 부분
		 */
		TypedArray styleable = obtainAttributes(context, attrs, R.styleable.OneShotMainView);

		if (styleable != null) {
			try {
				// Indexes 0, 1 and 2 are positions in the R.styleable.OneShotMainView array, so
				// reordering that array changes which value lands where.
				this.touchBlinkCount = styleable.getInt(0, this.defaultBlinkCount);
				this.touchBlinkDuration = styleable.getInt(1, this.defaultBlinkDuration);
				this.touchFadeOutDuration = styleable.getInt(2, this.defaultFadeOutDuration);
			} finally {
				// Recycled in finally so the TypedArray is released even if reading throws.
				styleable.recycle();
			}
		}
	}

	private void initialize() {
	}

	private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] array) {
		return context.obtainStyledAttributes(attrs, array, 0, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The blink starts only when this view itself is inflated from XML; a view built with new
		// in code does not blink until startTouchBlinkAnimation() is called.
		startTouchBlinkAnimation();
	}

	public boolean isRunning() {
		return this.running;
	}

	/**
	 * Ignored while a run is active. A completed run clears running itself, so start() can be
	 * called again without stop().
	 */
	public void start() {
		if (!this.running) {
			this.running = true;
			this.stepCount = 1;
			this.updateInterval = 500;
			this.startTime = 0;
			this.completionPending = false;
			// With no earlier result, the prompt is faded out first and its end listener starts
			// the spin. Otherwise the spin starts at once.
			if (this.targetMemorySize == 0) {
				cancelTouchBlinkAnimation();
				startTouchFadeOutAnimation();
			} else {
				startSpinAnimation();
			}
		}
	}

	/**
	 * Resets the same counters as start() and cancels every animator, so a later start() begins
	 * from a clean state. targetMemorySize is kept.
	 */
	public void stop() {
		this.running = false;
		this.completionPending = false;
		this.stepCount = 1;
		this.startTime = 0;
		this.updateInterval = 500;
		cancelMemoryCountAnimation();
		cancelColorTransition();
		cancelCompletionDelayAnimation();
		cancelTouchBlinkAnimation();
		cancelTouchFadeOutAnimation();
		this.circleView.clearAnimation();
		if (this.animatorSet != null && this.animatorSet.isRunning()) {
			this.animatorSet.cancel();
		}
		cancelFinishAnimation();
	}

	/**
	 * Example: the result arrives before the delay window (startTime 0) or 400 ms into it, so it
	 * is queued. It arrives 1200 ms after the window began, so the finish step starts now.
	 */
	public void onCompleted(int memory) {
		this.targetMemorySize = memory;

		if (this.startTime == 0 || 1000 > System.currentTimeMillis() - this.startTime) {
			this.completionPending = true;
		} else {
			startFinishAnimation();
		}
	}

	/**
	 * A new animator is created on each call; a blink started earlier is not cancelled here.
	 */
	public void startTouchBlinkAnimation() {
		// 터치 텍스트를 깜빡이게 한다.
		this.touchBlinkAnimator = ObjectAnimator.ofFloat(touchText, "alpha", 0.f, 1.f);
		this.touchBlinkAnimator.setDuration(this.touchBlinkDuration);
		this.touchBlinkAnimator.setRepeatCount(touchBlinkCount);
		this.touchBlinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
		this.touchBlinkAnimator.start();
	}

	private void cancelTouchBlinkAnimation() {
		if (this.touchBlinkAnimator != null && this.touchBlinkAnimator.isRunning()) {
			this.touchBlinkAnimator.cancel();
		}
	}

	/**
	 * The prompt fades to transparent while growing to 1.5× its size.
	 */
	private void startTouchFadeOutAnimation() {
		// 배율, 투명도에 대한 값 변화
		this.touchFadeOutAnimator = ObjectAnimator.ofPropertyValuesHolder(touchText, PropertyHolders.alpha(1f, 0f), PropertyHolders.scaleX(1f, 1.5f),
				PropertyHolders.scaleY(1f, 1.5f));
		this.touchFadeOutAnimator.setDuration(touchFadeOutDuration);
		this.touchFadeOutAnimator.addListener(new Animator.AnimatorListener() {

			// Android calls onAnimationCancel before onAnimationEnd when an animator is cancelled,
			// so this flag keeps stop() from chaining into the spin.
			boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				this.cancelled = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!this.cancelled) {
					startSpinAnimation();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				this.cancelled = true;
			}
		});
		this.touchFadeOutAnimator.start();
	}

	private void cancelTouchFadeOutAnimation() {
		if (this.touchText != null) {
			if (this.touchFadeOutAnimator != null && this.touchFadeOutAnimator.isRunning()) {
				this.touchFadeOutAnimator.cancel();
			}
		}
	}

	/**
	 * The values 0..10 are ignored; the animator is only a per-frame tick, and every frame checks
	 * elapsed time against updateInterval.
	 */
	private void startMemoryCountAnimation() {
		this.memoryCountAnimator = ValueAnimator.ofInt(0, 10);
		this.memoryCountAnimator.setRepeatCount(ValueAnimator.INFINITE);
		this.memoryCountAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int fMemorySize = memorySize;

				// fMemorySize 가 15 이하일 때는 가짜 값 사용
				if (fMemorySize > 15) {

					// 가용 메모리 크기를 계속 카운트 다운 시킴
					long thisTime = System.currentTimeMillis();

					// Trace for memorySize 60: steps show 59, 58, 57, 56, 55 at intervals of 500,
					// 400, 300, 200 and 100 ms. Once updateInterval is 0, nearly every frame shows
					// a random value. fMemorySize is recomputed from memorySize each frame, so
					// stepCount alone drives the countdown.
					if (thisTime - lastUpdateTime > updateInterval) {
						if (updateInterval > 0) {
							updateInterval -= 100;
							fMemorySize -= stepCount;
							++stepCount;
							memorySizeText.setText(String.valueOf(fMemorySize));
						} else {
							memorySizeText.setText(String.valueOf(getRandomFakeMemorySize()));
						}

						lastUpdateTime = thisTime;
					}

				} else {
					memorySizeText.setText(String.valueOf(getRandomFakeMemorySize()));
				}
			}
		});
		this.memoryCountAnimator.start();
	}

	private void cancelMemoryCountAnimation() {
		if (this.memoryCountAnimator != null && this.memoryCountAnimator.isRunning()) {
			this.memoryCountAnimator.cancel();
		}
	}

	/**
	 * The circle starts in the color for the current memory size; the finish step later blends
	 * from that color.
	 */
	private void startSpinAnimation() {
		int color = MemoryInfo.getColorMemorySize(this.memorySize);
		this.memoryLevelImage.setColorFilter(color);

		// 회전 애니메이션 초기 설정
		final AnimationSet set1 = new AnimationSet(true);
		set1.setInterpolator(new LinearInterpolator());
		set1.setFillAfter(true);
		set1.setFillEnabled(true);

		// 회전 애니메이션 설정
		this.rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		this.rotateAnimation.setDuration(1500);
		this.rotateAnimation.setFillAfter(true);
		// Restarting set1 when a turn ends makes the spin loop until circleView.clearAnimation()
		// is called.
		this.rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				circleView.startAnimation(set1);
			}
		});
		set1.addAnimation(this.rotateAnimation);

		// set2 초기 설정
		final AnimationSet set2 = new AnimationSet(true);
		set2.setInterpolator(new LinearInterpolator());
		set2.setFillAfter(true);
		set2.setFillEnabled(true);

		// 회전 시작
		this.circleView.startAnimation(set1);

		// 애니메이션 집합
		this.animatorSet = new AnimatorSet();
		this.animators = new ArrayList<Animator>();

		// Steps the rotation duration from 1500 ms down to 100 ms over 2 s. Because the
		// interpolator accelerates, most of the speed-up comes near the end, and the spin keeps
		// the final speed afterward.
		ValueAnimator scaleAnimator = ValueAnimator.ofInt(1500, 100).setDuration(2000);
		scaleAnimator.setInterpolator(new AccelerateInterpolator());
		scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int v = (Integer) animation.getAnimatedValue();
				rotateAnimation.setDuration(v);
			}
		});

		this.animators.add(scaleAnimator);
		this.animatorSet.playTogether(this.animators);
		this.animatorSet.addListener(new Animator.AnimatorListener() {

			boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				this.cancelled = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!this.cancelled) {
					// Only a speed-up that finishes on its own opens the delay window.
					startCompletionDelayAnimation();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				this.cancelled = true;
			}
		});
		this.animatorSet.start();

		// 가용 메모리를 줄여 가게 함
		startMemoryCountAnimation();
	}

	/**
	 * A 1 s window whose value is unused. It exists so that a result is shown at least 1 s after
	 * the spin reaches full speed.
	 */
	private void startCompletionDelayAnimation() {
		this.completionDelayAnimator = ValueAnimator.ofInt(0, 1).setDuration(1000);
		this.completionDelayAnimator.addListener(new Animator.AnimatorListener() {

			boolean colorStarted;
			boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				this.cancelled = false;
				this.colorStarted = false;
				startTime = System.currentTimeMillis();
				// A result queued before the window began goes straight to the color transition
				// without waiting the second.
				if (completionPending) {
					this.colorStarted = true;
					startColorTransition();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// A result that arrived during the window starts the finish step when the window
				// ends, unless the transition already started at onAnimationStart.
				if (!this.cancelled && completionPending && !this.colorStarted) {
					startFinishAnimation();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				this.cancelled = true;
			}
		});
		this.completionDelayAnimator.start();
	}

	private void cancelCompletionDelayAnimation() {
		if (this.completionDelayAnimator != null && this.completionDelayAnimator.isRunning()) {
			this.completionDelayAnimator.cancel();
		}
	}

	/**
	 * Its value is unused; starting it is what launches the color transition.
	 */
	private void startFinishAnimation() {
		this.finishAnimator = ValueAnimator.ofInt(0, 1).setDuration(1500);
		this.finishAnimator.setInterpolator(new DecelerateInterpolator());
		this.finishAnimator.addListener(new Animator.AnimatorListener() {

			boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				this.cancelled = false;

				startColorTransition();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (this.cancelled) {
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				this.cancelled = true;
			}
		});
		this.finishAnimator.start();
	}

	private void cancelFinishAnimation() {
		if (this.finishAnimator != null && this.finishAnimator.isRunning()) {
			this.finishAnimator.cancel();
		}
	}

	/**
	 * RGB 값을 Hue, Saturation and Brightness 값으로 변환해서 색상변화를 일으키도록 함
	 */
	private void startColorTransition() {
		// Each HSV component is blended linearly. Hue goes straight across the 0–360 range, so 350
		// to 10 passes through 180 rather than wrapping.
		int fromColor = MemoryInfo.getColorMemorySize(this.memorySize);
		int toColor = MemoryInfo.getColorMemorySize(this.targetMemorySize);
		final float[] fromHsv = new float[3];
		final float[] toHsv = new float[3];

		Color.colorToHSV(fromColor, fromHsv);
		Color.colorToHSV(toColor, toHsv);

		final float[] hsv = new float[3];

		this.colorAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(1500);
		this.colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// H(Hue: 색상), S(Saturation: 채도), V(Value: 명도)
				hsv[0] = fromHsv[0] + (toHsv[0] - fromHsv[0]) * animation.getAnimatedFraction();
				hsv[1] = fromHsv[1] + (toHsv[1] - fromHsv[1]) * animation.getAnimatedFraction();
				hsv[2] = fromHsv[2] + (toHsv[2] - fromHsv[2]) * animation.getAnimatedFraction();
				memoryLevelImage.setColorFilter(Color.HSVToColor(hsv));
			}
		});

		this.colorAnimator.addListener(new Animator.AnimatorListener() {

			boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				this.cancelled = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Tears down every other animator, then writes the exact result over whatever the
				// countdown last showed. Only then is the listener called, so it sees the final
				// state.
				if (!this.cancelled) {
					completionPending = false;
					running = false;
					cancelCompletionDelayAnimation();
					cancelFinishAnimation();
					circleView.clearAnimation();
					cancelColorTransition();
					cancelMemoryCountAnimation();
					memorySizeText.setText(String.valueOf(targetMemorySize));
					memoryLevelImage.setColorFilter(MemoryInfo.getColorMemorySize(targetMemorySize));
					if (listener != null) {
						listener.onAnimationCompleted();
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				this.cancelled = true;
			}
		});
		this.colorAnimator.start();
	}

	private void cancelColorTransition() {
		if (this.colorAnimator != null && this.colorAnimator.isRunning()) {
			this.colorAnimator.cancel();
		}
	}

	/**
	 * Sets the starting value for the next countdown and updates the text and color at once.
	 */
	public void setMemorySize(int memorySizeValue) {
		this.memorySize = memorySizeValue;
		// 가용 메모리를 표시
		this.memorySizeText.setText(String.format("%d", memorySizeValue));
		int color = MemoryInfo.getColorMemorySize(this.memorySize);
		this.memoryLevelImage.setColorFilter(color);
	}

	/**
	 * Math.random() is below 1, so the product stays below 89, and truncation gives 10 through 98.
	 */
	private int getRandomFakeMemorySize() {
		// 최소 10 ~ 최대 98
		return (int) (10f + (float) Math.random() * 89f);
	}

	/**
	 * Read only when a blink animator is created, so a change affects the next
	 * startTouchBlinkAnimation() call, not a blink already running.
	 */
	public void setTouchBlinkCount(int touchBlinkCount) {
		this.touchBlinkCount = touchBlinkCount;
	}

	public void setTouchBlinkDuration(int touchBlinkDuration) {
		this.touchBlinkDuration = touchBlinkDuration;
	}

	/**
	 * Takes effect the next time start() fades the prompt.
	 */
	public void setTouchFadeOutAnimationDuration(int touchFadeOutDuration) {
		this.touchFadeOutDuration = touchFadeOutDuration;
	}

	public void setOnAnimationCompletedListener(OnAnimationCompletedListener listener) {
		this.listener = listener;
	}
}
