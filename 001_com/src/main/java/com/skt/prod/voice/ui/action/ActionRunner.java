/*
 * Resolves an app-launch command from the NLU result into an ActionResult. run checks the camera
 * and gallery actions first, then looks for an app name entity and falls back to an app category
 * entity. A category known to categoryIntent yields a fixed system intent, and an unknown category
 * is searched as if it were an app name. findApps compares the normalized labels of every launcher
 * activity with the name: an exact match returns at once, and partial matches are gathered and
 * launched directly when there is only one.
 */
package com.skt.prod.voice.ui.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.skt.prod.voice.engine.Constants;
import com.skt.prod.voice.engine.data.ResultNLU;
import com.skt.prod.voice.ui.data.NbestItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an app command into the intent that opens the app: camera and gallery actions, an app
 * category (APP_CAT) by its kind, an app name (APP) by the labels of the launcher's apps. One match
 * gives the intent, several give the list to choose from.
 */
public class ActionRunner {

	/** The text of the first entity whose type is one of the given types, or null. */
	public static String findText(ResultNLU resultNLU, String... types) {
		// Without an entity list nothing can match.
		if (resultNLU.getEntityList() == null) return null;
		// Types are tried in the order given, so an earlier type wins even when a later type
		// appears first in the entity list.
		for (String type : types) {
			for (ResultNLU.Entities entities : resultNLU.getEntityList()) {
				if (entities != null && type.equals(entities.type) && !TextUtils.isEmpty(entities.text)) {
					return entities.text;
				}
			}
		}
		return null;
	}

	/** Null when the command names no app at all. */
	public static ActionResult run(Context context, ResultNLU resultNLU, boolean isRetry) {
		String action = resultNLU.getAction();

		if (Constants.APP_LAUNCH_CAMERA.equals(action)) {
			return intentResult(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
		}
		if (Constants.APP_LAUNCH_GALLERY.equals(action)) {
			return intentResult(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY));
		}

		String name = findText(resultNLU, Constants.ENTITY_PHONE_APP);
		if (name == null) {
			String category = findText(resultNLU, Constants.ENTITY_PHONE_APP_CAT);
			// Returns null here, before any package lookup.
			if (category == null) return null;
			Intent intent = categoryIntent(category);
			if (intent != null) return intentResult(intent);
			// A category text that no constant matches is looked up among app labels instead.
			name = category;
		}
		return findApps(context, name);
	}

	private static ActionResult intentResult(Intent intent) {
		ActionResult result = new ActionResult();
		result.setSuccess(true);
		result.setAppIntent(intent);
		return result;
	}

	static Intent categoryIntent(String category) {
		// Spaces are removed from the spoken text before comparing; only the English calendar
		// constant is compared ignoring case.
		String c = category.replace(" ", "");
		if (c.equals(Constants.APPCAT_MAP) || c.equals(Constants.APPCAT_MAP1)) {
			// A geo URI with no specific place, so any app that handles map views can take it.
			return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
		} else if (c.equals(Constants.APPCAT_CAMERA)) {
			return new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		} else if (c.equals(Constants.APPCAT_GALLERY) || c.equals(Constants.APPCAT_PHOTO)) {
			return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY);
		} else if (c.equals(Constants.APPCAT_CALCULATOR)) {
			return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
		} else if (c.equals(Constants.APPCAT_SONG) || c.equals(Constants.APPCAT_MUSIC)) {
			return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);
		} else if (c.equals(Constants.APPCAT_CALL)) {
			return new Intent(Intent.ACTION_DIAL);
		} else if (c.equals(Constants.APPCAT_PHONEBOOK)) {
			return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CONTACTS);
		} else if (c.equals(Constants.APPCAT_CALENDAR) || c.equalsIgnoreCase(Constants.APPCAT_CALENDAR_EN)) {
			return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR);
		} else if (c.equals(Constants.APPCAT_ALARM)) {
			return new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		} else if (c.equals(Constants.APPCAT_SMS)) {
			return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
		} else if (c.equals(Constants.APPCAT_EMAIL)) {
			return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
		} else if (c.equals(Constants.APPCAT_SETTING)) {
			return new Intent(Settings.ACTION_SETTINGS);
		} else if (c.equals(Constants.APPCAT_INTERNET) || c.equals(Constants.APPCAT_CHROME)) {
			return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
		}
		return null;
	}

	private static String normalize(CharSequence s) {
		// Null becomes an empty string; spaces are removed and letters lowercased, e.g. "My App"
		// and "myapp" both give "myapp".
		return s == null ? "" : s.toString().replace(" ", "").toLowerCase();
	}

	/**
	 * An app whose label equals the name wins; otherwise every label containing the name, or
	 * contained in it, goes to the list (one such app is launched directly).
	 */
	private static ActionResult findApps(Context context, String name) {
		PackageManager pm = context.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(main, 0);
		// If the name is only spaces, wanted is empty and every labelled app counts as a partial
		// match.
		String wanted = normalize(name);

		ArrayList<NbestItem> nbest = new ArrayList<NbestItem>();
		for (ResolveInfo info : apps) {
			CharSequence label = info.loadLabel(pm);
			String l = normalize(label);
			// Empty labels are skipped, because an empty string is contained in every name and
			// would always match.
			if (l.length() == 0) continue;
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			// The first exact label match returns at once, even if partial matches were already
			// collected.
			if (l.equals(wanted)) {
				return intentResult(intent);
			}
			// Containment is checked both ways: for wanted "music", the label "Music Player"
			// (musicplayer) matches, and for wanted "musicplayerpro", the label "Music" matches
			// too.
			if (l.contains(wanted) || wanted.contains(l)) {
				NbestItem item = new NbestItem();
				item.mAppName = label.toString();
				item.mPackageName = info.activityInfo.packageName;
				item.mAppIntent = intent;
				nbest.add(item);
			}
		}

		ActionResult result = new ActionResult();
		// A single candidate is launched directly instead of being offered as a one-item list.
		if (nbest.size() == 1) {
			return intentResult(nbest.get(0).mAppIntent);
		}
		// With no candidates, the result has success false and an empty list, not a null one.
		result.setSuccess(nbest.size() > 0);
		result.setNbestList(nbest);
		return result;
	}
}
