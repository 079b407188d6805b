/*
 * Holds a shared vocabulary of string constants and has no logic of its own. The constants fall
 * into action names in a verb.object or verb.object.qualifier form, entity type names in a TYPE or
 * TYPE.SUBTYPE form, request field keys, category words, short code strings, and values for one
 * external app: package names, a minimum version number and store and web strings. Most single
 * values are public static final Strings. String arrays gather related actions or entity types so
 * a whole family can be tested as one set, and the DOMAINS enum names five domains. No state is
 * shared and no call order applies. The rules to keep are that values stay distinct where they
 * must be told apart, and that each array stays in step with the constants it gathers.
 */
package com.skt.prod.voice.engine;

/**
 * Turns off all warnings for the class. No constructor is declared, so the default public one
 * exists, but every member is static and nothing here reads instance state.
 */
@SuppressWarnings("all")
public class Constants {

    /**
     * This is a key name, not a token, written in lower snake_case like the request keys further
     * down.
     */
    public static final String ACCESS_TOKEN = "access_token";

    /**
     * ALARM_SET's value "set.alarm" is a prefix of ALARM_SET_REPEAT's "set.alarm.repeat", so a
     * startsWith test on the first accepts both, and only exact equality separates a plain set
     * from a repeating one.
     */
    public static final String ALARM_SET = "set.alarm";
    public static final String ALARM_SET_REPEAT = "set.alarm.repeat";
    public static final String ALARM_ASK = "ask.alarm";
    public static final String ALARM_CANCEL = "cancel.alarm";
    public static final String ALARM_REMOVE = "remove.alarm";
    public static final String ALARM_STOP = "stop.alarm";
    /**
     * Built from the constants above, so changing an alarm value changes the array too. As with
     * every array here, final fixes only the reference: an element written by any code changes
     * what all readers see.
     */
    public static final String[] ALARM_ALL = {
            ALARM_SET,
            ALARM_SET_REPEAT,
            ALARM_ASK,
            ALARM_CANCEL,
            ALARM_REMOVE,
            ALARM_STOP
    };

    /**
     * Timer actions reuse the alarm verbs (set, ask, cancel, stop) with a different object, so
     * "set.timer" and "set.alarm" differ only after the first dot, and timers have no repeat
     * variant.
     */
    public static final String TIMER_SET = "set.timer";
    public static final String TIMER_ASK = "ask.timer";
    public static final String TIMER_CANCEL = "cancel.timer";
    public static final String TIMER_STOP = "stop.timer";
    public static final String[] TIMER_ALL = {
            TIMER_SET,
            TIMER_ASK,
            TIMER_CANCEL,
            TIMER_STOP
    };

    /**
     * Launcher actions do not share one verb or object (run, set and clean all appear), so the
     * group can only be recognised through LAUNCHER_ALL, not by a common prefix.
     */
    public static final String LAUNCHER_SETTING_MENU = "run.setting_menu";
    public static final String LAUNCHER_MENU = "run.menu";
    public static final String LAUNCHER_SET_BACKGROUND = "set.background.random";
    public static final String LAUNCHER_SEARCH = "run.search_menu";
    public static final String LAUNCHER_CLEAN_MEMORY = "clean.memory";
    public static final String[] LAUNCHER_ALL = {
            LAUNCHER_SETTING_MENU,
            LAUNCHER_MENU,
            LAUNCHER_SET_BACKGROUND,
            LAUNCHER_SEARCH,
            LAUNCHER_CLEAN_MEMORY
    };

    /**
     * None of the four app-launch actions appears in any array in this class. APP_LAUNCH's value
     * "launch.app" is a prefix of the other three, so these must be compared exactly.
     */
    public static final String APP_LAUNCH_CAMERA = "launch.app.camera";
    public static final String APP_LAUNCH_GALLERY = "launch.app.gallery";
    public static final String APP_LAUNCH_SHORTCUT = "launch.app.shortcut";
    public static final String APP_LAUNCH = "launch.app";

    /**
     * WEATHER is the root name, and the last four constants are made by appending to it, e.g.
     * WEATHER + ".dust" gives "ask.weather.dust". Concatenating constants is itself a constant
     * expression, so the result is fixed when the class is built.
     */
    public static final String WEATHER = "ask.weather";
    public static final String WEATHER_TEMPERATURE = "ask.weather.temperature";
    public static final String WEATHER_RAINFALL = "ask.weather.rainfall";
    public static final String WEATHER_SNOWFALL = WEATHER + ".snowfall";
    public static final String WEATHER_DUST = WEATHER + ".dust";
    public static final String WEATHER_AIR = WEATHER + ".air_quality";
    public static final String WEATHER_HUMIDITY = WEATHER + ".humidity";

    /**
     * Unlike the other groups, this array writes six of its seven values as literals instead of
     * naming the constants, so changing a weather constant does not change the array. The literals
     * currently equal WEATHER_TEMPERATURE through WEATHER_HUMIDITY in that order. The trailing
     * comma is legal Java and adds no element, so the length is 7.
     */
    public static final String[] WEATHER_ALL = {
            WEATHER,
            "ask.weather.temperature",
            "ask.weather.rainfall",
            "ask.weather.snowfall",
            "ask.weather.dust",
            "ask.weather.air_quality",
            "ask.weather.humidity",
    };

    /**
     * Entity names are upper case, unlike action names, and these two are single-part types with
     * no dot-separated subtype.
     */
    public static final String ENTITY_LAUNCHER_MENU =  "MENU_TITLE";
    public static final String ENTITY_CONTENT_TYPE = "CONTENT_TYPE";

    /**
     * HOLIDAY_EVENT is a prefix of the other two event actions, the same layout as WEATHER and its
     * variants.
     */
    public static final String HOLIDAY_EVENT = "ask.event";
    public static final String HOLIDAY_EVENT_DATE = "ask.event.date";
    public static final String HOLIDAY_EVENT_WEEKDAY = "ask.event.weekday";
    public static final String[] HOLIDAY_ALL = {
            HOLIDAY_EVENT,
            HOLIDAY_EVENT_DATE,
            HOLIDAY_EVENT_WEEKDAY
    };

    /**
     * These literals equal PHONE_DATE_WEEKDAY, PHONE_CLOCK and PHONE_DATE declared below. Those
     * three constants are left out of PHONE_ALL, so a membership test against PHONE_ALL does not
     * match them while one against DATE_CLOCK does.
     */
    public static final String[] DATE_CLOCK = {
            "ask.date.weekday",
            "ask.clock",
            "ask.date"
    };

    /**
     * Call and message actions pair several verbs (connect, request, send, read, reject, reply,
     * close) with the objects call and msg, so PHONE_CALL and PHONE_CALL_REQUEST are different
     * actions on the same object.
     */
    public static final String PHONE_CALL = "connect.call";
    public static final String PHONE_CALL_REQUEST = "request.call";
    public static final String PHONE_CLOSE = "close.msg";
    public static final String PHONE_MESSAGE = "send.msg";
    public static final String PHONE_READ = "read.msg";
    public static final String PHONE_REJECT = "reject.call";
    public static final String PHONE_REPLY = "reply.msg";
    /**
     * Every volume action starts with "set.volume", which is PHONE_VOLUME itself, and
     * PHONE_VOLUME_LEVEL is a prefix of PHONE_VOLUME_LEVEL_MAX. For example,
     * "set.volume.level.max".startsWith("set.volume.level") is true, so only equals() tells them
     * apart.
     */
    public static final String PHONE_VOLUME_DOWN = "set.volume.down";
    public static final String PHONE_VOLUME_UP = "set.volume.up";
    public static final String PHONE_VOLUME_MAX = "set.volume.max";
    public static final String PHONE_VOLUME_LEVEL = "set.volume.level";
    public static final String PHONE_VOLUME_LEVEL_MAX = "set.volume.level.max";
    public static final String PHONE_VOLUME_MUTE = "set.volume.mute";
    public static final String PHONE_VOLUME = "set.volume";
    /**
     * Each of these seven volume actions also appears in PHONE_ALL, so this array is the volume
     * subset of that larger one.
     */
    public static final String[] PHONE_ACTION_VOLUME = {
            PHONE_VOLUME_UP,
            PHONE_VOLUME_DOWN,
            PHONE_VOLUME_MAX,
            PHONE_VOLUME_LEVEL,
            PHONE_VOLUME_LEVEL_MAX,
            PHONE_VOLUME_MUTE,
            PHONE_VOLUME
    };

    /**
     * Brightness has two naming schemes, adjust.* for dim and brighten and set.brightness.* for
     * down, up, max, level and min. All seven constants are listed in PHONE_ALL.
     */
    public static final String PHONE_DIM_SCREEN = "adjust.dim.screen";
    public static final String PHONE_BRIGHTEN_SCREEN = "adjust.brighten.screen";
    public static final String PHONE_BRIGHTNESS_DOWN = "set.brightness.down";
    public static final String PHONE_BRIGHTNESS_UP = "set.brightness.up";
    public static final String PHONE_BRIGHTNESS_MAX = "set.brightness.max";
    public static final String PHONE_BRIGHTNESS_LEVEL = "set.brightness.level";
    public static final String PHONE_BRIGHTNESS_MIN = "set.brightness.min";

    /**
     * These three values equal the literals in DATE_CLOCK and are absent from PHONE_ALL, so a
     * change here must be copied into DATE_CLOCK by hand.
     */
    public static final String PHONE_DATE = "ask.date";
    public static final String PHONE_DATE_WEEKDAY = "ask.date.weekday";
    public static final String PHONE_CLOCK = "ask.clock";

    /**
     * Device toggles come in pairs whose values differ only in the verb, turn_on against turn_off,
     * with the same object after the dot. Roaming has only a turn_on form, and the blackbox map
     * actions below use the same verb scheme.
     */
    public static final String PHONE_SETMODE = "set.mode";
    public static final String PHONE_SETMODE_ROAMING = "turn_on.roaming";
    public static final String PHONE_TURNOFF_BLUETOOTH = "turn_off.bluetooth";
    public static final String PHONE_TURNOFF_WIFI = "turn_off.wifi";
    public static final String PHONE_TURNOFF_GPS = "turn_off.gps";
    public static final String PHONE_TURNOFF_NFC = "turn_off.nfc";
    public static final String PHONE_TURNOFF_ROTATION = "turn_off.auto_screen_rotation";
    public static final String PHONE_TURNOFF_TETHERING = "turn_off.tethering";
    public static final String PHONE_TURNOFF_LIGHT = "turn_off.light";
    public static final String PHONE_TURNOFF_VIBRATION = "turn_off.vibration";
    public static final String PHONE_TURNOFF_MUTE = "turn_off.mute";
    public static final String PHONE_TURNOFF_RINGING = "turn_off.ringing";
    public static final String PHONE_TURNOFF_SAVER = "turn_off.screen_saver";
    public static final String PHONE_TURNOFF_VOICE_CONTROL = "turn_off.voice_control";
    public static final String PHONE_TURNOFF_MOTION_CONTROL = "turn_off.motion_control";
    public static final String PHONE_TURNOFF_SETTING = "turn_off.setting";
    public static final String PHONE_TURNOFF_DATA = "turn_off.data_network";
    public static final String PHONE_TURNON_BLUETOOTH = "turn_on.bluetooth";
    public static final String PHONE_TURNON_WIFI = "turn_on.wifi";
    public static final String PHONE_TURNON_GPS = "turn_on.gps";
    public static final String PHONE_TURNON_NFC = "turn_on.nfc";
    public static final String PHONE_TURNON_ROTATION = "turn_on.auto_screen_rotation";
    public static final String PHONE_TURNON_TETHERING = "turn_on.tethering";
    public static final String PHONE_TURNON_LIGHT = "turn_on.light";
    public static final String PHONE_TURNON_VIBRATION = "turn_on.vibration";
    public static final String PHONE_TURNON_MUTE = "turn_on.mute";
    public static final String PHONE_TURNON_RINGING = "turn_on.ringing";
    public static final String PHONE_TURNON_SAVER = "turn_on.screen_saver";
    public static final String PHONE_TURNON_VOICE_CONTROL = "turn_on.voice_control";
    public static final String PHONE_TURNON_MOTION_CONTROL = "turn_on.motion_control";
    public static final String PHONE_TURNON_SETTING = "turn_on.setting";
    public static final String PHONE_TURNON_DATA = "turn_on.data_network";

    /**
     * Gathers the call, message, volume, brightness, toggle and mode actions declared above, but
     * not the date and clock queries. A value added to the phone family must also be added here to
     * be found by a membership test.
     */
    public static final String[] PHONE_ALL = {
            PHONE_CALL,
            PHONE_CALL_REQUEST,
            PHONE_MESSAGE,
            PHONE_READ,
            PHONE_REJECT,
            PHONE_REPLY,
            PHONE_CLOSE,
            PHONE_READ,
            PHONE_VOLUME_UP,
            PHONE_VOLUME_DOWN,
            PHONE_VOLUME_MAX,
            PHONE_VOLUME_LEVEL,
            PHONE_VOLUME_LEVEL_MAX,
            PHONE_VOLUME_MUTE,
            PHONE_VOLUME,
            PHONE_DIM_SCREEN,
            PHONE_BRIGHTEN_SCREEN,
            PHONE_BRIGHTNESS_DOWN,
            PHONE_BRIGHTNESS_UP,
            PHONE_BRIGHTNESS_LEVEL,
            PHONE_BRIGHTNESS_MAX,
            PHONE_BRIGHTNESS_MIN,
            PHONE_TURNON_BLUETOOTH,
            PHONE_TURNOFF_BLUETOOTH,
            PHONE_TURNON_WIFI,
            PHONE_TURNOFF_WIFI,
            PHONE_TURNON_GPS,
            PHONE_TURNOFF_GPS,
            PHONE_TURNON_NFC,
            PHONE_TURNOFF_NFC,
            PHONE_TURNON_ROTATION,
            PHONE_TURNOFF_ROTATION,
            PHONE_TURNON_TETHERING,
            PHONE_TURNOFF_TETHERING,
            PHONE_TURNON_LIGHT,
            PHONE_TURNOFF_LIGHT,
            PHONE_TURNON_VIBRATION,
            PHONE_TURNOFF_VIBRATION,
            PHONE_TURNON_MUTE,
            PHONE_TURNOFF_MUTE,
            PHONE_TURNON_RINGING,
            PHONE_TURNOFF_RINGING,
            PHONE_TURNON_SAVER,
            PHONE_TURNOFF_SAVER,
            PHONE_TURNON_VOICE_CONTROL,
            PHONE_TURNOFF_VOICE_CONTROL,
            PHONE_TURNON_MOTION_CONTROL,
            PHONE_TURNOFF_MOTION_CONTROL,
            PHONE_TURNON_SETTING,
            PHONE_TURNOFF_SETTING,
            PHONE_TURNON_DATA,
            PHONE_TURNOFF_DATA,
            PHONE_SETMODE,
            PHONE_SETMODE_ROAMING
    };

    /**
     * Declared beside the map actions but listed in no array of this class, MAP_ACTION_ALL
     * included.
     */
    public static final String SELECT_ITEM = "select.item";
    // 지도계열 처리
    public static final String MAP_START_GUIDE = "start.guide"; // 길안내 보기 or  길찾기
    public static final String MAP_FAVORITE_DESTINATION = "show.destination.favorite";  // 즐겨찾기
    public static final String MAP_RECENT_DESTINATION = "show.destination.recent"; // 최근목록
    public static final String MAP_TO_HOME = "set.destination.home"; // 집으로 가자
    public static final String MAP_TO_WORKPLACE = "set.destination.workplace"; // 회사로 가자
    public static final String MAP_ZOOM_IN = "zoom_in.map"; // 확대해 줘
    public static final String MAP_ZOOM_OUT = "zoom_out.map"; // 축소해 줘
    public static final String MAP_CHANGE_EXPRESS_MODE = "change.map.to_express_mode"; // 고속도로 보여줘
    public static final String MAP_CHANGE_MODE = "change.map.mode"; // 돌아가자
    public static final String MAP_CHANGE_NORMAL_MODE = "change.map.to_normal_mode"; // 배경지도로
    public static final String MAP_TURN_ON_BLACKBOX = "turn_on.blackbox"; // 블랙박스 켜줘
    public static final String MAP_TURN_OFF_BLACKBOX = "turn_off.blackbox"; // 블랙박스 꺼줘
    public static final String MAP_RESEARCH_ROUTE ="research.route"; // 다른 길 보여줘
    public static final String MAP_CANCEL_ROUTE ="cancel.route"; // 길안내 취소해 줘
    public static final String MAP_TERMINATE_TMAP = "terminate.tmap"; // 내비 종료해 줘(길안내 도중에)
    public static final String MAP_LAUNCH_PUBLIC_TRAFFIC_APP = "lanuch.public_traffic_app"; // 대중교통 앱 실행해 줘
    public static final String MAP_ASK_TRAFFIC_STATUS = "ask.info.traffic_status"; // 교통 정보 알려줘
    public static final String MAP_SEARCH_ROUTE = "search.route"; // 길찾기
    /**
     * Its value is a prefix of the favorite and recent destination actions, yet it sits in
     * MAP_ACTION_MAPVIEW while those two sit in MAP_ACTION_HOME, so exact matching is needed to
     * tell which sub-array holds a value.
     */
    public static final String MAP_SHOW_DESTINATION = "show.destination"; // 목적지 다시 보여 줘
    public static final String MAP_SEARCH_BY_PHONE = "search.by_phone"; // 전화번호 검색
    public static final String MAP_ASK_INFO_POI = "ask.info.poi"; // 전화번호, shop 주소 이런거
    /**
     * Shares the "ask.info." prefix with the traffic, poi, transport, distance, arrival-time and
     * left-time queries, seven values in all. They are spread over three sub-arrays below, so that
     * prefix alone does not pick one sub-array.
     */
    public static final String MAP_ASK_INFO_ROUTE = "ask.info.route";
    public static final String  MAP_SET_STOPBY = "set.stopby"; // 경유지 추가하기
    public static final String MAP_REMOVE_STOPBY = "remove.stopby"; // 경유지 삭제
    public static final String MAP_ASK_INFO_TRANSPORT = "ask.info.transport"; // 길 묻기( ~ 어떻게 가면 돼 )
    public static final String MAP_ASK_INFO_DISTANCE = "ask.info.distance"; // ~얼마나남았어?
    public static final String MAP_ASK_INFO_ARRIVAL_TIME = "ask.info.arrival_time"; // ~몇시도착 , 뭔가까지 얼마나 가?
    public static final String MAP_ASK_INFO_LEFT_TIME = "ask.info.left_time"; // 뭔가까지 얼마남았어?
    public static final String MAP_SET_TO_CURRENT_LOC = "set.map.to_cur_loc"; // 현위치로 돌아가자: 지도에서 현 위치로 돌아가 달라는 명령
    /**
     * "set.destination" is a prefix of MAP_TO_HOME, MAP_TO_WORKPLACE and the first and last item
     * actions. Those four are in MAP_ACTION_HOME while this one is in MAP_ACTION_GUIDE_PATH.
     */
    public static final String MAP_SET_DESTINATION = "set.destination"; // 목적지 설정: 장소명 등으로 길안내 요청할 때
    public static final String MAP_CURRENT_LOCATION = "ask.location.current"; // 현재 위치 알려줘
    public static final String MAP_SET_DESTINATION_FIRST_ITEM = "set.destination.first_item"; // 첫번째 항목으로 가자
    public static final String MAP_SET_DESTINATION_LAST_ITEM = "set.destination.last_item"; // 마지막 항목으로 가자
    /**
     * Shares the research verb with MAP_RESEARCH_ROUTE, but this one is in MAP_ACTION_HOME and the
     * route variant is in MAP_ACTION_POI_SEARCH.
     */
    public static final String MAP_RESEARCH_DESTINATION = "research.destination";


    /**
     * Holds each of the 34 map action constants declared above once. Every entry except
     * MAP_START_GUIDE also appears in exactly one of the four sub-arrays that follow, so a new map
     * action has to be added here and also to one sub-array if it should belong to a subgroup.
     */
    public static final String[] MAP_ACTION_ALL = {
            MAP_START_GUIDE,
            MAP_RECENT_DESTINATION,
            MAP_FAVORITE_DESTINATION,
            MAP_TO_HOME,
            MAP_TO_WORKPLACE,
            MAP_ZOOM_IN,
            MAP_ZOOM_OUT,
            MAP_CHANGE_EXPRESS_MODE,
            MAP_CHANGE_MODE,
            MAP_CHANGE_NORMAL_MODE,
            MAP_TURN_ON_BLACKBOX,
            MAP_TURN_OFF_BLACKBOX,
            MAP_RESEARCH_ROUTE,
            MAP_CANCEL_ROUTE,
            MAP_TERMINATE_TMAP,
            MAP_LAUNCH_PUBLIC_TRAFFIC_APP,
            MAP_ASK_TRAFFIC_STATUS,
            MAP_ASK_INFO_ROUTE,
            MAP_SEARCH_ROUTE,
            MAP_SHOW_DESTINATION,
            MAP_SET_DESTINATION,
            MAP_CURRENT_LOCATION,
            MAP_SEARCH_BY_PHONE,
            MAP_ASK_INFO_POI,
            MAP_SET_STOPBY,
            MAP_ASK_INFO_TRANSPORT,
            MAP_ASK_INFO_DISTANCE,
            MAP_ASK_INFO_LEFT_TIME,
            MAP_SET_TO_CURRENT_LOC,
            MAP_REMOVE_STOPBY,
            MAP_SET_DESTINATION_FIRST_ITEM,
            MAP_SET_DESTINATION_LAST_ITEM,
            MAP_RESEARCH_DESTINATION,
            MAP_ASK_INFO_ARRIVAL_TIME
    };

    /**
     * The largest sub-array, with sixteen entries; it shares no value with the other three
     * sub-arrays.
     */
    public static final String[] MAP_ACTION_HOME = {
            MAP_ASK_TRAFFIC_STATUS,
            MAP_ASK_INFO_TRANSPORT,
            MAP_LAUNCH_PUBLIC_TRAFFIC_APP,
            MAP_TO_HOME,
            MAP_TO_WORKPLACE,
            MAP_RECENT_DESTINATION,
            MAP_TURN_OFF_BLACKBOX,
            MAP_TURN_ON_BLACKBOX,
            MAP_REMOVE_STOPBY,
            MAP_FAVORITE_DESTINATION,
            MAP_TERMINATE_TMAP,
            MAP_CANCEL_ROUTE,
            MAP_SEARCH_BY_PHONE,
            MAP_SET_DESTINATION_FIRST_ITEM,
            MAP_SET_DESTINATION_LAST_ITEM,
            MAP_RESEARCH_DESTINATION
    };


    /**
     * Eight entries: zoom in and out, the three change.map modes, the two current-location actions
     * and showing the destination.
     */
    public static final String[] MAP_ACTION_MAPVIEW = {
            MAP_CURRENT_LOCATION,
            MAP_CHANGE_MODE,
            MAP_CHANGE_EXPRESS_MODE,
            MAP_SHOW_DESTINATION,
            MAP_CHANGE_NORMAL_MODE,
            MAP_SET_TO_CURRENT_LOC,
            MAP_ZOOM_IN,
            MAP_ZOOM_OUT
    };

    /**
     * Four entries. Adding a stop-by is here, but removing one is in MAP_ACTION_HOME.
     */
    public static final String[] MAP_ACTION_GUIDE_PATH = {
            MAP_ASK_INFO_LEFT_TIME,
            MAP_SET_STOPBY,
            MAP_SET_DESTINATION,
            MAP_ASK_INFO_ARRIVAL_TIME
    };

    /**
     * Five entries covering both route searches and the poi and distance queries. The arrival-time
     * and left-time queries are in MAP_ACTION_GUIDE_PATH instead, and the transport and traffic
     * queries are in MAP_ACTION_HOME.
     */
    public static final String[] MAP_ACTION_POI_SEARCH = {
            MAP_RESEARCH_ROUTE,
            MAP_ASK_INFO_ROUTE,
            MAP_SEARCH_ROUTE,
            MAP_ASK_INFO_POI,
            MAP_ASK_INFO_DISTANCE
    };

    /**
     * ENTITY_PHONE_MODE and ENTITY_PHONE_SETTING are bare types whose subtypes follow; for
     * example, ENTITY_PHONE_MODE + ".MUTE" equals ENTITY_PHONE_MODE_MUTE.
     */
    public static final String ENTITY_PHONE_DEVICE = "OP_DEVICE";
    public static final String ENTITY_PHONE_MODE = "OP_MODE";
    /**
     * This has the same value as ENTITY_MODE_MUTE below, and ENTITY_PHONE_MODE_VIBRATION equals
     * ENTITY_MODE_VIBRATION, so either name matches the same entity.
     */
    public static final String ENTITY_PHONE_MODE_MUTE = "OP_MODE.MUTE";
    public static final String ENTITY_PHONE_MODE_VIBRATION = "OP_MODE.VIBRATION";

    public static final String ENTITY_PHONE_SETTING = "OP_SETTING";
    /**
     * This has the same value as ENTITY_SETTING_VIBRATION below.
     */
    public static final String ENTITY_PHONE_SETTING_VIBRATION = "OP_SETTING.VIBRATION";
    public static final String ENTITY_PHONE_APP = "APP";
    public static final String ENTITY_PHONE_APP_CAT = "APP_CAT";
    /**
     * Each OP_SETTING subtype here has an OP_MODE twin below with the same suffix, thirteen pairs
     * in all, so a check on the suffix alone cannot tell a setting from a mode.
     */
    public static final String ENTITY_SETTING_WIFI = "OP_SETTING.WIFI";
    public static final String ENTITY_SETTING_BLUETOOTH = "OP_SETTING.BLUETOOTH";
    public static final String ENTITY_SETTING_DATA_NET = "OP_SETTING.DATA_NETWORK";
    public static final String ENTITY_SETTING_GPS = "OP_SETTING.GPS";
    public static final String ENTITY_SETTING_AIRPLANE = "OP_SETTING.FLIGHT";
    public static final String ENTITY_SETTING_RINGING = "OP_SETTING.RINGING";
    public static final String ENTITY_SETTING_TETHERING = "OP_SETTING.TETHERING";
    public static final String ENTITY_SETTING_MUTE = "OP_SETTING.MUTE";
    public static final String ENTITY_SETTING_VIBRATION = "OP_SETTING.VIBRATION";
    public static final String ENTITY_SETTING_VOLUME = "OP_SETTING.VOLUME";
    public static final String ENTITY_SETTING_NFC = "OP_SETTING.NFC";
    public static final String ENTITY_SETTING_ROTATION = "OP_SETTING.SCREEN_ROTATION";
    public static final String ENTITY_SETTING_ROAMING = "OP_SETTING.ROAMING";

    public static final String ENTITY_MODE_WIFI = "OP_MODE.WIFI";
    public static final String ENTITY_MODE_BLUETOOTH = "OP_MODE.BLUETOOTH";
    public static final String ENTITY_MODE_DATA_NET = "OP_MODE.DATA_NETWORK";
    public static final String ENTITY_MODE_GPS = "OP_MODE.GPS";
    public static final String ENTITY_MODE_AIRPLANE = "OP_MODE.FLIGHT";
    public static final String ENTITY_MODE_RINGING = "OP_MODE.RINGING";
    public static final String ENTITY_MODE_TETHERING = "OP_MODE.TETHERING";
    public static final String ENTITY_MODE_MUTE = "OP_MODE.MUTE";
    public static final String ENTITY_MODE_VIBRATION = "OP_MODE.VIBRATION";
    public static final String ENTITY_MODE_VOLUME = "OP_MODE.VOLUME";
    public static final String ENTITY_MODE_NFC = "OP_MODE.NFC";
    public static final String ENTITY_MODE_ROTATION = "OP_MODE.SCREEN_ROTATION";
    public static final String ENTITY_MODE_ROAMING = "OP_MODE.ROAMING";


    /**
     * CALL_TYPE has no bare-type constant; only the VIDEO and SPEAKER subtypes are named.
     */
    public static final String ENTITY_CALL_TYPE_VIDEO = "CALL_TYPE.VIDEO";
    public static final String ENTITY_CALL_TYPE_SPEAKER = "CALL_TYPE.SPEAKER";

    /**
     * ENTITY_POI, ENTITY_AOI and ENTITY_ADDRESS_POI all hold "POI", so an equality test on any of
     * them matches the same entity and they cannot be told apart by value.
     */
    public static final String ENTITY_POI ="POI";
    public static final String ENTITY_AOI = "POI";



    /**
     * Holds only the app and app-category types; none of the mode or setting entities is in it.
     */
    public static final String[] ENTITY_PHONE_ALL = {
            ENTITY_PHONE_APP,
            ENTITY_PHONE_APP_CAT
    };


    /****************************************************
     * 지도 계열에서 사용되는 엔티티.
     ***************************************************/
    public static final String ENTITY_LEVEL = "QT_LEVEL."; // 레벨
    /**
     * ENTITY_LEVEL above is this value plus a dot, and ENTITY_ORDER extends ENTITY_QT_ORDER the
     * same way. The dotted forms are therefore prefixes of TYPE.SUBTYPE values: "QT_LEVEL." + "X"
     * gives "QT_LEVEL.X".
     */
    public static final String ENTITY_QT_LEVEL = "QT_LEVEL"; // 레벨
    public static final String ENTITY_ORDER = "QT_ORDER."; // 순서
    /**
     * None of the person types (PS_NAME, the CV_ ones and QT_AGE) is in MAP_ENTITY_ALL.
     */
    public static final String ENTITY_PERSON_NAME= "PS_NAME"; // 이름
    public static final String ENTITY_PERSON_POSITION = "CV_POSITION";  //직위
    public static final String ENTITY_PERSON_RELATION = "CV_RELATION"; // 관계
    public static final String ENTITY_PERSON_GENDER = "CV_GENDER"; // 성별
    public static final String ENTITY_PERSON_AGE = "QT_AGE"; // 나이
    /**
     * The continent type starts with LCG while the country-to-road types start with LCP, so a
     * prefix test on "LCP_" misses the continent.
     */
    public static final String ENTITY_ADDRESS_CONTINENT = "LCG_CONTINENT"; // 대륙
    public static final String ENTITY_ADDRESS_COUNTRY = "LCP_COUNTRY"; // 국가
    public static final String ENTITY_ADDRESS_PROVINCE = "LCP_PROVINCE"; // 도
    public static final String ENTITY_ADDRESS_CITY= "LCP_CITY"; // 시
    public static final String ENTITY_ADDRESS_COUNTY = "LCP_COUNTY"; // 군
    public static final String ENTITY_ADDRESS_ROAD = "LCP_ROAD"; // 도로
    public static final String ENTITY_ADDRESS_POI = "POI"; // POI

    /**
     * Seven address types, with POI placed between county and road, so the array order differs
     * from the declaration order above.
     */
    public static final String[] ADDRESS_ALL = {
            ENTITY_ADDRESS_CONTINENT,
            ENTITY_ADDRESS_COUNTRY,
            ENTITY_ADDRESS_PROVINCE,
            ENTITY_ADDRESS_CITY,
            ENTITY_ADDRESS_COUNTY,
            ENTITY_ADDRESS_POI,
            ENTITY_ADDRESS_ROAD
    };

    public static final String ENTITY_CAT = "CAT"; // 카테고리
    public static final String ENTITY_TL = "TL"; // 처음
    public static final String ENTITY_TS = "TS"; // 다시
    public static final String ENTITY_ET = "ET"; // 새로
    public static final String ENTITY_BS = "BS"; // 장소개념
    public static final String ENTITY_BSN = "BSN"; // 집, 회사
    public static final String ENTITY_BN = "BN"; // 검색
    public static final String ENTITY_TT = "TT"; // 목록
    /**
     * The bare form of ENTITY_ORDER; MAP_ENTITY_ALL lists this bare form, not the dotted one.
     */
    public static final String ENTITY_QT_ORDER = "QT_ORDER"; // 순서
    public static final String ENTITY_SEARCH_TYPE = "SEARCH_TYPE"; // 검색 타입
    public static final String ENTITY_DIST_CLOSE = "DIST_CLOSE"; //가까운
    public static final String ENTITY_PRICE_LOW = "PRICE_LOW"; //가격적은
    /**
     * Both datetime types are single-part, with no subtype after a dot.
     */
    public static final String ENTITY_DATE_START = "START_DATETIME"; // Start Datetime 날짜시간
    public static final String ENTITY_DATE_END = "END_DATETIME"; // END Datetime 날짜시간
    /**
     * The DT_DAY head is ENTITY_TIME_DAY's value, so ENTITY_TIME_DAY + ".TODAY" equals
     * ENTITY_DATE_TODAY, and the other six day constants follow the same pattern.
     */
    public static final String ENTITY_DATE_TODAY = "DT_DAY.TODAY"; // 오늘
    public static final String ENTITY_DATE_YESTERDAY = "DT_DAY.YESTERDAY"; // 어제
    public static final String ENTITY_DATE_B_YESTERDAY = "DT_DAY.B_YESTERDAY"; // 그제
    public static final String ENTITY_DATE_TOMORROW = "DT_DAY.TOMORROW"; // 내일
    public static final String ENTITY_DATE_AFTER_TOMORROW = "DT_DAY.A_TOMORROW"; // 모레
    public static final String ENTITY_DATE_2AFTER_TOMORROW = "DT_DAY.AA_TOMORROW"; // 글피
    public static final String ENTITY_DATE_3AFTER_TOMORROW = "DT_DAY.AAA_TOMORROW"; // 그글피

    /**
     * TI_POINT, DT_WDAY and DT_WEEK are the values of ENTITY_TIME_POINT, ENTITY_TIME_WDAY and
     * ENTITY_TIME_WEEK below, so these constants are subtypes of those types.
     */
    public static final String ENTITY_DATE_BEFORE = "TI_POINT.BEFORE"; // 전
    public static final String ENTITY_DATE_AFTER = "TI_POINT.AFTER"; // 후
    public static final String ENTITY_DATE_WEEKDAY = "DT_WDAY.WEEKDAY"; // 평일
    public static final String ENTITY_DATE_WEEKEND = "DT_WDAY.WEEKEND"; // 주말
    public static final String ENTITY_TIME_WEEKLY = "DT_WEEK.WEEKLY"; // 주간
    // 시간 대
    public static final String ENTITY_DATE_DAWN ="TI_DURATION.DAWN"; // 새벽
    /**
     * Every time-of-day constant in this run is a subtype of TI_DURATION, the value of
     * ENTITY_TIME_DURATION.
     */
    public static final String ENTITY_DATE_MORNING = "TI_DURATION.MORNING"; // 아침
    public static final String ENTITY_DATE_AM = "TI_DURATION.AM"; // 오전
    public static final String ENTITY_DATE_NOON = "TI_DURATION.NOON"; // 낮
    public static final String ENTITY_DATE_DAY = "TI_DURATION.DAY"; // 주간
    public static final String ENTITY_DATE_PM = "TI_DURATION.PM"; // 오후
    public static final String ENTITY_DATE_EVENING = "TI_DURATION.EVENING"; // 저녁
    public static final String ENTITY_DATE_NIGHT = "TI_DURATION.NIGHT"; // 밤
    public static final String ENTITY_DATE_MIDNIGHT = "TI_DURATION.MIDNIGHT"; // 심야

    // 카메라 모드 타입
    public static final String ENTITY_CAMERA_TEXT_CAMERA = "카메라";
    /**
     * These camera values are plain words rather than type names. ENTITY_CAMERA_TEXT_CAMERA equals
     * APPCAT_CAMERA and ENTITY_CAMERA_TEXT_PHOTO equals APPCAT_PHOTO, so those pairs compare
     * equal.
     */
    public static final String ENTITY_CAMERA_TEXT_PHOTO = "사진";
    public static final String ENTITY_CAMERA_TEXT_VIDEO ="동영상";


    /**
     * 단말제어, 질의  엔진에서 사용되는 엔티티 모음
     *
     */
    public static final String ENTITY_TIME_CENTURY = "DT_CENTURY";
    /**
     * These are bare types with no dot. Several subtype constants above are built on them: DT_DAY,
     * DT_WDAY, DT_WEEK, TI_DURATION and TI_POINT.
     */
    public static final String ENTITY_TIME_CYEAR = "DT_CYEAR";
    public static final String ENTITY_TIME_YEAR  ="DT_YEAR";
    public static final String ENTITY_TIME_YMONTH = "DT_YMONTH";
    public static final String ENTITY_TIME_MONTH = "DT_MONTH";
    public static final String ENTITY_TIME_SEASON = "DT_SEASON";
    public static final String ENTITY_TIME_WEEK = "DT_WEEK";
    public static final String ENTITY_TIME_MWEEK = "DT_MWEEK";
    public static final String ENTITY_TIME_MDAY = "DT_MDAY";
    public static final String ENTITY_TIME_WDAY = "DT_WDAY";
    public static final String ENTITY_TIME_DAY = "DT_DAY";
    public static final String ENTITY_TIME_DURATION = "TI_DURATION";
    public static final String ENTITY_TIME_HOLIDAY = "DT_HOLIDAY";
    public static final String ENTITY_TIME_PUBLIC_EVENT = "DT_PUBLIC_EVENT";
    public static final String ENTITY_TIME_PRIVATE_EVENT = "DT_PRIVATE_EVENT";
    public static final String ENTITY_TIME_HOUR = "TI_HOUR";
    public static final String ENTITY_TIME_MIN = "TI_MIN";
    public static final String ENTITY_TIME_SEC = "TI_SEC";
    /**
     * TI_NOW is the only time type listed in MAP_ENTITY_ALL.
     */
    public static final String ENTITY_TIME_NOW = "TI_NOW";
    public static final String ENTITY_TIME_POINT = "TI_POINT";
    /**
     * Repeat types use TI_EVERY for hour, minute and second and DT_EVERY for day, week, month and
     * year, matching the TI_ and DT_ heads of the bare types above.
     */
    public static final String ENTITY_TIME_REPEAT = "TI_REPEAT";
    public static final String ENTITY_TIME_EVERY_HOUR = "TI_EVERYHOUR";
    public static final String ENTITY_TIME_EVERY_MIN = "TI_EVERYMIN";
    public static final String ENTITY_TIME_EVERY_SEC="TI_EVERYSEC";
    public static final String ENTITY_TIME_EVERY_DAY = "DT_EVERYDAY";
    public static final String ENTITY_TIME_EVERY_WEEK = "DT_EVERYWEEK";
    public static final String ENTITY_TIME_EVERY_MONTH = "DT_EVERYMONTH";
    public static final String ENTITY_TIME_EVERY_YEAR = "DT_EVERYYEAR";

    // 지도 계열 엔티티 전체
    public static final String[] MAP_ENTITY_ALL = {
            ENTITY_POI,
            ENTITY_AOI,
            ENTITY_CAT,
            ENTITY_TL,
            ENTITY_TS,
            ENTITY_ET,
            ENTITY_BS,
            ENTITY_BSN,
            ENTITY_BN,
            ENTITY_TT,
            ENTITY_QT_ORDER,
            ENTITY_SEARCH_TYPE,
            ENTITY_DIST_CLOSE,
            ENTITY_ADDRESS_CONTINENT,
            ENTITY_ADDRESS_COUNTRY,
            ENTITY_ADDRESS_PROVINCE,
            ENTITY_ADDRESS_CITY,
            ENTITY_ADDRESS_COUNTY,
            ENTITY_ADDRESS_ROAD,
            ENTITY_PRICE_LOW,
            ENTITY_TIME_NOW
    };

    /**
     *  application 도메인에서 사용하는 정보
     */
    public static final String REQUEST_ID = "request_id";
    /**
     * These are lower snake_case key names like ACCESS_TOKEN, whereas SCENARIO_TYPE_NLU at the end
     * holds the value "nlu" rather than a key.
     */
    public static final String REQUEST_TYPE = "request_type";
    public static final String REQUEST = "request";
    public static final String MULTI_MODAL_COUNT = "multi_modal_count";
    public static final String FLOW_CODE = "flow_code";
    public static final String CLIENT_VERSION = "client_version";
    public static final String CLIENT_STATUS = "client_status";
    public static final String MUSIC_STATUS = "music_status";
    public static final String SCENARIO_TYPE_NLU = "nlu";

    // 미등록앱이거나, 카테고리가 없는 경우 type 를 매칭시켜서 등록
    public static final String APPCAT_MAP1 = "맵";
    /**
     * Each spelling is its own constant, and String.equals matches only that exact text, so two
     * different words never match each other.
     */
    public static final String APPCAT_MAP = "지도";
    public static final String APPCAT_SONG= "음악";
    public static final String APPCAT_CAMERA = "카메라";
    public static final String APPCAT_GALLERY = "갤러리";
    public static final String APPCAT_CALCULATOR = "계산기";
    public static final String APPCAT_MUSIC = "뮤직";
    public static final String APPCAT_CALL = "전화";
    public static final String APPCAT_PHONEBOOK = "연락처";
    public static final String APPCAT_CALENDAR = "캘린더";
    /**
     * The only category written in Latin letters. String.equals is case-sensitive, so "calendar"
     * in lower case would not match it.
     */
    public static final String APPCAT_CALENDAR_EN = "CALENDAR";
    public static final String APPCAT_ALARM = "알람";
    public static final String APPCAT_SMS = "문자";
    public static final String APPCAT_EMAIL = "이메일";
    public static final String APPCAT_SETTING = "설정";
    public static final String APPCAT_PHOTO = "사진";
    public static final String APPCAT_INTERNET = "인터넷";
    public static final String APPCAT_CHROME = "크롬";


    /**
     * Held as text, so the leading zeros are kept, and it equals only the four-character string,
     * not "0".
     */
    public static final String CARD_CONTENTS_SOCKET_SUCCESS = "0000";
    /**
     * Compare these codes with equals(), because a string built at run time, e.g. read from a
     * stream, is a different object from the literal and == would be false.
     */
    public static final String CARD_COMMAND_TEMP = "80";
    public static final String CARD_COMMAND_SOCKET = "10";
    public static final String CARD_COMMAND_RESULT_OK = "21";

    public static final String TMAP_APPKEY = "YOUR_TMAP_APP_KEY";
    /**
     * An int, so comparisons against it are numeric: 807 is greater than 99, while the text "807"
     * would sort before "99".
     */
    public static final int TMAP_MINUMUM_VERSION = 807;
    /**
     * Holds four package identifiers rather than one, so code that needs whichever one is present
     * has to test each entry.
     */
    public static final String[] TMAP_PKG_NAMES = {
            "com.skt.skaf.l001mtm091",
            "com.skt.tmap.ku",
            "com.skt.skaf.l001mtm092",
            "com.skt.skaf.l001mtm095"
    };

    public static final String TMAP_INSTALL_PLAYSTORE_KU = "https://play.google.com/store/apps/details?id=com.skt.tmap.ku";
    public static final String TMAP_INSTALL_ONESTORE_KU = "http://onesto.re/0000703533";
    public static final String TMAP_INSTALL_ONESTORE_SKT = "http://onesto.re/0000163382";
    public static final String TMAP_INSTALL_WEB_URL = "http://www.tmap.co.kr/tmap2/mobile/run.jsp";

    /**
     * Nested enums are implicitly static, so the modifier adds nothing. The constants are lower
     * case, so name() returns e.g. "weather", and valueOf("weather") succeeds while
     * valueOf("Weather") throws IllegalArgumentException. ordinal() follows declaration order,
     * from application at 0 to phone at 4, so reordering the constants changes their ordinals.
     */
    public static enum DOMAINS {
        application,
        navigation,
        schedule,
        weather,
        phone
    }

}
