/*
 * Holds the analytics event names and parameter values the viewer reports, and turns a tapped card
 * or a chosen map app into its event name. A static map, filled once when the class loads, ties
 * card simple class names and map app package names to event constants. getEventName looks a key
 * up in it, first adding a today or tomorrow suffix for the forecast card according to the current
 * half of the day.
 */
package com.lanritro.smartpage.viewer.common;

import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.contents.card.header.DefaultCard;
import com.lanritro.smartpage.viewer.contents.card.header.WeatherChangeCard;
import com.lanritro.smartpage.viewer.contents.card.header.WeatherDustCard;
import com.lanritro.smartpage.viewer.contents.card.header.WeatherForecastCard;
import com.lanritro.smartpage.viewer.contents.card.header.WeatherSpecialCard;

import java.util.Calendar;
import java.util.HashMap;

public class AnalyticsEvents {
    /**
     * Header card tap events; the static map below links each one to its card class.
     */
    public static final String WEATHER_ALARM_TAP = "WeatherAlarm_Tap";
    public static final String DEFAULT_WEATHER_TAP = "Default_Weather_Tap";
    public static final String DUST_ALARM_TAP = "DustAlarm_Tap";
    public static final String WEATHER_CHANGE_TAP = "WeatherChange_Tap";
    public static final String TODAY_FORECAST_TAP = "TodayForecast_Tap";
    public static final String TOMORROW_FORECAST_TAP = "TomorrowForecast_Tap";

    public static final String NEXT_EVENT_TAP = "NextEvent_Tap";

    /**
     * Event for opening a map, with RunMap as its parameter key and the four names below as
     * values; the static map ties each value to a map app package name.
     */
    public static final String NEXT_EVENT_MAP_TAP = "NextEvent_Map_Tap";
    public static final String NEXT_EVENT_MAP_TAP_KEY = "RunMap";
    public static final String NEXT_EVENT_MAP_TAP_TMAP = "Tmap";
    public static final String NEXT_EVENT_MAP_TAP_NAVER_MAP = "NaverMap";
    public static final String NEXT_EVENT_MAP_TAP_DAUM_MAP = "DaumMap";
    public static final String NEXT_EVENT_MAP_TAP_GOOGLE_MAP = "GoogleMap";


    public static final String BDAY_CALL_TAP = "Bday_Call_Tap";
    public static final String BDAY_CONTACTS_TAP = "Bday_Contacts_Tap";
    public static final String BDAY_MESSAGE_TAP = "Bday_Message_Tap";
    public static final String MISSED_CALL_CALLBACK_TAP = "MissedCall_CallBack_Tap";
    public static final String MISSED_CALL_MESSAGEBACK_TAP = "MissedCall_MessageBack_Tap";
    public static final String DEFAULT_MESSAGE_TAP = "Default_Message_Tap";

    public static final String NEWS_RANK_SPORTS = "News_rank_sports";
    public static final String NEWS_RANK_ENTER = "News_rank_enter";
    public static final String NEWS_RANK_SISA = "News_rank_sisa";
    public static final String NEWS_READ = "News_Read";
    /**
     * Parameter keys named under News_Read.
     */
    public static final String NEWS_READ_PARAM_ARTICLE = "article";
    public static final String NEWS_READ_PARAM_NAVIGATION = "navigation";
    public static final String CONTEXT_READ = "Context_Read";
    public static final String CONTENT_READ = "Content_Read";
    public static final String CONTENT_SHARE = "Content_Share";

    public static final String SMART_PAGE_AGREED = "SmartPage_Agreed";
    public static final String SMART_PAGE_VISIT = "SmartPage_Visit";

    public static final String SHOW_MORE_TAP = "ShowMore_Tap";
    public static final String CLOSE_MORE_TAP = "CloseMore_Tap";

    public static final String SMARTPAGE_USE = "SmartPage_Use";
    public static final String HOME_PRESS_TO_SMART_PAGE = "home_press_to_SmartPage";
    public static final String HOME_PRESS_TO_LAUNCHER = "home_press_to_Launcher";
    public static final String SPFORTUNE_VIEW = "SPFortune_View";
    public static final String SPFORTUNE_INPUT = "SPFortune_Input";

    public static final String SPGAME_MENUCLICK = "SPGame_menuclick";
    /**
     * Values named under SPGame_menuclick; the other SPGAME groups below follow the same pattern
     * of an event name followed by its values.
     */
    public static final String SPGAME_MENUCLICK_FIRST = "first";
    public static final String SPGAME_MENUCLICK_SECOND = "second";
    public static final String SPGAME_MENUCLICK_THIRD = "third";
    public static final String SPGAME_MENUCLICK_NICKNAME = "nickname";
    public static final String SPGAME_USER = "SPGame_User";
    public static final String SPGAME_1PLAY = "SPGame_1Play";
    public static final String SPGAME_1PLAY_PLAY = "Play";
    public static final String SPGAME_1PLAY_CHARACTER = "Character";
    public static final String SPGAME_2PLAY = "SPGame_2Play";
    public static final String SPGAME_2PLAY_START = "start";
    public static final String SPGAME_3PLAY = "SPGame_3Play";
    public static final String SPGAME_3PLAY_BOOK = "book";
    public static final String SPGAME_3PLAY_LOTTO = "lotto";
    public static final String SPGAME_3PLAY_BOOK_START = "book_start";
    public static final String SPGAME_3PLAY_BOOK_HOME = "book_home";
    public static final String SPGAME_3PLAY_LOTTO_START = "lotto_start";
    public static final String SPGAME_3PLAY_LOTTO_HOME = "lotto_home";

    public static final String PULL_TO_REFRESH = "PullToRefresh";
    public static final String BACK_PRESS_TO_LAUNCHER = "back_press_to_Launcher";

    public static final String SMART_PAGE1_AGREED = "SmartPage1_Agreed";
    public static final String SMART_PAGE1_VISIT = "SmartPage1_Visit";

    /**
     * Written only in the static initializer and read by getEventName; card keys come from
     * getSimpleName at run time, so lookups must pass the card class's current simple name.
     */
    private static HashMap<String, String> eventNames = new HashMap<>();

    static {
        eventNames.put(DefaultCard.class.getSimpleName(), DEFAULT_WEATHER_TAP);
        eventNames.put(WeatherSpecialCard.class.getSimpleName(), WEATHER_ALARM_TAP);
        eventNames.put(WeatherDustCard.class.getSimpleName(), DUST_ALARM_TAP);
        eventNames.put(WeatherChangeCard.class.getSimpleName(), WEATHER_CHANGE_TAP);
        // The forecast card has only these suffixed keys, so a lookup with its bare simple name
        // finds nothing unless getEventName adds the suffix first.
        eventNames.put(WeatherForecastCard.class.getSimpleName() + "_TODAY", TODAY_FORECAST_TAP);
        eventNames.put(WeatherForecastCard.class.getSimpleName() + "_TOMORROW", TOMORROW_FORECAST_TAP);

        // Package-name keys share the map with class-name keys; a simple class name has no dots,
        // so the two kinds cannot collide.
        eventNames.put("com.skt.skaf.l001mtm091", NEXT_EVENT_MAP_TAP_TMAP);
        eventNames.put("com.nhn.android.nmap", NEXT_EVENT_MAP_TAP_NAVER_MAP);
        eventNames.put("net.daum.android.map", NEXT_EVENT_MAP_TAP_DAUM_MAP);
        eventNames.put("com.google.android.apps.maps", NEXT_EVENT_MAP_TAP_GOOGLE_MAP);

    }

    /**
     * Returns null for a null, empty or unlisted key. For the forecast card, at 09:30 AM_PM is AM,
     * so the key becomes WeatherForecastCard_TODAY and the result TodayForecast_Tap; at 15:00 it
     * becomes WeatherForecastCard_TOMORROW and the result TomorrowForecast_Tap.
     */
    public static String getEventName(String card) {

        if(!Utils.isEmptyString(card) && WeatherForecastCard.class.getSimpleName().equals(card)){
            // Uses the default time zone, so the switch from today to tomorrow happens at local
            // noon.
            Calendar calendar = Calendar.getInstance();
            boolean isAM = calendar.get(Calendar.AM_PM) == Calendar.AM;
            if(!isAM) {
                card += "_TOMORROW";
            } else {
                card += "_TODAY";
            }
        }

        return eventNames.get(card);
    }
}
