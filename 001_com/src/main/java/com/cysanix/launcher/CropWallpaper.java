/*
 * Turns the crop screen into a wallpaper cropper with two aspects: a screen-sized one and a
 * double-width one. The highlight stays centred at the chosen aspect, and the choice is stored.
 * onCreate reads the intent's output extra to decide whether the result is applied as wallpaper,
 * then restores the saved mode through setWallpaperMode, which sets aspect and output size and
 * re-fits the single highlight. Before applying, onBeforeWallpaper suggests matching wallpaper
 * dimensions. On success, onWallpaperResult saves the mode, clears related launcher preferences
 * and broadcasts a wallpaper-changed intent.
 */
package com.cysanix.launcher;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prinedex.gallery.HighlightView;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.ResourceManager;

import java.util.HashMap;

public class CropWallpaper extends CropImage {

	public static final String EXTRA_ALLAPPS = "allapps";
	
	private ViewGroup modeContainer;
	/**
	 * True when the launching intent carries a non-empty MediaStore.EXTRA_OUTPUT.
	 */
	private boolean hasOutput;
	private FrameLayout progressLayout;
	
	/**
	 * Set only by setWallpaperMode: 0 for the screen-sized mode, 1 for double width. cropAndSave
	 * reads it for the logged direction.
	 */
	private int wallpaperDirection;
	
	@Override
	public void onCreate(Bundle icicle) {
		modeButtonsHidden = true;
        Intent intent = getIntent();
        // Without an output target the intent is marked to set the wallpaper; with no intent at
        // all, the inherited setWallpaper flag is set directly.
        if (intent != null) {
        	String output = intent.getStringExtra(MediaStore.EXTRA_OUTPUT);
        	if (output == null || output.isEmpty()) {
        		hasOutput = false;
        	} else {
        		hasOutput = true;
        	}
        	if (!hasOutput) {
        		intent.putExtra("setWallpaper", true);
        	}
        } else {
        	setWallpaper = true;
        }
		
        super.onCreate(icicle);
        scaleToOutput = true;

        modeContainer = (ViewGroup) findViewById(R.id.crop_wallpaper);
        progressLayout = (FrameLayout) findViewById(R.id.progress_layout);

        // Disables panning in the crop view.
        cropImageView.setCropTarget(CropImageView.CROP_WALLPAPER);

        SharedPreferences settings = Gestures.Settings2.getSettingPreferences(this);
        
        // A stored 2 restores the mode_h screen-sized mode. Any other value, including the default
        // 0, restores double width.
        int wallpaperDirection = settings.getInt("workspace.wallpaper_mode", 0);
        setWallpaperMode(wallpaperDirection == 2 ? 0 : 1);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.cropwallpaper;
	}
	
	@Override
	protected void onBeforeWallpaper() {
		// Maps the selected button to the stored encoding (mode_h gives 2, anything else 0), then
		// suggests matching dimensions.
		boolean loadH = findViewById(R.id.mode_h).isSelected();
		int dirValue = loadH ? 0 : 1;

        int wallpaperDirection = dirValue == 0 ? 2 : 0;
        updateModeButtons(wallpaperDirection);
	}
	
	@Override
	protected void onWallpaperResult(boolean success) {
		// Only a successful result saves the mode, in the same encoding onCreate reads, so the
		// next launch reselects it.
		if (success) {
			SharedPreferences settings = Gestures.Settings2.getSettingPreferences(this);
	        SharedPreferences.Editor editor = settings.edit();
			boolean loadH = findViewById(R.id.mode_h).isSelected();
			int dirValue = loadH ? 0 : 1;
			editor.putInt("workspace.wallpaper_mode", dirValue == 0 ? 2 : 0);
			editor.commit();

			// Clears the all-apps background flag and the stored wallpaper uri before broadcasting
			// the change.
			SharedPreferences pref = ResourceManager.getSharedPreferences(this);
			SharedPreferences.Editor conf = pref.edit();
            conf.putBoolean("allapps.background.enabled", false);
            conf.putString("wallpaper.uri", "");
            conf.commit();
			
            Intent i = new Intent("com.cysanix.launcher.intent.action.WALLPAPER_CHANGED");
            sendBroadcast(i);
            
            updateModeButtons(dirValue == 0 ? 2 : 0);
        }
	}
	
	/**
	 * Only suggests wallpaper dimensions. Any value other than 2 asks for double width: a
	 * 1080x1920 display gives max(2160, 1920) x 1920 = 2160x1920, while 2 gives 1080x1920.
	 */
	private void updateModeButtons(int wallpaperDirection) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Real metrics include the system bars; before API 17 only the app-area metrics are
		// available.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		} else {
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		int longerDimension = Math.max(metrics.widthPixels, metrics.heightPixels);
		int shorterDimension = Math.min(metrics.widthPixels, metrics.heightPixels);
		
		int width, height;
		if (wallpaperDirection != 2) {
			width = Math.max(shorterDimension * 2, longerDimension);
			height = longerDimension;
		} else {
			width = shorterDimension;
			height = longerDimension;
		}

		WallpaperManager wm = WallpaperManager.getInstance(getApplicationContext());
		wm.suggestDesiredDimensions(width, height);
	}

	/**
	 * Mode 0 uses the shorter by the longer screen side, and mode 1 doubles the width. Other
	 * values, or a mode already selected, return without change.
	 */
	private void setWallpaperMode(int dir) {
		DisplayMetrics metrics = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		} else {
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		int longerDimension = Math.max(metrics.widthPixels, metrics.heightPixels);
		int shorterDimension = Math.min(metrics.widthPixels, metrics.heightPixels);
      
		View modeH = modeContainer.findViewById(R.id.mode_h);
		View modeW = modeContainer.findViewById(R.id.mode_w);
        int width = shorterDimension;
        int height = longerDimension;
		if (dir == 0) {
			if (modeH.isSelected()) {
				return;
			}
			modeH.setSelected(true);
			modeW.setSelected(false);
			wallpaperDirection = 0;
		} else if (dir == 1) {
			if (modeW.isSelected()) {
				return;
			}
			width = shorterDimension * 2;
			modeH.setSelected(false);
			modeW.setSelected(true);
			wallpaperDirection = 1;
		} else {
			return;
		}
    	
        // Output size equals the aspect, so the saved crop is scaled to screen or double-screen
        // pixels.
        aspectX = width;
        aspectY = height;
        this.outputX = aspectX;
        this.outputY = aspectY;
        
        // Only a single existing highlight is re-fitted.
        if (cropImageView.highlights.size() == 1) {
	        HighlightView cropHighlight = cropImageView.highlights.get(0);
	        int imageWidth = sourceBitmap.getWidth();
	        int imageHeight = sourceBitmap.getHeight();
	        Rect imageRect = new Rect(0, 0, imageWidth, imageHeight);
	        
	        // Largest centred crop rectangle with the target aspect ratio
	        int cropHeight = Math.min(imageWidth, imageHeight);
	        int cropWidth = cropHeight;
	        // Example: a 4000x3000 image at aspect 2160x1920 gives cropWidth min(3375, 4000) =
	        // 3375, cropHeight 3000, x 312, y 0. At aspect 1080x1920: cropHeight min(7111, 3000) =
	        // 3000, cropWidth 1687, x 1156. Integer division can drop a pixel.
	        if (aspectX != 0 && aspectY != 0) {
	            if (aspectX > aspectY) {
	                cropWidth = Math.min(aspectX * imageHeight / aspectY, imageWidth);
	                cropHeight = aspectY * cropWidth / aspectX;
	            } else {
	                cropHeight = Math.min(aspectY * imageWidth / aspectX, imageHeight);
	                cropWidth = aspectX * cropHeight / aspectY;
	            }
	        }
	        
	        int x = (imageWidth - cropWidth) / 2;
	        int y = (imageHeight - cropHeight) / 2;
	
	        RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
	        cropHighlight.setStroke(4f);
	        cropHighlight.setup(cropImageView.getImageMatrix(), imageRect, cropRect, 0,
	        		aspectX != 0 && aspectY != 0);
	        
	        // The layout pass makes onLayout copy the current image matrix into the highlight
	        // again.
	        cropImageView.requestLayout();
	        cropImageView.invalidate();
        }
	}

	
	public void onClickWallpaperMode(View v) {
		View modeH = modeContainer.findViewById(R.id.mode_h);
		View modeW = modeContainer.findViewById(R.id.mode_w);
		// Any other view is ignored.
		if (v == modeH) {
			setWallpaperMode(0);
		} else if (v == modeW) {
			setWallpaperMode(1);
		}
	}
	
	@Override
	protected void cropAndSave() {
		// While the progress layout is showing a save is already running, so repeat taps are
		// ignored and nothing is logged.
		if (progressLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		super.cropAndSave();
		
        HashMap<String, String> googleAnalyticsParams = new HashMap<String, String>();
        // Mode 0 is logged as vertical; everything else is logged as horizontal.
        googleAnalyticsParams.put("direction", wallpaperDirection == 0 ?
        		"vertical" : "horizontal");
        AppEventTracker.logEvent(this, "Wallpaper Crop", googleAnalyticsParams);
	}
}
