package com.skt.prod.voice.ui.data;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/** One app offered when a spoken name matches several apps. */
public class NbestItem {
	public String mAppName;
	public String mPackageName;
	public Intent mAppIntent;
	public Drawable mIcon;
}
