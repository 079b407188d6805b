/*
 * Shows a rectangular weather summary card with the current conditions for the selected location
 * and a four-column daily strip, and opens the full card when it is tapped. The data comes from
 * the DebugConfig object held by WeatherCardContext: onResume starts its updates and onPause stops
 * them. The two custom weather actions, registered in onCreate and removed in onDestroy, trigger a
 * full redraw through updateMiniCard. update starts the refresh animation on the update label and
 * requests new weather, and the next redraw stops that animation. onAttach must run before
 * onCreate, because the receivers are registered through the stored Activity.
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
import com.cysanix.card.weather.a.ResourceIdHelper;
import com.cysanix.card.weather.a.WeatherDataStore;
import com.cysanix.card.weather.a.WeatherIconResolver;
import com.cysanix.card.weather.c.AppUtils;
import com.cysanix.card.weather.c.CurrentWeather;
import com.cysanix.card.weather.c.DebugConfig;
import com.cysanix.card.weather.c.LocationInfo;
import com.cysanix.cfw.MiniCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeatherMiniCardForRectangleType extends MiniCard {

    /**
     * Root of the card content, found in onCreateView. It stays null until then, and
     * updateMiniCard does nothing while it is null, so broadcasts that arrive before the view
     * exists are ignored.
     */
    private View mMiniCard;

    /**
     * Update-time label that also serves as the refresh button. Its right-hand compound drawable
     * (index 2 in left, top, right, bottom order) is the one animated while a refresh is pending.
     */
    private TextView tv_update;
    private WeatherCardContext mCardContext;

    /**
     * Activity received in onAttach and used as the Context for registering and unregistering both
     * receivers, so those calls depend on onAttach having run first.
     */
    private Activity mActivity;

    /**
     * Keeps the time-tick receiver registered at most once, and lets it be unregistered only while
     * registered. unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean mTimeTickRegistered = false;

    /**
     * Both custom weather actions lead to the same full redraw, so this receiver keeps no
     * action-specific state.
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
     * Redraws on each ACTION_TIME_TICK, which the system sends once a minute. It is active only
     * between registerTimeTickReceiver and unregisterTimeTickReceiver.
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

    /**
     * Keeps the context with its concrete type so that getYWWeather and getFullCard can be called
     * without casts.
     */
    public WeatherMiniCardForRectangleType(WeatherCardContext cardContext) {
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

        // The weather receiver stays registered for the card's whole lifetime and is removed in
        // onDestroy, not in onPause, so broadcasts still redraw the card while it is paused.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cysanix.card.weather.action_16");
        filter.addAction("com.cysanix.card.weather.action_19");

        mActivity.registerReceiver(mReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Tapping the card sets the flag on the full card before onShowFullCard runs, so the flag
        // is already set when the full card is shown. The cast requires getFullCard to return a
        // WeatherFullCard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WeatherFullCard) mCardContext.getFullCard()).mSelectedFromMiniCard = true;
                getCallback().onShowFullCard(mCardContext);
            }
        });

        mMiniCard = view.findViewById(R.id.rl_minicard_bg);
        tv_update = (TextView) view.findViewById(R.id.minicard_tv_update);

        // Tapping the update label starts a manual refresh. This child listener consumes the
        // click, so the same tap does not also open the full card.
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
        return R.layout.yw_mini_card_rectangle;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // If DebugConfig reports a changed location key, its listener is cleared before updates
        // restart.
        DebugConfig ywWeather = mCardContext.getYWWeather();
        if (ywWeather.isLocationChanged(AppUtils.getLocationKey())) {

            ywWeather.setListener(null);
        }

        ywWeather.startUpdates();

        // Redraws at once from the current WeatherItem instead of waiting for the next broadcast.
        updateMiniCard();
    }

    @Override
    public void onPause() {
        super.onPause();

        DebugConfig ywWeather = mCardContext.getYWWeather();

        // Pairs with startUpdates in onResume, so updates run only while the card is resumed.
        ywWeather.stopUpdates();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // IllegalArgumentException is caught because unregisterReceiver throws it when the
        // receiver is not registered, for example when onCreate never ran.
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
        // Starts the animation on the right-hand drawable, then requests weather for the selected
        // index with a null second argument. updateMiniCard stops the animation when one of the
        // weather broadcasts arrives.
        AppUtils.startRefreshAnimation(tv_update.getCompoundDrawables()[2]);

        DebugConfig ywWeather = mCardContext.getYWWeather();
        ywWeather.requestWeather(ywWeather.getSelectedIndex(), null);
    }

    /**
     * Redraws every view from DebugConfig's current WeatherItem. The first branch shows the
     * no-data layout when there is no item, its location has updateTime 0, or it has no weather.
     * The second branch fills in location, icon, condition text, temperature and update time, then
     * the daily strip.
     */
    private void updateMiniCard() {

        if (mMiniCard != null) {
            AppUtils.stopRefreshAnimation(tv_update.getCompoundDrawables()[2]);

            DebugConfig ywWeather = mCardContext.getYWWeather();
            DebugConfig.WeatherItem weatherItem = ywWeather.getWeatherItem();

            if (weatherItem == null
                    || weatherItem.location.updateTime == 0
                    || weatherItem.weather == null) {

                mMiniCard.findViewById(R.id.minicard_weather_icon).setVisibility(View.GONE);
                mMiniCard.findViewById(R.id.iv_icon_celsius01).setVisibility(View.GONE);
                mMiniCard.findViewById(R.id.minicard_temprature).setVisibility(View.GONE);
                mMiniCard.findViewById(R.id.rl_right).setVisibility(View.GONE);
                mMiniCard.findViewById(R.id.rl_minicard_temprature_maxmin).setVisibility(View.GONE);
                mMiniCard.findViewById(R.id.iv_no_temp).setVisibility(View.VISIBLE);
                mMiniCard.findViewById(R.id.tv_no_weather).setVisibility(View.VISIBLE);
                ((TextView) mMiniCard.findViewById(R.id.tv_minicard_weather)).setText(R.string.yw_weather_unknown);
                ((TextView) mMiniCard.findViewById(R.id.minicard_tv_update)).setText("");

                // The top icon is shown only when the selected index is 0. Both branches apply
                // this rule, so the icon's state does not depend on whether data is present.
                if (ywWeather.getSelectedIndex() == 0) {
                    mMiniCard.findViewById(R.id.rl_minicard_top_icon).setVisibility(View.VISIBLE);
                } else {
                    mMiniCard.findViewById(R.id.rl_minicard_top_icon).setVisibility(View.GONE);
                }

                TextView tvStandard = (TextView) mMiniCard.findViewById(R.id.rl_minicard_local);
                if (weatherItem != null) {
                    LocationInfo location = weatherItem.location;
                    if (location != null) {
                        // The region is appended only when it is non-empty and differs from the
                        // city. For example, city "A" with region "B" shows "A, B", while "A" with
                        // region "A" shows just "A".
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
                if (ywWeather.getSelectedIndex() == 0) {
                    mMiniCard.findViewById(R.id.rl_minicard_top_icon).setVisibility(View.VISIBLE);
                } else {
                    mMiniCard.findViewById(R.id.rl_minicard_top_icon).setVisibility(View.GONE);
                }

                LocationInfo location = weatherItem.location;
                CurrentWeather weather = weatherItem.weather;

                TextView city = ((TextView) mMiniCard.findViewById(R.id.rl_minicard_local));

                if (location.regionName == null
                        || location.regionName.equals("")
                        || location.cityName.equals(location.regionName)) {

                    city.setText(location.cityName);

                } else {
                    city.setText(location.cityName + ", " + location.regionName);
                }

                ImageView weatherIcon = ((ImageView) mMiniCard.findViewById(R.id.minicard_weather_icon));

                // A resource id of 0 means there is no icon for this weather code, so the icon is
                // hidden and the no-weather view is shown. The id is looked up twice: once for the
                // check and once to set the image.
                if (WeatherIconResolver.getIconResId(mCardContext.getContext(), weather.weatherCode, 2) == 0) {
                    weatherIcon.setVisibility(View.GONE);
                    mMiniCard.findViewById(R.id.tv_no_weather).setVisibility(View.VISIBLE);
                } else {
                    mMiniCard.findViewById(R.id.tv_no_weather).setVisibility(View.GONE);
                    weatherIcon.setVisibility(View.VISIBLE);
                    weatherIcon.setImageResource(WeatherIconResolver.getIconResId(mCardContext.getContext(), weather.weatherCode, 2));
                }

                ((TextView) mMiniCard.findViewById(R.id.tv_minicard_weather)).setText(DebugConfig.getWeatherText(weather.weatherCode));

                TextView tempText = ((TextView) mMiniCard.findViewById(R.id.minicard_temprature));
                // Integer.MIN_VALUE marks a missing temperature. In that case the number, the
                // degree icon and the max/min group are hidden and the no-temperature image is
                // shown. Appending "" turns the getTemperatureText result into a String for
                // setText.
                if (weather.temperature != Integer.MIN_VALUE) {
                    tempText.setVisibility(View.VISIBLE);

                    tempText.setText(DebugConfig.getTemperatureText(mCardContext.getContext(), weather.temperature) + "");
                    mMiniCard.findViewById(R.id.iv_icon_celsius01).setVisibility(View.VISIBLE);
                    mMiniCard.findViewById(R.id.iv_no_temp).setVisibility(View.GONE);
                    mMiniCard.findViewById(R.id.rl_minicard_temprature_maxmin).setVisibility(View.VISIBLE);

                } else {
                    mMiniCard.findViewById(R.id.iv_no_temp).setVisibility(View.VISIBLE);
                    mMiniCard.findViewById(R.id.iv_icon_celsius01).setVisibility(View.GONE);
                    tempText.setVisibility(View.GONE);
                    mMiniCard.findViewById(R.id.rl_minicard_temprature_maxmin).setVisibility(View.GONE);
                }

                TextView updatedText = ((TextView) mMiniCard.findViewById(R.id.minicard_tv_update));

                Calendar updateTime = location.getUpdateCalendar();

                if (updateTime != null) {
                    // The format is picked by the device language and bound to the update
                    // Calendar, so the time is printed in that calendar's time zone. The "Updated
                    // " prefix is a fixed English string.
                    SimpleDateFormat fmt = AppUtils.getDateFormat(Locale.getDefault().getLanguage());
                    fmt.setCalendar(updateTime);

                    updatedText.setText("Updated " + fmt.format(updateTime.getTime()));
                } else {
                    updatedText.setText("");
                }


                // The daily strip is filled last, from the same WeatherItem as the current
                // conditions.
                updateMinicardForRectangle(weatherItem.weather.dailyForecasts);
            }
        }
    }


    /**
     * Rectangle Week weather
     *
     */
    protected void updateMinicardForRectangle(CurrentWeather.DailyForecast[] dailyForecasts) {
        // Fills four columns. Column 0 comes from WeatherDataStore's entry for getLatestDate, and
        // columns 1 to 3 come from dailyForecasts[0] to [2]. The whole right-hand area is hidden
        // when the array is null, and the array needs at least three entries or the loop throws
        // ArrayIndexOutOfBoundsException.
        if (dailyForecasts != null) {
            mMiniCard.findViewById(R.id.rl_right).setVisibility(View.VISIBLE);

            // The key returned by getLatestDate is passed back to every per-day getter of
            // WeatherDataStore below.
            int todayLeftHour =  WeatherDataStore.getInstance(mCardContext.getContext()).getLatestDate();
            // fmt parses forecast dates written as a two-digit day, an English month abbreviation
            // and a four-digit year, which is why it uses Locale.US. fmt2 prints the short weekday
            // name in the device language. forecastingFmt parses the stored date, an eight-digit
            // year-month-day integer turned into text.
            SimpleDateFormat fmt = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            SimpleDateFormat fmt2 = new SimpleDateFormat("EEE", Locale.getDefault());
            SimpleDateFormat forecastingFmt = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

            // A stored forecast date of 0 means column 0 has no entry. The column then shows
            // dashes, hides its high/low markers and uses a fixed icon, and the loop below labels
            // it with the weekday before the first forecast day.
            if (WeatherDataStore.getInstance(mCardContext.getContext()).getForecastDate(todayLeftHour) != 0) {
                try {
                    // A ParseException here leaves only the weekday label unchanged; the icon and
                    // temperatures below are still set.
                    Date todatForecastDate = forecastingFmt.parse(Integer.toString(WeatherDataStore.getInstance(mCardContext.getContext()).getForecastDate(todayLeftHour)));

                    ((TextView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "tv_minicard_week_", 0))).setText(fmt2.format(todatForecastDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                mMiniCard.findViewById(R.id.iv_minicard_week_temp_0).setVisibility(View.VISIBLE);
                mMiniCard.findViewById(R.id.iv_minicard_week_temp_0).setBackgroundResource(WeatherIconResolver.getIconResId(mContext, WeatherDataStore.getInstance(mCardContext.getContext()).getForecastIcon(todayLeftHour), 5));
                ((TextView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "tv_minicard_week_high_", 0))).setText(DebugConfig.getTemperatureText(mCardContext.getContext(), WeatherDataStore.getInstance(mCardContext.getContext()).getHighTemp(todayLeftHour)) + "");
                ((TextView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "tv_minicard_week_low_", 0))).setText(DebugConfig.getTemperatureText(mCardContext.getContext(), WeatherDataStore.getInstance(mCardContext.getContext()).getLowTemp(todayLeftHour)) + "");
                ((ImageView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "iv_minicard_week_temp_highest_", 0))).setVisibility(View.VISIBLE);
                ((ImageView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "iv_minicard_week_temp_low_", 0))).setVisibility(View.VISIBLE);
            } else {
                ((TextView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "tv_minicard_week_high_", 0))).setText("-");
                ((TextView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "tv_minicard_week_low_", 0))).setText("-");
                ((ImageView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "iv_minicard_week_temp_highest_", 0))).setVisibility(View.GONE);
                ((ImageView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "iv_minicard_week_temp_low_", 0))).setVisibility(View.GONE);
                mMiniCard.findViewById(R.id.iv_minicard_week_temp_0).setVisibility(View.VISIBLE);
                mMiniCard.findViewById(R.id.iv_minicard_week_temp_0).setBackgroundResource(R.drawable.weather_icon_05_3200);
            }

            if(dailyForecasts != null) {

                // Column i+1 takes dailyForecasts[i]. The first entry also fills the separate
                // max/min views next to the current temperature, and its weekday label is then
                // replaced by the "today" string.
                for (int i = 0; i < 3; i++) {
                    if (i == 0) {
                        ((TextView) mMiniCard.findViewById(R.id.tv_minicard_max)).setText(DebugConfig.getTemperatureText(mContext, dailyForecasts[i].maxTemp) + "");
                        ((TextView) mMiniCard.findViewById(R.id.tv_minicard_min)).setText(DebugConfig.getTemperatureText(mContext, dailyForecasts[i].minTemp) + "");
                    }
                    try {
                        Date date = fmt.parse(dailyForecasts[i].date);
                        ((TextView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "tv_minicard_week_", i + 1))).setText(fmt2.format(date));

                        if (i == 0) {
                            ((TextView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "tv_minicard_week_", i + 1))).setText(R.string.yw_today);
                            // Subtracts 86400000 ms, that is 24 × 60 × 60 × 1000, to step back one
                            // day. For example, a first forecast on a Tuesday labels column 0 as
                            // Monday. This changes date in place, which is harmless because date
                            // is not read again.
                            if (WeatherDataStore.getInstance(mCardContext.getContext()).getForecastDate(todayLeftHour) == 0) {
                                // show the day before the first forecast day
                                date.setTime(date.getTime() - 86400000L);
                                ((TextView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "tv_minicard_week_", 0))).setText(fmt2.format(date));
                            }
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // This runs even after a ParseException, so the icon and temperatures are
                    // updated even when the day label is not.
                    mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "iv_minicard_week_temp_", i + 1)).setBackgroundResource(WeatherIconResolver.getIconResId(mContext, dailyForecasts[i].weatherCode, 5));
                    ((TextView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "tv_minicard_week_high_", i + 1))).setText(DebugConfig.getTemperatureText(mContext, dailyForecasts[i].maxTemp) + "");
                    ((TextView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "tv_minicard_week_low_", i + 1))).setText(DebugConfig.getTemperatureText(mContext, dailyForecasts[i].minTemp) + "");
                    ((ImageView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "iv_minicard_week_temp_highest_", i + 1))).setVisibility(View.VISIBLE);
                    ((ImageView) mMiniCard.findViewById(ResourceIdHelper.getIdentifier(mContext, "iv_minicard_week_temp_low_", i + 1))).setVisibility(View.VISIBLE);
                }
            }
        } else {
            // No forecast array means the whole right-hand area is hidden, columns included.
            mMiniCard.findViewById(R.id.rl_right).setVisibility(View.GONE);
        }
    }

    private void registerTimeTickReceiver() {
        // The flag check keeps repeated calls from registering the same receiver twice.
        if (!mTimeTickRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            mActivity.registerReceiver(mTimeTickReceiver, filter);

            mTimeTickRegistered = true;
        }
    }

    private void unregisterTimeTickReceiver() {
        // The flag check stops a second unregister from throwing, and resetting the flag allows
        // the receiver to be registered again later.
        if (mTimeTickRegistered) {
            mActivity.unregisterReceiver(mTimeTickReceiver);

            mTimeTickRegistered = false;
        }
    }
}
