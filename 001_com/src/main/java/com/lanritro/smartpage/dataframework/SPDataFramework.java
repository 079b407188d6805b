/*
 * Fronts the data layer for the business module as a lazily built singleton that wraps
 * DataController and MessageController, forwarding content, context, agreement and game requests,
 * and adds its own formatting of times, messages and icon resource ids. getInstance builds the
 * instance from the application context, starts AirLog logging and registers it with
 * InstantSingletonManager; destroy unregisters the background receiver, stops the alarm and clears
 * that registry. Background work starts with initBackgroundTask, and refreshAllDataInBackground
 * asks PolicyMaker, per data kind, whether enough time has passed since the last update. Agreement
 * and AirLog calls return silently when READ_PHONE_STATE is not granted. prepGame pairs a
 * top-record request with a Handler timeout so a slow answer still produces a null result.
 */
package com.lanritro.smartpage.dataframework;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.lanritro.hs.airlog.AirLog;
import com.lanritro.smartpage.dataframework.data.DataController;
import com.lanritro.smartpage.dataframework.data.MessageController;
import com.lanritro.smartpage.dataframework.data.listener.IAgreeResultListener;
import com.lanritro.smartpage.dataframework.data.listener.IContentsDataResultListener;
import com.lanritro.smartpage.dataframework.data.listener.IContextDataResultListener;
import com.lanritro.smartpage.dataframework.data.listener.ISmartGameListener;
import com.lanritro.smartpage.dataframework.data.listener.ISmartGameTopRecordListener;
import com.lanritro.smartpage.dataframework.finals.Define;
import com.lanritro.smartpage.dataframework.manager.BackgroundTaskAlarmManager;
import com.lanritro.smartpage.dataframework.manager.CurrentLocationManager;
import com.lanritro.smartpage.dataframework.manager.InstantSingletonManager;
import com.lanritro.smartpage.dataframework.manager.PolicyMaker;
import com.lanritro.smartpage.dataframework.network.response.ResSmartGameTopRecord;
import com.lanritro.smartpage.dataframework.receiver.BackgroundTaskReceiver;
import com.lanritro.smartpage.dataframework.util.DFPreferenceUtil.DFPrefKey;
import com.lanritro.smartpage.dataframework.util.DFPreferenceUtil.DFPreference;
import com.lanritro.smartpage.dataframework.util.DateUtil;
import com.lanritro.smartpage.dataframework.util.Logger;
import com.lanritro.smartpage.dataframework.util.PermissionUtil;
import com.lanritro.smartpage.dataframework.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Data Interface Controller
 * Business 모듈에서 필요한 데이터를 관리하기 위한 Controller
 */
public class SPDataFramework implements InstantSingletonManager.SingleTon {


    /**
     * Receives the outcome of a background task run; the instance given to initBackgroundTask is
     * what backgroundResultCallback forwards to.
     */
    public interface SchedulingCallback{
        void onResult(boolean isSucceed);
    }

    /**
     * Always the application context taken in the constructor, so the singleton never keeps a
     * reference to whatever Activity or Service first called getInstance.
     */
    private Context mContext;
    /**
     * Set by the first getInstance call and reset only by clear or kill; while it is non-null,
     * later getInstance calls reuse it.
     */
    private static SPDataFramework sInstance = null;
    /**
     * Static, so the debug flag survives clear and carries over to the next instance even though
     * the setter is an instance method.
     */
    private static boolean gDebugMode = false;
    private DataController mDataController;
    private MessageController mMessageController;
    /**
     * Created in the constructor and recreated by initBackgroundTask if it is missing; destroy
     * unregisters it.
     */
    private BackgroundTaskReceiver mBackgroundTaskReceiver;
    /**
     * Stays null until initBackgroundTask is given a non-null callback, and a later null argument
     * keeps the previous one.
     */
    private SchedulingCallback mSchedulingCallback;

    /**
     * The controllers are fetched through their own getInstance calls with the application
     * context, so they are shared with any other code that uses those singletons.
     */
    private SPDataFramework(Context context) {
        mBackgroundTaskReceiver = new BackgroundTaskReceiver();

        mContext = context.getApplicationContext();
        mDataController = DataController.getInstance(mContext);
        mMessageController = MessageController.getInstance(mContext);

        String DEBUG_TAG = "LAUNCHERPLANET";
        // Configures AirLog with logging on; its device UUIDs and logEvent are used later by the
        // agreement and DAU methods.
        new AirLog.Builder(mContext, DEBUG_TAG)
                .withLogEnabled(true)
                .build();
    }

    /**
     * Synchronized so that two threads calling at once cannot build two instances; only the first
     * call's context is used, and later arguments are ignored.
     */
    public synchronized static SPDataFramework getInstance(Context context){
        if(sInstance == null){
            sInstance = new SPDataFramework(context);
            // add instance of this for clear.
            InstantSingletonManager.getInstane().add(sInstance);
        }
        return sInstance;
    }

    public static boolean isInstanceExist(){
        return sInstance != null;
    }

    /**
     * Only drops the static reference; the receiver, the alarm and the controllers are left as
     * they are, and the next getInstance builds a fresh instance.
     */
    public static void clear(){
        sInstance = null;
    }

    @Override
    public void kill() {
        // Called through InstantSingletonManager; it only forgets the static instance.
        clear();
    }

    public void setDebugMode(boolean bDebug){
        gDebugMode = bDebug;
    }
    public static boolean getDebugMode(){
        return gDebugMode;
    }


    // Test
    //개발 & 검증용 (날씨, 미세먼지)
    public void setTestWeatherDust(String data) {
        // Stores a raw test string under its own debug preference key; getTestWeatherData later
        // reads it back.
        DFPreference.COMMON.setValue(mContext, DFPrefKey.DEBUG_WEATHER_DUST.key(), data);
    }
    public void setTestWeatherForecast(String data) {
        DFPreference.COMMON.setValue(mContext, DFPrefKey.DEBUG_WEATHER_FORECAST.key(), data);
    }
    public void setTestWeatherAlert(ArrayList<String> datas) {
        // A null list leaves any previously stored alert CSV in place, and there is no clearing
        // path here.
        if(datas != null) {
            DFPreference.COMMON.setValue(mContext, DFPrefKey.DEBUG_WEATHER_ALERT.key(), Utils.arrayListToCsv(datas));
        }
    }
    public void setTestWeatherChanged(String data) {
        DFPreference.COMMON.setValue(mContext, DFPrefKey.DEBUG_WEATHER_CHANGED.key(), data);
    }
    /** 테스트용 날씨 데이터 */
    public ArrayList<String> getTestWeatherData() {
        ArrayList<String> tempList = new ArrayList<>();
        String data = "";

        data = DFPreference.COMMON.getStringValue(mContext, DFPrefKey.DEBUG_WEATHER_ALERT.key());
        if(!Utils.isEmptyString(data)) {
            Logger.i("@@@@@ [TEST WEATHER DATA DEBUG_WEATHER_ALERT] data : " + data);
            // Replaces the initially empty list with the CSV result, which is why the alert
            // entries always come before the single-value entries.
            tempList = Utils.csvToArrayList(data);
            Logger.i("@@@@@ [TEST WEATHER DATA DEBUG_WEATHER_ALERT] tempList : " + tempList.size());
        }

        data = DFPreference.COMMON.getStringValue(mContext, DFPrefKey.DEBUG_WEATHER_FORECAST.key());
        if(!Utils.isEmptyString(data)) {
            Logger.i("@@@@@ [TEST WEATHER DATA DEBUG_WEATHER_FORECAST] data : " + data);
            tempList.add(data);
        }

        data = DFPreference.COMMON.getStringValue(mContext, DFPrefKey.DEBUG_WEATHER_CHANGED.key());
        if(!Utils.isEmptyString(data)) {
            Logger.i("@@@@@ [TEST WEATHER DATA DEBUG_WEATHER_CHANGED] data : " + data);
            tempList.add(data);
        }

        data = DFPreference.COMMON.getStringValue(mContext, DFPrefKey.DEBUG_WEATHER_DUST.key());
        if(!Utils.isEmptyString(data)) {
            Logger.i("@@@@@ [TEST WEATHER DATA DEBUG_WEATHER_DUST] data : " + data);
            tempList.add(data);
        }

        return tempList;
    }


    // Background Task
    private boolean isRefresh = false;

    /**
     * No-op when no callback has been registered through initBackgroundTask.
     */
    public void backgroundResultCallback(boolean isSucceed) {
        if(mSchedulingCallback != null) {
            Logger.i("@@@@@ [backgroundResultCallback] mSchedulingCallback.onResult(isSucceed) : " + isSucceed);
            mSchedulingCallback.onResult(isSucceed);
        }
    }

    /**
     * Keeps the earlier callback when null is passed, registers the receiver with the application
     * context and then starts the repeating alarm through BackgroundTaskAlarmManager.
     */
    public void initBackgroundTask(SchedulingCallback schedulingCallback) {
        if(schedulingCallback != null) {
            mSchedulingCallback = schedulingCallback;
        }
        // The receiver can be null after destroy has run, so it is recreated before register is
        // called.
        if(mBackgroundTaskReceiver == null) {
            mBackgroundTaskReceiver = new BackgroundTaskReceiver();
        }
        mBackgroundTaskReceiver.register(mContext);

        if(mContext != null) {
            BackgroundTaskAlarmManager.startBackgroundTaskAlarm(mContext);
        }
    }

    /** Background TASK 스케줄 등록 여부 확인 */
    public boolean isAlarmRegistered() {
        boolean isAlarmRegistered = false;

        if(mContext != null) {
            isAlarmRegistered = BackgroundTaskAlarmManager.isRegistered(mContext);
        }

        return isAlarmRegistered;
    }

    public void stopBackgroundTask() {
        if(mContext != null) {
            BackgroundTaskAlarmManager.stopBackgroundTaskAlarm(mContext);
        }
    }

    /**
     * Order matters: the receiver is unregistered first, then the alarm is stopped, and finally
     * every singleton registered with InstantSingletonManager is cleared, this one included.
     */
    public void destroy() {
        if(mContext != null && mBackgroundTaskReceiver != null) {
            mBackgroundTaskReceiver.unregister(mContext);
        }
        stopBackgroundTask();
        InstantSingletonManager.getInstane().clearAll();
    }

    public void release() {
        // Only the DataController is released; the MessageController and the background receiver
        // are untouched.
        if(mDataController != null) { mDataController.release(); }
    }

    public void requestAllDataWithCache(IContextDataResultListener iContextDataResultListener, IContentsDataResultListener iContentsDataResultListener){

        mDataController.requestAllDataWithCache(iContextDataResultListener, iContentsDataResultListener);

    }

    public void refreshAllData(IContextDataResultListener iContextDataResultListener, IContentsDataResultListener iContentsDataResultListener){
        Logger.i("@@@@@ [SPDataFramework] ##### refreshAllData");

        mDataController.refreshAllData(iContextDataResultListener, iContentsDataResultListener);

    }

    /**
     * Each data kind is checked separately by comparing the time elapsed since its last update
     * with a PolicyMaker threshold. Messages are fetched only when stale, while context and
     * contents data are always requested, with the boolean set to true when stale and false
     * otherwise.
     */
    public void refreshAllDataInBackground(IContextDataResultListener iContextDataResultListener, IContentsDataResultListener iContentsDataResultListener){

        Logger.i("@@@@@ [SPDataFramework] ##### refreshAllDataInBackground");

        long currenTimeMillis = System.currentTimeMillis();
        // message update
        if(PolicyMaker.isTimeToUpdateMessage(currenTimeMillis - mMessageController.getmUpdatedTime())){

            Logger.i("@@@@@ [SPDataFramework] ##### / DO UPDATE MESSAGE");

            mMessageController.reqCommonMsg();

        }
        // update weather.
        if(PolicyMaker.isTimeToUpdateWeather(currenTimeMillis - mDataController.getmDataCollectionSpare().getmContextDataCollection().getmUpdatedTime())){

            Logger.i("@@@@@ [BackgroundTaskReceiver] ##### / DO UPDATE WEATHER");

            mDataController.requestContextData(iContextDataResultListener, true);

        }else
            mDataController.requestContextData(iContextDataResultListener, false);

        // update others.
        if(PolicyMaker.isTimeToUpdateContents(currenTimeMillis - mDataController.getmDataCollectionSpare().getmContentsDataCollection().getmUpdatedTime())){

            Logger.i("@@@@@ [BackgroundTaskReceiver] ##### / isTimeToUpdateContents");

            mDataController.requestContentsData(iContentsDataResultListener, true);

        }else{
            Logger.i("@@@@@ [BackgroundTaskReceiver] ##### / isTimeToUpdateContents else");

            mDataController.requestContentsData(iContentsDataResultListener, false);
        }
    }

    public void requestContextData(IContextDataResultListener iContextDataResultListener){

        Logger.i("@@@@@ [SPDataFramework] ##### requestContextData");

        // Uses the same false flag that the background refresh passes when its policy check finds
        // the data fresh.
        mDataController.requestContextData(iContextDataResultListener, false);
    }

    public void requestContentsData(IContentsDataResultListener iContentsDataResultListener){

        mDataController.requestContentsData(iContentsDataResultListener, false);
    }

    public String getMsgEventRemain(){
        // The three event messages are looked up by fixed message codes in MessageController.
        return mMessageController.getMsg("SCHNEX0001");
    }
    public String getMsgEventNow(){
        return mMessageController.getMsg("SCHNEX0002");
    }
    public String getMsgEventPassed(){
        return mMessageController.getMsg("SCHNEX0003");
    }

    /**
     * Starts with the EVENT_ALL_DAY local default and switches to the EVENT_ALL_DAY_TOMMOROW
     * variant from 22:00 onward. If reading the hour throws, the exception is printed and the
     * first message is kept.
     */
    public String getMsgEventAllday(){

        String msg = mMessageController.getLocalDefaultMsg("EVENT_ALL_DAY");

        // Starting below the 22 threshold means the default message is kept unless the hour is
        // actually read.
        int hour = 21;
        try {
            hour = DateUtil.getMillisToTimeInt(System.currentTimeMillis(), "HH");
            if(hour >= 22)
                msg = mMessageController.getLocalDefaultMsg("EVENT_ALL_DAY_TOMMOROW");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    public String getTimeEventAllday() {
        return mContext.getString(R.string.comm_msg_event_allday_time);
    }

    /**
     * Splits DateUtil's HH:MM text into hour and minute parts and picks singular or plural
     * resources. For text "02:01" the result is the hours string formatted with 2, a space, then
     * the minute string formatted with 1. For "00:00" it is an empty string, and any parse error
     * also yields the text built so far.
     */
    public String getTimeTextFormat(long millis) {

        String result = "";
        try {
            String[] tempTimes = DateUtil.getMillisToHHMM(millis).split(":");
            // Text without a colon yields an empty result instead of an out-of-range index.
            if(tempTimes.length < 2) {
                return result;
            }

            if(Integer.parseInt(tempTimes[0]) == 1) {
                result += String.format(mContext.getString(R.string.comm_msg_time_hour), Integer.parseInt(tempTimes[0]));
            }else if(Integer.parseInt(tempTimes[0]) > 1){
                result += String.format(mContext.getString(R.string.comm_msg_time_hours), Integer.parseInt(tempTimes[0]));
            }

            if(Integer.parseInt(tempTimes[1]) == 1) {
                // The space is added only when an hour part is already present, so minutes-only
                // output has no leading space.
                if(!Utils.isEmptyString(result)) {
                    result += " ";
                }
                result += String.format(mContext.getString(R.string.comm_msg_time_minute), Integer.parseInt(tempTimes[1]));
            }else if(Integer.parseInt(tempTimes[1]) > 1) {
                if(!Utils.isEmptyString(result)) {
                    result += " ";
                }
                result += String.format(mContext.getString(R.string.comm_msg_time_minutes), Integer.parseInt(tempTimes[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses the absolute difference, so past and future events give the same text; for example, an
     * event 90,000 ms before or after now gives the same value.
     */
    public String getRemainEventTimeString(long millis){
        return DateUtil.getMillisToHHMM(Math.abs(millis - System.currentTimeMillis()));
    }

    public long getRemainEventTimeMillis(long millis){
        return Math.abs(millis - System.currentTimeMillis());
    }

    /**
     * Checks four fixed map package names in a fixed order and returns only the installed ones, in
     * that order; the list is empty when none is installed.
     */
    public ArrayList<String> getInstalledMapList() {

        ArrayList<String> mapList = new ArrayList<>();

        if(Utils.isInstalledApp(mContext, "com.skt.skaf.l001mtm091")){
            mapList.add("com.skt.skaf.l001mtm091");
        }
        if(Utils.isInstalledApp(mContext, "com.nhn.android.nmap")){ // naver
            mapList.add("com.nhn.android.nmap");
        }
        if(Utils.isInstalledApp(mContext, "net.daum.android.map")){ // daum
            mapList.add("net.daum.android.map");
        }
        if(Utils.isInstalledApp(mContext, "com.google.android.apps.maps")) { // google
            mapList.add("com.google.android.apps.maps");
        }
        return mapList;
    }

    /**
     * Returns null when the package is not installed, because the NameNotFoundException is caught
     * and only printed.
     */
    public Drawable getAppIcon(String pkgName) {

        Drawable appIcon = null;
        try{
            appIcon = mContext.getPackageManager().getApplicationIcon(pkgName);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return appIcon;

    }

    /**
     * Empty or unrecognised sky codes map to the small error icon. Clear and Cloudy pick a night
     * or day drawable from DateUtil.isNight at call time, so the same code can give different ids
     * across the day. Matching is case-sensitive.
     */
    public int getWeatherIconId(String skyCode){
        int resId = 0;
        boolean isNight = DateUtil.isNight(System.currentTimeMillis());

        if(Utils.isEmptyString(skyCode))
            return R.drawable.weather_icon_error_s;

        switch (skyCode){
            case "Clear":
                resId = (isNight) ?
                        R.drawable.weather_icon_clear_night_s
                        : R.drawable.weather_icon_clear_day_s;
                break;
            case "Cloudy":
                resId = (isNight) ?
                        R.drawable.weather_icon_cloudy_night_s
                        : R.drawable.weather_icon_cloudy_day_s;
                break;
            case "Muddy":
                resId = R.drawable.weather_icon_muddy_s;
                break;
            case "Rain":
                resId = R.drawable.weather_icon_rain_s;
                break;
            case "Snow":
                resId = R.drawable.weather_icon_snow_s;
                break;
            case "RainOrSnow":
                resId = R.drawable.weather_icon_rainorsnow_s;
                break;
            case "Lightning":
                resId = R.drawable.weather_icon_lightning_s;
                break;
            case "ThunderStorm":
                resId = R.drawable.weather_icon_thunderstorm_s;
                break;
            default:
                resId = R.drawable.weather_icon_error_s;
                break;
        }
        return resId;
    }

    /**
     * Same mapping as getWeatherIconId but with the large "_b" drawables, including the large
     * error icon for empty or unknown codes.
     */
    public int getWeatherIconBigSizeId(String skyCode){
        int resId = 0;
        boolean isNight = DateUtil.isNight(System.currentTimeMillis());

        if(Utils.isEmptyString(skyCode))
            return R.drawable.weather_icon_error_b;

        switch (skyCode){
            case "Clear":
                resId = (isNight) ?
                        R.drawable.weather_icon_clear_night_b
                        : R.drawable.weather_icon_clear_day_b;
                break;
            case "Cloudy":
                resId = (isNight) ?
                        R.drawable.weather_icon_cloudy_night_b
                        : R.drawable.weather_icon_cloudy_day_b;
                break;
            case "Muddy":
                resId = R.drawable.weather_icon_muddy_b;
                break;
            case "Rain":
                resId = R.drawable.weather_icon_rain_b;
                break;
            case "Snow":
                resId = R.drawable.weather_icon_snow_b;
                break;
            case "RainOrSnow":
                resId = R.drawable.weather_icon_rainorsnow_b;
                break;
            case "Lightning":
                resId = R.drawable.weather_icon_lightning_b;
                break;
            case "ThunderStorm":
                resId = R.drawable.weather_icon_thunderstorm_b;
                break;
            default:
                resId = R.drawable.weather_icon_error_b;
                break;
        }
        return resId;
    }

    // SMART GAME
    public int getContentsIconId(String category) {
        int id = -1;

        if(Utils.isEmptyString(category)) {
            return id;
        }

        switch (category) {
            case "CTSICO0001":
                id = R.drawable.icon_fun;
                break;
            case "CTSICO0002":
                id = R.drawable.icon_humor;
                break;
            case "CTSICO0003":
                id = R.drawable.icon_king;
                break;
            case "CTSICO0004":
                id = R.drawable.icon_news;
                break;
            case "CTSICO0005":
                id = R.drawable.icon_photo;
                break;
            case "CTSICO0006":
                id = R.drawable.icon_shopping;
                break;
            case "CTSICO0007":
                id = R.drawable.icon_star;
                break;
            case "CTSICO0008":
                id = R.drawable.icon_travel;
                break;
            case "CTSICO0009":
                id = R.drawable.icon_tv;
                break;
            case "CTSICO0010":
                id = R.drawable.icon_video;
                break;
        }

        return id;
    }


    // agree type: 0 = create, 1 = withdraw, 2 = info
    public void reqAgreeCreate(IAgreeResultListener iAgreeResultListener ) {

        // Without READ_PHONE_STATE the request is dropped and the listener is never called, so
        // callers get no result at all.
        if(!checkReadPhoneStatePermission()) {
            Logger.i("@@@@@ [SPDataFramework] reqAgreeCreate / READ_PHONE_STATE permission not granted");
            return ;
        }

        // This older variant sends both the SIM-based and the SIM-less device UUID from AirLog.
        String uuid = AirLog.getDevicesUuid(mContext);
        String uuidWithout = AirLog.getDevicesUuidWithoutSim(mContext);

        mDataController.reqAgree(0, uuid, uuidWithout, iAgreeResultListener);
    }

    public void reqAgreeWithdraw(IAgreeResultListener iAgreeResultListener) {

        if(!checkReadPhoneStatePermission()) {
            Logger.i("@@@@@ [SPDataFramework] reqAgreeCreate / READ_PHONE_STATE permission not granted");
            return ;
        }

        String uuid = AirLog.getDevicesUuid(mContext);
        String uuidWithout = AirLog.getDevicesUuidWithoutSim(mContext);

        mDataController.reqAgree(1, uuid, uuidWithout, iAgreeResultListener);
    }

    public void reqAgreeInfo(IAgreeResultListener iAgreeResultListener) {

        if(!checkReadPhoneStatePermission()) {
            Logger.i("@@@@@ [SPDataFramework] reqAgreeCreate / READ_PHONE_STATE permission not granted");
            return ;
        }

        String uuid = AirLog.getDevicesUuid(mContext);
        String uuidWithout = AirLog.getDevicesUuidWithoutSim(mContext);

        mDataController.reqAgree(2, uuid, uuidWithout, iAgreeResultListener);

    }



    public void reqAgreeCreate_4_0(IAgreeResultListener iAgreeResultListener ) {

        if(!checkReadPhoneStatePermission()) {
            Logger.i("@@@@@ [SPDataFramework] reqAgreeCreate / READ_PHONE_STATE permission not granted");
            return ;
        }

        // The 4_0 variants send only the SIM-less UUID to DataController.reqAgree_4_0, using the
        // same 0/1/2 type codes.
        String uuidWithout = AirLog.getDevicesUuidWithoutSim(mContext);

        mDataController.reqAgree_4_0(0, uuidWithout, iAgreeResultListener);
    }

    public void reqAgreeWithdraw_4_0(IAgreeResultListener iAgreeResultListener) {

        if(!checkReadPhoneStatePermission()) {
            Logger.i("@@@@@ [SPDataFramework] reqAgreeCreate / READ_PHONE_STATE permission not granted");
            return ;
        }

        String uuidWithout = AirLog.getDevicesUuidWithoutSim(mContext);

        mDataController.reqAgree_4_0(1, uuidWithout, iAgreeResultListener);
    }

    public void reqAgreeInfo_4_0(IAgreeResultListener iAgreeResultListener) {

        if(!checkReadPhoneStatePermission()) {
            Logger.i("@@@@@ [SPDataFramework] reqAgreeCreate / READ_PHONE_STATE permission not granted");
            return ;
        }

        String uuidWithout = AirLog.getDevicesUuidWithoutSim(mContext);

        mDataController.reqAgree_4_0(2, uuidWithout, iAgreeResultListener);

    }

    public String getLocalBasicCardMsg() { return mMessageController.getLocalBasicCardMsg(); }


    /**
     * Convenience overload that passes a null callback.
     */
    public void logEvent(final String description, final Map<String, ?> params) {
        logEvent(description, params, null);
    }
    public void logEvent(final String description, final Map<String, ?> params, AirLog.ResultCallback2 callback) {

        // Events are dropped silently, with no callback invocation, when READ_PHONE_STATE is
        // missing.
        if(!checkReadPhoneStatePermission()) {
            Logger.i("@@@@@ [SPDataFramework] reqAgreeCreate / READ_PHONE_STATE permission not granted");
            return ;
        }

        AirLog.logEvent(description, params, callback);
    }

    /**
     * Sends at most one "smartpage_access" event per calendar day. It needs both PolicyMaker's
     * check on the stored time and a different yyyyMMdd string for the stored and current times.
     * For example, a stored 23:50 and a current 00:10 on the next day give different strings. Any
     * exception is printed and ignored.
     */
    public void updateAirLogDau() {
        if(!checkReadPhoneStatePermission()) {
            Logger.i("@@@@@ [SPDataFramework] reqAgreeCreate / READ_PHONE_STATE permission not granted");
            return ;
        }
        try {

            long updatedTime = DFPreference.COMMON.getLongValue(mContext, DFPrefKey.AIRLOG_DAU_UPDATED_TIME.key());
            Logger.i("@@@@@ [SPDataFramework] updateAirLogDau / updatedDate : " + DateUtil.getMillisToTime(updatedTime, "yyyyMMdd"));
            Logger.i("@@@@@ [SPDataFramework] updateAirLogDau / currentDate : " + DateUtil.getMillisToTime(System.currentTimeMillis(), "yyyyMMdd"));
            Logger.i("@@@@@ [SPDataFramework] updateAirLogDau / diff : " + (System.currentTimeMillis() - updatedTime));
            Logger.i("@@@@@ [SPDataFramework] updateAirLogDau / isTimeToUpdateAirLogDau : " + PolicyMaker.isTimeToUpdateAirLogDau(updatedTime));

            if(PolicyMaker.isTimeToUpdateAirLogDau(updatedTime)
                    && !DateUtil.getMillisToTime(updatedTime, "yyyyMMdd").equals(DateUtil.getMillisToTime(System.currentTimeMillis(), "yyyyMMdd"))) {

                // The send time is captured once so that the stored value equals the access_time
                // that was logged, not the time the callback arrives.
                final long tempMillis = System.currentTimeMillis();
                Map<String, ?> params = new HashMap<>();
                ((Map<String, Object>) params).put("access_time", tempMillis);
                Logger.i("@@@@@ [SPDataFramework] logEvent execute / tempMillis : " + tempMillis);

                logEvent("smartpage_access", params, new AirLog.ResultCallback2() {
                    @Override
                    public void onResult(boolean b) {

                        Logger.i("@@@@@ [SPDataFramework] logEvent onResult() / isSucceed : " + b + " / tempMillis : " + tempMillis);

                        // The stored time moves forward only on success, so a failed send is
                        // retried on the next call on the same day.
                        if(b) {
                            DFPreference.COMMON.setValue(mContext, DFPrefKey.AIRLOG_DAU_UPDATED_TIME.key(), tempMillis);
                        }

                    }
                });
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Smart game: top record request timeout
    private ISmartGameTopRecordListener mISmartGameTopRecordListener;
    /**
     * The Handler and Runnable are created lazily once and then reused; a Handler built with the
     * no-argument constructor binds to the Looper of the thread that first calls prepGame.
     */
    private Handler                     mPrepGameTimeoutHandler;
    private Runnable                    mPrepGameTimeoutRunnable;

    /**
     * Cancels any pending timeout before posting a new one, so only the latest prepGame's timer is
     * live.
     */
    private void initPrepGameTimeout() {
        try {
            terminatePrepGameTimeout();
            if(mPrepGameTimeoutRunnable == null) {
                mPrepGameTimeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // On timeout the waiting listener gets null and is cleared, so a late real
                        // answer no longer matches it in prepGame's callback.
                        if(mISmartGameTopRecordListener != null) {
                            mISmartGameTopRecordListener.onResult(null);
                            mISmartGameTopRecordListener = null;
                        }
                        Logger.i("@@@@@ [initPrepGameTimeout] TIMEOUT !!!!!");
                    }
                };
            }

            if(mPrepGameTimeoutHandler == null) {
                mPrepGameTimeoutHandler = new Handler();
            }
            mPrepGameTimeoutHandler.postDelayed(mPrepGameTimeoutRunnable, Define.PREPARE_GAME_TIMEOUT);
        } catch (Exception e) {
            Logger.i("@@@@@ [initContextTimeout] Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void terminatePrepGameTimeout() {
        if(mPrepGameTimeoutHandler != null && mPrepGameTimeoutRunnable != null) {
            mPrepGameTimeoutHandler.removeCallbacks(mPrepGameTimeoutRunnable);
            // removeCallbacksAndMessages(null) drops every pending post on this Handler, not only
            // the timeout runnable.
            mPrepGameTimeoutHandler.removeCallbacksAndMessages(null);
            mPrepGameTimeoutHandler.removeMessages(0);
        }
    }


    /**
     * Stores the caller's listener as the one awaiting an answer, fires the top-record request and
     * then starts the Define.PREPARE_GAME_TIMEOUT timer. Whichever comes first, the answer or the
     * timeout, clears the stored listener.
     */
    public void prepGame(String gameCode, final ISmartGameTopRecordListener iSmartGameTopRecordListener) {

        Logger.i("@@@@@ [SPDataFramework] prepGame");
        this.mISmartGameTopRecordListener = iSmartGameTopRecordListener;
        topRecords(gameCode, new ISmartGameTopRecordListener() {
            @Override
            public void onResult(ResSmartGameTopRecord resSmartGameTopRecord) {
                // An answer still awaited cancels its timeout, so the listener is not also given null.
                if(mISmartGameTopRecordListener == iSmartGameTopRecordListener) {
                    terminatePrepGameTimeout();
                    mISmartGameTopRecordListener = null;
                }
                // The caller's listener is called even when the timeout has already fired, so a
                // slow answer can arrive after the null result.
                iSmartGameTopRecordListener.onResult(resSmartGameTopRecord);
            }
        });
        initPrepGameTimeout();
    }


    /**
     * The player and coin methods below pass their arguments straight to DataController, with no
     * permission check or timeout.
     */
    public void getPlayerInfo(ISmartGameListener iSmartGameListener) {
        mDataController.getPlayerInfo(iSmartGameListener);
    }

    public void createPlayer(String nickname, ISmartGameListener iSmartGameListener) {

        mDataController.createPlayer(nickname, iSmartGameListener);
    }

    public void updatePlayer(String nickname, ISmartGameListener iSmartGameListener) {

        mDataController.updatePlayer(nickname, iSmartGameListener);
    }

    public void resetPlayer(String nickname, ISmartGameListener iSmartGameListener) {

        mDataController.resetPlayer(nickname, iSmartGameListener);
    }

    public void addCoin(String recordId, String coin, ISmartGameListener iSmartGameListener) {

        mDataController.addCoin(recordId, coin, iSmartGameListener);
    }

    public void subCoin(String recordId, String updatedCoin, ISmartGameListener iSmartGameListener) {

        mDataController.subCoin(recordId, updatedCoin, iSmartGameListener);
    }

    public void recordGame(String gameCode, String recordId, String gameRecord, ISmartGameListener iSmartGameListener) {

        mDataController.recordGame(gameCode, recordId, gameRecord, iSmartGameListener);
    }

    /**
     * No timeout is applied here; prepGame adds one around this call.
     */
    public void topRecords(String gameCode, ISmartGameTopRecordListener iSmartGameTopRecordListener) {

        mDataController.topRecords(gameCode, iSmartGameTopRecordListener);
    }

    public String getBasicCardDate() {

        return mDataController.getBasicCardDate();
    }


    public void cancelUpdateLocation() {
        // Delegates to CurrentLocationManager's static cancel, which does not depend on this
        // instance's state.
        CurrentLocationManager.cancelUpdates();
    }


    /**
     * Gate shared by all agreement and AirLog calls in this class.
     */
    private boolean checkReadPhoneStatePermission() {
        return PermissionUtil.isEnalbedPermission(mContext, Manifest.permission.READ_PHONE_STATE);
    }

    public ArrayList<String> checkDisabledPermissionList() {

        // Returns whatever PermissionUtil reports as not yet granted for the application context.
        return PermissionUtil.checkDisabledPermissionList(mContext);
    }
}
