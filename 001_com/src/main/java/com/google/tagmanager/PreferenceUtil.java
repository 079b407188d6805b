/*
 * Writes a string into a private SharedPreferences file without making the caller wait on the disk
 * write.
 */
package com.google.tagmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

class PreferenceUtil {
  static void commitEditor(final SharedPreferences.Editor editor) {
    // apply exists only from API 9 on; earlier versions run the synchronous commit on a new thread
    // so the caller is not blocked.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      editor.apply();
    } else {
      new Thread(new Runnable() {
        @Override
        public void run() {
          editor.commit();
        }
      }).start();
    }
  }

  @SuppressLint("CommitPrefEdits")
  static void savePreference(
      Context context, String namespace, String key, String value) {
    SharedPreferences preferences = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, value);
    commitEditor(editor);
  }
}
