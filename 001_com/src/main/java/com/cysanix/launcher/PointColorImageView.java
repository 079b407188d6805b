/*
 * ImageView that tints its background and image with the launcher's point color filter while
 * pressed and clears the tint otherwise.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PointColorImageView extends ImageView {
	private ColorFilter pointColorFilter;
	
	public PointColorImageView(Context context) {
		this(context, null);
	}

	public PointColorImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PointColorImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		com.cysanix.launcher.util.ResourceManager launcherSettings = LauncherApp.getInstance().getResourceManager();
		// Read once here; setPointColorFilter replaces it for later state changes.
		pointColorFilter = launcherSettings.getPointColorFilter();
	}
	
	@Override
	protected void drawableStateChanged() {
		Drawable bg = getBackground();
		Drawable fd = getDrawable();
		
		if (isPressed()) {
			if (bg != null) bg.setColorFilter(pointColorFilter);
			if (fd != null) fd.setColorFilter(pointColorFilter);
		} else {
			if (bg != null) bg.setColorFilter(null);
			if (fd != null) fd.setColorFilter(null);
		}
		
		// Stateful drawables get the new state before the superclass handles it.
		if (bg != null && bg.isStateful()) bg.setState(getDrawableState());
		if (fd != null && fd.isStateful()) fd.setState(getDrawableState());
		
		super.drawableStateChanged();
	}

	public void setPointColorFilter(ColorFilter pointColorFilter) {
		this.pointColorFilter = pointColorFilter;
	}
	
}
