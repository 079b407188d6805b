/*
 * Holds one speech-recognition and language-understanding response, deserialized with Gson into
 * the inherited Content tree, and turns it into a flat action, entity list and result text.
 * parserResultNLU walks Content, then command, commandInfo and the engine list, and copies the
 * accepted engine's text, the first n-best action and that entry's entities into the private
 * fields. Callers can then replace or extend the entities with the change and add methods, or
 * attach recognition candidates with setAsr. The many boolean predicates only read mAction or
 * mEntityList and compare them against fixed strings or Constants arrays, so they give meaningful
 * answers only after parsing or after the setters have run.
 */
package com.skt.prod.voice.engine.data;

import android.text.TextUtils;

import com.skt.prod.voice.engine.Constants;
import com.skt.prod.voice.engine.util.Nlog;

import java.util.ArrayList;
import java.util.Vector;

public class ResultNLU extends OriginalResult{

    @SuppressWarnings("unused")
    private static final String TAG = ResultNLU.class.getSimpleName();

    /**
     * Action of the chosen n-best entry. parserResultNLU nulls it first, and every predicate
     * returns false while it is empty.
     */
    private String mAction;

    /**
     * Recognized sentence. It comes from the engine result text, or is rebuilt from entity texts
     * by changeCallEntitiyText, changeEntityList and addEntityList.
     */
    private String mResultOrder;

    private ArrayList<Entities> mEntityList;

    /**
     * Set together with mErrorCode from commandInfo.error; parserResultNLU only ever sets it to
     * true.
     */
    private boolean mIsErrorResult;

    private String mErrorCode;

    /**
     * Recognition candidates supplied through setAsr; index 0 is treated as the primary one.
     */
    private Vector<String> mAsr;

    private Object mOriginalData;

    public boolean isErrorResult() {
        return mIsErrorResult;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    /**
     * Logs each candidate at debug level and returns the first, or null when the vector is null or
     * empty; for ["a", "b"] it returns "a".
     */
    public String getAsr(){
        String strAsr = null;
        if( mAsr != null && mAsr.size() > 0 ){
            for( String strLog : mAsr )
                Nlog.d(TAG, "asr : " + strLog);

            strAsr = mAsr.get(0);
        }

        return strAsr;
    }

    public void setAsr(Vector<String> asr) {
        this.mAsr = asr;
    }

    /**
     * Appends an entity that has only its text set, so its null type is ignored by the type
     * checks. The list is created if absent, and the result order becomes this text alone rather
     * than a join.
     */
    public void changeCallEntitiyText( String strChangeText ){
        Entities entities = new Entities();
        entities.text = strChangeText;

        if( mEntityList == null )
            mEntityList = new ArrayList<>();

        mEntityList.add( entities );
        mResultOrder = strChangeText;
    }

    /**
     * Keeps the caller's list reference and rebuilds the result order by appending each text plus
     * a space, so texts "mom" and "call" give "mom call " with a trailing space. A null text is
     * appended as "null".
     */
    public void changeEntityList( ArrayList<Entities> entityList ){
        mEntityList = entityList;


        StringBuffer sb = new StringBuffer();
        for( Entities value : mEntityList){
            sb.append( value.text ).append( " " );
        }

        mResultOrder = sb.toString();
    }

    /**
     * Needs mEntityList to already exist (parserResultNLU or setEntityList creates it). The result
     * order is built only from the entries passed in, not from the whole combined list.
     */
    public void addEntityList( ArrayList<Entities> entityList ){

        mEntityList.addAll( entityList );

        StringBuffer sb = new StringBuffer();
        for( Entities value : entityList){
            sb.append( value.text ).append( " " );
        }

        mResultOrder = sb.toString();
    }

    public Object getOriginalData() {
        return mOriginalData;
    }

    public void setOriginalData(Object originalData) {
        this.mOriginalData = originalData;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    public ArrayList<Entities> getEntityList() {
        return mEntityList;
    }

    public void setEntityList(ArrayList<Entities> entityList) {
        this.mEntityList = entityList;
    }

    /**
     * Three tiers: an empty action gives false, the four launch.app actions give true, and
     * otherwise any entity typed APP or APP_CAT gives true. For example, action "search" with an
     * entity of type "APP_CAT" returns true.
     */
    public boolean isAppAction() {
        boolean bResult = false;

        if( TextUtils.isEmpty(mAction) ){

        }else if( mAction.equals( "launch.app" )
                || mAction.equals( "launch.app.shortcut" )
                || mAction.equals( "launch.app.camera" )
                || mAction.equals( "launch.app.gallery" ) ){
            bResult =  true;
        }else if( mEntityList != null && mEntityList.size() > 0 ){
            for( ResultNLU.Entities entities : mEntityList ){
                if( !TextUtils.isEmpty(entities.type) && ("APP".equals(entities.type) || "APP_CAT".equals(entities.type)) ){
                    bResult = true;
                    break;
                }
            }
        }

        return  bResult;
    }

    /**
     * Exact string match of the action against Constants.WEATHER_ALL. The phone, clock, holiday,
     * alarm, timer, launcher and volume checks below follow the same pattern, each with its own
     * array.
     */
    public boolean isWeatherAction() {
        boolean bResult = false;

        if( TextUtils.isEmpty(mAction) ){

        }else{
            for( String strAction : Constants.WEATHER_ALL ){
                if( strAction.equals( mAction ) ){
                    bResult = true;
                    break;
                }
            }
        }

        return  bResult;
    }

    public boolean isPhoneAction() {
        boolean bResult = false;

        if( TextUtils.isEmpty( mAction ) ){

        }else{
            for( String strAction : Constants.PHONE_ALL ){
                if( strAction.equals(mAction) ){
                    bResult = true;
                    break;
                }
            }
        }

        return bResult;
    }

    /**
     * True only for the two call actions "connect.call" and "request.call"; SMS actions are
     * handled separately.
     */
    public boolean isPhoneCall() {
        return TextUtils.isEmpty( mAction ) ? false : mAction.equals( "connect.call" ) || mAction.equals( "request.call" );
    }

    /**
     * 문자 전송 및 읽어주기에 대한 값
     */
    public boolean isPhoneSMS(){
        return TextUtils.isEmpty( mAction ) ? false : isSendMsg() || isReadMsg();
    }

    public boolean isSendMsg(){
        return TextUtils.isEmpty( mAction ) ? false : mAction.equals( "send.msg" );
    }

    public boolean isReadMsg(){
        return TextUtils.isEmpty( mAction ) ? false : mAction.equals( "read.msg" );
    }

    public boolean isDateAndClock() {
        boolean bResult = false;

        if( TextUtils.isEmpty(mAction) ){

        }else{
            for( String strAction : Constants.DATE_CLOCK ){
                if( strAction.equals( mAction ) ){
                    bResult = true;
                    break;
                }
            }
        }

        return  bResult;
    }

    public boolean isHoliday() {
        boolean bResult = false;

        if( TextUtils.isEmpty(mAction) ){

        }else{
            for( String strAction : Constants.HOLIDAY_ALL ){
                if( strAction.equals( mAction ) ){
                    bResult = true;
                    break;
                }
            }
        }

        return  bResult;
    }

    public boolean isAlarm(){
        boolean bResult = false;

        if( TextUtils.isEmpty(mAction) ){

        }else{
            for( String strAction : Constants.ALARM_ALL ){
                if( strAction.equals( mAction ) ){
                    bResult = true;
                    break;
                }
            }
        }

        return  bResult;
    }

    public boolean isTimer(){
        boolean bResult = false;

        if( TextUtils.isEmpty(mAction) ){

        }else{
            for( String strAction : Constants.TIMER_ALL ){
                if( strAction.equals( mAction ) ){
                    bResult = true;
                    break;
                }
            }
        }

        return  bResult;
    }

    public boolean isLauncherApp(){
        boolean bResult = false;

        if( TextUtils.isEmpty(mAction) ){

        }else{
            for( String strAction : Constants.LAUNCHER_ALL ){
                if( strAction.equals( mAction ) ){
                    bResult = true;
                    break;
                }
            }
        }

        return bResult;
    }

    public boolean isVolumeAction() {
        boolean bResult = false;

        if( TextUtils.isEmpty(mAction) ){

        }else{
            for( String strAction : Constants.PHONE_ACTION_VOLUME ){
                if( strAction.equals(mAction) ){
                    bResult = true;
                    break;
                }
            }
        }

        return bResult;
    }

    /**
     * Same condition getAsr uses to return a candidate, but without logging.
     */
    public boolean hasAsrData(){
        return mAsr != null && mAsr.size() != 0;
    }

    /**
     * Entity 목록에 주어진 type 을 가진 항목이 있는지 확인
     */
    public boolean isEntityCheck( String strEntity ){
        boolean bResult = false;

        if( TextUtils.isEmpty(strEntity)
                || mEntityList == null
                || mEntityList.size() <= 0 ){

        }else{
            // The loop does not stop at a match, so the result is true if any entity's type equals
            // the argument. Null entities and empty types are skipped, and an empty argument
            // returns false before the loop.
            for( Entities entities : mEntityList ){

                if( entities == null || TextUtils.isEmpty( entities.type ) ){

                }else{
                    bResult = strEntity.equals( entities.type ) ? true : bResult;
                }
            }
        }

        return bResult;
    }

    /**
     * Compares entity text rather than type. Empty texts are skipped, so an empty or null argument
     * always yields false.
     */
    public boolean isEntityCheckText( String strEntity ){
        boolean bResult = false;

        if( mEntityList == null
                || mEntityList.size() <= 0 ){

        }else{
            for( Entities entities : mEntityList ){
                if( entities == null || TextUtils.isEmpty( entities.text ) ){

                }else{
                    bResult = entities.text.equals( strEntity ) ? true  : bResult;
                }
            }
        }

        return bResult;
    }

    /**
     * The labeled break leaves both loops at the first entity whose type appears in
     * Constants.ENTITY_PHONE_ALL; empty strings in that array are never matched.
     */
    public boolean isEntityApp(){
        boolean bResult = false;

        if( mEntityList == null || mEntityList.size() <= 0 ){

        }else{
            app:
            for( Entities entities : mEntityList ){
                if( entities == null || TextUtils.isEmpty( entities.type ) ){

                }else{
                    for( String strEntity : Constants.ENTITY_PHONE_ALL ){
                        if(!TextUtils.isEmpty(strEntity) && strEntity.equals( entities.type ) ){
                            bResult = true;
                            break app;
                        }
                    }
                }
            }
        }

        return bResult;
    }

    /**
     * Returns -1 when no entity type contains "QT_LEVEL.". The first such entity wins: the prefix
     * is removed and the rest is parsed, so "QT_LEVEL.3" gives 3 and "QT_LEVEL." gives 0. A
     * non-numeric remainder makes Integer.parseInt throw NumberFormatException to the caller.
     */
    public int getEntityLevelValue(){
        int iLevel = -1;

        if( mEntityList == null || mEntityList.size() <= 0 ){

        }else{
            for( Entities entities : mEntityList ){
                if( entities == null || TextUtils.isEmpty( entities.type ) ){

                }else{
                    if( entities.type.contains( "QT_LEVEL." ) ){

                        String strLevel = entities.type.replace( "QT_LEVEL.", "" );
                        iLevel = TextUtils.isEmpty( strLevel ) ? 0 : Integer.parseInt( strLevel );
                        break;
                    }
                }
            }
        }

        return iLevel;
    }

    public String getResultOrder(){
        return mResultOrder;
    }


    /**
     * Returns true whenever the chain down to commandInfo is present and requestId is non-empty,
     * even if no engine entry was accepted or an error was recorded. The action and entity list
     * are reset first, so a failed parse leaves them empty; mResultOrder and the error fields are
     * not reset here.
     */
    public boolean parserResultNLU(){
        boolean bResult = false;
        /** Action Init */
        mAction = null;
        // Clearing reuses the existing list object, so a list handed in earlier through
        // setEntityList or changeEntityList is emptied for its owner as well.
        if( mEntityList == null ){
            mEntityList = new ArrayList<>();
        }else{
            mEntityList.clear();
        }

        if( Content == null ){

        }else if( Content.request == null ){

        }else if( TextUtils.isEmpty(Content.request.requestId) ){

        }else if( Content.command == null ){

        }else if( Content.command.commandInfo == null ){

        }else{
            // A top-level error is recorded, but parsing of the engine entries continues.
            if( Content.command.commandInfo.error != null ){
                mIsErrorResult = true;
                mErrorCode = Content.command.commandInfo.error.code;
            }

            if( Content.command.commandInfo.engine == null ){

            }else{
                // Only entries whose code is "nlu" and whose error code is exactly "0" are used;
                // missing codes and any other error code are only logged.
                for( Engine engine : Content.command.commandInfo.engine ){
                    if( TextUtils.isEmpty(engine.code) ){
                        Nlog.e( TAG, "not engine code nlu" );
                    }else if( !"nlu".equals(engine.code) ){
                        Nlog.e( TAG, "not engine code nlu" );
                    }else if( engine.error == null || TextUtils.isEmpty(engine.error.code) ){
                        Nlog.e( TAG, "engine.error is null / engine.error.code is empty" );
                    }else if( !"0".equals( engine.error.code ) ){
                        Nlog.e( TAG, engine.error.code );

                        if( !TextUtils.isEmpty( engine.error.message ) ){
                            Nlog.e( TAG, engine.error.message );
                        }

                    }else{
                        if( engine.result != null ){
                            // Each accepted engine entry overwrites the result text, so when
                            // several entries are accepted the last one's text remains.
                            mResultOrder = engine.result.text;
                        }

                        if( engine.nlu_nbest == null ){
                            Nlog.e( TAG, "no nlu_nbest" );
                        }else{
                            // The first entry with a non-empty action wins. An entry with an empty
                            // action lets the loop try the next one, and once mAction is set the
                            // next iteration breaks. Because mAction persists, later accepted
                            // engines contribute no action.
                            for( NluBest nluBest : engine.nlu_nbest ){
                                if( TextUtils.isEmpty( mAction ) ){
                                    mAction = nluBest.action;
                                    if( TextUtils.isEmpty( mAction ) ){
                                        Nlog.e( TAG, "no action" );
                                    }else{
                                        Nlog.d( TAG, "nluBest.action : " + mAction );

                                        if( nluBest.entities == null ){
                                            Nlog.e( TAG, "no entities" );
                                        }else{
                                            String strType = "";
                                            // This replaces the cleared list with a copy of the
                                            // n-best list. If that entry has no entities, the cleared
                                            // empty list remains.
                                            mEntityList = new ArrayList<>( nluBest.entities );
                                            // strType accumulates across entities, so each log
                                            // line shows all types so far joined together. A null
                                            // type is appended as "null", so types null then "APP"
                                            // log "null" then "nullAPP", and "no type" appears
                                            // only while every preceding type is an empty string.
                                            for( Entities entities : mEntityList ){
                                                strType += entities.type;
                                                if( TextUtils.isEmpty( strType ) ){
                                                    Nlog.e( TAG, "no type" );
                                                }else{
                                                    Nlog.d( TAG, "entities.type : " +  strType );
                                                }
                                            }
                                        }
                                    }

                                }else{
                                    break;
                                }
                            }
                        }
                    }
                } // for (engine)

                // Set after the engine loop regardless of whether any engine entry was accepted.
                bResult = true;
            }
        }

        return bResult;
    }

    /**
     * Shape of the JSON body held in the inherited Content field; parserResultNLU requires both
     * members to be non-null.
     */
    public static class Contents {
        public RequestValue request;

        public Command command;
    }

    @SuppressWarnings("unused")
    static public class RequestValue{
        public String requestId;
    }

    @SuppressWarnings("unused")
    static public class Command {
        public String type;

        public String tts;

        public String textStatus;

        public CommandInfo commandInfo;
    }
    @SuppressWarnings("unused")
    static public class ErrorMessage {
        public String code;

        public String message;
    }

    @SuppressWarnings("unused")
    static public class CommandInfo {
        public ErrorMessage error;

        public ArrayList<Engine> engine;
    }

    /**
     * The timestamp and confidence fields are deserialized but not read by this class.
     */
    @SuppressWarnings("unused")
    static public class Engine{
        public String code;

        public ErrorMessage error;

        public String timestamp_in;

        public String timestamp_sos;

        public String timestamp_eos;

        public String timestamp_out;

        public Result result;

        public ArrayList<NluBest> nlu_nbest;
    }

    @SuppressWarnings("unused")
    static public class Result{

        public float confidence_score;

        public String text;
    }

    @SuppressWarnings("unused")
    static public class NluBest {
        public ArrayList<Entities> entities;

        public String action;

        public String action_kr;

        public float confidence_score;

        public String domain;
    }

    @SuppressWarnings("unused")
    static public class Entities {

        public String role;

        public String text;

        public String type;

        public String type_kr;
    }

    /**
     * Checks the same Constants.DATE_CLOCK array as isDateAndClock, but calls equals on mAction,
     * so a null array element compares as false.
     */
    public boolean isActionClock(){
        boolean bResult = false;
        if( TextUtils.isEmpty( mAction ) ){
            return bResult;
        }
        for( int i = 0 ; i < Constants.DATE_CLOCK.length; i++ ){
            if( mAction.equals( Constants.DATE_CLOCK[i] ) ){
                bResult = true;
                break;
            }
        }

        return bResult;
    }

    /**
     * Index-loop check against Constants.WEATHER_ALL, written in the same style as isActionClock.
     */
    public boolean isActionWeather(){
        boolean bResult = false;
        if( TextUtils.isEmpty( mAction ) ){
            return bResult;
        }
        for( int i = 0 ; i < Constants.WEATHER_ALL.length; i++ ){
            if( mAction.equals( Constants.WEATHER_ALL[i] ) ){
                bResult = true;
                break;
            }
        }

        return bResult;
    }

    /**
     * Exact match against Constants.MAP_ACTION_ALL; an empty action gives false.
     */
    public boolean isMapAction(){
        boolean bResult = false;
        if( TextUtils.isEmpty( mAction ) ){

        }else{
            for( int i = 0 ; i < Constants.MAP_ACTION_ALL.length; i++ ){
                if( mAction.equals( Constants.MAP_ACTION_ALL[i] ) ){
                    bResult = true;
                    break;
                }

            }
        }

        return bResult;
    }


    /**
     * Includes mOriginalData through its own toString, and the entity list through ArrayList's
     * element-wise toString.
     */
    @Override
    public String toString() {
        return "ResultNLU{" +
                "mAction='" + mAction + '\'' +
                ", mResultOrder='" + mResultOrder + '\'' +
                ", mEntityList=" + mEntityList +
                ", mIsErrorResult=" + mIsErrorResult +
                ", mErrorCode='" + mErrorCode + '\'' +
                ", mAsr=" + mAsr +
                ", mOriginalData=" + mOriginalData +
                '}';
    }
}
