/*
 * Shows a battery-saving popup. In BOTH mode, a ripple first reveals the battery level, then a
 * morph animation runs, then a HiddenIconLayout with app icons and two buttons appears. In
 * ONLY_POPUP mode the icon layout starts at once on an opaque background. Each stage's end
 * listener starts the next, so start(firstDelay, secondDelay) only launches the first stage. The
 * first timer is posted when the icons have shown and the first button cancels it; the second is
 * posted when the first button's completed animation ends and the second button cancels it. Back,
 * swipe, the close callback and either timer all call stop() and then the DismissListener.
 */
package com.cysanix.launcher.hidden.view;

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
import com.cysanix.launcher.hidden.model.BatteryAppInfo;
import com.cysanix.launcher.hidden.touch.SwipeDismissListener;

import java.util.ArrayList;

public class HiddenBatterySaveView extends RelativeLayout {

	public interface ButtonListener {
		void onFirstButtonClick();
		void onSecondButtonClick();
	}
	
	public interface DismissListener {
		void onDismiss();
	}
	
	public enum AnimationMode {
		ONLY_POPUP,
		BOTH
	}
	
	private Resources resources;
	
	/**
	 * Milliseconds to wait before each automatic dismissal. start() sets them and stop() resets
	 * them to 0.
	 */
	private int firstDelay;
	private int secondDelay;
	private Handler firstHandler;
	private Handler secondHandler;
	
	private ButtonListener buttonListener;
	private DismissListener dismissListener;
	
	private ViewGroup dismissLayout;
	private MorphView morphView;
	private RippleView rippleView;
	private ImageView iconView;
	private ImageView levelNumber1View;
	private ImageView levelNumber2View;
	private ImageView levelNumber3View;
	private ImageView levelPercentView;
	private TextView subTextView;
	private HiddenIconLayout iconLayout;
	
	private int iconResId;
	private int iconColor;
	private int batteryLevel;
	private String noAppFoundText;
	
	private String notificationText;
	private String firstButtonText;
	private String secondButtonText;
	private String firstButtonDoneText;
	private ArrayList<BatteryAppInfo> appInfos;

	/**
	 * Read only by start(), so setAnimationMode() must be called before start() to take effect. A
	 * null mode matches neither branch, and start() then shows nothing.
	 */
	private AnimationMode animationMode = AnimationMode.BOTH;
	
	public HiddenBatterySaveView(Context context) {
		super(context);
		
		init(context, null);
	}

	public HiddenBatterySaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}

	public HiddenBatterySaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		resources = getResources();
		
		LayoutInflater.from(context).inflate(R.layout.view_hidden_battery_save, this);
		
		readAttributes(context, attrs);
		findViews();
		bindListeners();
		
		// stop() runs first, removing any pending timer callbacks and resetting firstDelay to 0
		// before the check below reads it.
		firstDismissRunnable = new Runnable() {
			@Override public void run() {
				stop();
				
				if (dismissListener != null) dismissListener.onDismiss();
				
				if (firstDelay <= 0) {
					getContext().stopService(new Intent(getContext(), BatteryChargeManageService.class));
				}
			}
		};
		
		secondDismissRunnable = new Runnable() {
			@Override public void run() {
				stop();
				
				if (dismissListener != null) dismissListener.onDismiss();
				
				if (secondDelay <= 0) {
					getContext().stopService(new Intent(getContext(), BatteryChargeManageService.class));
				}
			}
		};
	}

	private void readAttributes(Context context, AttributeSet attrs) {
	}
	
	private void findViews() {
		dismissLayout = (ViewGroup)findViewById(R.id.battery_save_layout);
		morphView = (MorphView)findViewById(R.id.morph_view);
		rippleView = (RippleView)findViewById(R.id.ripple_view);
		iconView = (ImageView)findViewById(R.id.icon);
		levelNumber1View = (ImageView)findViewById(R.id.battery_level_number1_imageview);
		levelNumber2View = (ImageView)findViewById(R.id.battery_level_number2_imageview);
		levelNumber3View = (ImageView)findViewById(R.id.battery_level_number3_imageview);
		levelPercentView = (ImageView)findViewById(R.id.battery_level_percent_imageview);
		subTextView = (TextView)findViewById(R.id.sub_textview);
		iconLayout = (HiddenIconLayout)findViewById(R.id.battery_save_icon_layout);
		
		// At inflate time the icon, percent sign and sub text are hidden and the icon layout is
		// made invisible. The ripple listener later reveals the first three, and the morph
		// listener reveals the icon layout.
		iconView.setVisibility(GONE);
		levelPercentView.setVisibility(GONE);
		subTextView.setVisibility(GONE);
		
		iconLayout.setVisibility(INVISIBLE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of back is consumed, and it runs the same stop, notify and
		// stop-service sequence as the close callback.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			stop();
			
			if (dismissListener != null) dismissListener.onDismiss();
			
			getContext().stopService(new Intent(getContext(), BatteryChargeManageService.class));
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private Runnable firstDismissRunnable;
	private Runnable secondDismissRunnable;

	private void bindListeners() {
		rippleView.setOnRippleAnimatorListener(new RippleView.RippleAnimationListener() {
			// start2() begins the ripple's second phase. The stored level is re-applied through
			// NumberImageHelper; the digit views are not made visible here directly.
			@Override public void onRippleAnimationEnd() {
				rippleView.start2();
				
				subTextView.setVisibility(VISIBLE);
				iconView.setVisibility(VISIBLE);
				levelPercentView.setVisibility(VISIBLE);
				setBatteryLevel(batteryLevel);
			}
		});
		rippleView.setOnAlphaFillAnimatorListener(new RippleView.AlphaFillListener() {
			// When the alpha fill's hold phase ends, the level block is hidden and the morph view
			// replaces it. The morph's end listener then brings in the icon layout.
			@Override public void onAlphaFillKeepAnimationEnd() {
				morphView.setVisibility(VISIBLE);
				iconView.setVisibility(GONE);
				levelNumber1View.setVisibility(GONE);
				levelNumber2View.setVisibility(GONE);
				levelNumber3View.setVisibility(GONE);
				levelPercentView.setVisibility(GONE);
				subTextView.setVisibility(GONE);
				morphView.start();
			}
			@Override public void onAlphaFillAnimationEnd() {
			}
		});
		morphView.setOnAnimationEndListener(new MorphView.EndListener() {
			@Override public void onAnimationEnd() {
				iconLayout.setVisibility(VISIBLE);
				iconLayout.start();
			}
		});
		iconLayout.setDelegate(new HiddenIconLayout.Delegate() {
			@Override public void onShowIconsAnimationEnd() {
				// The first timer starts only after the icons have finished appearing. With a
				// delay of 0, the runnable runs on the next pass of the message queue.
				final int delay = firstDelay;
				firstHandler = new Handler();
				firstHandler.postDelayed(firstDismissRunnable, delay);
			}
			@Override public void onFirstButtonClick() {
				// Clearing firstHandler cancels the first dismissal. start2() then moves the icon
				// layout to its next stage, whose completed animation arms the second timer.
				if (firstHandler != null) {
					firstHandler.removeCallbacks(firstDismissRunnable);
					firstHandler = null;
				}
				if (buttonListener != null) buttonListener.onFirstButtonClick();
				start2();
			}
			@Override public void onSecondButtonClick() {
				if (secondHandler != null) {
					secondHandler.removeCallbacks(secondDismissRunnable);
					secondHandler = null;
				}
				if (buttonListener != null) buttonListener.onSecondButtonClick();
			}
			// The second timer runs from the end of the first button's completion animation, not
			// from the click, and the second button cancels it.
			@Override public void onFirstButtonExcuteCompletedAnimationEnd() {
				final int delay = secondDelay;
				secondHandler = new Handler();
				secondHandler.postDelayed(secondDismissRunnable, delay);
			}
			@Override public void onClose() {
				stop();
				
				if (dismissListener != null) dismissListener.onDismiss();
				
				getContext().stopService(new Intent(getContext(), BatteryChargeManageService.class));
			}
		});
		
		// Swipe to dismiss.
		dismissLayout.setOnTouchListener(new SwipeDismissListener(dismissLayout, null, new SwipeDismissListener.DismissCallback() {
			// Every swipe is allowed to dismiss the layout; the token passed to
			// SwipeDismissListener is null.
			@Override public boolean canDismiss(Object token) {
				return true; 
			}
			@Override public void onDismiss(View view, Object token) {
				stop();
				
				if (dismissListener != null) dismissListener.onDismiss();
				
				getContext().stopService(new Intent(getContext(), BatteryChargeManageService.class));
			}
		}));
	}
	
	/**
	 * Both delays are in milliseconds and are read only when their timers are posted. Passing 0
	 * dismisses as soon as the matching animation ends.
	 */
	public void start(int firstDelay, int secondDelay) {
		this.firstDelay = firstDelay;
		this.secondDelay = secondDelay;

		// ONLY_POPUP skips the ripple and morph stages, so the icon layout gets the morph
		// background colour itself. In BOTH mode the layout is made transparent and the ripple
		// stage starts instead.
		if (AnimationMode.ONLY_POPUP.equals(animationMode)) {
			iconLayout.setVisibility(VISIBLE);
			iconLayout.setBackgroundColor(getContext().getResources().getColor(R.color.morph_view_background));
			iconLayout.start();
		} else if (AnimationMode.BOTH.equals(animationMode)) {
			iconLayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
			rippleView.start();
		}
	}
	
	public void start2() {
		iconLayout.start2();
	}
	
	public void stop() {
		// Zeroing the delays and removing both callbacks means no timer fires after stop(). Every
		// stage is then stopped and every part hidden, so a later start() begins from hidden
		// views.
		this.firstDelay = 0;
		this.secondDelay = 0;
		
		if (firstHandler != null) {
			firstHandler.removeCallbacks(firstDismissRunnable);
			firstHandler = null;
		}
		
		if (secondHandler != null) {
			secondHandler.removeCallbacks(secondDismissRunnable);
			secondHandler = null;
		}
		
		morphView.setVisibility(INVISIBLE);
		rippleView.stop();
		morphView.stop();
		iconLayout.stop();
		iconLayout.setVisibility(INVISIBLE);
		iconView.setVisibility(GONE);
		levelNumber1View.setVisibility(GONE);
		levelNumber2View.setVisibility(GONE);
		levelNumber3View.setVisibility(GONE);
		levelPercentView.setVisibility(GONE);
		subTextView.setVisibility(GONE);
	}
	
	public void setBatteryLevel(int level) {
		this.batteryLevel = level;
		
		// Same digit helper as the charge view, but with the charge2_num_ image prefix.
		NumberImageHelper.setNumberImage(getContext(), batteryLevel, "charge2_num_", levelNumber1View, levelNumber2View, levelNumber3View);
	}
	
	public void setIconResourceId(int iconResourceId) {
		this.iconResId = iconResourceId;
		
		iconView.setImageResource(iconResId);
	}
	
	public void setIconColorFilter(int color) {
		this.iconColor = color;
		
		iconView.setColorFilter(iconColor);
	}

	public void setBatteryNotUsedAppFoundText(String text) {
		this.noAppFoundText = text;
		
		subTextView.setText(noAppFoundText);
	}
	
	public void setFirstButtonText(String text) {
		this.firstButtonText = text;
		
		// The button and title texts are stored here and forwarded to the icon layout; this view
		// does not read them again.
		iconLayout.setFirstButtonText(firstButtonText);
	}

	public void setSecondButtonText(String text) {
		this.secondButtonText = text;
		
		iconLayout.setSecondButtonText(secondButtonText);
	}
	
	public void setFirstButtonExcuteCompletedText(String text) {
		this.firstButtonDoneText = text;
		
		iconLayout.setFirstButtonExcuteCompletedText(firstButtonDoneText);
	}
	
	public void setNotificationText(String text) {
		this.notificationText = text;
		
		iconLayout.setTitle(notificationText);
	}
	
	public void setBatteryAppInfoList(ArrayList<BatteryAppInfo> appInfos) {
		this.appInfos = appInfos;
		
		// The list is kept in appInfos and passed to the icon layout through setIconInfoList.
		iconLayout.setIconInfoList(this.appInfos);
	}
	
	public void setOnButtonClickListener(final ButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}
	
	public void setOnDissmissListener(final DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	public void setAnimationMode(final AnimationMode animationMode) {
		this.animationMode  = animationMode;
	}
	
}
