/*
 * Defines the vocabulary of a liveback scheme as static constants: failure reasons, element names,
 * attribute names, allowed attribute values, text-alignment bit masks, fixed attribute counts and
 * an asset folder path. Many attribute constants alias the shared STRING_COMMON_ values, so one
 * attribute name such as "src" is spelled once and reused across elements. Enumerated attributes
 * get both single-value constants and arrays that group them, and the text-align value array and
 * mask array are index-aligned. The schemeFail overloads log a failure under the tag
 * "LivebackScheme" and return false, so a boolean method can report and fail in one statement.
 */
package com.prinedex.theme.sskin.liveback.common;

import android.util.Log;

/**
 * Only static members are shown and there is no instance state, so the class serves purely as a
 * namespace for constants and the failure helpers.
 */
public class Scheme {
    /**
     * Human-readable failure reasons, meant for the reason argument of schemeFail and written to
     * the log exactly as given. Changing the text changes only the log output, not any constant
     * matched against input.
     */
    public final static String SCHEME_FAIL_UNKNOWN = "unknown error";
    public final static String SCHEME_FAIL_SYNTAX_ERROR = "function or condition syntax error";
    public final static String SCHEME_FAIL_INCORRECT_ATTRIBUTE_COUNT = "incorrect attribute count";
    public final static String SCHEME_FAIL_UNKNOWN_ATTRIBUTE = "unknown attribute";
    public final static String SCHEME_FAIL_UNKNOWN_ATTRIBUTE_VALUE = "unknown attribute value";
    public final static String SCHEME_FAIL_INVALID_ATTRIBUTE_VALUE = "invalid attribute value";
    public final static String SCHEME_FAIL_UNKNOWN_ELEMENT = "unknown element";
    public final static String SCHEME_FAIL_INVALID_SCHEME = "invalid scheme";
    public final static String SCHEME_FAIL_RESOURCE_NOT_FOUND = "resource not found";
    
    /**
     * Element names that scheme input is expected to use. Each is a plain string, so a comparison
     * against input is only as exact as the comparison method the caller picks.
     */
    public final static String ELEMENT_LIVEBACK = "liveback";    
    public final static String ELEMENT_WALLPAPER = "wallpaper";
    public final static String ELEMENT_PAGE = "page";
    public final static String ELEMENT_BACKGROUND = "background";
    public final static String ELEMENT_IMAGE = "image";
    public final static String ELEMENT_TEXT = "text";
    public final static String ELEMENT_ANALOGCLOCK = "analogClock";
    public final static String ELEMENT_HOURARROW = "hourArrow";
    public final static String ELEMENT_MINARROW = "minArrow";
    public final static String ELEMENT_DIGITALCLOCK = "digitalClock";
    public final static String ELEMENT_HOUR = "hour";
    public final static String ELEMENT_MINUTE = "minute";
    public final static String ELEMENT_AMPM = "amPm";
    public final static String ELEMENT_SEPARATOR = "separator";
    public final static String ELEMENT_HOUR_TEXT = "hourText";
    public final static String ELEMENT_MINUTE_TEXT = "minuteText";
    public final static String ELEMENT_AMPM_TEXT = "amPmText";
    public final static String ELEMENT_TEXTCLOCK = "textClock";
    public final static String ELEMENT_DATE = "date";
    public final static String ELEMENT_DATE_YEAR = "year";
    public final static String ELEMENT_DATE_MONTH = "month";
    public final static String ELEMENT_DATE_DAY = "day";
    public final static String ELEMENT_DATE_TEXT = "dateText";
    public final static String ELEMENT_TEXTDATE = "textDate";
    public final static String ELEMENT_DATE_WEEK = "week";
    public final static String ELEMENT_WEEK_TEXT = "weekText";
    public final static String ELEMENT_BATTERY = "battery";
    public final static String ELEMENT_BATTERY_TEXT = "batteryText";
    public final static String ELEMENT_TEXTBATTERY = "textBattery";
    public final static String ELEMENT_VIDEO = "video";
    public final static String ELEMENT_DATE_NUM = "num";
    /**
     * This value equals ELEMENT_SEPARATOR ("separator"), so the two names cannot be told apart by
     * string value alone. The same kind of overlap exists elsewhere: "scale" is both
     * ELEMENT_ACTIONITEM_SCALE and STRING_COMMON_SCALE, "rotate" is both an action element and a
     * transition type, and "battery" is both ELEMENT_BATTERY and a system trigger value.
     */
    public final static String ELEMENT_DATE_SEPARATOR = "separator";
    public final static String ELEMENT_TRIGGER = "trigger";
    public final static String ELEMENT_TOUCH_TRIGGER = "touchTrigger";
    public final static String ELEMENT_STATE_TRIGGER = "stateTrigger";
    public final static String ELEMENT_TIME_TRIGGER = "timeTrigger";
    public final static String ELEMENT_DATE_TRIGGER = "dateTrigger";
    public final static String ELEMENT_FOCUS_TRIGGER = "focusTrigger";
    public final static String ELEMENT_SYSTEM_TRIGGER = "systemTrigger";
    public final static String ELEMENT_TRANSITION = "transition";
    public final static String ELEMENT_COLOR = "color";
    public final static String ELEMENT_SHADOW = "shadow";
    public final static String ELEMENT_INSTANCE = "instance";
    public final static String ELEMENT_OBJECT = "object";
    public final static String ELEMENT_TOUCH_DOWN_TRIGGER = "touchDownTrigger";
    public final static String ELEMENT_TOUCH_MOVE_TRIGGER = "touchMoveTrigger";
    public final static String ELEMENT_TOUCH_UP_TRIGGER = "touchUpTrigger";
    public final static String ELEMENT_ACTION_SEQUENCE = "actionSequence";    
    /**
     * The value is "simpleObject", not "object", so it stays distinct from ELEMENT_OBJECT even
     * though both constant names end in OBJECT.
     */
    public final static String ELEMENT_ACTION_OBJECT = "simpleObject";
    public final static String ELEMENT_DO = "do";
    public final static String ELEMENT_ACTION = "action";
    /**
     * Action-item element names, all sharing the ELEMENT_ACTIONITEM_ prefix. Several of them
     * (move, scale, rotate, wait) pair with the PROPERTY_ACTIONITEM_ attribute groups further down
     * that carry duration and interpolator settings.
     */
    public final static String ELEMENT_ACTIONITEM_CHANGEPAGE = "changePage";
    public final static String ELEMENT_ACTIONITEM_CHANGEIMAGE = "changeImage";
    public final static String ELEMENT_ACTIONITEM_CHANGESTATE = "changeState";
    public final static String ELEMENT_ACTIONITEM_CHANGEALPHA = "changeAlpha";
    public final static String ELEMENT_ACTIONITEM_CHANGETEXT = "changeText";
    public final static String ELEMENT_ACTIONITEM_ROTATE = "rotate";
    public final static String ELEMENT_ACTIONITEM_SCALE = "scale";    
    public final static String ELEMENT_ACTIONITEM_MOVE = "move";
    public final static String ELEMENT_ACTIONITEM_VIBRATE = "vibrate";
    public final static String ELEMENT_ACTIONITEM_ENABLETRIGGER = "enableTrigger";
    public final static String ELEMENT_ACTIONITEM_CREATE = "create";
    public final static String ELEMENT_ACTIONITEM_COMMAND = "command";
    public final static String ELEMENT_ACTIONITEM_CANCEL = "cancel";
    public final static String ELEMENT_ACTIONITEM_REMOVE = "remove";
    public final static String ELEMENT_ACTIONITEM_DELTAMOVE = "deltaMove";
    public final static String ELEMENT_ACTIONITEM_WAIT = "wait";
    public final static String ELEMENT_ACTIONITEM_PAUSE = "pause";
    public final static String ELEMENT_ACTIONITEM_RESUME = "resume";
    

    /**
     * Attribute names shared by many elements. The PROPERTY_ aliases below refer to these, so
     * editing one value renames that attribute everywhere at once. For example, changing
     * STRING_COMMON_SRC would rename "src" for wallpaper, image, page, background, hour, both
     * arrows, video, object, action object and component together.
     */
    public final static String STRING_COMMON_SRC = "src";
    public final static String STRING_COMMON_NAME = "name";
    public final static String STRING_COMMON_STATE = "state";
    public final static String STRING_COMMON_LEFT = "left";
    public final static String STRING_COMMON_TOP = "top";
    public final static String STRING_COMMON_SCALE = "scale";
    public final static String STRING_COMMON_ALPHA = "alpha";
    public final static String STRING_COMMON_ANGLE = "angle";
    public final static String STRING_COMMON_WIDTH = "width";
    public final static String STRING_COMMON_HEIGHT = "height";
    public final static String STRING_COMMON_TEXT_SIZE = "textSize";
    public final static String STRING_COMMON_TEXT_FONT = "textFont";
    public final static String STRING_COMMON_TEXT_COLOR = "textColor";
    public final static String STRING_COMMON_TEXT_STYLE = "textStyle";
    public final static String STRING_COMMON_TEXT_ALIGN = "textAlign";

    public final static String PROPERTY_LIVEBACK_TYPE = "type";
    /**
     * The constant name is spelled ORIENATATION, but its value is "supportOrientation"; only the
     * value matters for matching.
     */
    public final static String PROPERTY_LIVEBACK_SUPPORT_ORIENATATION = "supportOrientation";
    
    /**
     * Each alias has the same value as its STRING_COMMON_ source. Different elements may therefore
     * accept the same attribute name, and code that checks an attribute must also know which
     * element it belongs to.
     */
    public final static String PROPERTY_WALLPAPER_SRC = STRING_COMMON_SRC;
    public final static String PROPERTY_IMAGE_SRC = STRING_COMMON_SRC;
    public final static String PROPERTY_IMAGE_NAME = STRING_COMMON_NAME;
    public final static String PROPERTY_IMAGE_STATE = STRING_COMMON_STATE;
    public final static String PROPERTY_IMAGE_SCALE = STRING_COMMON_SCALE;
    public final static String PROPERTY_IMAGE_ALPHA = STRING_COMMON_ALPHA;
    public final static String PROPERTY_IMAGE_ANGLE = STRING_COMMON_ANGLE;
    public final static String PROPERTY_PAGE_STATE = STRING_COMMON_STATE;    
    public final static String PROPERTY_PAGE_NAME = STRING_COMMON_NAME;
    public final static String PROPERTY_PAGE_SRC = STRING_COMMON_SRC;
    public final static String PROPERTY_BACKGROUND_SRC = STRING_COMMON_SRC;
    /**
     * Written as a literal "page", which equals ELEMENT_PAGE and
     * PROPERTY_LIVEBACK_TYPE_VALUE_PAGE, rather than aliasing either of them.
     */
    public final static String PROPERTY_BACKGROUND_PAGE= "page";
    public final static String PROPERTY_HOUR_SRC = STRING_COMMON_SRC;    
    public final static String PROPERTY_HOURARROW_SRC = STRING_COMMON_SRC;
    public final static String PROPERTY_MINARROW_SRC = STRING_COMMON_SRC;    
    public final static String PROPERTY_TEXT_TEXT = "text";
    public final static String PROPERTY_TEXTCLOCK_USE24HOURFORMAT = "use24hourFormat";
    public final static String PROPERTY_VIDEO_SRC = STRING_COMMON_SRC;
    /**
     * Video position uses "x" and "y" instead of the shared "left" and "top". Width and height are
     * literals with the same values as STRING_COMMON_WIDTH and STRING_COMMON_HEIGHT, so changing
     * the common constants would not rename these two.
     */
    public final static String PROPERTY_VIDEO_POSX = "x";
    public final static String PROPERTY_VIDEO_POSY = "y";
    public final static String PROPERTY_VIDEO_WIDTH = "width";
    public final static String PROPERTY_VIDEO_HEIGHT = "height";
    public final static String PROPERTY_VIDEO_FRAME_WIDTH = "frameWidth";
    public final static String PROPERTY_VIDEO_FRAME_HEIGHT = "frameHeight";
    /**
     * Color and shadow both take an attribute called "color", which is also the value of
     * ELEMENT_COLOR.
     */
    public final static String PROPERTY_COLOR_COLOR = "color";
    public final static String PROPERTY_SHADOW_COLOR = "color";
    public final static String PROPERTY_SHADOW_RADIUS = "radius";
    public final static String PROPERTY_SHADOW_DX = "dx";
    public final static String PROPERTY_SHADOW_DY = "dy";
    public final static String PROPERTY_INSTANCE_NAME = STRING_COMMON_NAME;
    public final static String PROPERTY_INSTANCE_STATE = STRING_COMMON_STATE;
    public final static String PROPERTY_INSTANCE_POS_LEFT = STRING_COMMON_LEFT;
    public final static String PROPERTY_INSTANCE_POS_TOP = STRING_COMMON_TOP;
    public final static String PROPERTY_INSTANCE_SCALE = STRING_COMMON_SCALE;
    public final static String PROPERTY_INSTANCE_ALPHA = STRING_COMMON_ALPHA;
    public final static String PROPERTY_INSTANCE_ANGLE = STRING_COMMON_ANGLE;
    public final static String PROPERTY_OBJECT_NAME = STRING_COMMON_NAME;
    public final static String PROPERTY_OBJECT_TYPE = "type";
    public final static String PROPERTY_OBJECT_SRC = STRING_COMMON_SRC;
    public final static String PROPERTY_OBJECT_DIRECTION = "direction";
    /**
     * Paired min/max bounds for start and end X and Y, plus speed and angle ranges. Each range is
     * given as two separate attributes rather than one combined value.
     */
    public final static String PROPERTY_OBJECT_STARTMINX = "startMinX";
    public final static String PROPERTY_OBJECT_STARTMAXX = "startMaxX";
    public final static String PROPERTY_OBJECT_STARTMINY = "startMinY";
    public final static String PROPERTY_OBJECT_STARTMAXY = "startMaxY";
    public final static String PROPERTY_OBJECT_ENDMINX = "endMinX";
    public final static String PROPERTY_OBJECT_ENDMAXX = "endMaxX";
    public final static String PROPERTY_OBJECT_ENDMINY = "endMinY";
    public final static String PROPERTY_OBJECT_ENDMAXY = "endMaxY";
    public final static String PROPERTY_OBJECT_MINSPEED = "minSpeed";
    public final static String PROPERTY_OBJECT_MAXSPEED = "maxSpeed";
    public final static String PROPERTY_OBJECT_MINANGLE = "minAngle";
    public final static String PROPERTY_OBJECT_MAXANGLE = "maxAngle";
    /**
     * The constant name is spelled CRAETION, while the value is "creationInterval".
     */
    public final static String PROPERTY_OBJECT_CRAETIONINTERVAL = "creationInterval";
    public final static String PROPERTY_OBJECT_TOUCHTRACKING = "touchTracking";    
    public final static String PROPERTY_ACTION_OBJECT_NAME = STRING_COMMON_NAME;
    public final static String PROPERTY_ACTION_OBJECT_SRC = STRING_COMMON_SRC;
    public final static String PROPERTY_ACTION_OBJECT_STATE = STRING_COMMON_STATE;
    public final static String PROPERTY_ACTION_OBJECT_POS_LEFT = STRING_COMMON_LEFT;
    public final static String PROPERTY_ACTION_OBJECT_POS_TOP = STRING_COMMON_TOP;
    public final static String PROPERTY_ACTION_OBJECT_SCALE = STRING_COMMON_SCALE;
    public final static String PROPERTY_ACTION_OBJECT_ALPHA = STRING_COMMON_ALPHA;
    public final static String PROPERTY_ACTION_OBJECT_ANGLE = STRING_COMMON_ANGLE;
    public final static String PROPERTY_ACTION_OBJECT_ONCREATION = "onCreation";    
    public final static String PROPERTY_ACTION_NAME = STRING_COMMON_NAME;
    public final static String PROPERTY_COMPONENT_SRC = STRING_COMMON_SRC;
    public final static String PROPERTY_COMPONENT_LEFT = STRING_COMMON_LEFT;
    public final static String PROPERTY_COMPONENT_TOP = STRING_COMMON_TOP;
    public final static String PROPERTY_COMPONENT_SCALE = STRING_COMMON_SCALE;
    public final static String PROPERTY_COMPONENT_ALPHA = STRING_COMMON_ALPHA;
    public final static String PROPERTY_COMPONENT_ANGLE = STRING_COMMON_ANGLE;
    public final static String PROPERTY_COMPONENT_NAME = STRING_COMMON_NAME;
    public final static String PROPERTY_COMPONENT_STATE = STRING_COMMON_STATE;    
    public final static String PROPERTY_COMPONENT_WIDTH = STRING_COMMON_WIDTH;
    public final static String PROPERTY_COMPONENT_HEIGHT = STRING_COMMON_HEIGHT;
    /**
     * The constant is named COLOR but its value is "borderColor", so it does not collide with the
     * "color" attribute of color and shadow.
     */
    public final static String PROPERTY_COMPONENT_COLOR = "borderColor";
    public final static String PROPERTY_COMPONENT_DEBUG = "debug";
    /**
     * Attribute names for the do element, all written as literals. "command" and "action" here
     * equal ELEMENT_ACTIONITEM_COMMAND and ELEMENT_ACTION.
     */
    public final static String PROPERTY_DO_TARGET= "target";
    public final static String PROPERTY_DO_IF= "if";
    public final static String PROPERTY_DO_COMMAND= "command";
    public final static String PROPERTY_DO_PARAM= "param";    
    public final static String PROPERTY_DO_ACTION= "action";
    public final static String PROPERTY_DO_INIT= "init";
    public final static String PROPERTY_DO_PRE= "pre";
    /**
     * Per-action attribute names. "direction", "effect", "duration" and "interpolator" are
     * repeated as separate literals in each group, so they share values without sharing a
     * constant.
     */
    public final static String PROPERTY_ACTIONITEM_CHANGEPAGE_TOPAGE = "toPage";
    public final static String PROPERTY_ACTIONITEM_CHANGEPAGE_DIRECTION = "direction";
    public final static String PROPERTY_ACTIONITEM_CHANGEPAGE_EFFECT = "effect";
    public final static String PROPERTY_ACTIONITEM_CHANGEPAGE_DURATION = "duration";
    public final static String PROPERTY_ACTIONITEM_CHANGEPAGE_INTERPOLATOR = "interpolator";    
    public final static String PROPERTY_ACTIONITEM_CHANGEIMAGE_TOIMAGE = "toImage";
    public final static String PROPERTY_ACTIONITEM_CHANGEIMAGE_DIRECTION = "direction";
    public final static String PROPERTY_ACTIONITEM_CHANGEIMAGE_EFFECT = "effect";
    public final static String PROPERTY_ACTIONITEM_CHANGEIMAGE_DURATION = "duration";
    public final static String PROPERTY_ACTIONITEM_CHANGEIMAGE_INTERPOLATOR = "interpolator";
    public final static String PROPERTY_ACTIONITEM_CHANGESTATE_TOSTATE = "toState";
    public final static String PROPERTY_ACTIONITEM_CHANGEALPHA_TOALPHA = "toAlpha";
    public final static String PROPERTY_ACTIONITEM_CHANGEALPHA_DURATION = "duration";
    public final static String PROPERTY_ACTIONITEM_CHANGEALPHA_INTERPOLATOR = "interpolator";
    public final static String PROPERTY_ACTIONITEM_CHANGETEXT_TOTEXT = "toText";
    public final static String PROPERTY_ACTIONITEM_ROTATE_TOANGLE = "toAngle";    
    public final static String PROPERTY_ACTIONITEM_ROTATE_DURATION = "duration";
    public final static String PROPERTY_ACTIONITEM_ROTATE_INTERPOLATOR = "interpolator";
    public final static String PROPERTY_ACTIONITEM_SCALE_TOSCALE = "toScale";
    public final static String PROPERTY_ACTIONITEM_SCALE_DURATION = "duration";
    public final static String PROPERTY_ACTIONITEM_SCALE_INTERPOLATOR = "interpolator";
    /**
     * Move targets reuse the shared "left" and "top", while deltaMove uses its own "deltaX" and
     * "deltaY" as offsets.
     */
    public final static String PROPERTY_ACTIONITEM_MOVE_LEFT = STRING_COMMON_LEFT;
    public final static String PROPERTY_ACTIONITEM_MOVE_TOP = STRING_COMMON_TOP;
    public final static String PROPERTY_ACTIONITEM_MOVE_DURATION = "duration";
    public final static String PROPERTY_ACTIONITEM_MOVE_INTERPOLATOR = "interpolator";
    public final static String PROPERTY_ACTIONITEM_DELTAMOVE_DELTAX = "deltaX";
    public final static String PROPERTY_ACTIONITEM_DELTAMOVE_DELTAY = "deltaY";
    public final static String PROPERTY_ACTIONITEM_DELTAMOVE_DURATION = "duration";
    public final static String PROPERTY_ACTIONITEM_DELTAMOVE_INTERPOLATOR = "interpolator";
    public final static String PROPERTY_ACTIONITEM_VIBRATE_DURATION = "duration";
    public final static String PROPERTY_ACTIONITEM_COMMAND_KIND = "kind";
    public final static String PROPERTY_ACTIONITEM_COMMAND_PARAM = "param";    
    public final static String PROPERTY_ACTIONITEM_ENABLETRIGGER_NAME = STRING_COMMON_NAME;
    public final static String PROPERTY_ACTIONITEM_ENABLETRIGGER_ENABLE = "enable";    
    public final static String PROPERTY_ACTIONITEM_CREATE_NAME = STRING_COMMON_NAME;
    public final static String PROPERTY_ACTIONITEM_CREATE_LEFT = STRING_COMMON_LEFT;
    public final static String PROPERTY_ACTIONITEM_CREATE_TOP = STRING_COMMON_TOP;
    public final static String PROPERTY_ACTIONITEM_WAIT_DURATION = "duration";
    /**
     * Generic attribute names with the same strings as the per-action direction, interpolator and
     * duration constants above, so either set matches the same input.
     */
    public final static String PROPERTY_ACTIONITEM_DIRECTION = "direction";
    public final static String PROPERTY_ACTIONITEM_INTERPOLATOR = "interpolator";
    public final static String PROPERTY_ACTIONITEM_DURATION = "duration";
    public final static String PROPERTY_TRIGGER_NAME = STRING_COMMON_NAME;
    public final static String PROPERTY_TRIGGER_TYPE = "type";
    public final static String PROPERTY_TRIGGER_ENABLE = "enable";
    public final static String PROPERTY_TRIGGER_INTERVAL = "interval";    
    /**
     * Time and date triggers both use "from" and "to", so the trigger element, not the attribute
     * name, decides how the bounds are read.
     */
    public final static String PROPERTY_TIME_TRIGGER_FROM = "from";
    public final static String PROPERTY_TIME_TRIGGER_TO = "to";
    public final static String PROPERTY_DATE_TRIGGER_FROM = "from";
    public final static String PROPERTY_DATE_TRIGGER_TO = "to";    
    public final static String PROPERTY_FOCUS_TRIGGER_FOCUS = "focus";
    /**
     * The value "type" equals PROPERTY_TRIGGER_TYPE, PROPERTY_OBJECT_TYPE,
     * PROPERTY_TRANSITION_TYPE and PROPERTY_LIVEBACK_TYPE.
     */
    public final static String PROPERTY_SYSTEM_TRIGGER_TYPE = "type";    
    public final static String PROPERTY_TOUCH_TRIGGER_LEFT = STRING_COMMON_LEFT;
    public final static String PROPERTY_TOUCH_TRIGGER_TOP = STRING_COMMON_TOP;
    public final static String PROPERTY_TOUCH_TRIGGER_WIDTH = STRING_COMMON_WIDTH;
    public final static String PROPERTY_TOUCH_TRIGGER_HEIGHT = STRING_COMMON_HEIGHT;    
    public final static String PROPERTY_STATE_TRIGGER_STATE = STRING_COMMON_STATE;
    public final static String PROPERTY_TRANSITION_TYPE = "type";

    public final static String PROPERTY_TEXT_STYLE = STRING_COMMON_TEXT_STYLE;
    public final static String PROPERTY_TEXT_SIZE = STRING_COMMON_TEXT_SIZE;
    public final static String PROPERTY_TEXT_FONT = STRING_COMMON_TEXT_FONT;
    public final static String PROPERTY_TEXT_COLOR = STRING_COMMON_TEXT_COLOR;
    public final static String PROPERTY_TEXT_ALIGN = STRING_COMMON_TEXT_ALIGN;    

    /**
     * Allowed values of the liveback type attribute, gathered in PROPERTY_LIVEBACK_TYPE_VALUE
     * below.
     */
    public final static String PROPERTY_LIVEBACK_TYPE_VALUE_PAGE = "page";
    public final static String PROPERTY_LIVEBACK_TYPE_VALUE_COMPLEX = "complex";
    public final static String PROPERTY_LIVEBACK_TYPE_VALUE_OBJECT = "object";
    public final static String PROPERTY_LIVEBACK_TYPE_VALUE_VIDEO = "video";
    public final static String PROPERTY_LIVEBACK_TYPE_VALUE_VIDEO2 = "video2";
    
    /**
     * Allowed object type and direction values; "linear" is the only object type listed in
     * PROPERTY_OBJECT_TYPE_VALUE.
     */
    public final static String PROPERTY_OBJECT_TYPE_VALUE_LINEAR = "linear";
    public final static String PROPERTY_OBJECT_DIRECTION_VALUE_UP = "up";
    public final static String PROPERTY_OBJECT_DIRECTION_VALUE_DOWN = "down";
    public final static String PROPERTY_OBJECT_DIRECTION_VALUE_LEFT = "left";
    public final static String PROPERTY_OBJECT_DIRECTION_VALUE_RIGHT = "right";
    /**
     * Interpolator names, gathered in PROPERTY_INTERPOLATOR_TYPE_VALUE.
     */
    public final static String PROPERTY_INTERPOLATOR_TYPE_VALUE_ACCELERATE = "accelerate";
    public final static String PROPERTY_INTERPOLATOR_TYPE_VALUE_ACCELERATEDECELERATE = "accelerateDecelerate";
    public final static String PROPERTY_INTERPOLATOR_TYPE_VALUE_DECELERATE = "decelerate";
    public final static String PROPERTY_INTERPOLATOR_TYPE_VALUE_NORMAL = "normal";
    public final static String PROPERTY_INTERPOLATOR_TYPE_VALUE_OVERSHOOT = "overshoot";
    /**
     * Direction values "left" and "right" equal the object direction and text-align values of the
     * same names.
     */
    public final static String PROPERTY_DIRECTION_TYPE_VALUE_LEFT = "left";
    public final static String PROPERTY_DIRECTION_TYPE_VALUE_RIGHT = "right";    
    
    /**
     * Text style values, gathered in PROPERTY_TEXT_STYLE_VALUE.
     */
    public final static String PROPERTY_TEXT_STYLE_VALUE_BOLD = "bold";
    public final static String PROPERTY_TEXT_STYLE_VALUE_ITALIC = "italic";
    
    /**
     * Three horizontal values (left, right, hcenter) followed by three vertical ones (top, bottom,
     * vcenter), in the same order as MASK_TEXT_ALIGN_VALUE.
     */
    public final static String PROPERTY_TEXT_ALIGN_VALUE_LEFT = "left";
    public final static String PROPERTY_TEXT_ALIGN_VALUE_RIGHT = "right";
    public final static String PROPERTY_TEXT_ALIGN_VALUE_HCENTER = "hcenter";
    public final static String PROPERTY_TEXT_ALIGN_VALUE_TOP = "top";
    public final static String PROPERTY_TEXT_ALIGN_VALUE_BOTTOM = "bottom";
    public final static String PROPERTY_TEXT_ALIGN_VALUE_VCENTER = "vcenter";

    /**
     * Trigger type values, gathered in PROPERTY_TRIGGER_TYPE_VALUE.
     */
    public final static String PROPERTY_TRIGGER_TYPE_VALUE_TIME = "time";   
    public final static String PROPERTY_TRIGGER_TYPE_VALUE_FLICK = "flick";   
    
    /**
     * Transition type values, including "none", gathered in PROPERTY_TRANSITION_TYPE_VALUE.
     */
    public final static String PROPERTY_TRANSITION_TYPE_VALUE_SLIDE = "slide";
    public final static String PROPERTY_TRANSITION_TYPE_VALUE_DISSOLVE = "dissolve";
    public final static String PROPERTY_TRANSITION_TYPE_VALUE_ROTATE = "rotate";
    public final static String PROPERTY_TRANSITION_TYPE_VALUE_WIPE = "wipe";
    public final static String PROPERTY_TRANSITION_TYPE_VALUE_SWING = "swing";
    public final static String PROPERTY_TRANSITION_TYPE_VALUE_ZOOM = "zoom";
    public final static String PROPERTY_TRANSITION_TYPE_VALUE_NONE = "none";
    
    /**
     * Focus trigger values, gathered in PROPERTY_FOCUS_TRIGGER_FOCUS_TYPE_VALUE.
     */
    public final static String PROPERTY_FOCUS_TRIGGER_FOCUS_TYPE_VALUE_SET = "set";    
    public final static String PROPERTY_FOCUS_TRIGGER_FOCUS_TYPE_VALUE_UNSET = "unset";
    
    /**
     * System trigger type values. PROPERTY_SYSTEM_TRIGGER_TYPE_VALUE lists the first four, and
     * "battery" and "badge" are not in that array.
     */
    public final static String PROPERTY_SYSTEM_TRIGGER_TYPE_VALUE_POWER_CONNECTED = "powerConnected";    
    public final static String PROPERTY_SYSTEM_TRIGGER_TYPE_VALUE_POWER_DISCONNECTED = "powerDisconnected";    
    public final static String PROPERTY_SYSTEM_TRIGGER_TYPE_VALUE_SCREEN_ON = "screenOn";
    public final static String PROPERTY_SYSTEM_TRIGGER_TYPE_VALUE_SCREEN_OFF = "screenOff";
    public final static String PROPERTY_SYSTEM_TRIGGER_TYPE_VALUE_BATTERY = "battery";
    public final static String PROPERTY_SYSTEM_TRIGGER_TYPE_VALUE_BADGE = "badge";
    
    /**
     * Each mask is a single bit. The horizontal masks use 0x01, 0x02 and 0x04, and the vertical
     * masks use 0x10, 0x20 and 0x40, so one horizontal and one vertical choice can be ORed into
     * one byte without clashing. For example, "right" plus "bottom" gives 0x02 | 0x20 = 0x22. Bits
     * 0x08 and 0x80 are unused.
     */
    public final static byte MASK_TEXT_ALIGN_LEFT = 0x01;
    public final static byte MASK_TEXT_ALIGN_RIGHT = 0x02;
    public final static byte MASK_TEXT_ALIGN_HCENTER  = 0x04;
    /**
     * Written 0x010, which is hex and equals 0x10 (16), not octal.
     */
    public final static byte MASK_TEXT_ALIGN_TOP = 0x010;
    public final static byte MASK_TEXT_ALIGN_BOTTOM = 0x20;
    public final static byte MASK_TEXT_ALIGN_VCENTER = 0x40;
    
    /**
     * Fixed attribute counts: liveback 1, wallpaper 1, transition 2 and object 12.
     */
    public final static int PROPERTY_LIVEBACK_COUNT = 1;
    public final static int PROPERTY_WALLPAPER_COUNT = 1;
    public final static int PROPERTY_TRANSITION_COUNT = 2;
    public final static int PROPERTY_OBJECT_COUNT = 12;
    
    /**
     * Relative asset folder ending in a slash, so a file name can be appended directly, e.g.
     * LIVEBACK_PATH + "a" gives "metainfo/liveback/a".
     */
    public final static String LIVEBACK_PATH = "metainfo/liveback/";
    
    /**
     * The final modifier fixes only the array reference; the elements of this and the other arrays
     * can still be overwritten by any code that holds them.
     */
    public final static String[] PROPERTY_TEXT_STYLE_VALUE = {
        PROPERTY_TEXT_STYLE_VALUE_BOLD,
        PROPERTY_TEXT_STYLE_VALUE_ITALIC
    };
    /**
     * Index-aligned with MASK_TEXT_ALIGN_VALUE: the value at index i maps to the mask at index i.
     * For example, "hcenter" at index 2 maps to 0x04. Reordering or inserting into one array
     * requires the same change to the other.
     */
    public final static String[] PROPERTY_TEXT_ALIGN_VALUE = {
        PROPERTY_TEXT_ALIGN_VALUE_LEFT,
        PROPERTY_TEXT_ALIGN_VALUE_RIGHT,
        PROPERTY_TEXT_ALIGN_VALUE_HCENTER,
        PROPERTY_TEXT_ALIGN_VALUE_TOP,
        PROPERTY_TEXT_ALIGN_VALUE_BOTTOM,
        PROPERTY_TEXT_ALIGN_VALUE_VCENTER
    };
    /**
     * The masks are in the same order as PROPERTY_TEXT_ALIGN_VALUE. The trailing comma is legal
     * Java and adds no element, so the array holds six entries.
     */
    public final static byte[] MASK_TEXT_ALIGN_VALUE = {
        MASK_TEXT_ALIGN_LEFT,
        MASK_TEXT_ALIGN_RIGHT,
        MASK_TEXT_ALIGN_HCENTER,
        MASK_TEXT_ALIGN_TOP,
        MASK_TEXT_ALIGN_BOTTOM,
        MASK_TEXT_ALIGN_VCENTER,
    };
    /**
     * Five liveback types, in the order page, complex, object, video, video2.
     */
    public final static String[] PROPERTY_LIVEBACK_TYPE_VALUE = {
        PROPERTY_LIVEBACK_TYPE_VALUE_PAGE,
        PROPERTY_LIVEBACK_TYPE_VALUE_COMPLEX,
        PROPERTY_LIVEBACK_TYPE_VALUE_OBJECT,
        PROPERTY_LIVEBACK_TYPE_VALUE_VIDEO,
        PROPERTY_LIVEBACK_TYPE_VALUE_VIDEO2,
    };
    public final static String[] PROPERTY_OBJECT_TYPE_VALUE = {
        PROPERTY_OBJECT_TYPE_VALUE_LINEAR,
    };
    public final static String[] PROPERTY_OBJECT_DIRECTION_VALUE = {
        PROPERTY_OBJECT_DIRECTION_VALUE_UP,
        PROPERTY_OBJECT_DIRECTION_VALUE_DOWN,
        PROPERTY_OBJECT_DIRECTION_VALUE_LEFT,
        PROPERTY_OBJECT_DIRECTION_VALUE_RIGHT,
    };
    /**
     * Unlike the other arrays this field is not final, so the array reference itself can be
     * replaced at run time.
     */
    public static String[] PROPERTY_TRIGGER_TYPE_VALUE = {
        PROPERTY_TRIGGER_TYPE_VALUE_TIME,
        PROPERTY_TRIGGER_TYPE_VALUE_FLICK,
    };    
    public final static String[] PROPERTY_TRANSITION_TYPE_VALUE = {
        PROPERTY_TRANSITION_TYPE_VALUE_SLIDE,
        PROPERTY_TRANSITION_TYPE_VALUE_DISSOLVE,
        PROPERTY_TRANSITION_TYPE_VALUE_ROTATE,
        PROPERTY_TRANSITION_TYPE_VALUE_WIPE,
        PROPERTY_TRANSITION_TYPE_VALUE_SWING,
        PROPERTY_TRANSITION_TYPE_VALUE_ZOOM,
        PROPERTY_TRANSITION_TYPE_VALUE_NONE,
    };   
    public final static String[] PROPERTY_FOCUS_TRIGGER_FOCUS_TYPE_VALUE = {
        PROPERTY_FOCUS_TRIGGER_FOCUS_TYPE_VALUE_SET,
        PROPERTY_FOCUS_TRIGGER_FOCUS_TYPE_VALUE_UNSET,
    };
    /**
     * Holds four entries: powerConnected, powerDisconnected, screenOn and screenOff.
     */
    public final static String[] PROPERTY_SYSTEM_TRIGGER_TYPE_VALUE = {
        PROPERTY_SYSTEM_TRIGGER_TYPE_VALUE_POWER_CONNECTED,
        PROPERTY_SYSTEM_TRIGGER_TYPE_VALUE_POWER_DISCONNECTED,
        PROPERTY_SYSTEM_TRIGGER_TYPE_VALUE_SCREEN_ON,
        PROPERTY_SYSTEM_TRIGGER_TYPE_VALUE_SCREEN_OFF,
    };    
    /**
     * Five interpolator names, including "normal" and "overshoot".
     */
    public final static String[] PROPERTY_INTERPOLATOR_TYPE_VALUE = {
        PROPERTY_INTERPOLATOR_TYPE_VALUE_ACCELERATE,
        PROPERTY_INTERPOLATOR_TYPE_VALUE_ACCELERATEDECELERATE,
        PROPERTY_INTERPOLATOR_TYPE_VALUE_DECELERATE,
        PROPERTY_INTERPOLATOR_TYPE_VALUE_NORMAL,
        PROPERTY_INTERPOLATOR_TYPE_VALUE_OVERSHOOT, 
    };
    public final static String[] PROPERTY_DIRECTION_TYPE_VALUE = {
        PROPERTY_DIRECTION_TYPE_VALUE_LEFT,
        PROPERTY_DIRECTION_TYPE_VALUE_RIGHT,
    };     
        
    /**
     * Returns false without logging anything, for failures that need no message.
     */
    public static boolean schemeFail() {
        return false;
    }
    
    /**
     * Logs the reason at error level under the tag "LivebackScheme" and returns false. For
     * example, schemeFail(SCHEME_FAIL_INVALID_SCHEME) logs "invalid scheme".
     */
    public static boolean schemeFail(String reason) {
        Log.e("LivebackScheme", reason);
        return false;
    }
    
    /**
     * Joins reason and cause with " : ". For example, schemeFail(SCHEME_FAIL_UNKNOWN_ELEMENT,
     * "foo") logs "unknown element : foo". A null argument is concatenated as the text "null".
     */
    public static boolean schemeFail(String reason, String cause) {
        Log.e("LivebackScheme", reason + " : " + cause);
        return false;
    }

    public static boolean schemeFail(String reason, int lineNumber) {
        Log.e("LivebackScheme", reason + " : line " + lineNumber);
        return false;
    }
    
}
