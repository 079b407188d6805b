/*
 * Shows a single theme wallpaper full-screen, opened from the wallpaper grid with the theme and
 * one path. The bitmap is requested at -1 by -1 and shown centred inside the screen. It is
 * recycled when the activity is destroyed.
 */
package com.cysanix.launcher.theme;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.util.TrackedActivity;

public class ThemeWallpaperView extends TrackedActivity {
	
	private String[] wallpaperPaths;
	private ThemeInfo themeInfo;
	
	private Bitmap wallpaperBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ImageView wallpaper = new ImageView(this);
		wallpaper.setScaleType(ScaleType.CENTER_INSIDE);
		setContentView(wallpaper);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			themeInfo = bundle.getParcelable("theme.info");
			wallpaperPaths = bundle.getStringArray("theme.wallpaper.used");
		}
		
		if (themeInfo != null && wallpaperPaths != null && wallpaperPaths.length > 0) {
			// Only the first path is shown.
			wallpaperBitmap = LauncherApp.getInstance().getResourceManager().getThemeManager().getWallpaper(themeInfo, wallpaperPaths[0], -1, -1);
			wallpaper.setImageBitmap(wallpaperBitmap);
			
			// shrink portrait wallpapers
			if (wallpaperBitmap != null && wallpaperBitmap.getWidth() < wallpaperBitmap.getHeight()) {
				// Scales the image view to 70% about its centre.
				wallpaper.setScaleX(0.7f);
				wallpaper.setScaleY(0.7f);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (wallpaperBitmap != null) {
			// Frees the bitmap's pixels; the field is cleared so the recycled bitmap is not used
			// again.
			wallpaperBitmap.recycle();
			wallpaperBitmap = null;
		}
	}
	
}
