/*
 * Shared constants for the viewer: flags, request and permission codes, and numbered groups for
 * card types, surface states, media kinds, image ratios, refresh scope and weather status. Values
 * overlap across groups, so a number has meaning only within its own group.
 */
package com.lanritro.smartpage.viewer.common;

import com.lanritro.smartpage.viewer.fortune.ContainerFactory.ContainerType;

public class ViewerConstants {
    public static final String PKG_NAME = "com.lanritro.smartpage.viewer";
    public static final String NEWRAN0001 = "NEWRAN0001";
    public static final String NEWRAN0002 = "NEWRAN0002";
    public static final String NEWRAN0003 = "NEWRAN0003";
    public static final String COMMON = "COMMON";
    public static final String YOUTUBE_URL = "www.youtube.com";

    public static final long POSTONDELAY_TIME = 500;

    /**
     * Static final primitives and strings are inlined into the classes that use them, so changing
     * these flags or codes means rebuilding those classes too; CONTAINER_TYPE, an enum value, is
     * not inlined.
     */
    public static final boolean IS_TEST_WEATHER_CODE = false;
    public static final boolean IS_CHANGE_CARD_BY_BACKPRESS = false;

    public static final boolean IS_USER_LOCAL_THUMBNAIL = false;
    public static final int NETWORK_AIRMODE = 0;
    public static final int NETWORK_DISCONNECT = 1;
    public static final int NETWORK_ERROR = 2;

    public static final ContainerType CONTAINER_TYPE = ContainerType.REAL;

    /**
     * REQUEST_PERMISSIONS, the CALL_PERMISSION codes, the PAGE_REQ ids and the request codes at
     * the end all have different values.
     */
    public static final int REQUEST_PERMISSIONS = 100;

    public static final int CALL_PERMISSION_BY_SP = 0x1000;
    public static final int CALL_PERMISSION_BY_LP = 0x1001;
    public static final int CALL_PERMISSION_BY_SV = 0x1002;

    /**
     * 0xB0 is the Unicode degree sign.
     */
    public static final char DEGREE_UNIT = 0xb0;

    public static final int PAGE_REQ_ID_SP_PERMISSION = 0x8887;
    public static final int PAGE_REQ_ID_SP_TERM = 0x8888;

    /**
     * The header is -1, context cards run 1 to 10, then title 100, news 200 to 202, content 300 to
     * 306 and the 400 group; no two card types share a value.
     */
    public static final int CARD_HEADER_TYPE = -1;
    public static final int CARD_CONTEXT_DEFAULT_TYPE = 1;
    public static final int CARD_CONTEXT_MISSEDCALL_TYPE = 2;
    public static final int CARD_CONTEXT_WEATHER_SPECIAL_TYPE = 3;
    public static final int CARD_CONTEXT_WEATHER_DUST_TYPE = 4;
    public static final int CARD_CONTEXT_ANNIVERSARY_TYPE = 5;
    public static final int CARD_CONTEXT_WEATHER_CHANGE_TYPE = 6;
    public static final int CARD_CONTEXT_SCHEDULE_TYPE = 7;
    public static final int CARD_CONTEXT_WEATHER_FORECAST_TYPE = 8;
    public static final int CARD_CONTEXT_EXTENDVIEW_TYPE = 9;
    public static final int CARD_CONTEXT_DEFAULTTEXT_TYPE = 10;

    public static final int CARD_TITLE_TYPE = 100;

    public static final int CARD_NEWS_TYPE1 = 200;
    public static final int CARD_NEWS_TYPE2 = 201;
    public static final int CARD_NEWS_TYPE3 = 202;
    public static final int CARD_CONTENT_TYPE1 = 300;
    public static final int CARD_CONTENT_TYPE2 = 301;
    public static final int CARD_CONTENT_TYPE3 = 302;
    public static final int CARD_CONTENT_TYPE4 = 303;
    public static final int CARD_CONTENT_TYPE5 = 304;
    public static final int CARD_CONTENT_FORTUNE = 305;
    public static final int CARD_CONTENT_GAME = 306;

    public static final int CARD_CONTENT_NATENEWS_TYPE1 = 400;
    /**
     * Each ITEM_COUNT_PER_PAGE value goes with the type just above it and is a count, not a card
     * type.
     */
    public static final int CARD_CONTENT_NATENEWS_TYPE1_ITEM_COUNT_PER_PAGE = 5;
    public static final int CARD_CONTENT_NATENEWS_TYPE2 = 401;
    public static final int CARD_CONTENT_NATENEWS_TYPE2_ITEM_COUNT_PER_PAGE = 4;
    public static final int CARD_CONTENT_NATENEWS_TYPE3 = 402;
    public static final int CARD_CONTENT_NATENEWS_TYPE3_ITEM_COUNT_PER_PAGE = 5;

    public static final int HIDE_SURFACE = 0;
    public static final int SHOW_SURFACE = 1;
    public static final int BLUR_SURFACE = 2;

    public static final int TEXT_TYPE = 0;
    public static final int PHOTO_TYPE = 1;
    public static final int VIDEO_TYPE = 2;

    /**
     * These continue at 3 and 4 after VIDEO_TYPE, so they stay distinct from the text, photo and
     * video values.
     */
    public static final int APPICONIMAGE = 3;
    public static final int TITLEICON = 4;

    public static final int IMAGE1X1 = 0;
    public static final int IMAGE2X1 = 1;
    public static final int IMAGE3X1 = 2;

    /**
     * REFRESH_ALL is its own value 2, not the bitwise union of context 0 and content 1, which
     * would be 1.
     */
    public static final int REFRESH_CONTEXT = 0;
    public static final int REFRESH_CONTENT = 1;
    public static final int REFRESH_ALL     = 2;

    /**
     * Weather status codes run from 0 to 5.
     */
    public static final int WEATHER_STATUS_CLOUD = 0;
    public static final int WEATHER_STATUS_RAIN = 1;
    public static final int WEATHER_STATUS_SNOW = 2;
    public static final int WEATHER_STATUS_RAINSNOW = 3;
    public static final int WEATHER_STATUS_LIGHT = 4;
    public static final int WEATHER_STATUS_RAINLIGHT = 5;

    public static final int REQUEST_CODE_SMART_PAGE_TERM = 0x9998;
    public static final int REQUEST_CODE_WEATHER_DETAIL = 0x9999;
    public static final int REQUEST_FORTUNE_DETAIL = 0x9997;
}
