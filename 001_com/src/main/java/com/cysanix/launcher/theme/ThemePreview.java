/*
 * Paints a mock launcher screen from drawables, filters and flags set through setters, then draws
 * its child views on top. In dispatchDraw, app-drawer mode (allAppsBgEnabled and not capture mode)
 * draws the wallpaper, the drawer background and a black dim layer, then the children, and
 * returns. Home mode draws the wallpaper, dock bar, grid dots, navigation dots, hotseat icons,
 * drawer and home icons with labels, and status bar in that order, each over the last. Most
 * setters also forward the value to secondPreview so a linked preview mirrors this one, but the
 * navigation, icon, status bar and flag setters do not. The release methods drop references and
 * recycle the bitmaps behind BitmapDrawables.
 */
package com.cysanix.launcher.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ThemePreview extends FrameLayout {
	/**
	 * Alpha from 0 to 255, set on every hotseat icon at each draw.
	 */
	private int drawableAlpha = 255;
	/**
	 * Alpha from 0 to 255 for the black dim layer drawn in app-drawer mode.
	 */
	private int allAppsBgAlpha = 255;

	private Drawable wallpaper;
	private Drawable allAppsBg;
	/**
	 * Black dim layer, created only by setAllAppsBgAlpha; while it is null no dim is drawn.
	 */
	private Drawable background;
	private Drawable[] hotseatIcons;
	private Drawable bar;
	private Drawable grid;
	private Drawable navi;
	private Drawable statusBar;
	private Drawable homeIcon;
	private Drawable homeIconExtra;
	private Drawable appsIcon;
	private Drawable appsIconExtra;

	private ColorFilter colorFilter;

	private ColorFilter homeTitleColorFilter;
	private ColorFilter appsTitleColorFilter;
	private ColorFilter homeColorFilter;
	private ColorFilter statusBarColorFilter;

	/**
	 * Receives most setter calls in turn. It must not link back to this preview, or forwarded
	 * calls would recurse without end.
	 */
	private ThemePreview secondPreview;

	/**
	 * setCaptureMode does not call invalidate, so a change shows only on the next redraw. In
	 * capture mode only the wallpaper, bar and hotseat are drawn.
	 */
	private boolean captureMode = false;
	private boolean widgetEnabled = true;
	private boolean barEnabled = true;
	private boolean allAppsBgEnabled = false;

	/**
	 * Two dp in pixels, inset on each side of a hotseat icon; for example, density 3 gives 6 px.
	 */
	private int offset;

	public ThemePreview(Context context) {
		super(context);
		init();
	}

	public ThemePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThemePreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		offset = (int) (getResources().getDisplayMetrics().density * 2.0f);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		final int w = getWidth();
		final int h = getHeight();
		final float density = getResources().getDisplayMetrics().density;
		// True selects app-drawer mode, which ends dispatchDraw early. Capture mode always forces
		// home mode.
		final boolean hasWidget = !captureMode && allAppsBgEnabled;

		if (wallpaper != null) { // 배경
			final int iw = wallpaper.getIntrinsicWidth();
			final int ih = wallpaper.getIntrinsicHeight();
			// Centre-crop scale: the larger ratio makes the image cover the whole view. For
			// example, a 1080x1920 view with a 2000x2000 image gives 0.96, so the image is
			// 1920x1920 at left -420.
			final float aspect = Math.max((float) w / iw, (float) h / ih);
			final int w1 = (int) (iw * aspect);
			final int h1 = (int) (ih * aspect);
			final int left = (w - w1) / 2;
			final int top = (h - h1) / 2;

			wallpaper.setBounds(left, top, left + w1, top + h1);
			wallpaper.draw(canvas);
		}

		if (hasWidget && allAppsBg != null) {
			final int iw = allAppsBg.getIntrinsicWidth();
			final int ih = allAppsBg.getIntrinsicHeight();
			final float aspect = Math.max((float) w / iw, (float) h / ih);
			final int w1 = (int) (iw * aspect);
			final int h1 = (int) (ih * aspect);
			final int left = (w - w1) / 2;
			final int top = (h - h1) / 2;

			allAppsBg.setBounds(left, top, left + w1, top + h1);
			allAppsBg.draw(canvas);
		}

		// The dim layer goes over both background images, then the children; none of the
		// home-screen elements below are drawn in this mode.
		if (hasWidget) {
			if (background != null) {
				background.setAlpha(allAppsBgAlpha);
				background.setBounds(0, 0, w, h);
				background.draw(canvas);
			}

			// 앱서랍 - 설정된 테마 불투명도 사용
			super.dispatchDraw(canvas);
			return;
		}

		// Capture mode draws the bar even when barEnabled is false.
		if (bar != null && (captureMode || barEnabled)) { // 독
			final int iw = bar.getIntrinsicWidth();
			final int ih = bar.getIntrinsicHeight();
			final int maxWidth = w - getPaddingLeft() - getPaddingRight();
			// Fit-inside scale: the smaller ratio keeps the whole bar within the padded width and
			// view height. The bar is top-aligned at the top padding and centred horizontally.
			final float aspect = Math.min((float) maxWidth / iw, (float) h / ih);
			final int w1 = (int) (iw * aspect);
			final int h1 = (int) (ih * aspect);
			final int left = getPaddingLeft() + ((maxWidth - w1) / 2);
			final int top = getPaddingTop();

			bar.setBounds(left, top, left + w1, top + h1);
			// homeColorFilter takes precedence over colorFilter; for a LayerDrawable only its
			// first layer is tinted.
			applyColorFilter(bar, homeColorFilter != null ? homeColorFilter : colorFilter);
			bar.draw(canvas);
		}

		// Desktop area: starts at 13% of the height and spans 77% of the width and 62% of the
		// height. Grid and navigation positions derive from it.
		int desktopY = (int) (h * 0.13f);
		final int desktopW = (int) (w * 0.77f);
		final int desktopH = (int) (h * 0.62f);

		if (!captureMode && grid != null) { // 격자
			// A 5 by 6 lattice of dots: spacing is desktopW/4 and desktopH/5, so the fifth column
			// and sixth row land on the desktop's edges. Each dot is centred on its point by
			// subtracting half its size. For example, w = 1000 gives desktopW 770, first column at
			// 115 and a step of 192.
			final int horizontal = desktopW / 4;
			final int vertical = desktopH / 5;
			final int iw = grid.getIntrinsicWidth();
			final int ih = grid.getIntrinsicHeight();

			grid.setColorFilter(homeColorFilter != null ? homeColorFilter : colorFilter);
			int left = ((w - desktopW) / 2) - (iw / 2);
			for (int c = 0; c < 5; c++) {
				int top = desktopY - (ih / 2);
				for (int r = 0; r < 6; r++) {
					grid.setBounds(left, top, left + iw, top + ih);
					grid.draw(canvas);
					top += vertical;
				}
				left += horizontal;
			}
		}

		if (!captureMode && navi != null) { // 네비
			final int iw = navi.getIntrinsicWidth();
			final int ih = navi.getIntrinsicHeight();
			final int w2 = iw * 2;
			// Three copies start at x and step right by 15 dp each. y lies below the desktop by
			// (ih/2)*9 with integer division; for example, ih 21 gives 90.
			final int w4 = (int) (15 * density);
			final int totalW = w2 + w4 * 2;
			int x = (w - totalW) / 2;
			int y = desktopY + desktopH + (ih / 2 * 9);

			navi.setColorFilter(homeColorFilter != null ? homeColorFilter : colorFilter);
			for (int c = 0; c < 3; c++) {
				navi.setBounds(x, y, x + iw, y + ih);
				navi.draw(canvas);
				x += w4;
			}
		}

		// The padded width is split into one equal slot per icon, and each slot is 12% of the
		// height tall.
		if (hotseatIcons != null) { // 핫시트
			final int count = hotseatIcons.length;
			final int maxWidth = w - getPaddingLeft() - getPaddingRight();
			final int slot = maxWidth / count;
			final int slotH = (int) (h * 0.12f);

			int cell = 0;
			for (Drawable icon : hotseatIcons) {
				icon.setAlpha(drawableAlpha);

				final int w1 = icon.getIntrinsicWidth();
				// Square icon side: intrinsic width capped by slot width and slot height, minus
				// the inset on both sides. For example, slot 200, slotH 230, intrinsic 192 and
				// offset 6 give 180, placed 16 px into its slot.
				final int iconW = Math.min((w1 > slot ? slot : w1), slotH) - offset * 2;
				final int left = getPaddingLeft() + slot * cell + ((slot - iconW) / 2) + offset;
				final int top = h - slotH - getPaddingBottom() + ((slotH - iconW) / 2) + offset;

				icon.setBounds(left, top, left + iconW, top + iconW);
				icon.draw(canvas);

				++cell;
			}
		}

		// Drawn only when both the icon and its label drawable are set. The label sits 7 dp below
		// the icon, left-aligned with it, and is tinted with appsTitleColorFilter.
		if (!captureMode && appsIcon != null && appsIconExtra != null) { // 앱서랍
			final int w1 = appsIcon.getIntrinsicWidth();
			final int h1 = appsIcon.getIntrinsicHeight();
			final int left = (w - w1) / 2;
			final int top = (int) (h * 0.11f);

			appsIcon.setBounds(left, top, left + w1, top + h1);
			appsIcon.draw(canvas);

			final int h2 = top + h1 + (int) (7 * density);

			final int w2 = appsIconExtra.getIntrinsicWidth();
			final int h3 = appsIconExtra.getIntrinsicHeight();
			appsIconExtra.setColorFilter(appsTitleColorFilter);
			appsIconExtra.setBounds(left, h2, left + w2, h2 + h3);
			appsIconExtra.draw(canvas);
		}

		// Uses the same centred position, 11% from the top, as the drawer icon, so when both pairs
		// are set the home pair is painted over it.
		if (!captureMode && homeIcon != null && homeIconExtra != null) { // 홈
			final int w1 = homeIcon.getIntrinsicWidth();
			final int h1 = homeIcon.getIntrinsicHeight();
			final int left = (w - w1) / 2;
			final int top = (int) (h * 0.11f);

			homeIcon.setBounds(left, top, left + w1, top + h1);
			homeIcon.draw(canvas);

			final int h2 = top + h1 + (int) (7 * density);

			final int w2 = homeIconExtra.getIntrinsicWidth();
			final int h3 = homeIconExtra.getIntrinsicHeight();
			homeIconExtra.setColorFilter(homeTitleColorFilter);
			homeIconExtra.setBounds(left, h2, left + w2, h2 + h3);
			homeIconExtra.draw(canvas);
		}

		if (!captureMode && statusBar != null) { // 상단 바
			final int w1 = statusBar.getIntrinsicWidth();
			final int h1 = statusBar.getIntrinsicHeight();
			// Scaled to exactly the view width, keeping its aspect ratio, and pinned to the top
			// edge.
			final float aspect = (float) w / w1;
			final int w2 = (int) (w1 * aspect);
			final int left = (w - w2) / 2;
			final int h2 = (int) (h1 * aspect);

			statusBar.setBounds(left, 0, left + w2, h2);
			applyColorFilter(statusBar, statusBarColorFilter);
			statusBar.draw(canvas);
		}

		// Children come last so they appear over everything, and they are never drawn in capture
		// mode.
		if (!captureMode) {
			super.dispatchDraw(canvas);
		}
	}

	/**
	 * Each forwarding setter stores the value, redraws, then passes the same object to
	 * secondPreview, so both previews share one drawable instance.
	 */
	public void setBarDrawable(Drawable drawable) {
		bar = drawable;
		invalidate();

		if (secondPreview != null) {
			secondPreview.setBarDrawable(drawable);
		}
	}

	// 하단 핫시트 이미지
	public void setHotseatIcons(Drawable[] drawables) {
		hotseatIcons = drawables;
		invalidate();

		if (secondPreview != null) {
			secondPreview.setHotseatIcons(drawables);
		}
	}

	// 격자 이미지
	public void setGridDrawable(Drawable drawable) {
		grid = drawable;
		invalidate();

		if (secondPreview != null) {
			secondPreview.setGridDrawable(drawable);
		}
	}

	// 앱서랍 배경 이미지
	public void setAllAppsBgDrawable(Drawable drawable) {
		allAppsBg = drawable;
		invalidate();

		if (secondPreview != null) {
			secondPreview.setAllAppsBgDrawable(drawable);
		}
	}

	// 배경화면 이미지
	public void setWallpaperDrawable(Drawable drawable) {
		wallpaper = drawable;
		invalidate();

		if (secondPreview != null) {
			secondPreview.setWallpaperDrawable(drawable);
		}
	}

	/**
	 * Recycles the bitmap here, then clears the linked preview through its setter, which also
	 * redraws it. No invalidate is called on this view.
	 */
	public void releaseWallpaper() {
		final Drawable d = wallpaper;
		wallpaper = null;
		releaseBitmapDrawable(d);

		if (secondPreview != null) {
			secondPreview.setWallpaperDrawable(null);
		}
	}

	public void releaseAllAppsBg() {
		final Drawable d = allAppsBg;
		allAppsBg = null;
		releaseBitmapDrawable(d);

		if (secondPreview != null) {
			secondPreview.setAllAppsBgDrawable(null);
		}
	}

	/**
	 * Resets the drawables and filters and forwards the release. Only the wallpaper, drawer
	 * background and hotseat icon bitmaps are recycled; the bar, grid and other drawables are only
	 * dropped. The flags and allAppsBgAlpha keep their values, and the dim layer comes back only
	 * after the next setAllAppsBgAlpha call.
	 */
	public void release() {
		releaseWallpaper();
		releaseAllAppsBg();

		background = null;
		if (hotseatIcons != null) {
			final Drawable[] array = hotseatIcons;
			hotseatIcons = null;

			for (Drawable d : array) {
				releaseBitmapDrawable(d);
			}
		}

		bar = null;
		grid = null;

		drawableAlpha = 255;
		colorFilter = null;

		homeTitleColorFilter = null;
		appsTitleColorFilter = null;
		homeColorFilter = null;

		statusBarColorFilter = null;
		navi = null;
		appsIcon = null;
		appsIconExtra = null;
		homeIcon = null;
		homeIconExtra = null;
		statusBar = null;

		if (secondPreview != null) {
			secondPreview.release();
		}
	}

	/**
	 * Only BitmapDrawable bitmaps are recycled. The isRecycled check lets the same shared bitmap
	 * be passed more than once.
	 */
	public void releaseBitmapDrawable(Drawable d) {
		if (d instanceof BitmapDrawable) {
			final Bitmap b = ((BitmapDrawable) d).getBitmap();
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
	}

	// 알파 - 적용대상 : 하단 핫시트
	public void setDrawableAlpha(int alpha) {
		drawableAlpha = alpha;
		invalidate();

		if (secondPreview != null) {
			secondPreview.setDrawableAlpha(alpha);
		}
	}

	public void setHomeTitleColorFilter(ColorFilter filter) {
		homeTitleColorFilter = filter;
		invalidate();

		if (secondPreview != null) {
			secondPreview.setHomeTitleColorFilter(filter);
		}
	}

	public void setAppsTitleColorFilter(ColorFilter filter) {
		appsTitleColorFilter = filter;
		invalidate();

		if (secondPreview != null) {
			secondPreview.setAppsTitleColorFilter(filter);
		}
	}

	public void setHomeColorFilter(ColorFilter filter) {
		homeColorFilter = filter;
		invalidate();

		if (secondPreview != null) {
			secondPreview.setHomeColorFilter(filter);
		}
	}

	public void setStatusBarColorFilter(ColorFilter filter) {
		statusBarColorFilter = filter;
		invalidate();

		if (secondPreview != null) {
			secondPreview.setStatusBarColorFilter(filter);
		}
	}

	// 컬러필터 - 적용대상 : 바, 격자, 네비 (홈 컬러필터가 없을 때)
	public void setColorFilter(ColorFilter filter) {
		colorFilter = filter;
		invalidate();

		if (secondPreview != null) {
			secondPreview.setColorFilter(filter);
		}
	}

	/**
	 * For a LayerDrawable only layer 0 gets the filter, so any other layers keep their own
	 * colours. A null filter clears the tint.
	 */
	private void applyColorFilter(Drawable d, ColorFilter filter) {
		if (d != null) {
			if (d instanceof LayerDrawable) {
				Drawable child = ((LayerDrawable) d).getDrawable(0);
				if (child != null) {
					child.setColorFilter(filter);
				}
			} else {
				d.setColorFilter(filter);
			}
		}
	}

	public void setSecondPreview(ThemePreview preview) {
		secondPreview = preview;
	}

	public Drawable getWallpaperDrawable() {
		return wallpaper;
	}

	// 네비 이미지
	public void setNaviDrawable(Drawable drawable) {
		// Not forwarded to secondPreview, unlike the image setters above.
		navi = drawable;
		invalidate();
	}

	// 캡처 모드 - 배경화면, 바, 핫시트만 그림
	public void setCaptureMode(boolean capture) {
		captureMode = capture;
	}

	// 앱서랍 이미지
	public void setAppsIconDrawable(Drawable appsIcon, Drawable appsIconExtra) {
		this.appsIcon = appsIcon;
		this.appsIconExtra = appsIconExtra;
		invalidate();
	}

	// 홈 이미지
	public void setHomeIconDrawable(Drawable homeIcon, Drawable homeIconExtra) {
		this.homeIcon = homeIcon;
		this.homeIconExtra = homeIconExtra;
		invalidate();
	}

	// 상단 바 이미지
	public void setStatusBarDrawable(Drawable drawable) {
		statusBar = drawable;
		invalidate();
	}

	// 위젯 표시 여부
	public void setWidgetEnabled(boolean enabled) {
		widgetEnabled = enabled;
		invalidate();
	}

	public void setBarEnabled(boolean enabled) {
		barEnabled = enabled;
		invalidate();
	}

	// 앱서랍 배경 이미지 표시 여부
	public void setAllAppsBgEnabled(boolean enabled) {
		allAppsBgEnabled = enabled;
		invalidate();
	}

	// 알파 - 적용대상 : 배경 불투명 (어두운 부분)
	public void setAllAppsBgAlpha(int alpha) {
		// Creates the black layer on first use. It is drawn only in app-drawer mode, at this
		// alpha.
		this.allAppsBgAlpha = alpha;
		if (background == null) {
			background = new ColorDrawable(Color.BLACK);
		}

		invalidate();

		if (secondPreview != null) {
			secondPreview.setAllAppsBgAlpha(alpha);
		}
	}
}
