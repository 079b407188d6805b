/*
 * Runs a battery charging screen made of two parts: a water-fill animation with a counting level
 * number, and a popup of app icons. start() picks which parts run from the animation mode. When
 * the water animation ends, the view shows the side bars at 100, may open the icon popup, and
 * schedules popupRunnable. When the icons finish showing, iconRunnable is scheduled. The two
 * hide-delay fields decide which runnable stops BatteryChargeManageService. stop() clears both
 * parts and any pending hides.
 */
package com.cysanix.launcher.hidden.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.batteryheadset.BatteryChargeManageService;
import com.cysanix.launcher.hidden.NumberImageHelper;
import com.cysanix.launcher.hidden.touch.SwipeDismissListener;
import com.cysanix.launcher.hidden.model.BatteryAppInfo;

import java.util.ArrayList;

public class BatteryChargeFullView extends RelativeLayout {

    private WaterView waterView;

    private ViewGroup batteryLevelLayout;

    private ImageView levelNumber1Image;

    private ImageView levelNumber2Image;

    private ImageView levelNumber3Image;

    private ImageView levelPercentImage;

    private TextView chargeTimeText;

    private LoadingDots loadingDots;

    private ImageView leftBarImage;

    private ImageView rightBarImage;

    private HiddenIconLayout saveIconLayout;

    private ButtonClickListener buttonClickListener;

    private ValueAnimator levelAnimator;

    /**
     * Last level passed to start; the water-end callback opens the icon popup only when it is 50
     * or less.
     */
    private int batteryLevel;

    /**
     * Value the digit images currently show, and the start point of the next count animation. Zero
     * means nothing is shown yet, which makes start show the loading dots.
     */
    private int displayedLevel;

    /**
     * Set by start and cleared only by stop; the reset done by popupRunnable leaves it true.
     */
    private boolean running;

    private AnimationMode animationMode = AnimationMode.BOTH;

    /**
     * Created each time a water hide is scheduled and nulled by resetState, so it is non-null only
     * while a hide may be pending.
     */
    private Handler popupHandler;

    private Runnable popupRunnable;

    private Handler iconHandler;

    private Runnable iconRunnable;

    private ArrayList<BatteryAppInfo> appInfoList;

    /**
     * Milliseconds before the water part hides itself; zero means it never schedules that hide.
     * iconRunnable also reads zero as "no water hide left", so it stops the service itself.
     */
    private int waterHideDelay;

    /**
     * Milliseconds from the end of the icon show animation until the icons hide.
     */
    private int iconHideDelay;

    private Resources resources;

    public BatteryChargeFullView(Context context) {
        super(context);
        init(context, null);
    }

    public BatteryChargeFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BatteryChargeFullView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        resources = getResources();

        // Children must be inflated here, before bindViews looks them up with findViewById.
        LayoutInflater.from(context).inflate(R.layout.view_battery_charge_full, this);

        // Runs when the water part's hide delay expires. It stops the service only if no icons are
        // showing, so the icon popup is not cut short.
        popupRunnable = new Runnable() {
            @Override
            public void run() {
                resetState();
                if (saveIconLayout.getVisibility() != View.VISIBLE) {
                    getContext().stopService(new Intent(getContext(), BatteryChargeManageService.class));
                }
            }
        };

        // Example in BOTH mode with delays 3000 and 5000: popupRunnable fires first, resets the
        // water part and zeroes waterHideDelay, but sees the icons visible and leaves the service
        // running. Five seconds after the icons finished showing, this runnable sees
        // waterHideDelay at 0 and stops it.
        iconRunnable = new Runnable() {
            @Override
            public void run() {
                hideIcons();
                if (waterHideDelay <= 0) {
                    getContext().stopService(new Intent(getContext(), BatteryChargeManageService.class));
                }
            }
        };

        applyAttributes(context, attrs);

        bindViews();
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
    }

    private void bindViews() {
        waterView = (WaterView) findViewById(R.id.water_view);
        batteryLevelLayout = (ViewGroup) findViewById(R.id.battery_level_layout);
        levelNumber1Image = (ImageView) findViewById(R.id.battery_level_number1_imageview);
        levelNumber2Image = (ImageView) findViewById(R.id.battery_level_number2_imageview);
        levelNumber3Image = (ImageView) findViewById(R.id.battery_level_number3_imageview);
        levelPercentImage = (ImageView) findViewById(R.id.battery_level_percent_imageview);
        chargeTimeText = (TextView) findViewById(R.id.battery_charge_time_textview);
        loadingDots = (LoadingDots) findViewById(R.id.loading_dots);
        leftBarImage = (ImageView) findViewById(R.id.battery_charge_left_bar_imageview);
        rightBarImage = (ImageView) findViewById(R.id.battery_charge_right_bar_imageview);
        saveIconLayout = (HiddenIconLayout) findViewById(R.id.battery_save_icon_layout);

        // The percent sign, dots and time text stay hidden until start makes them visible.
        chargeTimeText.setVisibility(View.INVISIBLE);
        loadingDots.setVisibility(View.INVISIBLE);
        levelPercentImage.setVisibility(View.INVISIBLE);

        saveIconLayout.setDelegate(new HiddenIconLayout.Delegate() {
            @Override
            public void onShowIconsAnimationEnd() {
                // Uses whatever delay the last start stored for the current mode.
                int delay = iconHideDelay;
                iconHandler = new Handler();
                iconHandler.postDelayed(iconRunnable, delay);
            }

            @Override
            public void onFirstButtonClick() {
                if (buttonClickListener != null) {
                    buttonClickListener.onFirstButtonClick();
                }
                saveIconLayout.start2();
            }

            @Override
            public void onSecondButtonClick() {
                if (buttonClickListener != null) {
                    buttonClickListener.onSecondButtonClick();
                }
            }

            @Override
            public void onFirstButtonExcuteCompletedAnimationEnd() {
            }

            // Closing the popup stops the service whether or not the water part is still showing.
            @Override
            public void onClose() {
                hideIcons();
                getContext().stopService(new Intent(getContext(), BatteryChargeManageService.class));
            }
        });

        // A swipe always dismisses, but it only hides the icons and never stops the service.
        saveIconLayout.setOnTouchListener(new SwipeDismissListener(saveIconLayout, null,
                new SwipeDismissListener.DismissCallback() {
                    @Override
                    public boolean canDismiss(Object token) {
                        return true;
                    }

                    @Override
                    public void onDismiss(View view, Object token) {
                        BatteryChargeFullView.this.hideIcons();
                    }
                }));

        waterView.setOnAnimationEndListener(new WaterView.WaterAnimationEndListener() {

            @Override
            public void onAnimationEnd() {
                // The side bars appear only when the water value is exactly 100.
                if (waterView.getValue() == 100) {
                    leftBarImage.setVisibility(View.VISIBLE);
                    rightBarImage.setVisibility(View.VISIBLE);
                } else {
                    leftBarImage.setVisibility(View.GONE);
                    rightBarImage.setVisibility(View.GONE);
                }

                // Example: level 40 with three apps in BOTH mode opens the popup; level 60, an
                // empty list or ONLY_WATER mode never does. The visibility check stops a repeated
                // water end from restarting an open popup.
                if (batteryLevel <= 50 && appInfoList != null
                        && appInfoList.size() > 0 && saveIconLayout.getVisibility() != View.VISIBLE
                        && !animationMode.equals(AnimationMode.ONLY_WATER)) {
                    saveIconLayout.setVisibility(View.VISIBLE);
                    saveIconLayout.start();
                }

                if (waterHideDelay > 0) {
                    int duration = waterHideDelay;
                    // Any earlier pending hide is removed first, so repeated water ends keep a
                    // single pending hide.
                    if (popupHandler != null) {
                        popupHandler.removeCallbacks(popupRunnable);
                    }
                    popupHandler = new Handler();
                    popupHandler.postDelayed(popupRunnable, duration);
                }
            }
        });

        waterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().stopService(new Intent(getContext(), BatteryChargeManageService.class));
            }
        });
    }

    /**
     * With both delays at zero, the water part never schedules its own hide.
     */
    public void start(int batteryLevel) {
        start(batteryLevel, 0, 0);
    }

    public void start(int batteryLevel, int waterHideDelay, int iconHideDelay) {
        this.batteryLevel = batteryLevel;
        running = true;
        leftBarImage.setVisibility(View.GONE);
        rightBarImage.setVisibility(View.GONE);

        batteryLevelLayout.setVisibility(View.VISIBLE);
        levelPercentImage.setVisibility(View.VISIBLE);

        // Loading dots appear only on the first start after a reset, before any level has been
        // counted.
        if (displayedLevel == 0) {
            chargeTimeText.setVisibility(View.GONE);
            loadingDots.setVisibility(View.VISIBLE);
            loadingDots.start();
        }

        // waterHideDelay is forced to zero, so iconRunnable is the one that stops the service. The
        // water is not started.
        if (AnimationMode.ONLY_POPUP.equals(animationMode)) {
            this.waterHideDelay = 0;
            this.iconHideDelay = iconHideDelay;
            chargeTimeText.setVisibility(View.INVISIBLE);
            loadingDots.setVisibility(View.INVISIBLE);
            levelPercentImage.setVisibility(View.INVISIBLE);
            saveIconLayout.setVisibility(View.VISIBLE);
            saveIconLayout.start();
        } else if (AnimationMode.ONLY_WATER.equals(animationMode)) {
            this.waterHideDelay = waterHideDelay;
            this.iconHideDelay = 0;
            chargeTimeText.setVisibility(View.VISIBLE);
            loadingDots.setVisibility(View.VISIBLE);
            levelPercentImage.setVisibility(View.VISIBLE);
            waterView.setValue(batteryLevel);
            waterView.start();
            startLevelAnimation(batteryLevel);
        } else if (AnimationMode.BOTH.equals(animationMode)) {
            this.waterHideDelay = waterHideDelay;
            this.iconHideDelay = iconHideDelay;
            chargeTimeText.setVisibility(View.VISIBLE);
            loadingDots.setVisibility(View.VISIBLE);
            levelPercentImage.setVisibility(View.VISIBLE);
            waterView.setValue(this.batteryLevel);
            waterView.start();
            startLevelAnimation(this.batteryLevel);
        }
    }

    public void stop() {
        running = false;
        resetState();
        hideIcons();
    }

    /**
     * Shared by stop and popupRunnable. It touches neither the icons nor running. Zeroing
     * displayedLevel makes the next count start from 0.
     */
    private void resetState() {
        displayedLevel = 0;
        waterHideDelay = 0;
        if (popupHandler != null) {
            popupHandler.removeCallbacks(popupRunnable);
            popupHandler = null;
        }
        waterView.stop();
        leftBarImage.setVisibility(View.GONE);
        rightBarImage.setVisibility(View.GONE);
        batteryLevelLayout.setVisibility(View.GONE);
        levelPercentImage.setVisibility(View.GONE);
        loadingDots.setVisibility(View.GONE);
        chargeTimeText.setVisibility(View.GONE);
        chargeTimeText.setText("");

        cancelLevelAnimation();
    }

    /**
     * INVISIBLE rather than GONE, which is still enough for the "not VISIBLE" checks in
     * popupRunnable and the water-end callback.
     */
    private void hideIcons() {
        // Zeroed together with the pending icon hide it delays.
        iconHideDelay = 0;
        if (iconHandler != null) {
            iconHandler.removeCallbacks(iconRunnable);
            iconHandler = null;
        }
        saveIconLayout.stop();
        saveIconLayout.setVisibility(View.INVISIBLE);
    }
    
    public boolean isRunnning() {
        return running;
    }

    /**
     * Replaces the loading dots with the given message.
     */
    public void onCompleted(String completeMessage) {
        chargeTimeText.setText(completeMessage);

        loadingDots.setVisibility(View.GONE);
        chargeTimeText.setVisibility(View.VISIBLE);
    }

    public void recycle() {
        if (waterView != null) {
            waterView.recycle();
        }
    }

    public void setBatteryChargeTimeText(String chargeTime) {
        chargeTimeText.setText(chargeTime);
    }

    /**
     * Counts from the shown value to the new level over the water's current level duration, so the
     * digits keep pace with the water. Example: shown 30, new 80 gives 30 up to 80. The old
     * animator is cancelled first so it stops writing displayedLevel.
     */
    private void startLevelAnimation(int newBatteryLevel) {
        cancelLevelAnimation();
        levelAnimator = ValueAnimator.ofInt(displayedLevel, newBatteryLevel);
        levelAnimator.setDuration(waterView.getCurrentWaterLevelDuration());
        levelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                displayedLevel = (Integer) animation.getAnimatedValue();
                NumberImageHelper.setNumberImage(getContext(), displayedLevel, "battery_full_",
                        levelNumber1Image, levelNumber2Image, levelNumber3Image);
            }
        });
        levelAnimator.start();
    }

    private void cancelLevelAnimation() {
        if (levelAnimator != null) {
            levelAnimator.cancel();
        }
    }

    /**
     * Colors the icon popup, not this view itself.
     */
    @Override
    public void setBackgroundColor(int color) {
        saveIconLayout.setBackgroundColor(color);
    }

    public void setTitle(String title) {
        saveIconLayout.setTitle(title);
    }

    public void setFirstButtonText(String firstButtonText) {
        saveIconLayout.setFirstButtonText(firstButtonText);
    }

    public void setSecondButtonText(String secondButtonText) {
        saveIconLayout.setSecondButtonText(secondButtonText);
    }

    /**
     * The list is kept so the water-end callback can check that it is non-null and non-empty.
     */
    public void setBatteryAppInfoList(ArrayList<BatteryAppInfo> list) {
        appInfoList = list;
        saveIconLayout.setIconInfoList(appInfoList);
    }

    public void setOnButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * NONE has no branch in start, so start then only records the level and sets visibility. The
     * delays keep their old values.
     */
    public static enum AnimationMode {
        ONLY_WATER,
        ONLY_POPUP,
        BOTH,
        NONE
    }

    public static interface ButtonClickListener {
        public void onFirstButtonClick();
        public void onSecondButtonClick();
    }

    /**
     * Read by start and again when the water animation ends, so changing it between the two
     * changes whether the popup can open.
     */
    public void setAnimationMode(AnimationMode animationMode) {
        this.animationMode = animationMode;
    }

}
