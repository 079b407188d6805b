/*
 * Shows a full-screen weather detail page built from the weather result held in the static
 * SmartPageCardManager.mContextResult. onCreate binds every view through WeatherViews and starts a
 * looping two-bar loading animation. onResume hands loadWeather to the main-thread handler, and
 * loadWeather stops that animation before it fills in current conditions, the hourly rows and the
 * daily rows, or shows the error container. The top and bottom animators restart each other from
 * their end listeners, so stopAnimation ends the loop by removing those listeners.
 */
package com.lanritro.smartpage.viewer.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.dataframework.model.Weather;
import com.lanritro.smartpage.dataframework.model.WeatherDetail;
import com.lanritro.smartpage.dataframework.model.WeatherDetailDaily;
import com.lanritro.smartpage.dataframework.model.WeatherDetailHourly;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.cards.SmartPageCardManager;
import com.lanritro.smartpage.viewer.device.ViewUtils;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

public class WeatherDetailActivity extends BaseActivity {

    private WeatherViews weatherViews;
    private Context context;
    private Handler handler;
    private ValueAnimator topAnimator;
    private ValueAnimator bottomAnimator;
    /**
     * True once the top bar has finished growing, so the next top run shrinks it; flipped at the
     * end of each top run.
     */
    private boolean topExpanded = false;
    /**
     * Same toggle for the bottom bar; clearing it in the bottom end listener also marks the point
     * where both bars are collapsed again.
     */
    private boolean bottomExpanded = false;
    /**
     * Always true, so the check in startAnimation always passes.
     */
    private final boolean enabled = true;
    private final int forecastDays = 7;
    /**
     * Base timing in milliseconds: the top bar runs 200 ms after an 800 ms delay, and the bottom
     * bar runs 400 ms after a 200 ms delay.
     */
    private final int durationMs = 200;
    /**
     * Peak alpha of a loading bar, reached when it is fully grown.
     */
    private final float maxAlpha = 0.7f;

    private SPDataFramework dataFramework;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.setFullScreenMode(this);

        // Must come before bindViews, because WeatherViews looks every id up in the inflated
        // window content.
        setContentView(R.layout.activity_weather_detail);

        this.context = this;

        // Shared data framework, fetched with the application context, that turns weather icon
        // codes into drawable resource ids in loadWeather.
        dataFramework = SPDataFramework.getInstance(context
                .getApplicationContext());

        // Binds the views and also starts the loading bars, while the content container stays
        // hidden until data is loaded.
        bindViews();

        // Created on the main thread in onCreate, so its posts run on the main looper where views
        // may be changed.
        handler = new Handler();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the chaining listeners so the loading loop ends after the current run instead of
        // restarting forever in the background.
        stopAnimation();
    }

    @Override
    public void finish() {
        super.finish();

        stopAnimation();

        handler = null;

        // Replaces the default exit transition: no animation for the screen coming back, and a
        // fast fade-out for this one.
        overridePendingTransition(0, R.anim.activity_finish_fide_out_fast);
    }

    private void bindViews() {

        weatherViews = new WeatherViews(getWindow().getDecorView());
        // Hidden first so that only the loading bars are seen until loadWeather decides between
        // content and error.
        weatherViews.getContainerView().setVisibility(View.GONE);
        startAnimation();

        // The whole close area, not only the close icon, takes the tap.
        weatherViews.getCloseParentView().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }

                }
        );

    }

    /**
     * Runs on the main thread from the handler post in onResume. If mContextResult is null,
     * nothing is shown except what stopAnimation changes: the loading bars are hidden and the
     * container stays GONE. If the weather or its detail is missing, the error container is shown
     * instead.
     */
    private void loadWeather() {

        // Stops the loading loop first, in every outcome, so the bars never keep running over the
        // loaded content or the error view.
        stopAnimation();

        if (SmartPageCardManager.mContextResult != null) {

            Weather weather = SmartPageCardManager.mContextResult.getWeather();

            if (weather != null && weather.getmWeatherDetail() != null) {

                WeatherDetail detail = weather.getmWeatherDetail();

                boolean isGPSEnabled = Utils.isGPSEnabled(context);

                // The GPS banner and the location icon further down are shown opposite each other:
                // with GPS on, only the icon shows; with GPS off, only the banner shows.
                weatherViews.getGPSDisabledView().setVisibility(
                        isGPSEnabled
                                ? View.GONE
                                : View.VISIBLE
                );

                weatherViews.getLocationNameTextView()
                        .setText(detail.getmLocation());

                weatherViews.getStatusIconView().setBackgroundResource(
                        dataFramework.getWeatherIconBigSizeId(detail
                                .getmCurrentIconCode()));

                weatherViews.getTemperatureTextView().setText(
                        detail.getmTemperature());

                weatherViews.getNowMessageTextView().setText(
                        detail.getmTitle());

                String desc = "";

                // Builds the description from rainfall probability and amount. For example, "60%"
                // and "5mm" give "60% 5mm", only "5mm" gives " 5mm" with a leading space, and
                // neither gives an empty string.
                desc = Utils.isEmptyString(detail.getmRainfallProb())
                        ? ""
                        : detail.getmRainfallProb();

                desc = Utils.isEmptyString(detail.getmRainfall())
                        ? desc
                        : desc + " " + detail.getmRainfall();

                weatherViews.getDescriptionTextView().setText(desc);

                weatherViews.getDustTextView()
                        .setText(detail.getmDust());

                // Sets the listener again on each load, replacing the earlier one;
                // SingleClickListener is used for the tap that opens the GPS settings.
                weatherViews.getGPSDisabledView()
                        .setOnClickListener(new SingleClickListener() {

                            @Override
                            public void onSingleClick(View v) {
                                IntentLauncher.launchGpsSettings((Activity) context);
                            }

                        }
                        );

                weatherViews.getLocationImageView().setVisibility(
                        isGPSEnabled
                                ? View.VISIBLE
                                : View.GONE
                );

                LinearLayout.LayoutParams p =
                        (LinearLayout.LayoutParams) weatherViews
                                .getCurrentContainerView().getLayoutParams();

                // A view with no layout params gets a wrap_content pair here, so the margin below
                // can still be set.
                if (p == null) {
                    p = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                // Top margin of 29dp when GPS is on and the location icon shows, and 10dp when the
                // GPS banner takes its place.
                if (isGPSEnabled) {
                    p.topMargin = Utils.getPxFromDp(context, R.dimen.dp29);
                } else {
                    p.topMargin = Utils.getPxFromDp(context, R.dimen.dp10);
                }

                // per hour
                weatherViews.getPerHourContainerView().removeAllViews();

                // One inflated row per hourly entry, each with its time, a small icon resolved by
                // getWeatherIconId and its temperature, in list order.
                for (WeatherDetailHourly hourly : detail.getmHourlyList()) {
                    final WeatherHourlyItem item = new WeatherHourlyItem(this);
                    item.getTimeView().setText(hourly.getmTime());
                    item.getIconView().setBackgroundResource(
                            dataFramework.getWeatherIconId(hourly
                                    .getmIconCode()));
                    item.getTemperatureView().setText(
                            hourly.getmTemperature());
                    weatherViews.getPerHourContainerView().addView(
                            item.getView());
                }

                // per day
                weatherViews.getPerDayContainerView().removeAllViews();

                for (WeatherDetailDaily daily : detail.getmDailyList()) {
                    final WeatherDailyItem item = new WeatherDailyItem(this);
                    item.getDayView().setText(daily.getmDay());
                    item.getIconView().setBackgroundResource(
                            dataFramework.getWeatherIconId(daily
                                    .getmIconCode()));
                    item.getDescriptionView().setText(
                            daily.getmTitle());
                    // Shown as maximum then minimum, for example "25 / 18".
                    item.getTemperatureView().setText(
                            daily.getmMaxTemp() + " / "
                                    + daily.getmMinTemp());
                    weatherViews.getPerDayContainerView().addView(
                            item.getView());
                }

                // Error and content are swapped on success, so a failed earlier load does not
                // leave the error view on top.
                weatherViews.getErrorContainer().setVisibility(View.GONE);
                weatherViews.getContainerView().setVisibility(View.VISIBLE);

            } else {
                weatherViews.getContainerView().setVisibility(View.GONE);
                weatherViews.getErrorContainer().setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Builds two animators that loop by starting each other. In the grow phase, top grows, then
     * bottom grows; in the shrink phase, top shrinks, then bottom shrinks; then the cycle repeats.
     * Growing sets the height to the animated value with alpha rising to maxAlpha. Shrinking
     * raises the top margin by the same amount the height loses, so the bar's lower edge stays put
     * while its upper edge moves down.
     */
    public void initAnimation() {
        topExpanded = false;
        bottomExpanded = false;
        // Full heights of the two bars in pixels, taken from the 7dp and 11dp dimensions.
        final int t = Utils.getPxFromDp(getApplicationContext(), R.dimen.dp7);
        final int b = Utils.getPxFromDp(getApplicationContext(), R.dimen.dp11);
        final RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) weatherViews.getTopView().getLayoutParams();
        final RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) weatherViews.getBottomView().getLayoutParams();

        topAnimator = ValueAnimator.ofInt(0, t);
        topAnimator.setDuration(durationMs);
        // The start delay applies on every start, so each top run in the loop waits 800 ms after
        // the bottom bar finishes.
        topAnimator.setStartDelay(durationMs + 600);
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float animatedValue = 0;
            float alpha = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Kept as a float so the fractions below divide as floats. If t is 14 px and the
                // animated value is 7, a growing bar gets height 7 and alpha 0.7 × 7/14 = 0.35. A
                // shrinking bar gets height 14 − 7 = 7, top margin 7 and the same alpha.
                animatedValue = Integer.valueOf((int) valueAnimator.getAnimatedValue());
                if (topExpanded) {
                    topParams.height = t- (int) animatedValue;
                    topParams.topMargin = (int) animatedValue;
                    alpha = maxAlpha * ((t - animatedValue) / t);
                    weatherViews.getTopView().setAlpha(alpha);
                    // Sets the params again, since changing the shared params object alone does
                    // not relayout the bar.
                    weatherViews.getTopView().setLayoutParams(topParams);
                } else {
                    topParams.height = (int) animatedValue;
                    alpha = maxAlpha * (animatedValue / t);
                    weatherViews.getTopView().setAlpha(alpha);
                    weatherViews.getTopView().setLayoutParams(topParams);
                }

            }
        });


        bottomAnimator = ValueAnimator.ofInt(0, b);

        bottomAnimator.setDuration(durationMs * 2);
        bottomAnimator.setStartDelay(durationMs);
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float animatedValue = 0;
            float alpha = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                animatedValue = Integer.valueOf((int) valueAnimator.getAnimatedValue());
                if (bottomExpanded) {
                    // Same mapping as the top bar, over the bottom bar's height b and a 400 ms
                    // run.
                    alpha = maxAlpha * ((b - animatedValue) / b);
                    bottomParams.height = b- (int) animatedValue;
                    bottomParams.topMargin = (int) animatedValue;
                    weatherViews.getBottomView().setAlpha(alpha);
                    weatherViews.getBottomView().setLayoutParams(bottomParams);
                } else {
                    alpha = maxAlpha * (animatedValue / b);
                    bottomParams.height = (int) animatedValue;
                    weatherViews.getBottomView().setAlpha(alpha);
                    weatherViews.getBottomView().setLayoutParams(bottomParams);
                }
            }
        });

        // Flips the top state and hands control to the bottom bar, so the two bars always take
        // turns and never run at the same time.
        topAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                if (topExpanded == true) {
                    topExpanded = false;
                } else {
                    topExpanded = true;
                }
                bottomAnimator.start();
            }
        });

        bottomAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                if (bottomExpanded == true) {
                    bottomExpanded = false;
                    // Both bars are collapsed here, so their top margins go back to 0 for the next
                    // grow phase. The change takes effect on each animator's next update, which
                    // passes these same params objects to setLayoutParams.
                    topParams.topMargin = 0;
                    bottomParams.topMargin = 0;
                } else {
                    bottomExpanded = true;
                }
                // Restarts the loop; only removing this listener, or the top one, ends the cycle.
                topAnimator.start();
            }
        });

    }

    /**
     * Builds the animators only on the first call and reuses them after that, then starts the
     * chain with the top bar.
     */
    public void startAnimation() {
        if (enabled == true) {
            if (topAnimator == null) {
                initAnimation();
            }
            weatherViews.getLoadingView().setVisibility(View.VISIBLE);
            topAnimator.start();
        }
    }

    /**
     * Hides the loading area and drops the end listeners only. The update listeners stay, so a run
     * already in progress plays to its end, but no further run is started.
     */
    public void stopAnimation() {

        weatherViews.getLoadingView().setVisibility(View.GONE);

        if (topAnimator != null) {
            topAnimator.removeAllListeners();
        }

        if (bottomAnimator != null) {
            bottomAnimator.removeAllListeners();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The background thread only posts to the handler, and loadWeather itself runs on the main
        // thread about 1 ms later, after onResume has returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadWeather();
                    }

                }, 1);
            }
        }).start();

    }

    /**
     * Holds the views looked up once from the decor view, so loadWeather and the animators can
     * reach them through getters without searching again.
     */
    private class WeatherViews {
        private final View container;
        private final View closeButton;
        private final ViewGroup closeParent;
        private final View gpsDisabledView;
        private final View locationIcon;
        private final TextView locationNameText;
        private final LinearLayout currentContainer;
        private final View statusIcon;
        private final TextView temperatureText;
        private final TextView nowMessageText;
        private final TextView descriptionText;
        private final TextView dustText;
        private final LinearLayout hourlyContainer;
        private final LinearLayout dailyContainer;
        private final RelativeLayout errorContainer;
        private final RelativeLayout loadingContainer;
        private final View loadingTop;
        private final View loadingBottom;

        public WeatherViews(View rootView) {

            container = rootView.findViewById(R.id.weather_container);
            closeButton = rootView.findViewById(R.id.weather_close);
            closeParent = (ViewGroup) rootView.findViewById(R.id.weather_close_parent);
            gpsDisabledView = rootView.findViewById(R.id.weather_gps_disabled);
            locationIcon = rootView.findViewById(R.id.weather_location_icon);
            locationNameText = (TextView) rootView.findViewById(R.id.weather_location_name);
            currentContainer = (LinearLayout) rootView.findViewById(R.id.view_weaether_current_container);
            statusIcon = rootView.findViewById(R.id.weather_status_icon);
            temperatureText = (TextView) rootView.findViewById(R.id.weather_temperature);
            nowMessageText = (TextView) rootView.findViewById(R.id.weather_now_message);
            descriptionText = (TextView) rootView.findViewById(R.id.weather_description);
            dustText = (TextView) rootView.findViewById(R.id.weather_dust);
            hourlyContainer = (LinearLayout) rootView.findViewById(R.id.weather_by_time_container);
            dailyContainer = (LinearLayout) rootView.findViewById(R.id.weather_by_day_container);
            // These four use the activity's own findViewById, which searches the same window
            // content as rootView.
            errorContainer = (RelativeLayout) findViewById(R.id.error_container);
            loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);
            loadingTop = findViewById(R.id.loading_top);
            loadingBottom = findViewById(R.id.loading_bottom);
        }

        public View getContainerView() {
            return container;
        }

        public View getGPSDisabledView() {
            return gpsDisabledView;
        }

        public View getLocationImageView() {
            return locationIcon;
        }

        public View getCloseButtonView() {
            return closeButton;
        }

        public ViewGroup getCloseParentView() {
            return closeParent;
        }

        public TextView getLocationNameTextView() {
            return locationNameText;
        }

        public LinearLayout getCurrentContainerView() {
            return currentContainer;
        }

        public TextView getTemperatureTextView() {
            return temperatureText;
        }

        public TextView getNowMessageTextView() {
            return nowMessageText;
        }

        public TextView getDustTextView() {
            return dustText;
        }

        public TextView getDescriptionTextView() {
            return descriptionText;
        }

        public View getStatusIconView() {
            return statusIcon;
        }

        public LinearLayout getPerHourContainerView() {
            return hourlyContainer;
        }

        public LinearLayout getPerDayContainerView() {
            return dailyContainer;
        }

        public RelativeLayout getErrorContainer() {
            return errorContainer;
        }

        public RelativeLayout getLoadingView() {
            return loadingContainer;
        }

        public View getTopView() {
            return loadingTop;
        }

        public View getBottomView() {
            return loadingBottom;
        }
    }

    /**
     * One hourly row. It is inflated without a parent, so it carries no layout params from XML;
     * the ones set here give it full height, and a weight of 1 gives each hour an equal share of
     * the container's spare space.
     */
    private class WeatherHourlyItem {
        private final View view;

        private final TextView time;
        private final View icon;
        private final TextView temperature;

        public WeatherHourlyItem(Context context) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.view_weather_by_time, null);

            time = (TextView) view.findViewById(R.id.weather_by_time_time);
            icon = view.findViewById(R.id.weather_by_time_icon);
            temperature = (TextView) view
                    .findViewById(R.id.weather_by_time_temperature);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            param.weight = 1;
            view.setLayoutParams(param);
        }

        public View getView() {
            return view;
        }

        public TextView getTimeView() {
            return time;
        }

        public View getIconView() {
            return icon;
        }

        public TextView getTemperatureView() {
            return temperature;
        }

    }

    private class WeatherDailyItem {
        private final View view;

        private final TextView day;
        private final View icon;
        private final TextView description;
        private final TextView temperature;

        /**
         * One daily row. It is inflated without a parent like the hourly row, and a 7dp bottom
         * margin separates it from the next day.
         */
        public WeatherDailyItem(Context context) {
            view = LayoutInflater.from(context).inflate(R.layout.view_weather_by_day, null);

            day = (TextView) view
                    .findViewById(R.id.weather_by_day_dayofweek);
            icon = view.findViewById(R.id.weather_by_day_icon);
            description = (TextView) view
                    .findViewById(R.id.weather_by_day_description);
            temperature = (TextView) view
                    .findViewById(R.id.weather_by_day_temperatrue);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            param.bottomMargin = Utils.getPxFromDp(context, R.dimen.dp7);
            view.setLayoutParams(param);
        }

        public View getView() {
            return view;
        }

        public TextView getDayView() {
            return day;
        }

        public View getIconView() {
            return icon;
        }

        public TextView getDescriptionView() {
            return description;
        }

        public TextView getTemperatureView() {
            return temperature;
        }
    }

}
