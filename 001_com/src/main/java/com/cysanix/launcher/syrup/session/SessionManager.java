/*
 * Process-wide holder for the Syrup access token and member id. The token lives only in memory,
 * while the member id is also written to the settings preferences so it outlasts the process.
 * getOwpMemberId reads the preferences once and afterwards returns the cached value.
 */
package com.cysanix.launcher.syrup.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanix.launcher.preferences.Gestures.Settings2;

public class SessionManager {

    public static final String PREF_OWP_MEMBER_ID = "syrup.owp.member.id";
    
    private static SessionManager instance = null;
    
    private String accessToken;
    private String owpMemberId;
    
    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }
    
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    
    public String getAccessToken() {
        return this.accessToken;
    }

    public int getClickCount(String id) {
        return -1;
    }
    
    public String getOwpMemberId(Context context) {
        if (this.owpMemberId == null) {
            SharedPreferences preferences = Settings2.getSettingPreferences(context);
            // A missing preference yields "", which is cached as non-null, so later calls never
            // reread the preferences.
            owpMemberId = preferences.getString(PREF_OWP_MEMBER_ID, "");
        }
        return owpMemberId;
    }
    
    public void setOwpMemberId(Context context, String owpMemberId) {
        // The field is updated before the write, so readers in this process see the new id even
        // while commit is still storing it.
        this.owpMemberId = owpMemberId;
        
        SharedPreferences.Editor editor = Settings2.getSettingPreferences(context).edit();
        editor.putString(PREF_OWP_MEMBER_ID, owpMemberId);
        editor.commit();
    }
    
}
