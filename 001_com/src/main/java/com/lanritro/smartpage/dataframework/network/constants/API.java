/*
 * Holds the constants the network layer shares: JSON field keys grouped by response kind, base
 * hosts, request URLs built from those hosts, logging names and result codes. The response classes
 * in this package take their @SerializedName values from Key, so a key string here decides which
 * JSON field fills which Java field. Url strings are joined from Domain at compile time. Some of
 * them carry %s slots that callers fill with String.format before sending.
 */
package com.lanritro.smartpage.dataframework.network.constants;

/**
 * Serves only as a namespace. Every field in an interface is implicitly public static final and
 * every nested interface is implicitly static, so a caller reads these constants without
 * implementing anything.
 */
public interface API {

    interface Key {

        /**
         * Each group repeats common keys such as RESULT, so a response class can take all its
         * names from one group. Equal strings in different groups are still separate constants and
         * can be changed one at a time.
         */
        interface Agree{
            String RESULT = "result";
            String MSG = "msg";
            String DATE = "date";
            String DEVICE_ID = "deviceId";
            String DEVICE_ID_WITHOUT_SIM = "deviceIdWithMissingSim";
        }

        interface CommonMsg {
            String RESULT = "result";
            String DEFAULT_LOCALE = "defaultLocale";
        }

        interface Contents {
            String RESULT = "result";
            String ID = "id";
            String ICON_UPLOADED = "iconUploaded";
            String ICON_IMAGE_URL = "iconImageUrl";
            String ORDER = "order";
            String TITLE_URL = "titleUrl";
            String TYPE = "type";
            String CATEGORY = "category";
            String CONTENTS_TYPE = "contentsType";
            String IS_APP = "isApp";
            String ONESTORE_PID = "oneStorePID";
            String CONTENTS_URL = "contentsURL";
            String TITLE = "title";
            String TAG_LIST = "tagList";
            String THUMBNAIL_URL = "thumbnailUrl";
            String ONE_BY_ONE_THUMBNAIL_URL = "oneByOneThumbnailUrl";
            String NEWS_ID = "newsID";
            String CONTENTS = "contents";
            String CONTENTS_TEMPLATE = "contentsTemplate";
            String DEFAULT_LOCALE = "defaultLocale";
            String EXTERNAL_LINK = "externalLink";   // 외부링크 지원
        }

        /**
         * All the weather response classes share this group, so one key, such as COMMON_CODE or
         * MESSAGE_CODE, is reused inside several nested JSON objects.
         */
        interface Weather {
            String RESULT = "result";
            String COMMON_CODE = "commonCode";
            String MESSAGE_CODE = "messageCode";
            String ALERT_LIST = "alertList";
            String CMD_CODE = "cmdCode";
            String STRESS_CODE = "stressCode";
            String VAR_CODE = "varCode";
            String LOCATION = "location";
            String STATE = "state";
            String CITY = "city";
            String VILLAGE = "village";

            String TEMPERATURE = "temperature";
            String TC = "tc";
            String TMAX = "tmax";
            String TMIN = "tmin";

            String DUST = "dust";
            String VALUE = "value";
            String LEVEL = "level";

            String CURRENT = "current";
            String PREC_PROB = "precProb";
            String PRECIPITAION = "precipitation";
            String WSPD = "wspd";
            String HUMIDITY = "humidity";

            String DAILY = "daily";
            String DAY = "day";
            String DATE = "date";
            String DAILY_LIST = "dailyList";

            String HOURLY = "hourly";
            String DATE_TIME = "dateTime";
            String HOURLY_LIST = "hourlyList";

            String NOW = "now";
            String TODAY = "today";
            String TOMORROW = "tomorrow";
            String SOON = "soon";

            String STATUS = "status";

            String LATITUDE = "latitude";
            String LONGITUDE = "longitude";
            /**
             * Holds the same string as PREC_PROB, so a field annotated with either constant maps
             * to the same JSON key.
             */
            String PREPROB = "precProb";
        }

        interface News {
            String THUMBNAIL_URL = "thumbnail_url";
            String URL = "url";
            String TITLE = "title";
            String CATEGORY = "category";
            String SUBCATEGORY = "subcategory";
            String EXCERPT = "excerpt";
            String TAGS = "tags";
            
            /**
             * These four keys name the category arrays in the news reply, and ResNewsObj maps each
             * one to its own list.
             */
            String SISA = "sisa";
            String TV = "tv";
            String SPORTS = "sports";
            String ENT = "ent";
        }

        interface Game {
            String RESULT = "result";
            String DATA = "data";
            String DEVICE_ID = "deviceId";
            String PLAYER_IDX = "playerIdx";
            String NICKNAME = "nickname";
            String SCORE = "score";
            String MSG = "msg";
            String PLAYER_HEIGHEST = "playerHighest";
            String TOP_RECORDS = "topRecords";
            String COUNT = "count";
            String PLAY_TIME = "playTime";
            String GAME_ID =   "gameId";
            String GAME_COIN = "gameCoin";
        }
    }

    /**
     * The hosts have no trailing slash, because every Url path starts with a slash. ENDPOINT_API
     * and ENDPOINT_API_SERVICE hold the same host, so URLs built from either one reach the same
     * server.
     */
    interface Domain {
        String ENDPOINT_API ="https://spapi.app.example";
        String ENDPOINT_API_STAGE = "https://spapi-stg.app.example";
        String ENDPOINT_WEATHER = "https://weather.app.example";
        String ENDPOINT_API_TEST = "https://weather-dev.app.example";
        String ENDPOINT_API_SERVICE = "https://spapi.app.example";
    }

    /**
     * Every value is a constant expression, so the compiler copies it into each class that reads
     * it. After a host or path is edited, those classes must be recompiled as well.
     */
    interface Url {
        String COMMON_MSG = API.Domain.ENDPOINT_API + "/spapi/message/getMessages";
        /**
         * The newagree group and the agree group below share one host and differ only in the path
         * segment that comes before the action name.
         */
        String AGREE_INFO = API.Domain.ENDPOINT_API_SERVICE + "/spapi/newagree/info";
        String AGREE_CREATE = API.Domain.ENDPOINT_API_SERVICE+ "/spapi/newagree/create";
        String AGREE_WITHDRAW = API.Domain.ENDPOINT_API_SERVICE + "/spapi/newagree/withdraw";

        String AGREE_INFO_4_0 = API.Domain.ENDPOINT_API_SERVICE + "/spapi/agree/info";         // 개인정보 마케팅 동의 여부 전송
        String AGREE_CREATE_4_0 = API.Domain.ENDPOINT_API_SERVICE+ "/spapi/agree/create";      // 개인정보 마케팅 동의/비동의 처리
        String AGREE_WITHDRAW_4_0 = API.Domain.ENDPOINT_API_SERVICE + "/spapi/agree/withdraw"; // 개인정보 마케팅 동의 철회 처리

        /**
         * These news URLs are written out in full and do not use Domain, so changing the hosts
         * above leaves them unchanged. The three rank URLs differ only in the cate query value.
         */
        String NEWS = "http://m.news.nate.com/launcher/api";
        String WEATHER_INFO = API.Domain.ENDPOINT_WEATHER + "/weather/weather/sp/current";

        String CONTENTS = API.Domain.ENDPOINT_API_SERVICE + "/spapi/contents/getContentsLayout";
        String NEW_NATE_NEWS_SISA = "http://m.news.nate.com/Api/Launcher/RankXml?cate=sisa";
        String NEW_NATE_NEWS_SPORTS = "http://m.news.nate.com/Api/Launcher/RankXml?cate=spo";
        String NEW_NATE_NEWS_ENT = "http://m.news.nate.com/Api/Launcher/RankXml?cate=ent";

        String GAME_CREATE_PLAYER = API.Domain.ENDPOINT_API +"/spapi/smartgame/player";
        /**
         * The single %s is filled by String.format and is not URL-encoded here. For example,
         * String.format(GAME_RESET_PLAYER_INFO, "7") ends in /spapi/smartgame/player/7/reset. The
         * get and update URLs hold the same string.
         */
        String GAME_GET_PLAYER_INFO = API.Domain.ENDPOINT_API +"/spapi/smartgame/player/%s";
        String GAME_UPDATE_PLAYER_INFO = API.Domain.ENDPOINT_API +"/spapi/smartgame/player/%s";
        String GAME_RESET_PLAYER_INFO = API.Domain.ENDPOINT_API +"/spapi/smartgame/player/%s/reset";
        String GAME_RECORD = API.Domain.ENDPOINT_API +"/spapi/smartgame/game/%s/recordgame";
        /**
         * Takes two arguments in order: the game path segment, then the deviceId query value. If
         * the second argument is left out, String.format throws MissingFormatArgumentException.
         */
        String GAME_TOPRECORD = API.Domain.ENDPOINT_API +"/spapi/smartgame/game/%s/toprecord?deviceId=%s";
        String GAME_ADD_COIN = API.Domain.ENDPOINT_API +"/spapi/smartgame/player/%s/addcoin";
        String GAME_SUB_COIN = API.Domain.ENDPOINT_API +"/spapi/smartgame/player/%s/subcoin";
    }

    /**
     * Declared as a class rather than an interface, so each constant spells out public static
     * final. Its strings are separate from the Key groups, even where the text matches, as with
     * CATEGORY.
     */
    class AirLogEvent {
        // box names
        public static final String CONTENTS_BOX = "smartpage_contents";
        public static final String NEWS_BOX = "smartpage_news";
        public static final String CONTEXT_BOX = "smartpage_context";

        // keys
        public static final String SMARTPAGE_DAU = "smartpage_access";

        /**
         * These key names are lower snake_case, unlike the camelCase keys in the Key groups.
         */
        public static final String ACCESS_TIME = "access_time";

        public static final String CATEGORY = "category";
        public static final String TYPE = "type";
        public static final String BOX_ID = "box_id";
        public static final String BOX_NAME = "box_name";

        public static final String CONTENTS_NAME = "contents_name";
        public static final String CONTENTS_ID = "contents_id";
        public static final String CONTENTS_TYPE = "contents_type";

        public static final String NEWS_TITLE = "news_title";
        public static final String TAGS = "tags";
        public static final String CATEGORY1 = "category1";
        public static final String CATEGORY2 = "category2";
        public static final String CATEGORY3 = "category3";

        // types
        public static final String CTX001 = "CTX001";
        /**
         * As with CTX001, the value of each type code is the same text as its constant name.
         */
        public static final String CTX002 = "CTX002";
        public static final String CTX003 = "CTX003";
        public static final String CTX004 = "CTX004";
        public static final String CTX005 = "CTX005";
        public static final String CTX006 = "CTX006";
        public static final String CTX007 = "CTX007";
    }

    /**
     * Success is the only positive code, and each failure has its own negative value. An int field
     * that Gson leaves unset because its key is missing stays 0, which matches none of these
     * codes.
     */
    interface ResultCode {
        int SUCCEED = 1;
        int ERROR = -1;
        int NOT_FOUND_DEVICE_ID = -5;
        int DUPLICATED_DEVICE_ID = -6;
        int TIMEOUT  = -9999;
    }
}
