/*
 * Draws one icon when a theme is applied and sets the click action. Each click looks up the launch
 * intent again, so an app installed after the widget was placed is opened.
 */
package com.cysanix.launcher.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysanix.launcher.R;

/**
 * Background shuffle home widget (type 64): opens the background shuffle app when it is
 * installed, and otherwise the screen that offers to install it (TShuffleInstallActivity).
 */
public class TShuffleWidget extends FrameLayout implements ThemeListener {

	static final String SHUFFLE_PACKAGE = "com.cysanix.launcher.theme";

	public TShuffleWidget(Context context) {
		this(context, null);
	}

	public TShuffleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onApplyThemeResource(Context context, int widgetId) {
		// The icon is added only once, so repeated theme applications don't stack images.
		if (getChildCount() == 0) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(R.drawable.widget_tshuffle);
			addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Context c = getContext();
				Intent intent = c.getPackageManager().getLaunchIntentForPackage(SHUFFLE_PACKAGE);
				// Without a launch intent the app is taken as not installed, and this launcher's
				// install screen opens instead.
				if (intent == null) {
					intent = new Intent().setComponent(new ComponentName(c.getPackageName(),
							"com.cysanix.launcher.TShuffleInstallActivity"));
				}
				// A new-task flag is needed because the widget's context need not be an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				c.startActivity(intent);
			}
		});
		return true;
	}
}
