package com.cysanix.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanix.launcher.preferences.Gestures.Settings2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Carries values of the remote config (file "remote_config") into the launcher's own settings
 * (file "setting"), key by key.
 */
public class ConfigManager {

	private static ConfigManager sInstance;

	public static synchronized ConfigManager getInstance() {
		if (sInstance == null) {
			sInstance = new ConfigManager();
		}
		return sInstance;
	}

	/**
	 * The home layout keys that a persistent-home remote config keeps: remote config key to the
	 * settings key it sets.
	 */
	public static Map<String, String> getPersistentHomeKeyMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put(Settings2.PREF_REMOTE_CONFIG_WORKSPACE_CELLCOUNT_X, Settings2.PREF_WORKSPACE_CELLCOUNT_X);
		map.put(Settings2.PREF_REMOTE_CONFIG_WORKSPACE_CELLCOUNT_Y, Settings2.PREF_WORKSPACE_CELLCOUNT_Y);
		map.put(Settings2.PREF_REMOTE_CONFIG_WORKSPACE_ICON_SIZE, Settings2.PREF_WORKSPACE_ICON_SIZE);
		map.put(Settings2.PREF_REMOTE_CONFIG_WORKSPACE_SCREEN_COUNT, Settings2.PREF_WORKSPACE_SCREEN_COUNT);
		map.put(Settings2.PREF_REMOTE_CONFIG_WORKSPACE_DEFAULT_TYPE, Settings2.PREF_WORKSPACE_DEFAULT_TYPE);
		map.put(Settings2.PREF_REMOTE_CONFIG_HOTSEAT_CELLCOUNT_X, Settings2.PREF_HOTSEAT_CELLCOUNT_X);
		return map;
	}

	/** Copies each remote config value named in keyMap to its settings key, keeping its type. */
	public void updateLocalConfig(Map<String, String> keyMap) {
		Context context = LauncherApp.getInstance().getContext();
		Map<String, ?> remote = Settings2.getRemoteConfigPreference(context).getAll();
		SharedPreferences.Editor editor = Settings2.getSettingPreferences(context).edit();
		for (Map.Entry<String, String> entry : keyMap.entrySet()) {
			Object value = remote.get(entry.getKey());
			String key = entry.getValue();
			if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof String) {
				editor.putString(key, (String) value);
			}
		}
		editor.commit();
	}
}
