package com.cysanix.cfw.internal.setting;

import android.net.Uri;

/**
 * Names of the settings provider: the global key/value table and the per card context table.
 */
public class SettingContract {
	public static final String AUTHORITY = "com.cysanix.cfw.setting.provider";

	/** Global settings: columns key, value. */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/global");

	/** Card context settings: columns card_context_id, meta_datas, removed_date. */
	public static final Uri CARD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/card");
}
