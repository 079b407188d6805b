/*
 * Stores per-tab timestamps in the default shared preferences, keyed by the given name.
 */
package com.cysanix.store.tab;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CategoryPreferences {
  private static final String TAG = CategoryPreferences.class.getSimpleName();
  
  private SharedPreferences preferences;
  
  public CategoryPreferences(Context context) {
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }
  
  public void saveLatestCheckedDate(String tabName, long time) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong(tabName, time);
    // commit writes synchronously on the calling thread.
    editor.commit();
  }
  
  public long loadLatestCheckedDate(String tabName) {
    // A name that was never saved reads as 0.
    return preferences.getLong(tabName, 0);
  }
}
