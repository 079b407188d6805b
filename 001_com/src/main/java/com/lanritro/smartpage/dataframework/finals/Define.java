/*
 * Holds the data framework's shared constants as static final fields, grouped by topic into nested
 * classes such as request types, weather and contents codes, message codes, update timings and
 * result statuses. No method or instance state is declared; callers read values by qualified names
 * like Define.Weather.WeatherCommonCode.RAIN. Every field is a compile-time constant, so its value
 * is copied into each class that uses it, and code built against an old value keeps it until
 * rebuilt.
 */
package com.lanritro.smartpage.dataframework.finals;

public class Define {

    public static final String   AIRLOGAGENT_ACCESSKEY = "LAUNCHERPLANET";
    public static final String   WEAHTER_GATE_ACCESS_KEY = "LAUNCHERPLANET";

    /**
     * 14 * 1000 evaluates to 14000 at compile time; the two timeouts below use the same
     * count-times-1000 form.
     */
    public static final int UI_REFRESH_TIMEOUT = 14 * 1000;

    public static final int PREPARE_GAME_TIMEOUT = 5 * 1000;
    public static final int LOCATION_TIMEOUT = 8 * 1000;

    /**
     * The coordinates are double literals cast to float, which keeps only about seven significant
     * digits, so the stored values may differ slightly from the literals.
     */
    public static final float DEFAULT_LATITUDE = (float)37.566128;
    public static final float DEFAULT_LONGITUDE = (float)126.98788;

    /**
     * Android application package names for map apps; a package name has to match character for
     * character.
     */
    public class MapPkg {

        public static final String GOOGLE_MAP = "com.google.android.apps.maps";
        public static final String NAVER_MAP = "com.nhn.android.nmap";
        public static final String DAUM_MAP = "net.daum.android.map";

        public static final String TMAP = "com.skt.skaf.l001mtm091";

    }

    /**
     * Request type numbers 1 to 9, one per kind of request; they overlap with Message.RequestType,
     * so an int alone doesn't say which set it came from.
     */
    public class RequestType {

        public static final int ANNIVERSARY = 1;
        public static final int MISSED_CALL = 2;
        public static final int NEXT_EVENT = 3;
        public static final int NEWS = 4;
        public static final int CONTENTS = 5;
        public static final int WEATHER = 6;

        public static final int NATE_NEWS_SISA = 7;
        public static final int NATE_NEWS_ENT = 8;
        public static final int NATE_NEWS_SPORTS = 9;

    }

    public class NewNateNewsType {

        public static final String SISA = "NATNEW0001";
        public static final String ENT = "NATNEW0002";
        public static final String SPORTS = "NATNEW0003";

    }

    public class GameType {

        public static final String GAME_TYPE_TREX = "trex.htm";
        public static final String GAME_TYPE_ROCK = "rock.htm";

    }

    public class Agree {

        public static final int AGREE_CREATE = 0;
        public static final int AGREE_WITHDRAW = 1;
        public static final int AGREE_INFO = 2;

    }

    public class IntentActionScheme {

        /**
         * BackgroundTaskAlarmManager sets this action on the broadcast it schedules and looks the
         * broadcast up again by it, so an alarm registered under an older action is no longer
         * found by stop or isRegistered.
         */
        public static final String ACTION_DF_BACKGROUND_TASK = "com.lanritro.smartpage.dataframework.action.task.background";
        /**
         * 0x1001 is 4097, the same number as ResultStatus.SUCCEED; the two are separate constants
         * and nothing here ties them together.
         */
        public static final int ACTION_DF_BACKGROUND_TASK_ID = 0x1001;

    }

    public class Weather {

        public class WeatherChangedCode {
            public static final String WEASCE0001 = "WEASCE0001";
            public static final String WEASCE0002 = "WEASCE0002";
            public static final String WEASCE0003 = "WEASCE0003";
            public static final String WEASCE0004 = "WEASCE0004";
            public static final String WEASCE0005 = "WEASCE0005";
            public static final String WEASCE0006 = "WEASCE0006";
        }

        /**
         * Alert command numbers are not consecutive: 1, 3, 5 and 6 are defined, and 2 and 4 are
         * not.
         */
        public class WeatherAlertCmdCode {
            public static final int ANNOUNCEMENT = 1;
            public static final int EXTENSION = 3;
            public static final int REPLACE_ANNOUNCEMENT = 5;
            public static final int CORRECTION = 6;
        }

        public class WeatherForecastCode {

            public static final int DISABLE_FORECAST = 0x0000;
            public static final int TODAY_FORECAST = 0x0001;
            public static final int TOMORROW_FORECAST = 0x0002;

        }

        public class WeatherCommonCode {

            /**
             * Condition words in mixed case; String.equals is case-sensitive, so a value such as
             * "rain" won't match RAIN, and RAIN_OR_SNOW has no spaces.
             */
            public static final String WINDY = "Windy";
            public static final String DUST = "Dust";
            public static final String FOGGY = "Foggy";
            public static final String MUDDY = "Muddy";
            public static final String TYPHOON = "Typhoon";
            public static final String TORNADO = "Tornado";
            public static final String HOT = "Hot";
            public static final String COLD = "Cold";

            public static final String CLEAR = "Clear";
            public static final String RAIN = "Rain";
            public static final String RAIN_OR_SNOW = "RainOrSnow";
            public static final String SNOW = "Snow";
            public static final String HAIL = "Hail";
            public static final String LIGHTNING = "Lightning";
            public static final String THUNDERSTORM = "ThunderStorm";
            public static final String CLOUDY = "Cloudy";
        }
    }

    public class Contents {

        public class Type {
            /**
             * Declaration order doesn't follow the numeric suffixes, since NEWS is 0001 and
             * CONTENTS is 0002.
             */
            public static final String CONTENTS = "CTSPVD0002";
            public static final String GAME = "CTSPVD0003";
            public static final String NEWS = "CTSPVD0001";
            public static final String FORTUNE = "CTSPVD0004";
            public static final String NEW_NATE_NEWS = "CTSPVD0005";
        }

        public class BoxType {
            public static final String CTSBXT0001 = "CTSBXT0001";
            public static final String CTSBXT0002 = "CTSBXT0002";
            public static final String CTSBXT0003 = "CTSBXT0003";
            public static final String CTSBXT0004 = "CTSBXT0004";
            public static final String CTSBXT0005 = "CTSBXT0005";
            public static final String CTSBXT0006 = "CTSBXT0006";
            public static final String CTSBXT0007 = "CTSBXT0007";
            public static final String CTSBXT0008 = "CTSBXT0008";
            public static final String CTSBXT0009 = "CTSBXT0009";
            public static final String CTSBXT0010 = "CTSBXT0010";
            public static final String NEWRAN0001 = "NEWRAN0001";
            public static final String NEWRAN0002 = "NEWRAN0002";
            public static final String NEWRAN0003 = "NEWRAN0003";
        }

        public class ContentsIconCode {
            public static final String FUN = "CTSICO0001";
            public static final String HUMOR = "CTSICO0002";
            public static final String KING = "CTSICO0003";
            public static final String NEWS = "CTSICO0004";
            public static final String PHOTO = "CTSICO0005";
            public static final String SHOPPING = "CTSICO0006";
            public static final String STAR = "CTSICO0007";
            public static final String TRAVEL = "CTSICO0008";
            public static final String TV = "CTSICO0009";
            public static final String VIDEO = "CTSICO0010";
        }

        public class ItemType {
            /**
             * Item type labels are upper case and contain a space, such as "TO READ", so they must
             * be matched exactly.
             */
            public static final String TO_LISTEN = "TO LISTEN";
            public static final String TO_READ = "TO READ";
            public static final String TO_WATCH = "TO WATCH";
        }

    }

    public class Message {

        public class RequestType {
            public static final int FROM_CONTEXT_REQUEST = 1;
            public static final int FROM_CONTENTS_REQUEST = 2;
            public static final int FROM_REFRESH_REQUEST = 3;
        }

        public class Code {
            /**
             * Each string equals its field name; the title and event entries are plain words,
             * while the rest are six letters plus four digits.
             */
            public static final String TITLE_ANNIVERSARY = "TITLE_ANNIVERSARY";
            public static final String TITLE_BIRTHDAY = "TITLE_BIRTHDAY";

            public static final String SCHNEX0001 = "SCHNEX0001";
            public static final String SCHNEX0002 = "SCHNEX0002";
            public static final String SCHNEX0003 = "SCHNEX0003";

            public static final String CONMIS0001 = "CONMIS0001";
            public static final String CONMIS0002 = "CONMIS0002";
            public static final String CONMIS0003 = "CONMIS0003";
            public static final String CONMIS0004 = "CONMIS0004";

            public static final String CMNTIM0001 = "CMNTIM0001";
            public static final String CMNTIM0002 = "CMNTIM0002";
            public static final String CMNTIM0003 = "CMNTIM0003";
            public static final String CMNTIM0004 = "CMNTIM0004";
            public static final String CMNTIM0005 = "CMNTIM0005";

            public static final String CMNANN0001 = "CMNANN0001";
            public static final String CMNANN0002 = "CMNANN0002";

            public static final String EVENT_ALL_DAY = "EVENT_ALL_DAY";
            public static final String EVENT_ALL_DAY_TOMMOROW = "EVENT_ALL_DAY_TOMMOROW";
        }

    }

    public class Data {

        public static final String CACHE_FILE = "CACHE_FILE.txt";
        public static final String UPDATED_TIME = "UPDATED_TIME";

        /**
         * Worked values: 30*60*1000 = 1,800,000 (30 minutes), 24*60*60*1000 = 86,400,000 (one
         * day), 90*60*1000 = 5,400,000 (90 minutes).
         */
        public static final long UPDATE_INTERVAL_WEATHER = 30 * 60 * 1000;              // ms
        /**
         * The product is computed in int, then widened to long; 86,400,000 fits, but factors
         * passing 2,147,483,647 would overflow before widening without an L suffix.
         */
        public static final long UPDATE_INTERVAL_MESSAGE = 24 * 60 * 60 * 1000;         // ms
        public static final long UPDATE_INTERVAL_CONTENTS = 90 * 60 * 1000;             // ms

        /**
         * BackgroundTaskAlarmManager passes this to setRepeating as milliseconds, so the alarm
         * repeats every 1,800,000 ms, the same length as UPDATE_INTERVAL_WEATHER but stored as
         * int.
         */
        public static final int BACKGROUND_TASK_INTERVAL = 30 * 60 * 1000;

    }

    public class ResultStatus {

        /**
         * Status values 0x1001 to 0x1004, that is 4097 to 4100; none is 0, so a zero or default
         * int matches no status.
         */
        public static final int SUCCEED = 0x1001;
        public static final int TIMEOUT = 0x1002;
        public static final int NETWORK_ERROR = 0x1003;
        public static final int ERROR = 0x1004;

    }



}
