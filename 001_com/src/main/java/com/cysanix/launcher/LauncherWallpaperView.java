package com.cysanix.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.cysanix.launcher.util.LauncherLog;

/**
 * Draws the wallpaper drawable itself, positioned by scale type, horizontal offset and vertical
 * alignment.
 */
public class LauncherWallpaperView extends View implements InsetsAware {
	
	public final static int SCALETYPE_CENTER = 0;
	public final static int SCALETYPE_FIT_CENTER_XY = 1;
	public final static int SCALETYPE_FIT_CENTER_XY_CROP = 2;

	public final static int ALIGN_TOP = Gravity.TOP;
	public final static int ALIGN_BOTTOM = Gravity.BOTTOM;
	public final static int ALIGN_CENTER = Gravity.CENTER;
	
	/** Used to inform that {@link #windowTop} hasn't been initiated yet**/
	private final static int INVALID_WINDOWTOP = -100;
	
	/** The current visible portion of the root view
	 * (wallpaper will be drawn relative to this area) **/ 
	private final Rect visibleFrame = new Rect();
	
	/**
	 * When false, drawing starts windowTop pixels higher, so the wallpaper lines up with the
	 * screen top instead of the window top.
	 */
	private boolean fullscreen = false;
	/** The top of the visible display frame of the window **/

	private int windowTop = INVALID_WINDOWTOP;
	private Drawable wallpaper = null;
	private float offsetX = 0;
	private int align = ALIGN_CENTER;
	private int scaleType = SCALETYPE_CENTER;
	
	private int wallpaperWidth = 0;
	private int wallpaperHeight = 0;
	
	private boolean wallpaperFixed;
	
	public LauncherWallpaperView(Context context) {
		this(context, null);
	}

	public LauncherWallpaperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Every time the layout is changed the window top is measured again on the next draw
		windowTop = INVALID_WINDOWTOP;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		updateWindowInsets();
		
        Rect vFrame = visibleFrame;
        vFrame.set(0, 0, getWidth(), getHeight());
        // Example: with windowTop 75, vFrame.top becomes -75 and the wallpaper starts 75 px above
        // the view.
        if (!fullscreen) {
        	vFrame.top -= windowTop;
        }
        
        SystemClock.uptimeMillis();
        drawWallpaper(canvas, vFrame.left, vFrame.top, vFrame.right, vFrame.bottom);
	}
	
	/**
	 * getContext() must be an Activity, otherwise these casts throw ClassCastException.
	 */
	private void updateWindowInsets() {
		// Measures the top of the visible display frame once and decides
		// whether the content is laid out under the status bar
		if (windowTop == INVALID_WINDOWTOP) {
			((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
			windowTop = visibleFrame.top;
			WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes(); 
			// On Lollipop and later, or with a translucent status or navigation bar, the view is
			// treated as fullscreen and no shift is applied.
			if((lp.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0 
					|| (lp.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0
					|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
				fullscreen = true;
			} else {
			    if ((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
			        fullscreen = true;
			    } else {
			        fullscreen = false;
			    }
			}
		}
	}
	
	/**
	 * A null wallpaper clears the canvas. A non-positive size returns without drawing or clearing.
	 */
	private void drawWallpaper(Canvas dst, int l, int t, int r, int b) {
		Drawable dw = this.wallpaper;
		if (dw == null) {
			dst.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			return;
		}
		
		int iw = this.wallpaperWidth;
		int ih = this.wallpaperHeight;

		if (iw <= 0 || ih <= 0) {
			return;
		}
		
		switch(this.scaleType) {
		case SCALETYPE_FIT_CENTER_XY:
		case SCALETYPE_FIT_CENTER_XY_CROP:
			// Scale if necessary to fill the width
			float scale = Math.max((float) (r - l) / iw, (float) (b - t) / ih);
			if (scale > 1.0F) {
				iw *= scale;
				ih *= scale;
				dw.setBounds(0, 0, iw, ih);
			}
			break;
		}

		// availw is how much wider the image is than the view; it is negative when the image is
		// narrower.
		int availw = iw - (r - l);
		// Centered horizontally when fixed, narrower than the view or cropped
		boolean filledx = this.wallpaperFixed || availw < 0 || this.scaleType == SCALETYPE_FIT_CENTER_XY_CROP;
		float xPos = (filledx ? 0.5f : this.offsetX);
		// An offset of 0 shows the left edge and 1 shows the right edge. Example: image 1440 wide,
		// view 720, offset 0.5 gives x = -360. With availw -100 the centered x is 50.
		float x = xPos * -availw;
		
		float y = t;
		// Example with t 0 and availh 400: BOTTOM gives y -400, BOTTOM|CENTER_HORIZONTAL -300,
		// TOP|CENTER_HORIZONTAL -100, CENTER -200.
		int availh = ih - (b - t);
		// Combined with CENTER_HORIZONTAL, top and bottom move a quarter of the overflow toward the center
		switch (this.align) {
		case ALIGN_BOTTOM:
			y = (t - availh);
			break;
		case ALIGN_BOTTOM | Gravity.CENTER_HORIZONTAL:
			y = (t - availh + availh / 4);
			break;
		case ALIGN_TOP:
			y = (t);
			break;
		case ALIGN_TOP | Gravity.CENTER_HORIZONTAL:
			y = (t - availh / 4);
			break;
		case ALIGN_CENTER:
		default:
			y = (t - availh / 2);
		}

		// The draw failure is caught, so the translate below always restores the canvas.
		dst.translate(x, y);
		try {
			dw.draw(dst);
		} catch (RuntimeException e) {
			LauncherLog.warn("LauncherWallpaperView", "Failed to draw drawable into canvas", e);
		}
		dst.translate(-x, -y);
	}
	
	/**
	 * A positive width and height override the intrinsic size. A drawable without an intrinsic
	 * size reports -1, and then nothing is drawn.
	 */
	public void setWallpaper(Drawable dw, int width, int height) {
		this.wallpaper = dw;
		if (dw != null) {
			if (width > 0 && height > 0) {
				this.wallpaperWidth = (width);
				this.wallpaperHeight = (height);
			} else {
				this.wallpaperWidth = (dw.getIntrinsicWidth());
				this.wallpaperHeight = (dw.getIntrinsicHeight());
			}
			dw.setBounds(0, 0, this.wallpaperWidth, this.wallpaperHeight);
		} else {
			this.wallpaperWidth = 0;
			this.wallpaperHeight = 0;
		}		
		invalidate();
	}
	
	public void setWallpaper(Resources res, Bitmap bitmap) {
		setWallpaper(new BitmapDrawable(res, bitmap), 0, 0);
	}
	
	public Drawable getWallpaper() {
		return this.wallpaper;
	}

	public void setWallpaperOffsetX(float offsetX) {
		// Clamped to the range 0..1.
		this.offsetX = Math.max(0.0f, Math.min(offsetX, 1.0f));
		invalidate();
	}
	
	public void setWallpaperFixed(boolean fixed) {
		// Does not invalidate; the change shows on the next draw.
		this.wallpaperFixed = fixed;
	}
	
	public void setWallpaperAlign(int align) {
		// Expects an ALIGN_* value, optionally OR'd with Gravity.CENTER_HORIZONTAL. Any other
		// value draws centered.
		this.align = align;
		invalidate();
	}
	
	public void setWallpaperScaleType(int scaleType) {
		// if scaletype is changed, the wallpaper bounds are reset
		if(scaleType != this.scaleType) {
			setWallpaper(this.wallpaper, this.wallpaperWidth, this.wallpaperHeight);
		}
		
		this.scaleType = scaleType;
		invalidate();
	}

	@Override
	public void setInsets(Rect insets) {
		
	}
}
