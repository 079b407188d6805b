/*
 * Shows a square weather summary card with the selected location, the current condition icon, the
 * temperature and the last update time, and opens the full card when it is tapped. Its lifecycle
 * follows the rectangular card: DebugConfig updates run between onResume and onPause, and the two
 * custom weather actions, registered from onCreate to onDestroy, trigger updateMiniCard. Tapping
 * the update label calls update, and the next redraw stops its refresh animation. This card sets
 * no condition text, no max/min group and no daily columns.
 */
package com.cysanix.card.weather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.weather.a.WeatherIconResolver;
import com.cysanix.card.weather.c.AppUtils;
import com.cysanix.card.weather.c.CurrentWeather;
import com.cysanix.card.weather.c.DebugConfig;
import com.cysanix.card.weather.c.LocationInfo;
import com.cysanix.cfw.MiniCard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeatherMiniCardForSquareType extends MiniCard {

    /**
     * Stays null until onCreateView runs. updateMiniCard checks it first, so a broadcast that
     * arrives earlier changes nothing.
     */
    private View mMiniCard;

    /**
     * Refresh button and update-time label in one view. Its right-hand compound drawable (index 2)
     * is animated from update until the next redraw.
     */
    private TextView tv_update;
    private WeatherCardContext mCardContext;

    /**
     * Set in onAttach and used to register and unregister both receivers, so onAttach must come
     * before onCreate.
     */
    private Activity mActivity;

    /**
     * Mirrors whether mTimeTickReceiver is registered, because unregistering a receiver that is
     * not registered throws.
     */
    private boolean mTimeTickRegistered = false;

    /**
     * Either custom weather action causes the same full redraw.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.cysanix.card.weather.action_16".equals(action)) {
                updateMiniCard();
            } else if ("com.cysanix.card.weather.action_19".equals(action)) {
                updateMiniCard();
            }
        }
    };

    /**
     * Redraws once a minute on the system time tick, while registered through
     * registerTimeTickReceiver.
     */
    private BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                updateMiniCard();
            }
        }
    };

    public WeatherMiniCardForSquareType(WeatherCardContext cardContext) {
        super(cardContext);
        mCardContext = cardContext;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The weather receiver lives from onCreate to onDestroy, so broadcasts redraw the card
        // even while it is paused.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cysanix.card.weather.action_16");
        filter.addAction("com.cysanix.card.weather.action_19");

        mActivity.registerReceiver(mReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The flag is set on the full card before the host callback shows it. The cast requires
        // the full card to be a WeatherFullCard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WeatherFullCard) mCardContext.getFullCard()).mSelectedFromMiniCard = true;
                getCallback().onShowFullCard(mCardContext);
            }
        });

        mMiniCard = view.findViewById(R.id.rl_minicard_bg);
        tv_update = (TextView) view.findViewById(R.id.minicard_tv_update);

        // The update label's own listener takes the click, so tapping it refreshes without opening
        // the full card.
        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });

        return view;
    }

    @Override
    public int getCardLayout() {
        return R.layout.yw_mini_card_square;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugConfig ywWeather = mCardContext.getYWWeather();
        // A changed location key clears DebugConfig's listener before updates are started again.
        if (ywWeather.isLocationChanged(AppUtils.getLocationKey())) {

            ywWeather.setListener(null);
        }

        ywWeather.startUpdates();

        // Redraws immediately from the current WeatherItem rather than waiting for a broadcast.
        updateMiniCard();
    }

    @Override
    public void onPause() {
        super.onPause();

        DebugConfig ywWeather = mCardContext.getYWWeather();

        // Stops the updates that onResume started.
        ywWeather.stopUpdates();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Catches the IllegalArgumentException thrown when the receiver was never registered.
        try {
            if (mActivity != null) {
                mActivity.unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void update() {
        // Starts the refresh animation, then requests weather for the selected index.
        // updateMiniCard stops the animation when one of the weather broadcasts arrives.
        AppUtils.startRefreshAnimation(tv_update.getCompoundDrawables()[2]);

        DebugConfig ywWeather = mCardContext.getYWWeather();
        ywWeather.requestWeather(ywWeather.getSelectedIndex(), null);
    }

    /**
     * Redraws every view from DebugConfig's current WeatherItem: either the no-data layout, or
     * location, icon, temperature and update time.
     */
    private void updateMiniCard() {

        if (mMiniCard != null) {
            AppUtils.stopRefreshAnimation(tv_update.getCompoundDrawables()[2]);

            DebugConfig ywWeather = mCardContext.getYWWeather();
            DebugConfig.WeatherItem weatherItem = ywWeather.getWeatherItem();

            // No item, a location with updateTime 0, or missing weather all lead to the no-data
            // layout, in which the icon and temperature are hidden and the update text is cleared.
            if (weatherItem == null
                    || weatherItem.location.updateTime == 0
                    || weatherItem.weather == null) {

                mMiniCard.findViewById(R.id.minicard_weather_icon).setVisibility(View.GONE);
                mMiniCard.findViewById(R.id.iv_icon_celsius01).setVisibility(View.GONE);
                mMiniCard.findViewById(R.id.minicard_temprature).setVisibility(View.GONE);
                mMiniCard.findViewById(R.id.iv_no_temp).setVisibility(View.VISIBLE);
                mMiniCard.findViewById(R.id.tv_no_weather).setVisibility(View.VISIBLE);
                ((TextView) mMiniCard.findViewById(R.id.minicard_tv_update)).setText("");

                if (ywWeather.getSelectedIndex() == 0) {
                    mMiniCard.findViewById(R.id.rl_minicard_top_icon).setVisibility(View.VISIBLE);
                } else {
                    mMiniCard.findViewById(R.id.rl_minicard_top_icon).setVisibility(View.GONE);
                }

                TextView tvStandard = (TextView) mMiniCard.findViewById(R.id.rl_minicard_local);
                if (weatherItem != null) {
                    LocationInfo location = weatherItem.location;
                    if (location != null) {
                        if (location.regionName == null
                                || location.regionName.equals("")
                                || location.cityName.equals(location.regionName)) {

                            tvStandard.setText(location.cityName);
                        } else {
                            tvStandard.setText(location.cityName + ", " + location.regionName);
                        }
                    } else {
                        tvStandard.setText("");
                    }
                } else {
                    tvStandard.setText("");
                }

            } else {

                // The top icon appears only for selected index 0, the same rule as in the no-data
                // branch.
                if (ywWeather.getSelectedIndex() == 0) {
                    mMiniCard.findViewById(R.id.rl_minicard_top_icon).setVisibility(View.VISIBLE);
                } else {
                    mMiniCard.findViewById(R.id.rl_minicard_top_icon).setVisibility(View.GONE);
                }

                LocationInfo location = weatherItem.location;
                CurrentWeather weather = weatherItem.weather;

                TextView city = ((TextView) mMiniCard.findViewById(R.id.rl_minicard_local));

                // The region is shown after the city only when it is non-empty and not equal to
                // the city. For example, "A" with region "B" shows "A, B", while "A" with region
                // "A" shows "A".
                if (location.regionName == null
                        || location.regionName.equals("")
                        || location.cityName.equals(location.regionName)) {

                    city.setText(location.cityName);

                } else {
                    city.setText(location.cityName + ", " + location.regionName);
                }

                ImageView weatherIcon = ((ImageView) mMiniCard.findViewById(R.id.minicard_weather_icon));

                // An icon id of 0 means no icon exists for the code, so the no-weather view
                // replaces the icon.
                if (WeatherIconResolver.getIconResId(mCardContext.getContext(), weather.weatherCode, 2) == 0) {
                    weatherIcon.setVisibility(View.GONE);
                    mMiniCard.findViewById(R.id.tv_no_weather).setVisibility(View.VISIBLE);
                } else {
                    mMiniCard.findViewById(R.id.tv_no_weather).setVisibility(View.GONE);
                    weatherIcon.setVisibility(View.VISIBLE);
                    weatherIcon.setImageResource(WeatherIconResolver.getIconResId(mCardContext.getContext(), weather.weatherCode, 2));
                }

                TextView tempText = ((TextView) mMiniCard.findViewById(R.id.minicard_temprature));
                // Integer.MIN_VALUE stands for a missing temperature, which swaps the number and
                // degree icon for the no-temperature image.
                if (weather.temperature != Integer.MIN_VALUE) {
                    tempText.setVisibility(View.VISIBLE);

                    tempText.setText(DebugConfig.getTemperatureText(mCardContext.getContext(), weather.temperature) + "");

                    mMiniCard.findViewById(R.id.iv_icon_celsius01).setVisibility(View.VISIBLE);
                    mMiniCard.findViewById(R.id.iv_no_temp).setVisibility(View.GONE);
                } else {
                    mMiniCard.findViewById(R.id.iv_no_temp).setVisibility(View.VISIBLE);
                    mMiniCard.findViewById(R.id.iv_icon_celsius01).setVisibility(View.GONE);
                    tempText.setVisibility(View.GONE);
                }

                TextView updatedText = ((TextView) mMiniCard.findViewById(R.id.minicard_tv_update));
                Calendar updateTime = location.getUpdateCalendar();

                if (updateTime != null) {
                    // The date format follows the device language and uses the update Calendar, so
                    // the time is printed in that calendar's time zone.
                    SimpleDateFormat fmt = AppUtils.getDateFormat(Locale.getDefault().getLanguage());
                    fmt.setCalendar(updateTime);

                    updatedText.setText("Updated " + fmt.format(updateTime.getTime()));
                } else {
                    updatedText.setText("");
                }

            }
        }
    }

    private void registerTimeTickReceiver() {
        // Registers the minute-tick receiver only once, however often this is called.
        if (!mTimeTickRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            mActivity.registerReceiver(mTimeTickReceiver, filter);

            mTimeTickRegistered = true;
        }
    }

    private void unregisterTimeTickReceiver() {
        // Unregisters only when the flag says the receiver is registered, then clears the flag so
        // it can be registered again.
        if (mTimeTickRegistered) {
            mActivity.unregisterReceiver(mTimeTickReceiver);

            mTimeTickRegistered = false;
        }
    }
}
