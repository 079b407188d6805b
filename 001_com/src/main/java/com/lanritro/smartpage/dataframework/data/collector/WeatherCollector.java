/*
 * Collects weather for the device's current position and hands a composed Weather model to a
 * listener. A call to getWeatherInfo stores the listener and, unless a collection is already
 * running, asks CurrentLocationManager for a fresh location. The location callback saves the
 * coordinates to preferences and sends one current-weather request through RemoteDataHelper. The
 * response handler turns the raw response objects into a WeatherDetail plus optional dust,
 * forecast, changed and alert cards, using PolicyMaker to decide which cards appear and the
 * private text helpers to format values from string resources. The isCollectingNow flag links
 * these steps: it is raised before the location request and lowered in both the success and the
 * error callback, while a nested test model builds fixed sample cards picked by debug preference
 * keys.
 */
package com.lanritro.smartpage.dataframework.data.collector;

import android.content.Context;
import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanritro.smartpage.dataframework.R;
import com.lanritro.smartpage.dataframework.data.listener.IContextDataComposerListener;
import com.lanritro.smartpage.dataframework.finals.Define;
import com.lanritro.smartpage.dataframework.manager.CurrentLocationManager;
import com.lanritro.smartpage.dataframework.manager.PolicyMaker;
import com.lanritro.smartpage.dataframework.model.Weather;
import com.lanritro.smartpage.dataframework.model.WeatherAlert;
import com.lanritro.smartpage.dataframework.model.WeatherChanged;
import com.lanritro.smartpage.dataframework.model.WeatherDetail;
import com.lanritro.smartpage.dataframework.model.WeatherDetailDaily;
import com.lanritro.smartpage.dataframework.model.WeatherDetailHourly;
import com.lanritro.smartpage.dataframework.model.WeatherDust;
import com.lanritro.smartpage.dataframework.model.WeatherForecast;
import com.lanritro.smartpage.dataframework.network.RemoteDataHelper;
import com.lanritro.smartpage.dataframework.network.response.ResWeatherCurrentObj;
import com.lanritro.smartpage.dataframework.network.response.ResWeatherObj;
import com.lanritro.smartpage.dataframework.network.response.ResWeatherResultAlertObj;
import com.lanritro.smartpage.dataframework.network.response.ResWeatherResultDailyObj;
import com.lanritro.smartpage.dataframework.network.response.ResWeatherResultHourlyObj;
import com.lanritro.smartpage.dataframework.network.response.ResWeatherResultObj;
import com.lanritro.smartpage.dataframework.network.response.ResWeatherResultTemperatureObj;
import com.lanritro.smartpage.dataframework.util.DFPreferenceUtil;
import com.lanritro.smartpage.dataframework.util.DateUtil;
import com.lanritro.smartpage.dataframework.util.Logger;
import com.lanritro.smartpage.dataframework.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Weather 수집기
 */
public class WeatherCollector {
    /**
     * Receives the result of each collection. getWeatherInfo overwrites it on every call and the
     * callbacks read it only when the answer arrives, so a request in flight reports to the most
     * recently passed listener.
     */
    private IContextDataComposerListener mContextDataComposerListener;
    /**
     * Created once in the constructor from the same context; its refresh call is what starts every
     * collection.
     */
    private CurrentLocationManager mLocationManager;
    /**
     * Guards against overlapping collections: raised in updateCoordinates before the location
     * request and lowered at the start of both Volley callbacks, so this class starts no second
     * location refresh until the first request has answered or failed.
     */
    private boolean isCollectingNow = false;
    /**
     * Used for string resources, preferences, the RemoteDataHelper instance and place names.
     * getDustLevelText, getWeatherTitleText and getTimeText call it without a check, so they need
     * a non-null context.
     */
    private Context mContext;

    /**
     * Binds the location manager to the given context; nothing is requested until getWeatherInfo
     * is called.
     */
    public WeatherCollector(Context context) {
        mContext = context;
        mLocationManager = new CurrentLocationManager(context);
    }

    /**
     * WeatherInfo 수집 실행 with 콜백 리스너
     */
    public void getWeatherInfo(IContextDataComposerListener listener) {
        Logger.i("@@@@@ [getWeatherInfo] with listener");
        // The listener is stored before the busy check in updateCoordinates. A second call while a
        // collection runs starts nothing new, and the pending result then goes to the new
        // listener.
        mContextDataComposerListener = listener;
        // All work from here on is asynchronous; this method returns before any location or
        // weather data is known.
        updateCoordinates();
    }

    /**
     * 좌표 정보 설정
     */
    private void updateCoordinates() {
        // Only a caller that finds the flag down starts a refresh. The flag then stays raised
        // across both the location wait and the network request.
        if (!isCollectingNow) {
            isCollectingNow = true;
            // The location result arrives in locationCallbackListener, which continues the chain
            // with getRawCurrentWeatherInfo.
            mLocationManager.refreshLoacationNHandleAction(locationCallbackListener);
        }
    }

    /**
     * Kept as a field so the same handler instance is passed on every refresh. It only logs the
     * coordinates and forwards the location, so all parsing happens in getRawCurrentWeatherInfo.
     */
    private CurrentLocationManager.CallbackHandler locationCallbackListener = new CurrentLocationManager.CallbackHandler() {
        @Override
        public void onLocationChanged(Location location) {
            Logger.i("@@@@@ [WEATHER locationCallbackListener] location.getLongitude() : " + location.getLongitude());
            Logger.i("@@@@@ [WEATHER locationCallbackListener] location.getLatitude() : " + location.getLatitude());

            // Forwards the location unchanged; the same Location is later used again to derive the
            // simple and full place names.
            getRawCurrentWeatherInfo(location);
        }
    };

    /**
     * weather current info 수집 실행
     */
    private void getRawCurrentWeatherInfo(final Location location) {
        // Saves the coordinates, then issues the single network request of a collection. The
        // success handler builds the Weather in a fixed order, because the dust, forecast, changed
        // and alert cards copy the icon code, temperature, rainfall probability and dust text
        // computed in earlier sections. Saving is skipped without a context, but the request below
        // still runs.
        if (mContext != null) {
            // Latitude and longitude go into the COMMON preferences before the request is sent, so
            // they are kept even when the request later fails.
            DFPreferenceUtil.DFPreference.COMMON.setValue(mContext, DFPreferenceUtil.DFPrefKey.COMMON_LATITUE.key(), location.getLatitude());
            DFPreferenceUtil.DFPreference.COMMON.setValue(mContext, DFPreferenceUtil.DFPrefKey.COMMON_LONGITUDE.key(), location.getLongitude());
        }

        // Both callbacks end by calling the listener with WEATHER as the request type: with the
        // built Weather on a response, and with null on a Volley error.
        RemoteDataHelper.getInstance(mContext).requestWeatherCurrent(location, new Response.Listener<ResWeatherObj>() {
            @Override
            public void onResponse(ResWeatherObj resWeatherObj) {
                // Lowered first, before any parsing, so the collector accepts a new getWeatherInfo
                // call whatever the rest of this handler yields.
                isCollectingNow = false;
                Logger.i("@@@@@ [getRawCurrentWeatherInfo] response.status : " + resWeatherObj.status);
                // Created up front and always delivered. When the status is not 1 or the result
                // body is null, the listener gets this Weather with none of its parts set, which
                // differs from the null sent on a network error.
                Weather weather = new Weather();
                if (resWeatherObj.status == 1) {
                    WeatherDetail weatherDetail = new WeatherDetail();
                    ResWeatherResultObj resWeatherResultObj = resWeatherObj.result;
                    // This local copy feeds only the rainfall section; the alert section reads
                    // result.current directly.
                    ResWeatherCurrentObj resWeatherCurrentObj = resWeatherResultObj != null ? resWeatherResultObj.current : null;
                    if (resWeatherResultObj != null) {
                        // Each text starts empty, so a section missing from the response leaves
                        // empty strings, not null, in every card that copies it.
                        String dustLevel = "";
                        String currentIconCode = "";
                        String temperatureText = "";
                        String rainfallProbText = "";
                        String dustLevelText = "";
                        String simpleLocation = "";
                        String fullLocation = "";
                        // Only the presence of the response's location object is checked; the
                        // names themselves come from CurrentLocationManager for the device
                        // location. When the object is absent, the cards get empty place names and
                        // the detail's location is not set.
                        if (resWeatherResultObj.location != null) {
                            simpleLocation = CurrentLocationManager.getSimpleLocation(mContext, location);
                            fullLocation = CurrentLocationManager.getFullLocation(mContext, location);
                            weatherDetail.setmLocation(fullLocation);
                        }
                        if (resWeatherResultObj.now != null) {
                            // commonCode serves both as the icon code and as the key for the title
                            // text; for example "Rain" gives the weather_title_rain string, and a
                            // code not listed in getWeatherTitleText gives an empty title.
                            currentIconCode = resWeatherResultObj.now.commonCode;
                            Logger.i("@@@@@ [getRawCurrentWeatherInfo] commCurrentIconCode : " + currentIconCode);
                            weatherDetail.setmCurrentIconCode(currentIconCode);
                            weatherDetail.setmTitle(getWeatherTitleText(currentIconCode));
                        } else {
                            Logger.i("@@@@@ [getRawCurrentWeatherInfo] result now is null");
                        }
                        if (resWeatherResultObj.temperature != null) {
                            String tc = resWeatherResultObj.temperature.tc;
                            // The current temperature is rounded before formatting: tc "21.6"
                            // becomes "22" and is then put into the degree format. A value that
                            // does not parse leaves the text empty.
                            temperatureText = getTemperatureText(getIntegerString(resWeatherResultObj.temperature.tc));
                            weatherDetail.setmTemperature(temperatureText);
                        }
                        if (resWeatherCurrentObj != null) {
                            String rainfallText;
                            // Precipitation is rounded first, so "0.4" becomes "0" and shows no
                            // rainfall text, while "2.6" becomes "3" and is formatted with
                            // weather_rainfall. An unparsable value rounds to "", which
                            // getRainfallText also turns into an empty text.
                            if (getIntegerString(resWeatherCurrentObj.precipitation).equals("0")) {
                                rainfallText = "";
                            } else {
                                rainfallText = getRainfallText(getIntegerString(resWeatherCurrentObj.precipitation));
                            }
                            weatherDetail.setmRainfall(rainfallText);
                        }
                        // Hourly entries keep the response order. The list is set only when there
                        // is at least one entry, which also keeps the get(0) below within bounds.
                        if (resWeatherResultObj.hourlyList != null && resWeatherResultObj.hourlyList.size() > 0) {
                            // A fresh list is built per response, so the detail never shares a
                            // list with an earlier result.
                            ArrayList<WeatherDetailHourly> hourlyList = new ArrayList();
                            Iterator<ResWeatherResultHourlyObj> iterator = resWeatherResultObj.hourlyList.iterator();
                            while (iterator.hasNext()) {
                                ResWeatherResultHourlyObj resWeatherResultHourlyObj = iterator.next();
                                WeatherDetailHourly weatherDetailHourly = new WeatherDetailHourly();
                                weatherDetailHourly.setmIconCode(resWeatherResultHourlyObj.commonCode);
                                // Each hour's temperature uses the same round-then-format path as
                                // the current one. Its time is formatted from the dateTime millis
                                // with the weather_time_text_format pattern.
                                weatherDetailHourly.setmTemperature(getTemperatureText(getIntegerString(resWeatherResultHourlyObj.tc)));
                                weatherDetailHourly.setmTime(getTimeText(resWeatherResultHourlyObj.dateTime));
                                hourlyList.add(weatherDetailHourly);
                            }
                            weatherDetail.setmHourlyList(hourlyList);
                            // The rainfall probability shown in every card is taken from the first
                            // hourly entry only; for example, precProb "34.5" rounds to "35".
                            // Without hourly data it stays empty everywhere.
                            rainfallProbText = getRainfallProbabilityText(getIntegerString(resWeatherResultObj.hourlyList.get(0).precProb));
                            weatherDetail.setmRainfallProb(rainfallProbText);
                        }
                        // Dust data is used twice: its level text always goes into the detail, and
                        // a separate dust card is added only when PolicyMaker allows the level.
                        if (resWeatherResultObj.dust != null) {
                            Logger.i("@@@@@ [getRawCurrentWeatherInfo] result.dust.level : " + resWeatherResultObj.dust.level);
                            Logger.i("@@@@@ [getRawCurrentWeatherInfo] PolicyMaker.isEnableShowDust(result.dust.level) : " + PolicyMaker.isEnableShowDust(resWeatherResultObj.dust.level));
                            // The numeric level as a string, kept for the dust alert value
                            // (varCode 9). It stays empty when the response has no dust block,
                            // which makes that alert's value empty too.
                            dustLevel = String.valueOf(resWeatherResultObj.dust.level);
                            // Levels 1, 2 and 3 get their own texts; any other level, including 0,
                            // gets the level-0 text.
                            dustLevelText = getDustLevelText(resWeatherResultObj.dust.level);
                            weatherDetail.setmDust(dustLevelText);
                            if (PolicyMaker.isEnableShowDust(resWeatherResultObj.dust.level)) {
                                WeatherDust weatherDust = new WeatherDust();
                                weatherDust.setmCurrentIconCode(currentIconCode);
                                weatherDust.setmTemperature(temperatureText);
                                weatherDust.setmRainfallProb(rainfallProbText);
                                weatherDust.setmDust(dustLevelText);
                                String dustValueFormat = mContext.getString(R.string.weather_dust_value);
                                // Puts the raw dust.value into the weather_dust_value format;
                                // unlike temperatures, this value is not rounded.
                                weatherDust.setmValue(String.format(dustValueFormat, new Object[] { resWeatherResultObj.dust.value }));
                                weatherDust.setmMessageCode(resWeatherResultObj.dust.messageCode);
                                weatherDust.setmSimpleLocation(simpleLocation);
                                weatherDust.setmLocation(fullLocation);
                                weather.setmWeatherDust(weatherDust);
                            }
                        }
                        Logger.i("@@@@@ [getRawCurrentWeatherInfo] commSimpleLoc : " + simpleLocation);
                        Logger.i("@@@@@ [getRawCurrentWeatherInfo] commFullLoc : " + fullLocation);
                        Logger.i("@@@@@ [getRawCurrentWeatherInfo] PolicyMaker.getWeatherForecastType() : " + PolicyMaker.getWeatherForecastType());
                        // A forecast card needs all four conditions: forecasting not disabled by
                        // policy, a today block, a non-empty today code, and PolicyMaker accepting
                        // that code. A tomorrow forecast is also gated on today's code, not
                        // tomorrow's.
                        if (PolicyMaker.getWeatherForecastType() != Define.Weather.WeatherForecastCode.DISABLE_FORECAST && resWeatherResultObj.today != null && !Utils.isEmptyString(resWeatherResultObj.today.commonCode) && PolicyMaker.isEnableShowForecast(resWeatherResultObj.today.commonCode)) {
                            WeatherForecast weatherForecast = new WeatherForecast();
                            // TODAY takes the icon and message from the today block; TOMORROW
                            // switches to the tomorrow block.
                            if (PolicyMaker.getWeatherForecastType() == Define.Weather.WeatherForecastCode.TODAY_FORECAST) {
                                weatherForecast.setmIconCode(resWeatherResultObj.today.commonCode);
                                weatherForecast.setmMessageCode(resWeatherResultObj.today.messageCode);
                                Logger.i("@@@@@ [getRawCurrentWeatherInfo] soon msg code : " + resWeatherResultObj.today.messageCode);
                            } else if (PolicyMaker.getWeatherForecastType() == Define.Weather.WeatherForecastCode.TOMORROW_FORECAST) {
                                // If the tomorrow block is missing, the card is still attached
                                // below, but without an icon or message code. The same happens for
                                // a forecast type that matches neither branch.
                                if (resWeatherResultObj.tomorrow != null) {
                                    weatherForecast.setmIconCode(resWeatherResultObj.tomorrow.commonCode);
                                    weatherForecast.setmMessageCode(resWeatherResultObj.tomorrow.messageCode);
                                    Logger.i("@@@@@ [getRawCurrentWeatherInfo] tomorrow msg code : " + resWeatherResultObj.tomorrow.messageCode);
                                }
                            }
                            // These shared fields are copied the same way into every card, so they
                            // show whatever the earlier sections produced, empty strings included.
                            weatherForecast.setmCurrentIconCode(currentIconCode);
                            weatherForecast.setmTemperature(temperatureText);
                            weatherForecast.setmRainfallProb(rainfallProbText);
                            weatherForecast.setmDust(dustLevelText);
                            weatherForecast.setmSimpleLocation(simpleLocation);
                            weatherForecast.setmLocation(fullLocation);
                            weather.setmWeatherForecast(weatherForecast);
                        }
                        if (resWeatherResultObj.now != null && resWeatherResultObj.soon != null) {
                            // PolicyMaker decides from the now-to-soon icon pair whether a change
                            // is shown. The returned code is only logged and checked for
                            // emptiness; the card itself stores the two icon codes and soon's
                            // message code.
                            String weatherChangedCode = PolicyMaker.getWeatherChangedCode(resWeatherResultObj.now.commonCode, resWeatherResultObj.soon.commonCode);
                            Logger.i("@@@@@ [getRawCurrentWeatherInfo] changed : " + resWeatherResultObj.now.commonCode + " > " + resWeatherResultObj.soon.commonCode);
                            Logger.i("@@@@@ [getRawCurrentWeatherInfo] tempForecastCode : " + weatherChangedCode);
                            if (!Utils.isEmptyString(weatherChangedCode)) {
                                WeatherChanged weatherChanged = new WeatherChanged();
                                weatherChanged.setmChangedIconCode(resWeatherResultObj.soon.commonCode);
                                weatherChanged.setmIconCode(resWeatherResultObj.now.commonCode);
                                weatherChanged.setmMessageCode(resWeatherResultObj.soon.messageCode);
                                weatherChanged.setmCurrentIconCode(currentIconCode);
                                weatherChanged.setmTemperature(temperatureText);
                                weatherChanged.setmRainfallProb(rainfallProbText);
                                weatherChanged.setmDust(dustLevelText);
                                weatherChanged.setmSimpleLocation(simpleLocation);
                                weatherChanged.setmLocation(fullLocation);
                                weather.setmWeatherChanged(weatherChanged);
                            }
                        }
                        // Each raw alert is filtered by its cmdCode, and its value text is chosen
                        // by its varCode.
                        if (resWeatherResultObj.alertList != null) {
                            ArrayList<ResWeatherResultAlertObj> alertList = resWeatherResultObj.alertList;
                            ArrayList weatherAlertList = new ArrayList();
                            Logger.i("@@@@@ [getRawCurrentWeatherInfo] tempAlertList.size() : " + alertList.size());
                            for (ResWeatherResultAlertObj resWeatherResultAlertObj : alertList) {
                                // Alerts keep the response order; an alert whose cmdCode
                                // PolicyMaker rejects is dropped without a trace.
                                if (PolicyMaker.isEnableShowAlert(resWeatherResultAlertObj.cmdCode)) {
                                    WeatherAlert weatherAlert = new WeatherAlert();
                                    weatherAlert.setmCurrentIconCode(currentIconCode);
                                    // The value text uses the raw response strings, not the
                                    // rounded ones. For example, varCode 3 puts temperature.tmin
                                    // as sent into weather_alert3, and varCode 9 uses the dust
                                    // level string from above.
                                    weatherAlert.setmValue(getAlertValueText(resWeatherResultAlertObj.varCode, resWeatherResultObj.temperature, dustLevel, resWeatherResultObj.current));
                                    weatherAlert.setmTemperature(temperatureText);
                                    weatherAlert.setmRainfallProb(rainfallProbText);
                                    weatherAlert.setmDust(dustLevelText);
                                    weatherAlert.setmMessageCode(resWeatherResultAlertObj.messageCode);
                                    weatherAlert.setmSimpleLocation(simpleLocation);
                                    weatherAlert.setmLocation(fullLocation);
                                    weatherAlertList.add(weatherAlert);
                                }
                            }
                            Logger.i("@@@@@ [getRawCurrentWeatherInfo] after test code weatherAlertList.size() : " + weatherAlertList.size());
                            // When every alert is filtered out, no alert list is set on the
                            // Weather, so an empty list is never handed on.
                            if (weatherAlertList.size() > 0)
                                weather.setmWeatherAlertList(weatherAlertList);
                        }
                        ArrayList<WeatherDetailDaily> dailyList = new ArrayList();
                        // A null dailyList is replaced by an empty one, so the detail always
                        // receives a daily list, possibly empty.
                        for (ResWeatherResultDailyObj resWeatherResultDailyObj : resWeatherResultObj.dailyList != null ? resWeatherResultObj.dailyList : new ArrayList<ResWeatherResultDailyObj>()) {
                            WeatherDetailDaily weatherDetailDaily = new WeatherDetailDaily();
                            // DateUtil turns the raw day value into a weekday label using the
                            // context.
                            weatherDetailDaily.setmDay(DateUtil.getDayOfWeek(mContext, resWeatherResultDailyObj.day));
                            weatherDetailDaily.setmIconCode(resWeatherResultDailyObj.commonCode);
                            // Daily titles use the same code-to-title mapping as the current
                            // weather.
                            weatherDetailDaily.setmTitle(getWeatherTitleText(resWeatherResultDailyObj.commonCode));
                            try {
                                Context context = mContext;
                                int degreeFormatId = R.string.weather_temperature_degree;
                                // Daily temperatures are cast to int, which cuts toward zero
                                // instead of rounding. tmax "26.5" shows 26 and tmin "-3.7" shows
                                // -3, while getIntegerString would give 27 and -4 for the same
                                // strings.
                                float maxTemp = Float.parseFloat(resWeatherResultDailyObj.tmax);
                                weatherDetailDaily.setmMaxTemp(String.format(context.getString(degreeFormatId), new Object[] { String.valueOf((int)maxTemp) }));
                                float minTemp = Float.parseFloat(resWeatherResultDailyObj.tmin);
                                weatherDetailDaily.setmMinTemp(String.format(mContext.getString(degreeFormatId), new Object[] { String.valueOf((int)minTemp) }));
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            dailyList.add(weatherDetailDaily);
                        }
                        // Detail and daily list are attached only inside the non-null result
                        // branch.
                        weatherDetail.setmDailyList(dailyList);
                        weather.setmWeatherDetail(weatherDetail);
                    }
                }
                // Delivered only when a listener is set; without one, the built Weather is
                // dropped.
                if (mContextDataComposerListener != null)
                    mContextDataComposerListener.onResult(weather, Define.RequestType.WEATHER);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a Volley error the busy flag is lowered and the listener gets null rather
                // than an empty Weather.
                isCollectingNow = false;
                Logger.i("@@@@@ [getRawCurrentWeatherInfo] volleyError.getMessage() : " + volleyError.getMessage());
                if (mContextDataComposerListener != null)
                    mContextDataComposerListener.onResult(null, Define.RequestType.WEATHER);
            }
        });
    }

    /**
     * Key names for the debug preference values read by TestWeatherModel. Each matches a key that
     * initData puts into one of its maps; for example, ALERT12 selects the sample alert built with
     * varCode 12.
     */
    public interface DebugWeatherModelKey {
        public static final String ALERT1 = "ALERT1";

        public static final String ALERT12 = "ALERT12";

        public static final String ALERT2 = "ALERT2";

        public static final String ALERT3 = "ALERT3";

        public static final String ALERT4 = "ALERT4";

        public static final String ALERT5 = "ALERT5";

        public static final String ALERT6 = "ALERT6";

        public static final String ALERT7 = "ALERT7";

        public static final String ALERT8 = "ALERT8";

        public static final String ALERT9 = "ALERT9";

        public static final String CHANGED1 = "CHANGED1";

        public static final String CHANGED2 = "CHANGED2";

        public static final String CHANGED3 = "CHANGED3";

        public static final String CHANGED4 = "CHANGED4";

        public static final String CHANGED5 = "CHANGED5";

        public static final String CHANGED6 = "CHANGED6";

        public static final String DUST1 = "DUST1";

        public static final String DUST2 = "DUST2";

        public static final String DUST3 = "DUST3";

        public static final String DUST4 = "DUST4";

        public static final String FORECAST3 = "FORECAST3";

        public static final String FORECAST4 = "FORECAST4";

        public static final String FORECAST5 = "FORECAST5";

        public static final String FORECAST6 = "FORECAST6";

        public static final String FORECAST7 = "FORECAST7";

        public static final String FORECAST8 = "FORECAST8";
    }

    /**
     * Rounds a numeric string to the nearest whole number with Math.round, so "21.6" gives "22",
     * "26.5" gives "27" and "-2.5" gives "-2". Input that does not parse, null included, is caught
     * and gives "", which the text helpers then turn into an empty text.
     */
    private String getIntegerString(String value) {
        String str;
        try {
            str = String.valueOf(Math.round(Double.parseDouble(value)));
        } catch (Exception exception) {
            exception.printStackTrace();
            str = "";
        }
        return str;
    }

    /**
     * Puts the value into the weather_temperature_degree format. It returns an empty string for an
     * empty value or a missing context, so callers get text, not an exception.
     */
    private String getTemperatureText(String value) {
        String str;
        if (!Utils.isEmptyString(value) && mContext != null) {
            str = String.format(mContext.getString(R.string.weather_temperature_degree), new Object[] { value });
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Same pattern with weather_rainfall_probability; callers pass values that are already
     * rounded, such as "35".
     */
    private String getRainfallProbabilityText(String value) {
        String str;
        if (!Utils.isEmptyString(value) && mContext != null) {
            str = String.format(mContext.getString(R.string.weather_rainfall_probability), new Object[] { value });
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Same pattern with weather_rainfall; the caller has already mapped a rounded "0" to an empty
     * text before this point.
     */
    private String getRainfallText(String value) {
        String str;
        if (!Utils.isEmptyString(value) && mContext != null) {
            str = String.format(mContext.getString(R.string.weather_rainfall), new Object[] { value });
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Maps the numeric dust level to its label, with every level other than 1, 2 or 3 falling back
     * to the level-0 string.
     */
    private String getDustLevelText(int level) {
        String str;
        if (level == 1) {
            str = mContext.getString(R.string.weather_dust_level1);
        } else if (level == 2) {
            str = mContext.getString(R.string.weather_dust_level2);
        } else if (level == 3) {
            str = mContext.getString(R.string.weather_dust_level3);
        } else {
            str = mContext.getString(R.string.weather_dust_level0);
        }
        return str;
    }

    /**
     * Turns a weather common code into a localized title in two steps: the code string selects a
     * small number, and that number selects the string resource. An empty code returns "" at once.
     */
    private String getWeatherTitleText(String code) {
        String str;
        if (Utils.isEmptyString(code)) {
            str = "";
        } else {
            byte titleType;
            // Codes are matched exactly, so case matters. An unlisted code sets -1, which reaches
            // the default branch below and gives "".
            switch (code) {
                default:
                    titleType = -1;
                    break;
                case "Tornado":
                    titleType = 17;
                    break;
                case "Windy":
                    titleType = 11;
                    break;
                case "Typhoon":
                    titleType = 18;
                    break;
                case "Rain":
                    titleType = 4;
                    break;
                case "RainOrSnow":
                    titleType = 6;
                    break;
                case "ThunderStorm":
                    titleType = 8;
                    break;
                case "Snow":
                    titleType = 5;
                    break;
                case "Muddy":
                    titleType = 3;
                    break;
                case "Lightning":
                    titleType = 7;
                    break;
                case "Hail":
                    titleType = 16;
                    break;
                case "Hot":
                    titleType = 15;
                    break;
                case "Foggy":
                    titleType = 12;
                    break;
                case "Dust":
                    titleType = 9;
                    break;
                case "Cold":
                    titleType = 14;
                    break;
                case "Clear":
                    titleType = 0;
                    break;
                case "Cloudy":
                    titleType = 2;
                    break;
            }
            // Each number picks one weather_title string; for example, "Hail" gives 16 and then
            // the hail title. -1 and any number without a case give an empty title.
            switch (titleType) {
                default:
                    str = "";
                    break;
                case 18:
                    str = mContext.getString(R.string.weather_title_typhoon);
                    break;
                case 17:
                    str = mContext.getString(R.string.weather_title_tornado);
                    break;
                case 16:
                    str = mContext.getString(R.string.weather_title_hail);
                    break;
                case 15:
                    str = mContext.getString(R.string.weather_title_hot);
                    break;
                case 14:
                    str = mContext.getString(R.string.weather_title_cold);
                    break;
                case 12:
                    str = mContext.getString(R.string.weather_title_foggy);
                    break;
                case 11:
                    str = mContext.getString(R.string.weather_title_windy);
                    break;
                case 9:
                    str = mContext.getString(R.string.weather_title_dust);
                    break;
                case 8:
                    str = mContext.getString(R.string.weather_title_thunderstorm);
                    break;
                case 7:
                    str = mContext.getString(R.string.weather_title_lightning);
                    break;
                case 6:
                    str = mContext.getString(R.string.weather_title_rainorsnow);
                    break;
                case 5:
                    str = mContext.getString(R.string.weather_title_snow);
                    break;
                case 4:
                    str = mContext.getString(R.string.weather_title_rain);
                    break;
                case 3:
                    str = mContext.getString(R.string.weather_title_muddy);
                    break;
                case 2:
                    str = mContext.getString(R.string.weather_title_cloudy);
                    break;
                case 0:
                    str = mContext.getString(R.string.weather_title_clear);
                    break;
            }
        }
        return str;
    }

    /**
     * Formats epoch millis with the pattern from weather_time_text_format through DateUtil.
     */
    private String getTimeText(long millis) {
        return DateUtil.getMillisToTime(millis, mContext.getString(R.string.weather_time_text_format));
    }

    /**
     * Builds the value text for one alert from its varCode, reading a different field for each
     * code.
     */
    private String getAlertValueText(int varCode, ResWeatherResultTemperatureObj temperature, String dustLevel, ResWeatherCurrentObj current) {
        String str;
        // Codes 1, 5, 6 and 7 show wind speed; 2 and 8 show precipitation; 4 shows humidity; 3 and
        // 12 show the minimum and maximum temperature; 9 shows the dust level. Each uses its own
        // weather_alert string, and an unknown code or a missing field gives "".
        switch (varCode) {
            default:
                str = "";
                break;
            // The check runs first. On success the case breaks out with the formatted text;
            // otherwise it falls through to the empty text below.
            case 8:
                if (current != null && !Utils.isEmptyString(current.precipitation)) {
                    str = mContext.getString(R.string.weather_alert8);
                    str = String.format(str, new Object[] { current.precipitation });
                    break;
                }
                str = "";
                break;
            case 7:
                if (current != null && !Utils.isEmptyString(current.wspd)) {
                    str = mContext.getString(R.string.weather_alert7);
                    str = String.format(str, new Object[] { current.wspd });
                    break;
                }
                str = "";
                break;
            case 6:
                if (current != null && !Utils.isEmptyString(current.wspd)) {
                    str = mContext.getString(R.string.weather_alert6);
                    str = String.format(str, new Object[] { current.wspd });
                    break;
                }
                str = "";
                break;
            case 5:
                if (current != null && !Utils.isEmptyString(current.wspd)) {
                    str = mContext.getString(R.string.weather_alert5);
                    str = String.format(str, new Object[] { current.wspd });
                    break;
                }
                str = "";
                break;
            case 4:
                if (current != null && !Utils.isEmptyString(current.humidity)) {
                    str = mContext.getString(R.string.weather_alert4);
                    str = String.format(str, new Object[] { current.humidity });
                    break;
                }
                str = "";
                break;
            case 3:
                // The temperature-based codes test the other way round, returning "" as soon as
                // the block or its field is missing.
                if (temperature == null || Utils.isEmptyString(temperature.tmin)) {
                    str = "";
                    break;
                }
                str = mContext.getString(R.string.weather_alert3);
                str = String.format(str, new Object[] { temperature.tmin });
                break;
            case 2:
                if (current != null && !Utils.isEmptyString(current.precipitation)) {
                    str = mContext.getString(R.string.weather_alert2);
                    str = String.format(str, new Object[] { current.precipitation });
                    break;
                }
                str = "";
                break;
            case 1:
                if (current != null && !Utils.isEmptyString(current.wspd)) {
                    str = mContext.getString(R.string.weather_alert1);
                    str = String.format(str, new Object[] { current.wspd });
                    break;
                }
                str = "";
                break;
            case 12:
                if (temperature == null || Utils.isEmptyString(temperature.tmax)) {
                    str = "";
                    break;
                }
                str = mContext.getString(R.string.weather_alert12);
                str = String.format(str, new Object[] { temperature.tmax });
                break;
            case 9:
                if (Utils.isEmptyString(dustLevel)) {
                    str = "";
                    break;
                }
                str = mContext.getString(R.string.weather_alert9);
                str = String.format(str, new Object[] { dustLevel });
                break;
        }
        return str;
    }

    /**
     * Debug sample model. As an inner, non-static class it needs a WeatherCollector instance, and
     * it uses that instance's context and text helpers to build cards shaped like parsed ones.
     */
    public class TestWeatherModel {
        /**
         * Each map goes from a DebugWeatherModelKey name to a sample card; the constructor fills
         * all four through initData.
         */
        public HashMap<String, WeatherAlert> testWeatherAlertMap = new HashMap<>();

        public HashMap<String, WeatherChanged> testWeatherChangedMap = new HashMap<>();

        public HashMap<String, WeatherDust> testWeatherDustMap = new HashMap<>();

        public HashMap<String, WeatherForecast> testWeatherForecastMap = new HashMap<>();

        public TestWeatherModel() {
            initData();
        }

        /**
         * Assembles a Weather from the debug preferences, with each non-empty key picking one card
         * from its map. A key missing from its map gives null, which is set as is; null alert
         * entries are likewise added to the list.
         */
        public Weather getTestWeatherModel() {
            Weather weather = new Weather();
            // The changed, dust and forecast preferences each hold one key; the alert preference
            // holds several, split by Utils.csvToArrayList.
            String changedKey = DFPreferenceUtil.DFPreference.COMMON.getStringValue(mContext, DFPreferenceUtil.DFPrefKey.DEBUG_WEATHER_CHANGED.key());
            if (!Utils.isEmptyString(changedKey))
                weather.setmWeatherChanged(testWeatherChangedMap.get(changedKey));
            String dustKey = DFPreferenceUtil.DFPreference.COMMON.getStringValue(mContext, DFPreferenceUtil.DFPrefKey.DEBUG_WEATHER_DUST.key());
            if (!Utils.isEmptyString(dustKey))
                weather.setmWeatherDust(testWeatherDustMap.get(dustKey));
            String forecastKey = DFPreferenceUtil.DFPreference.COMMON.getStringValue(mContext, DFPreferenceUtil.DFPrefKey.DEBUG_WEATHER_FORECAST.key());
            if (!Utils.isEmptyString(forecastKey))
                weather.setmWeatherForecast(testWeatherForecastMap.get(forecastKey));
            String alertKeys = DFPreferenceUtil.DFPreference.COMMON.getStringValue(mContext, DFPreferenceUtil.DFPrefKey.DEBUG_WEATHER_ALERT.key());
            if (!Utils.isEmptyString(alertKeys)) {
                ArrayList<String> alertKeyList = Utils.csvToArrayList(alertKeys);
                ArrayList<WeatherAlert> alertList = new ArrayList();
                for (String key : alertKeyList)
                    alertList.add(testWeatherAlertMap.get(key));
                weather.setmWeatherAlertList(alertList);
            }
            // No detail part is set here, so only the chosen cards appear in the returned Weather.
            return weather;
        }

        /**
         * Builds every sample from one fixed temperature and current-conditions sample, so all
         * cards share the same temperature, rainfall probability and place names. Calling it again
         * replaces the entries under the same keys.
         */
        public void initData() {
            ResWeatherResultTemperatureObj resWeatherResultTemperatureObj = new ResWeatherResultTemperatureObj();
            resWeatherResultTemperatureObj.tc = "21";
            resWeatherResultTemperatureObj.tmax = "26.5";
            resWeatherResultTemperatureObj.tmin = "15";
            // tc "21" is formatted without rounding, which gives the same text rounding would for
            // a whole number.
            String temperatureText = getTemperatureText(resWeatherResultTemperatureObj.tc);
            String sampleValue = "20";
            // "20" passes through getIntegerString unchanged (20.0 rounds to 20) and becomes the
            // rainfall probability text of every sample card.
            String rainfallProbText = getRainfallProbabilityText(getIntegerString(sampleValue));
            WeatherDust dust1 = new WeatherDust();
            dust1.setmCurrentIconCode("Clear");
            dust1.setmTemperature(temperatureText);
            dust1.setmRainfallProb(rainfallProbText);
            // Dust samples DUST1 to DUST4 use levels 0 to 3 and dust values 10, 30, 50 and 70 in
            // the weather_dust_value format.
            dust1.setmDust(getDustLevelText(0));
            String dustValueFormat = mContext.getString(R.string.weather_dust_value);
            dust1.setmValue(String.format(dustValueFormat, new Object[] { Integer.valueOf(10) }));
            dust1.setmMessageCode("WEADUS0001");
            dust1.setmSimpleLocation("예시동");
            dust1.setmLocation("예시시 예시구 예시동");
            WeatherDust dust2 = new WeatherDust();
            dust2.setmCurrentIconCode("Clear");
            dust2.setmTemperature(temperatureText);
            dust2.setmRainfallProb(rainfallProbText);
            dust2.setmDust(getDustLevelText(1));
            dust2.setmValue(String.format(mContext.getString(R.string.weather_dust_value), new Object[] { Integer.valueOf(30) }));
            dust2.setmMessageCode("WEADUS0002");
            dust2.setmSimpleLocation("예시동");
            dust2.setmLocation("예시시 예시구 예시동");
            WeatherDust dust3 = new WeatherDust();
            dust3.setmCurrentIconCode("Clear");
            dust3.setmTemperature(temperatureText);
            dust3.setmRainfallProb(rainfallProbText);
            dust3.setmDust(getDustLevelText(2));
            dust3.setmValue(String.format(mContext.getString(R.string.weather_dust_value), new Object[] { Integer.valueOf(50) }));
            dust3.setmMessageCode("WEADUS0003");
            dust3.setmSimpleLocation("예시동");
            dust3.setmLocation("예시시 예시구 예시동");
            WeatherDust dust4 = new WeatherDust();
            dust4.setmCurrentIconCode("Clear");
            dust4.setmTemperature(temperatureText);
            dust4.setmRainfallProb(rainfallProbText);
            dust4.setmDust(getDustLevelText(3));
            dust4.setmValue(String.format(mContext.getString(R.string.weather_dust_value), new Object[] { Integer.valueOf(70) }));
            dust4.setmMessageCode("WEADUS0004");
            dust4.setmSimpleLocation("예시동");
            dust4.setmLocation("예시시 예시구 예시동");
            testWeatherDustMap.put("DUST1", dust1);
            testWeatherDustMap.put("DUST2", dust2);
            testWeatherDustMap.put("DUST3", dust3);
            testWeatherDustMap.put("DUST4", dust4);
            // With these current conditions, alerts 1, 5, 6 and 7 show wspd "10", alerts 2 and 8
            // show precipitation "15", and alert 4 shows humidity "44". precProb is not read by
            // any alert.
            ResWeatherCurrentObj resWeatherCurrentObj = new ResWeatherCurrentObj();
            resWeatherCurrentObj.humidity = "44";
            resWeatherCurrentObj.precipitation = "15";
            resWeatherCurrentObj.precProb = "2.6";
            resWeatherCurrentObj.wspd = "10";
            WeatherAlert alert1 = new WeatherAlert();
            alert1.setmCurrentIconCode("Clear");
            // Each alert sample takes its value from getAlertValueText with its own varCode. For
            // example, varCode 3 gives tmin "15" and varCode 12 gives tmax "26.5", unrounded,
            // while varCode 9 uses "20" as the dust level.
            alert1.setmValue(getAlertValueText(1, resWeatherResultTemperatureObj, sampleValue, resWeatherCurrentObj));
            alert1.setmTemperature(temperatureText);
            alert1.setmRainfallProb(rainfallProbText);
            // The alert, forecast and changed samples store the raw string "20" in their dust
            // field, not a getDustLevelText label.
            alert1.setmDust(sampleValue);
            alert1.setmMessageCode("WEAALE0001");
            alert1.setmSimpleLocation("예시동");
            alert1.setmLocation("예시시 예시구 예시동");
            WeatherAlert alert2 = new WeatherAlert();
            alert2.setmCurrentIconCode("Clear");
            alert2.setmValue(getAlertValueText(2, resWeatherResultTemperatureObj, sampleValue, resWeatherCurrentObj));
            alert2.setmTemperature(temperatureText);
            alert2.setmRainfallProb(rainfallProbText);
            alert2.setmDust(sampleValue);
            alert2.setmMessageCode("WEAALE0009");
            alert2.setmSimpleLocation("예시동");
            alert2.setmLocation("예시시 예시구 예시동");
            WeatherAlert alert3 = new WeatherAlert();
            alert3.setmCurrentIconCode("Clear");
            alert3.setmValue(getAlertValueText(3, resWeatherResultTemperatureObj, sampleValue, resWeatherCurrentObj));
            alert3.setmTemperature(temperatureText);
            alert3.setmRainfallProb(rainfallProbText);
            alert3.setmDust(sampleValue);
            alert3.setmMessageCode("WEAALE0017");
            alert3.setmSimpleLocation("예시동");
            alert3.setmLocation("예시시 예시구 예시동");
            WeatherAlert alert4 = new WeatherAlert();
            alert4.setmCurrentIconCode("Clear");
            alert4.setmValue(getAlertValueText(4, resWeatherResultTemperatureObj, sampleValue, resWeatherCurrentObj));
            alert4.setmTemperature(temperatureText);
            alert4.setmRainfallProb(rainfallProbText);
            alert4.setmDust(sampleValue);
            alert4.setmMessageCode("WEAALE0025");
            alert4.setmSimpleLocation("예시동");
            alert4.setmLocation("예시시 예시구 예시동");
            WeatherAlert alert5 = new WeatherAlert();
            alert5.setmCurrentIconCode("Clear");
            alert5.setmValue(getAlertValueText(5, resWeatherResultTemperatureObj, sampleValue, resWeatherCurrentObj));
            alert5.setmTemperature(temperatureText);
            alert5.setmRainfallProb(rainfallProbText);
            alert5.setmDust(sampleValue);
            alert5.setmMessageCode("WEAALE0033");
            alert5.setmSimpleLocation("예시동");
            alert5.setmLocation("예시시 예시구 예시동");
            WeatherAlert alert6 = new WeatherAlert();
            alert6.setmCurrentIconCode("Clear");
            alert6.setmValue(getAlertValueText(6, resWeatherResultTemperatureObj, sampleValue, resWeatherCurrentObj));
            alert6.setmTemperature(temperatureText);
            alert6.setmRainfallProb(rainfallProbText);
            alert6.setmDust(sampleValue);
            alert6.setmMessageCode("WEAALE0041");
            alert6.setmSimpleLocation("예시동");
            alert6.setmLocation("예시시 예시구 예시동");
            WeatherAlert alert7 = new WeatherAlert();
            alert7.setmCurrentIconCode("Clear");
            alert7.setmValue(getAlertValueText(7, resWeatherResultTemperatureObj, sampleValue, resWeatherCurrentObj));
            alert7.setmTemperature(temperatureText);
            alert7.setmRainfallProb(rainfallProbText);
            alert7.setmDust(sampleValue);
            alert7.setmMessageCode("WEAALE0049");
            alert7.setmSimpleLocation("예시동");
            alert7.setmLocation("예시시 예시구 예시동");
            WeatherAlert alert8 = new WeatherAlert();
            alert8.setmCurrentIconCode("Clear");
            alert8.setmValue(getAlertValueText(8, resWeatherResultTemperatureObj, sampleValue, resWeatherCurrentObj));
            alert8.setmTemperature(temperatureText);
            alert8.setmRainfallProb(rainfallProbText);
            alert8.setmDust(sampleValue);
            alert8.setmMessageCode("WEAALE0057");
            alert8.setmSimpleLocation("예시동");
            alert8.setmLocation("예시시 예시구 예시동");
            WeatherAlert alert9 = new WeatherAlert();
            alert9.setmCurrentIconCode("Clear");
            alert9.setmValue(getAlertValueText(9, resWeatherResultTemperatureObj, sampleValue, resWeatherCurrentObj));
            alert9.setmTemperature(temperatureText);
            alert9.setmRainfallProb(rainfallProbText);
            alert9.setmDust(sampleValue);
            alert9.setmMessageCode("WEAALE0065");
            alert9.setmSimpleLocation("예시동");
            alert9.setmLocation("예시시 예시구 예시동");
            WeatherAlert alert12 = new WeatherAlert();
            alert12.setmCurrentIconCode("Clear");
            alert12.setmValue(getAlertValueText(12, resWeatherResultTemperatureObj, sampleValue, resWeatherCurrentObj));
            alert12.setmTemperature(temperatureText);
            alert12.setmRainfallProb(rainfallProbText);
            alert12.setmDust(sampleValue);
            alert12.setmMessageCode("WEAALE0073");
            alert12.setmSimpleLocation("예시동");
            alert12.setmLocation("예시시 예시구 예시동");
            testWeatherAlertMap.put("ALERT1", alert1);
            testWeatherAlertMap.put("ALERT2", alert2);
            testWeatherAlertMap.put("ALERT3", alert3);
            testWeatherAlertMap.put("ALERT4", alert4);
            testWeatherAlertMap.put("ALERT5", alert5);
            testWeatherAlertMap.put("ALERT6", alert6);
            testWeatherAlertMap.put("ALERT7", alert7);
            testWeatherAlertMap.put("ALERT8", alert8);
            testWeatherAlertMap.put("ALERT9", alert9);
            testWeatherAlertMap.put("ALERT12", alert12);
            // The forecast samples differ only in icon and message code; all report Clear as the
            // current icon.
            WeatherForecast forecast3 = new WeatherForecast();
            forecast3.setmIconCode("Rain");
            forecast3.setmMessageCode("WEASTA0003");
            forecast3.setmCurrentIconCode("Clear");
            forecast3.setmTemperature(temperatureText);
            forecast3.setmRainfallProb(rainfallProbText);
            forecast3.setmDust(sampleValue);
            forecast3.setmSimpleLocation("예시동");
            forecast3.setmLocation("예시시 예시구 예시동");
            WeatherForecast forecast4 = new WeatherForecast();
            forecast4.setmIconCode("Snow");
            forecast4.setmMessageCode("WEASTA0004");
            forecast4.setmCurrentIconCode("Clear");
            forecast4.setmTemperature(temperatureText);
            forecast4.setmRainfallProb(rainfallProbText);
            forecast4.setmDust(sampleValue);
            forecast4.setmSimpleLocation("예시동");
            forecast4.setmLocation("예시시 예시구 예시동");
            WeatherForecast forecast5 = new WeatherForecast();
            forecast5.setmIconCode("RainOrSnow");
            forecast5.setmMessageCode("WEASTA0005");
            forecast5.setmCurrentIconCode("Clear");
            forecast5.setmTemperature(temperatureText);
            forecast5.setmRainfallProb(rainfallProbText);
            forecast5.setmDust(sampleValue);
            forecast5.setmSimpleLocation("예시동");
            forecast5.setmLocation("예시시 예시구 예시동");
            WeatherForecast forecast6 = new WeatherForecast();
            forecast6.setmIconCode("Muddy");
            forecast6.setmMessageCode("WEASTA0006");
            forecast6.setmCurrentIconCode("Clear");
            forecast6.setmTemperature(temperatureText);
            forecast6.setmRainfallProb(rainfallProbText);
            forecast6.setmDust(sampleValue);
            forecast6.setmSimpleLocation("예시동");
            forecast6.setmLocation("예시시 예시구 예시동");
            WeatherForecast forecast7 = new WeatherForecast();
            forecast7.setmIconCode("Lightning");
            forecast7.setmMessageCode("WEASTA0007");
            forecast7.setmCurrentIconCode("Clear");
            forecast7.setmTemperature(temperatureText);
            forecast7.setmRainfallProb(rainfallProbText);
            forecast7.setmDust(sampleValue);
            forecast7.setmSimpleLocation("예시동");
            forecast7.setmLocation("예시시 예시구 예시동");
            WeatherForecast forecast8 = new WeatherForecast();
            forecast8.setmIconCode("ThunderStorm");
            forecast8.setmMessageCode("WEASTA0008");
            forecast8.setmCurrentIconCode("Clear");
            forecast8.setmTemperature(temperatureText);
            forecast8.setmRainfallProb(rainfallProbText);
            forecast8.setmDust(sampleValue);
            forecast8.setmSimpleLocation("예시동");
            forecast8.setmLocation("예시시 예시구 예시동");
            testWeatherForecastMap.put("FORECAST3", forecast3);
            testWeatherForecastMap.put("FORECAST4", forecast4);
            testWeatherForecastMap.put("FORECAST5", forecast5);
            testWeatherForecastMap.put("FORECAST6", forecast6);
            testWeatherForecastMap.put("FORECAST7", forecast7);
            testWeatherForecastMap.put("FORECAST8", forecast8);
            // Each changed sample pairs a starting icon with a later one. CHANGED1 and CHANGED2
            // share a message code and differ in the starting and current icon, Clear versus
            // Cloudy.
            WeatherChanged changed1 = new WeatherChanged();
            changed1.setmChangedIconCode("Rain");
            changed1.setmIconCode("Clear");
            changed1.setmMessageCode("WEASTA0035");
            changed1.setmCurrentIconCode("Clear");
            changed1.setmTemperature(temperatureText);
            changed1.setmRainfallProb(rainfallProbText);
            changed1.setmDust(sampleValue);
            changed1.setmSimpleLocation("예시동");
            changed1.setmLocation("예시시 예시구 예시동");
            WeatherChanged changed2 = new WeatherChanged();
            changed2.setmChangedIconCode("Rain");
            changed2.setmIconCode("Cloudy");
            changed2.setmMessageCode("WEASTA0035");
            changed2.setmCurrentIconCode("Cloudy");
            changed2.setmTemperature(temperatureText);
            changed2.setmRainfallProb(rainfallProbText);
            changed2.setmDust(sampleValue);
            changed2.setmSimpleLocation("예시동");
            changed2.setmLocation("예시시 예시구 예시동");
            WeatherChanged changed3 = new WeatherChanged();
            changed3.setmChangedIconCode("Snow");
            changed3.setmIconCode("Clear");
            changed3.setmMessageCode("WEASTA0036");
            changed3.setmCurrentIconCode("Clear");
            changed3.setmTemperature(temperatureText);
            changed3.setmRainfallProb(rainfallProbText);
            changed3.setmDust(sampleValue);
            changed3.setmSimpleLocation("예시동");
            changed3.setmLocation("예시시 예시구 예시동");
            WeatherChanged changed4 = new WeatherChanged();
            changed4.setmChangedIconCode("RainOrSnow");
            changed4.setmIconCode("Clear");
            changed4.setmMessageCode("WEASTA0037");
            changed4.setmCurrentIconCode("Clear");
            changed4.setmTemperature(temperatureText);
            changed4.setmRainfallProb(rainfallProbText);
            changed4.setmDust(sampleValue);
            changed4.setmSimpleLocation("예시동");
            changed4.setmLocation("예시시 예시구 예시동");
            WeatherChanged changed5 = new WeatherChanged();
            changed5.setmChangedIconCode("Lightning");
            changed5.setmIconCode("Clear");
            changed5.setmMessageCode("WEASTA0039");
            changed5.setmCurrentIconCode("Clear");
            changed5.setmTemperature(temperatureText);
            changed5.setmRainfallProb(rainfallProbText);
            changed5.setmDust(sampleValue);
            changed5.setmSimpleLocation("예시동");
            changed5.setmLocation("예시시 예시구 예시동");
            WeatherChanged changed6 = new WeatherChanged();
            changed6.setmChangedIconCode("ThunderStorm");
            changed6.setmIconCode("Clear");
            changed6.setmMessageCode("WEASTA0040");
            changed6.setmCurrentIconCode("Clear");
            changed6.setmTemperature(temperatureText);
            changed6.setmRainfallProb(rainfallProbText);
            changed6.setmDust(sampleValue);
            changed6.setmSimpleLocation("예시동");
            changed6.setmLocation("예시시 예시구 예시동");
            // These keys match the DebugWeatherModelKey constants, so preference values written
            // with those names resolve here.
            testWeatherChangedMap.put("CHANGED1", changed1);
            testWeatherChangedMap.put("CHANGED2", changed2);
            testWeatherChangedMap.put("CHANGED3", changed3);
            testWeatherChangedMap.put("CHANGED4", changed4);
            testWeatherChangedMap.put("CHANGED5", changed5);
            testWeatherChangedMap.put("CHANGED6", changed6);
        }
    }
}
