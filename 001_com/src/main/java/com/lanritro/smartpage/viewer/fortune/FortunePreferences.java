/*
 * Stores the fortune profile (sex, solar or lunar, birth date and time, the youndal value and a
 * first-run flag), the last result's story, number and date, and a dream keyword rotation index in
 * one private SharedPreferences file. The single instance is created eagerly, but init must run
 * before any getter or setter, because each of them reads the preferences field, which stays null
 * until then. Getters return null for unset strings, and each setter writes one key with apply.
 */
package com.lanritro.smartpage.viewer.fortune;

import android.content.Context;
import android.content.SharedPreferences;

public class FortunePreferences {
	
	private final String sexKey = "SKTX_Fortune_Gender";
	private final String solarLunarKey = "SKTX_Fortune_Solar_Lunar";
	private final String birthDateKey = "SKTX_Fortune_Date";
	private final String birthTimeKey = "SKTX_Fortune_Time";
	private final String youndalKey = "SKTX_Fortune_Youndal";
	private final String firstKey = "SKTX_Fortune_First";
	private final String dreamKeywordOrderKey = "SKTX_Dream_Keyword_Order";
	private final String resultStoryKey = "SKTX_Result_Story";
	private final String resultNumberKey = "SKTX_Result_Number";
	private final String resultDateKey = "SKTX_Result_Date";

	private static FortunePreferences instance = new FortunePreferences();
	private SharedPreferences preferences;
	private Context context;

	private FortunePreferences() {

	}

	public void init(Context context) {
		if (preferences == null) {
			// Only the first init takes effect, and storing the application context keeps the
			// passed-in context from being held.
			this.context = context.getApplicationContext();
			preferences = this.context.getSharedPreferences("com.lanritro.smartpage.viewer.manager.FortunePreferencesManager",
					Context.MODE_PRIVATE);
		}
	}

	public static FortunePreferences getInstance() {
		return instance;
	}

	public String getProfileSex() {
		return preferences.getString(sexKey, null);
	}
	
	public String getProfileBirthDate(){
		return preferences.getString(birthDateKey, null);
	}
	
	public String getProfileBirthTime(){
		return preferences.getString(birthTimeKey, null);
	}
	
	public String getProfileLunar(){
		return preferences.getString(solarLunarKey, null);
	}
	
	public String getProfileYoundal(){
		return preferences.getString(youndalKey, null);
	}
	
	public String getResultStory(){
		return preferences.getString(resultStoryKey, null);
	}
	
	public String getResultNumber(){
		return preferences.getString(resultNumberKey, null);
	}
	
	public String getResultDate(){
		return preferences.getString(resultDateKey, null);
	}
	
	/**
	 * Defaults to true, so a profile that was never saved counts as first. The keyword order below
	 * defaults to 0 in the same way.
	 */
	public boolean isProfileFirst(){
		return preferences.getBoolean(firstKey, true);
	}
	
	public int getDreamKeywordOrder(){
		return preferences.getInt(dreamKeywordOrderKey, 0);
	}
	
	
	public void setProfileSex(String sex){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(sexKey, sex);
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// getter called next already sees the new value.
		editor.apply();
	}
	
	public void setProfileLunar(String lunar){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(solarLunarKey, lunar);
		editor.apply();
	}

	public void setProfileBirthDate(String birthDate){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(birthDateKey, birthDate);
		editor.apply();
	}
	
	public void setProfileBirthTime(String birthTime){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(birthTimeKey, birthTime);
		editor.apply();
	}
	
	public void setProfileYoundal(String youndal){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(youndalKey, youndal);
		editor.apply();
	}
	
	public void setProfileFirst(boolean isFirst){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(firstKey, isFirst);
		editor.apply();
	}
	
	public void setDreamKeywordOrder(int orderTurn){
		// Stores the next index in a 0 to 49 cycle instead of the value passed in. For example, 10
		// stores 11, 48 stores 49, and 49 or anything above it stores 0.
		if(orderTurn < 49){
			orderTurn++;
		}else{
			orderTurn = 0;
		}
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(dreamKeywordOrderKey, orderTurn);
		editor.apply();
	}
	
	public void setResultStory(String result){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(resultStoryKey, result);
		editor.apply();
	}
	
	public void setResultNumber(String result){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(resultNumberKey, result);
		editor.apply();
	}
	
	public void setResultDate(String result){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(resultDateKey, result);
		editor.apply();
	}
	

}
