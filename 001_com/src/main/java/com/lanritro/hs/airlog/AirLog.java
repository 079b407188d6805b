/*
 * Public entry point of the logging SDK. A Builder collects a Context, an API key and a log flag,
 * and building it initializes the shared AirLogAgent once. The static logEvent overloads each
 * require that agent to exist, throwing IllegalStateException otherwise, and return after a
 * warning when CommonUtil2.isNullString flags the event id. They then funnel into the
 * four-argument form, which hands the id, parameter map and optional callback to
 * AirLogAgent.logEvent, so logging has to follow a successful build.
 */
package com.lanritro.hs.airlog;

import android.content.Context;
import android.os.Build;

import com.lanritro.hs.airlog.agent.AirLogAgent;
import com.lanritro.hs.airlog.util.AirLogger;
import com.lanritro.hs.airlog.util.CommonUtil2;

import java.util.HashMap;
import java.util.Map;

public class AirLog {
	/**
	 * Reports whether a logged event succeeded; it is passed through to AirLogAgent.logEvent and
	 * may be null, as in the three-argument overload.
	 */
	public static interface ResultCallback2{
		public void onResult(boolean success);
	}

    /**
     * Below SDK 14 the constructor only logs a warning and skips every check and the
     * initialization. Otherwise it checks the context first, then the API key, before touching the
     * agent, so a bad builder throws without side effects.
     */
    public AirLog(Builder builder) {
    	if(Build.VERSION.SDK_INT < 14){
            AirLogger.warning("Device SDK Version older than 14");
    	}
    	else{
	        if (builder.context == null) {
	            throw new NullPointerException("null Context");
	        }
	
	        if (CommonUtil2.isNullString(builder.apiKey)) {
	            throw new IllegalArgumentException("API key not specified");
	        }
	
	        // A second build only warns: the existing agent keeps its key, and the log flag of
	        // this builder is not applied.
	        if (AirLogAgent.getInstance() != null) {
	            AirLogger.warning("AirLogAgent is already initialized");
	        } else {
                AirLogger.info("AirLogAgent building");
	            AirLogAgent.init(builder.context,builder.apiKey);
	            // Log output is switched only after init and only on first initialization.
	            AirLogger.setEnableLog(builder.logEnabled);
	        }
    	}
    }


    public static class Builder {
        private Context context;
        private String apiKey;
        /**
         * Logging stays on unless withLogEnabled(false) is called before build.
         */
        private boolean logEnabled = true;
        private boolean debugModeEnabled = true;

        public Builder(Context context, String apiKey) {
            this.context = context;
            this.apiKey = apiKey;
        }

        public Builder withLogEnabled(boolean enable) {
            logEnabled = enable;
            return this;
        }

        public Builder withDebugModeEnabled(boolean enable) {
            debugModeEnabled = enable;
            return this;
        }

        /**
         * Synchronized on this Builder instance, so it serializes builds through the same builder
         * only, not across different builders.
         */
        public synchronized AirLog build() {
            return new AirLog(this);
        }
    }
    
    /**
     * Logs with an empty parameter map and no callback; its checks repeat those of the overloads
     * it delegates to.
     */
    public static void logEvent(String eventId){
        if (AirLogAgent.getInstance() == null) {
            throw new IllegalStateException(
                    "AirLog SDK must be initialized before "
                            + "sending a event");
        }
        if(CommonUtil2.isNullString(eventId)){
            AirLogger.warning("String eventId passed to logEvent was null.");
            return;
        }
    	logEvent(eventId, new HashMap<String, String>());
    }
    /**
     * Same as the one-argument form, but the callback receives the result.
     */
    public static void logEvent(String eventId, ResultCallback2 resultCallback2){
        if (AirLogAgent.getInstance() == null) {
            throw new IllegalStateException(
                    "AirLog SDK must be initialized before "
                            + "sending a event");
        }
        if(CommonUtil2.isNullString(eventId)){
            AirLogger.warning("String eventId passed to logEvent was null.");
            return;
        }
    	logEvent(eventId, new HashMap<String, String>(), resultCallback2);
    }
    /**
     * Delegates with a null callback, so no result is reported.
     */
    public static void logEvent(String eventId, Map<String, ?> paramMap){
        if (AirLogAgent.getInstance() == null) {
            throw new IllegalStateException(
                    "AirLog SDK must be initialized before "
                            + "sending a event");
        }
        if(CommonUtil2.isNullString(eventId)){
            AirLogger.warning("String eventId passed to logEvent was null.");
            return;
        }
    	logEvent(eventId, paramMap, null);
    }
    
    /**
     * Every overload ends here, and only this one calls into the agent.
     */
    public static void logEvent(String eventId, Map<String, ?> paramMap, ResultCallback2 resultCallback2){
        if (AirLogAgent.getInstance() == null) {
            throw new IllegalStateException(
                    "AirLog SDK must be initialized before "
                            + "sending a event");
        }
        if(CommonUtil2.isNullString(eventId)){
            AirLogger.warning("String eventId passed to logEvent was null.");
            return;
        }
        AirLogAgent.getInstance();
        AirLogAgent.logEvent(eventId, paramMap, resultCallback2);
    }
    
    /**
     * Both UUID helpers delegate straight to CommonUtil2 and work without an initialized agent.
     */
    public static String getDevicesUuid(Context context){
        return CommonUtil2.getDevicesUuid(context);
    }
    public static String getDevicesUuidWithoutSim(Context context){
        return CommonUtil2.getDevicesUuidWithoutSim(context);
    }
    
}
