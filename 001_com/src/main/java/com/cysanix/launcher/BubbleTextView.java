/*
 * Draws a launcher icon: a top compound drawable with a label, an optional rounded bubble behind
 * the first text line, a count or delete badge, and a pressed or focused glow bitmap that it hands
 * to the parent CellLayout. Touch handling builds that glow on ACTION_DOWN, posts a long-press
 * check, and records whether the press hit the delete badge, so that performClick can route the
 * click to the delete listener. Under a theme that supplies animated raw icons, drawBadge sends a
 * message code to gifHandler when a shortcut's positive badge count changes. gifHandler loads the
 * theme's bytes, decodes them with GifDecoder and starts a worker thread, whose run method posts
 * scaled frames to the main thread through frameUpdater. On detach, clear stops the worker and
 * clearRunnable resets the gif state.
 */
package com.cysanix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cysanix.launcher.gifviewer.GifDecoder;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * TextView that can draw a bubble behind the text, badges and animated gif icons.
 */
public class BubbleTextView extends TextView implements ContentHeightProvider, Runnable {
	private static final String TAG = BubbleTextView.class.getSimpleName();

	/**
	 * Label and icon style. Every reader except isTextVisible null-checks it, and the icon scale
	 * falls back to 1.0 when it is null.
	 */
	private Utilities.IconTextStyle iconSetting;

	/**
	 * While true, drawableStateChanged keeps the glow bitmap after the press ends, until
	 * setStayPressed(false) or clearPressedState drops it.
	 */
	private boolean stayPressed;

	private LongPressHelper longPressHelper;

	/**
	 * Set on ACTION_DOWN when the view already reports pressed. drawableStateChanged calls
	 * updatePressedState for a press only while this is false.
	 */
	private boolean pressed;

	/**
	 * Blurred outline, larger than the view by the full blur margin. Null means no glow, and
	 * updatePressedState tells the parent CellLayout which case holds.
	 */
	private Bitmap pressedOrFocusedBackground;

	/**
	 * init gives all four colors the same theme color. The focused pair is used when focus arrives
	 * and the pressed pair on ACTION_DOWN.
	 */
	private int focusedShadowColor;

	private int focusedBlurColor;

	private int pressedShadowColor;

	private int pressedBlurColor;

	/**
	 * Background drawable captured in init and drawn by draw at the view's scroll offset.
	 */
	private Drawable background;

	/**
	 * Set by setFrame when any edge moves. draw then resizes the background once and clears the
	 * flag.
	 */
	private boolean backgroundSizeChanged;

	private Paint backgroundPaint;

	private float cornerRadius;

	private float horizontalPadding;

	private float verticalPadding;

	/**
	 * Alpha of the bubble color as a fraction. With a color alpha of 128 (about 0.502) and a view
	 * alpha of 200, onSetAlpha gives the bubble paint an alpha of 100.
	 */
	private float alphaScale;

	/**
	 * -1 can never equal a real alpha, so the first onSetAlpha call always applies.
	 */
	private int lastAlpha = -1;

	private boolean bubbleEnabled;

	/**
	 * While true, onSetAlpha returns false, so the framework applies alpha instead of this view.
	 */
	private boolean alphaAnimating;

	private final BlurHelper blurHelper = new BlurHelper();
	/**
	 * Shared canvas. createPressedBackground binds a new bitmap to it and unbinds it for each
	 * glow.
	 */
	private final Canvas offscreenCanvas = new Canvas();
	private final Rect drawingRect = new Rect();

	/**
	 * When false, draw skips the manual background and the bubble, and setShadowsEnabled clears
	 * the text shadow.
	 */
	private boolean shadowsEnabled = true;

	/**
	 * Reused for the bubble bounds so that no RectF is allocated per frame.
	 */
	private final RectF textBounds = new RectF();
	/**
	 * Non-null after drawDeleteBadge. It suppresses count badges in drawBadge and enables the
	 * delete badge hit test and drawing in onDraw.
	 */
	private Drawable deleteBadge;

	/**
	 * True when the last ACTION_DOWN fell inside the delete badge bounds. performClick consumes
	 * and resets it.
	 */
	private boolean deleteBadgeClicked = false;
	/**
	 * Limits the line-fit check in onLayout to a single run per view.
	 */
	private boolean textAdjusted = false;
	private boolean adjustTextOnLayout = true;
	/**
	 * Last color passed to setTextColor, restored by setTextVisibility(true) after hiding the text
	 * with transparent.
	 */
	private int textColor;
	/**
	 * True when the label must not show. draw then clips to the strip above the text. Written by
	 * setTextVisibility and getContentHeight.
	 */
	boolean textHidden;

	/**
	 * Each constructor calls init after the superclass constructor, so getBackground already
	 * returns the background set by attributes or style.
	 */
	public BubbleTextView(Context context) {
		super(context);
		init();
	}

	public BubbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Goes through this class's setTextColor, so the workspace color is also recorded in
		// textColor for setTextVisibility.
		setTextColor(this.getResources().getColor(R.color.workspace_icon_text_color));
	}

	/**
	 * Sets up the bubble paint, the glow colors, the default text shadow and the dp-based bubble
	 * sizes, and decides whether the applied theme counts as a gif theme.
	 */
	private void init() {
		longPressHelper = new LongPressHelper(this);
		background = getBackground();

		final int color = getContext().getResources().getColor(R.color.bubble_dark_background);
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(color);
		alphaScale = Color.alpha(color) / 255.0f;

		ResourceManager manager = LauncherApp.getInstance().getResourceManager();
		int colorTheme;
		// A nonzero home color wins. Otherwise the point color is used for all four glow colors.
		if (manager.getHomeColor() != 0) {
			colorTheme = manager.getHomeColor();
		} else {
			colorTheme = manager.getPointColor();
		}
		pressedShadowColor = colorTheme;
		pressedBlurColor = colorTheme;
		focusedShadowColor = colorTheme;
		focusedBlurColor = colorTheme;

		// Default label shadow: blur radius 4, shifted 2px down, near-opaque black. setIconSetting
		// and setShadowsEnabled may replace or clear it.
		setShadowLayer(4.0f, 0.0f, 2.0f, 0xDD000000);

		// Bubble geometry in pixels. At density 2 the corner radius is 16px, the horizontal
		// padding 10px and the vertical padding 2px.
		final float density = getContext().getResources().getDisplayMetrics().density;
		cornerRadius = 8.0f * density;
		horizontalPadding = 5.0f * density;
		verticalPadding = 1.0f * density;

		ThemeInfo theme = LauncherApp.getInstance().getResourceManager().getThemeManager().getAppliedTheme();
		if (theme != null) {
			themePackage = theme.packageName;
		}

		gifTheme = false;

		// gifTheme becomes true only when the theme package opens and holds a raw resource under
		// one specific name. That resource's presence marks the theme as supplying animated icons.
		if (themePackage != null) {
			Context ctx = null;
			try {
				ctx = getContext().createPackageContext(themePackage, 0);
			} catch (Exception e) {
				// A theme package that cannot be opened leaves ctx null and gifTheme false.
				e.printStackTrace();
			}
			if (ctx != null) {
				int resId = ctx.getResources().getIdentifier("appicon_kakaotalk", "raw", themePackage);
				if (resId > 0) {
					gifTheme = true;
				}
			}
		}
		// -1 keeps the gif trigger in drawBadge disarmed until refresh sets the count to 0.
		lastBadgeCount = -1;
	}

	public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache) {
		// Uses the style's icon scale, or 1.0 when no style is set.
		applyFromShortcutInfo(info, iconCache, iconSetting != null ? iconSetting.getIconScale() : 1.0f);
	}

	/**
	 * Puts a scaled copy of the cached icon in the top slot and tags the view with info. drawBadge
	 * and onDraw read that tag.
	 */
	public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache, float scale) {
		Bitmap b = info.getIcon(iconCache);
		setCompoundDrawablesWithIntrinsicBounds(null, new ScaledIconDrawable(b, scale), null, null);

		setText(info.title);
		setTag(info);
	}

	@Override
	protected boolean setFrame(int left, int top, int right, int bottom) {
		// Compares against the current frame before super changes it. Any moved edge marks the
		// background for resizing.
		if (mLeft != left || mRight != right || mTop != top || mBottom != bottom) {
			backgroundSizeChanged = true;
		}
		return super.setFrame(left, top, right, bottom);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// The background is drawn by draw, so it is accepted here; its invalidation callbacks then
		// repaint this view.
		return who == background || super.verifyDrawable(who);
	}

	@Override
	protected void drawableStateChanged() {
		// While pressed, the glow is reported here only if ACTION_DOWN has not already reported
		// it.
		if (isPressed()) {
			// The pressed outline was already created on ACTION_DOWN
			if (!pressed) {
				updatePressedState();
			}
		} else {
			// Remembers whether a glow existed, so the parent can be told when it disappears.
			boolean backgroundEmptyBefore = pressedOrFocusedBackground == null;
			if (!stayPressed) {
				pressedOrFocusedBackground = null;
			}

			// Gaining focus rebuilds the glow with the focus colors and ends any sticky press.
			if (isFocused()) {
				if (getLayout() == null) {
					// The layout can be null if the TextView has not been measured yet
					pressedOrFocusedBackground = null;
				} else {
					pressedOrFocusedBackground = createPressedBackground(offscreenCanvas,
							focusedShadowColor, focusedBlurColor);
				}
				stayPressed = false;
				updatePressedState();
			}
			boolean backgroundEmptyNow = pressedOrFocusedBackground == null;
			// The glow has just gone away, so the parent is told to stop drawing it.
			if (!backgroundEmptyBefore && backgroundEmptyNow) {
				updatePressedState();
			}
		}
		// Keeps the captured background's drawable state in step with the view's pressed and
		// focused state.
		Drawable d = background;
		if (d != null && d.isStateful()) {
			d.setState(getDrawableState());
		}
		super.drawableStateChanged();
	}

	/**
	 * Renders this view into the glow bitmap, shifted by half the blur margin on each axis (6px
	 * for a margin of 12). It clips at 3px above the first text line's top, so only the part above
	 * the label is outlined. getLayout must be non-null here.
	 */
	private void drawClippedContent(Canvas canvas, int maxBlurSize) {
		Rect drawingRect = this.drawingRect;
		getDrawingRect(drawingRect);
		int paddingTop = getExtendedPaddingTop();
		int firstLine = getLayout().getLineTop(0);
		drawingRect.bottom = paddingTop - 3 + firstLine;

		canvas.save();
		canvas.translate(-getScrollX() + maxBlurSize / 2, -getScrollY() + maxBlurSize / 2);
		// REPLACE discards any clip already on the canvas, so the visible area is exactly
		// drawingRect.
		canvas.clipRect(drawingRect, Region.Op.REPLACE);
		draw(canvas);
		canvas.restore();
	}

	/**
	 * Creates an outline of the view's content.
	 */
	private Bitmap createPressedBackground(Canvas canvas, int shadowColor, int blurColor) {
		Bitmap background = null;
		// Icons whose grandparent is a FolderCellLayout get no glow. null is returned, and callers
		// treat it as no glow.
		if (!(getParent().getParent() instanceof FolderCellLayout)) {
			int maxBlurSize = BlurHelper.MAX_OUTER_BLUR_RADIUS;
			// The bitmap is larger than the view by the full blur margin, so the outer blur is not
			// cut off at the edges.
			background = Bitmap.createBitmap(
					getWidth() + maxBlurSize, getHeight() + maxBlurSize, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(background);
			drawClippedContent(canvas, maxBlurSize);
			blurHelper.applyOutline(background, canvas, blurColor, shadowColor);
			// Unbinds the bitmap so the shared canvas keeps no reference to it.
			canvas.setBitmap(null);
		}
		return background;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super runs first so that isPressed already reflects this event in the switch below.
		boolean result = super.onTouchEvent(event);

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The bitmap is built only if none exists; a glow left by focus or a sticky press
				// is reused.
				if (pressedOrFocusedBackground == null) {
					pressedOrFocusedBackground = createPressedBackground(
							offscreenCanvas, pressedShadowColor, pressedBlurColor);
				}
				// We need to show the pressed state immediately
				if (isPressed()) {
					pressed = true;
					updatePressedState();
				} else {
					pressed = false;
				}
				longPressHelper.postCheckForLongPress();
				break;
			case MotionEvent.ACTION_MOVE:
				// Any move before the long press fires cancels the pending check.
				if (!longPressHelper.hasPerformedLongPress()) {
					longPressHelper.cancelLongPress();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// On up or cancel, the glow is dropped unless the view still reports pressed.
				if (!isPressed()) {
					pressedOrFocusedBackground = null;
				}
				longPressHelper.cancelLongPress();
				break;
		}

		if (deleteBadge != null && deleteListener != null) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// onDraw places the badge with mScrollX added, so the touch x is shifted by
					// the same amount before the hit test. y is not shifted.
					deleteBadgeClicked = deleteBadge.getBounds().contains(
							mScrollX + (int) event.getX(), (int) event.getY());
					break;
			}

		}
		return result;
	}

	void setStayPressed(boolean stayPressed) {
		this.stayPressed = stayPressed;
		// Turning sticky press off drops the glow at once. In both cases the parent is notified
		// again.
		if (!stayPressed) {
			pressedOrFocusedBackground = null;
		}
		updatePressedState();
	}

	void updatePressedState() {
		// Only views inside a ShortcutAndWidgetContainer report. The container's parent is cast to
		// CellLayout and receives this view, or null when there is no glow.
		if (getParent() instanceof ShortcutAndWidgetContainer) {
			ShortcutAndWidgetContainer shortcutAndWidgetContainer = (ShortcutAndWidgetContainer) getParent();
			if (shortcutAndWidgetContainer != null) {
				CellLayout cellLayout = (CellLayout) shortcutAndWidgetContainer.getParent();
				cellLayout.setPressedOrFocusedIcon(pressedOrFocusedBackground == null ? null : this);
			}
		}
	}

	void clearPressedState() {
		pressedOrFocusedBackground = null;
		updatePressedState();
	}

	Bitmap getPressedOrFocusedBackground() {
		return pressedOrFocusedBackground;
	}

	int getPressedOrFocusedBackgroundPadding() {
		// Equals the offset drawClippedContent applied when drawing into the glow bitmap.
		return BlurHelper.MAX_OUTER_BLUR_RADIUS / 2;
	}

	@Override
	public void draw(Canvas canvas) {
		// Without shadows: a single pass of super.draw, clipped to the icon strip when the text is
		// hidden, then the badge. No manual background or bubble is drawn.
		if (!this.shadowsEnabled) {
			final Layout layout = getLayout();
			if (textHidden) {
				canvas.clipRect(mScrollX, mScrollY, mScrollX + getWidth(), mScrollY + getCompoundPaddingTop());
			}
			super.draw(canvas);

			drawBadge(canvas);

			return;
		}

		final Drawable background = this.background;
		if (background != null) {
			final int scrollX = mScrollX;
			final int scrollY = mScrollY;

			// The frame changed, so fit the background to the new size
			if (backgroundSizeChanged) {
				// The bounds are view-local from 0,0, and the scroll offset is applied by
				// translating the canvas instead.
				background.setBounds(0, 0, mRight - mLeft, mBottom - mTop);
				backgroundSizeChanged = false;
			}

			// Translates only when the view is scrolled, and undoes the translation after drawing.
			if ((scrollX | scrollY) == 0) {
				background.draw(canvas);
			} else {
				canvas.translate(scrollX, scrollY);
				background.draw(canvas);
				canvas.translate(-scrollX, -scrollY);
			}
		}

		final Layout layout = getLayout();
		// This clip is not saved, so it also bounds the badge drawn afterwards.
		if (textHidden) {
			canvas.clipRect(mScrollX, mScrollY, mScrollX + getWidth(), mScrollY + getCompoundPaddingTop());
		}
		super.draw(canvas);

		drawBadge(canvas);

		if (!textHidden) {
			if (bubbleEnabled) {
				// The bubble is drawn only when the label has non-whitespace text.
				if (getText() != null && getText().toString().trim().length() > 0) {
					// Only render the bubble when there is text
					final RectF textBounds = this.textBounds;
					final int paddingLeft = getCompoundPaddingLeft();
					final int extendedPaddingTop = getExtendedPaddingTop();
					// The bubble wraps the first line plus padding. With a compound padding of 10,
					// a line left of 5 and a horizontal padding of 10, its left edge is 5. The
					// right edge is capped at the view's right edge.
					textBounds.set(
							paddingLeft + layout.getLineLeft(0) - horizontalPadding,
							extendedPaddingTop + layout.getLineTop(0) - verticalPadding,
							Math.min(paddingLeft + layout.getLineRight(0) + horizontalPadding, mScrollX + mRight - mLeft),
							extendedPaddingTop + layout.getLineBottom(0) + verticalPadding);
					canvas.drawRoundRect(textBounds, cornerRadius, cornerRadius, backgroundPaint);
				}
			}

			// A second pass redraws only the area below the top compound padding (the label), so
			// the text sits on top of the bubble that was painted over the first pass.
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			canvas.clipRect(mScrollX, mScrollY + getCompoundPaddingTop(),
					mScrollX + getWidth(), mScrollY + getHeight(), Region.Op.INTERSECT);
			super.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Badge count that last started a gif. -1 disarms the trigger, and refresh re-arms it with 0.
	 */
	private int lastBadgeCount;
	/**
	 * Worker thread running run, or null. shouldStartAnimation requires null before a new worker
	 * starts.
	 */
	private Thread animationThread;
	/**
	 * Loop flag for the worker, written from both the main thread and the worker.
	 */
	private boolean animating;
	/**
	 * Set by clear. A worker that starts afterwards only posts clearRunnable.
	 */
	private boolean released;
	/**
	 * Frames and resets are posted here so that view changes happen on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Package of the applied theme, read in init. It stays null without a theme.
	 */
	private String themePackage;
	private boolean gifTheme;

	private void drawBadge(Canvas canvas) {
		// Count badges are drawn only when badges are globally enabled, no delete badge is set,
		// the context is a Launcher, and the tag is an AppInfo or ShortcutInfo.
		if (Launcher.badgeEnabled && this.deleteBadge == null) {
			Context context = getContext();
			Object tag = getTag();
			if (context instanceof Launcher && (tag instanceof AppInfo || tag instanceof ShortcutInfo)) {
				Intent intent = tag instanceof AppInfo ? ((AppInfo) tag).intent : ((ShortcutInfo) tag).intent;

				if (intent != null) {
					int badgeCount = ((Launcher) context).getBadgeCountList().getBadgeCount(intent.getComponent());

					if (badgeCount > 0) {
						Drawable[] compoundDrawables = this.getCompoundDrawables();
						Drawable iconDrawable = compoundDrawables[1];
						if (iconDrawable != null) {
							// Badge center: the view's horizontal center and the icon's vertical
							// center, plus the global offsets scaled by the icon scale. With a
							// width of 100, a top padding of 8, an icon height of 96, offsets (30,
							// -20) and a scale of 0.5, it is (65 + scroll, 46).
							int cW = this.getWidth() / 2;
							int cH = this.getPaddingTop()
									+ compoundDrawables[1].getIntrinsicHeight() / 2;
							float scale = iconSetting != null ? iconSetting.getIconScale() : 1.0f;
							BadgeDrawer drawer = ((Launcher) context).getBadgeCountPainter();
							drawer.drawBadge(canvas, badgeCount,
									cW + this.mScrollX + (int) (Launcher.badgeOffsetX * scale),
									cH + (int) (Launcher.badgeOffsetY * scale), scale,
									mScrollX + getWidth());

							// Gif trigger, only for shortcuts under a gif theme. Every return
							// below leaves the badge drawn but starts nothing.
							if (tag instanceof ShortcutInfo && gifTheme) {
								SharedPreferences sp = ResourceManager.getSharedPreferences(context);
								if (!sp.getBoolean("iconpack.gif", true)) return;

								ShortcutInfo c = (ShortcutInfo) tag;
								if (c.hidden || c.disabled || c.archived || c.installing) return;

								// Not armed until refresh has run.
								if (lastBadgeCount == -1) return;

								// An unchanged count does nothing, so a gif plays once per count
								// change.
								if (lastBadgeCount == badgeCount) return;

								if (animating) return;

								// Recorded before the package match, so a change for an unmatched
								// package is still used up.
								lastBadgeCount = badgeCount;

								ComponentName cn = c.intent.getComponent();
								if (cn == null) return;

								String pn = cn.getPackageName();
								String cl = cn.getClassName();
								//Store Shortcut
								if (badgeCount == BadgeDrawer.NEW_BADGE_COUNT && "com.cysanix.launcher".equals(pn) && "com.cysanix.store.StoreMainActivity".equals(cl)) {
									gifHandler.sendEmptyMessage(0);
								} else if ("com.kakao.talk".equals(pn)) {
									gifHandler.sendEmptyMessage(1);
								} else if ("com.kakao.story".equals(pn)) {
									gifHandler.sendEmptyMessage(2);
								} else if ("com.nhn.android.band".equals(pn)) {
									gifHandler.sendEmptyMessage(3);
								} else if ("jp.naver.line.android".equals(pn) || "com.linecorp.linelite".equals(pn)) {
									gifHandler.sendEmptyMessage(4);
								} else if ("com.skt.skaf.A000Z00040".equals(pn)) {
									gifHandler.sendEmptyMessage(5);
								} else if ("com.facebook.katana".equals(pn)) {
									gifHandler.sendEmptyMessage(6);
								} else if ("com.whatsapp".equals(pn)) {
									gifHandler.sendEmptyMessage(7);
								} else if ("com.google.android.gm".equals(pn)) {
									gifHandler.sendEmptyMessage(8);
								} else if ("com.instagram.android".equals(pn)) {
									gifHandler.sendEmptyMessage(12);
								}else {
									//EmailDefaultApp
									String[] mEmailAppPackages = getResources().getStringArray(R.array.email_app_packages);
									int count = mEmailAppPackages == null ? 0 : mEmailAppPackages.length;
									for (int i = 0; i < count; i++) {
										if (pn == null) {
											break;
										}

										if (pn.equals(mEmailAppPackages[i])) {
											gifHandler.sendEmptyMessage(9);
											return;
										}
									}

									// Activities resolving ACTION_DIAL with a tel: URI map to code
									// 10 when both package and class match, or when the package
									// equals one fixed name.
									PackageManager pm = getContext().getPackageManager();
									// TelephonyDefaultApp
									Intent phoneIntent = new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:"));

									List<ResolveInfo> apps = ((Launcher) context).getLaunchResolveInfo(pm, phoneIntent);
									if (apps != null) {
										for (ResolveInfo app : apps) {
											String displayName = app.activityInfo.packageName;
											String appClassName = app.activityInfo.name;
											if ((displayName.equals(pn) && appClassName.equals(cl)) || pn.equals("com.skt.prod.dialer")) {
												gifHandler.sendEmptyMessage(10);
												return;
											}
										}
									}

									// One more fixed package maps to code 10 without a resolver
									// match.
									if ("com.google.android.dialer".equals(pn)) {
										gifHandler.sendEmptyMessage(10);
										return;
									}

									// MessagingDefaultApp
									phoneIntent = new Intent(Intent.ACTION_MAIN).setType("vnd.android-dir/mms-sms");

									apps = ((Launcher) context).getLaunchResolveInfo(pm, phoneIntent);
									if (apps != null) {
										for (ResolveInfo app : apps) {
											String displayName = app.activityInfo.packageName;
											String appClassName = app.activityInfo.name;
											if ((displayName.equals(pn) && appClassName.equals(cl))) {
												gifHandler.sendEmptyMessage(11);
												return;
											}
										}
									}

									if ("com.google.android.apps.messaging".equals(pn)) {
										gifHandler.sendEmptyMessage(11);
										return;
									}

								}


							}
						}
					} else {
						// With no count, shortcuts carrying one of two launcher actions show a
						// badge while their setting (default true) is on, drawn with a fixed count
						// value.
						String intentAction = intent.getAction();
						if (intentAction != null) {
							SharedPreferences sp = Settings2.getSettingPreferences(context);

							boolean isShowBadge = false;
							if (intentAction.equals("com.cysanix.launcher.shortcut.action.SHOW_SMART_TIP")) {
								isShowBadge = sp.getBoolean("com.cysanix.launcher.shortcut.action.SHOW_SMART_TIP", true);
							} else if (intentAction.equals("com.cysanix.launcher.shortcut.action.SHOW_SMART_PAGE")) {
								isShowBadge = sp.getBoolean("com.cysanix.launcher.shortcut.action.SHOW_SMART_PAGE", true);
							}

							if (isShowBadge) {
								Drawable[] compoundDrawables = this.getCompoundDrawables();
								Drawable iconDrawable = compoundDrawables[1];
								if (iconDrawable != null) {
									int cW = this.getWidth() / 2;
									int cH = this.getPaddingTop()
											+ compoundDrawables[1].getIntrinsicHeight() / 2;
									float scale = iconSetting != null ? iconSetting.getIconScale() : 1.0f;
									BadgeDrawer drawer = ((Launcher) context).getBadgeCountPainter();
									drawer.drawBadge(canvas, 1000,
											cW + this.mScrollX + (int) (Launcher.badgeOffsetX * scale),
											cH + (int) (Launcher.badgeOffsetY * scale), scale,
											mScrollX + getWidth());
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// On one device model below KitKat, the view uses a hardware layer while attached and
		// drops it on detach.
		if (Build.MODEL.contains("SHV-E300") && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		// The background's callback is set while attached and cleared on detach, so the drawable
		// holds no reference to a detached view.
		if (background != null) background.setCallback(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (Build.MODEL.contains("SHV-E300") && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			setLayerType(View.LAYER_TYPE_NONE, null);
		}
		if (background != null) background.setCallback(null);

		// Detaching also stops any gif and posts the reset of its state.
		clear();
	}

	@Override
	public void setTextColor(int color) {
		// Recorded so that setTextVisibility(true) can restore this color after hiding.
		textColor = color;
		super.setTextColor(color);
	}

	public void setShadowsEnabled(boolean enabled) {
		shadowsEnabled = enabled;
		if (!enabled) {
			getPaint().clearShadowLayer();
		} else if (iconSetting == null || iconSetting.getTextColor() == 0 || iconSetting.getTextShadow() > 0) {
			setShadowLayer(4.0f, 0.0f, 2.0f, 0xDD000000);
		}
		invalidate();
	}

	/**
	 * Hiding paints the text transparent instead of clearing it, so measurement and layout stay
	 * the same. draw also clips the label out while textHidden is set.
	 */
	public void setTextVisibility(boolean visible) {
		Resources resources = getResources();
		if (visible) {
			super.setTextColor(textColor);
		} else {
			super.setTextColor(resources.getColor(android.R.color.transparent));
		}
		textHidden = !visible;
	}

	public boolean isTextVisible() {
		return iconSetting.isDrawText();
	}

	@Override
	protected boolean onSetAlpha(int alpha) {
		// Returning true tells View that this view applies alpha itself. The bubble paint is
		// scaled, TextView's handler dims the text, and a repeated identical alpha is skipped.
		if (alphaAnimating) {
			return false;
		}

		if (lastAlpha != alpha) {
			lastAlpha = alpha;
			backgroundPaint.setAlpha((int) (alpha * alphaScale));
			super.onSetAlpha(alpha);
		}
		return true;
	}

	public void setBubbleEnabled(boolean bubbleEnabled) {
		this.bubbleEnabled = bubbleEnabled;
	}

	public void setAlphaAnimating(boolean animating) {
		alphaAnimating = animating;
	}

	public void setIconSetting(Utilities.IconTextStyle iconSetting) {
		this.iconSetting = iconSetting;

		// Defaults: a 12dp label with the shadow on. A style with a nonzero text color overrides
		// the color, the shadow width and the size; a null style keeps the defaults.
		int color = 0;
		int textShadowWidth = 1;
		float size = 12.0f;
		if (iconSetting != null && (color = iconSetting.getTextColor()) != 0) {
			setTextColor(color);
			textShadowWidth = iconSetting.getTextShadow();
			size = iconSetting.getTextSizeDP();
		}
		if (textShadowWidth > 0) {
			setShadowLayer(4.0f, 0.0f, 2.0f, 0xDD000000);
		} else {
			setShadowLayer(0.0f, 0.0f, 0.0f, 0x00000000);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	public Utilities.IconTextStyle getIconSetting() {
		return iconSetting;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The delete badge is drawn only when bit 0 of the item's flags is set, centered on the
		// icon with unscaled offsets. The bounds stored here are what onTouchEvent hit-tests, so
		// the hit test needs a prior draw.
		super.onDraw(canvas);
		if (deleteBadge != null) {
			Object tag = getTag();
			Drawable[] d = getCompoundDrawables();
			if ((tag instanceof AppInfo || tag instanceof ItemInfo) && d[1] != null) {
				if ((tag instanceof AppInfo && (((AppInfo) tag).flags & 1) != 0)
						|| (tag instanceof ShortcutInfo && (((ShortcutInfo) tag).flags & 1) != 0)) {
					int cW = getWidth() / 2 + mScrollX + (int) Launcher.badgeOffsetX;
					int cH = getPaddingTop() + d[1].getIntrinsicHeight() / 2 + (int) Launcher.badgeOffsetY;

					int left = cW - deleteBadge.getIntrinsicWidth() / 2;
					int top = cH - deleteBadge.getIntrinsicHeight() / 2;
					deleteBadge.setBounds(left, top, left + deleteBadge.getIntrinsicWidth(), top + deleteBadge.getIntrinsicHeight());
					deleteBadge.draw(canvas);
				}
			}
		}
	}

	private OnClickListener deleteListener;

	/**
	 * Loads the delete badge drawable, stores the listener and resets any earlier badge hit.
	 */
	public void drawDeleteBadge(OnClickListener listener) {
		deleteBadge = getResources().getDrawable(R.drawable.appview_icon_delete);
		deleteListener = listener;
		deleteBadgeClicked = false;
	}

	@Override
	public boolean performClick() {
		// When the press began on the delete badge, the click goes to the delete listener and the
		// normal click is skipped.
		if (deleteBadgeClicked) {
			deleteBadgeClicked = false;
			if (deleteListener != null) {
				deleteListener.onClick(this);
				return true;
			}
		}
		return super.performClick();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Lays out the label at the content width. If it wraps and its second line ends below the
		// height left between the compound paddings (a bottom of 30px against 24px, for example),
		// newlines become spaces and the label is forced onto one line.
		if (adjustTextOnLayout && !textAdjusted) {
			StaticLayout layout = new StaticLayout(getText(), getPaint(),
					getWidth() - getPaddingRight() - getPaddingLeft(),
					Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			int lineCnt = layout.getLineCount();
			if (lineCnt > 1) {
				int textHeight = layout.getLineBottom(1);
				int constantHeight = getHeight() - getCompoundPaddingTop()
						- getCompoundPaddingBottom();
				if (textHeight > constantHeight) {
					String withNewLine = getText().toString();
					setText(withNewLine.replace("\n", " "));
					setSingleLine(true);
				}
			}
			textAdjusted = true;
		}
	}

	public void setAdjustTextOnLayoutEnabled(boolean b) {
		adjustTextOnLayout = b;
	}

	@Override
	public int getContentHeight() {
		int cellHeight = getParent() == null ? 0 : ((ShortcutAndWidgetContainer) getParent()).getCellHeight();

		float scale = iconSetting != null ? iconSetting.getIconScale() : 1.0f;

		// padding between icon and text
		int topPadding = getCompoundDrawablePadding();
		int textSize = (int) (getTextSize() * 1.26f);
		int bottomPadding = getResources().getDimensionPixelSize(R.dimen.workspace_icon_badge_padding);
		int iconSize = (int) (scale * getResources().getDimensionPixelSize(R.dimen.app_icon_size));

		if (cellHeight < iconSize + textSize + topPadding + bottomPadding ||
				(iconSetting != null && iconSetting.isDrawText() == false)) {
			textHidden = true;
		} else {
			textHidden = false;
		}

		return textHidden ? iconSize : iconSize + textSize + topPadding - bottomPadding;
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		// Also removes the helper's pending long-press check posted on ACTION_DOWN.
		longPressHelper.cancelLongPress();
	}


	/**
	 * Written by the worker thread and read by frameUpdater on the main thread.
	 */
	private Bitmap frameBitmap; // Last gif frame bitmap

	private GifDecoder gifDecoder; // Gif decoder

	/**
	 * Set by frameUpdater. The worker waits for it before moving to the next frame.
	 */
	private boolean frameShown; // True if last bitmap frame is shown

	/**
	 * Raw gif data kept so the worker can decode it again for each repeat. clearRunnable drops it.
	 */
	private byte[] gifBytes;

	/**
	 * Builds a fresh decoder positioned at the first frame. On OutOfMemoryError or
	 * NullPointerException the decoder is null, so shouldStartAnimation refuses to start.
	 */
	public void setBytes(byte[] bytes) {
		gifDecoder = new GifDecoder();

		try {
			gifDecoder.read(bytes);
			gifDecoder.advance();
		} catch (OutOfMemoryError e) {
			LauncherLog.e(TAG,
					"setBytes - OutOfMemoryError : " + e.getMessage(), e);
			gifDecoder = null;
		} catch (NullPointerException e) {
			LauncherLog.e(TAG,
					"setBytes - NullPointerException : " + e.getMessage(), e);
			gifDecoder = null;
		}
	}

	private FrameAvailableListener onFrameAvailable = null; // Frame available
	// listener

	/**
	 * Desired frames display duration. Default is <code>-1</code>.
	 *
	 * @return the framesDisplayDuration in milliseconds
	 */
	public long getFramesDisplayDuration() {
		return framesDisplayDuration;
	}

	/**
	 * Desired frames display duration. Default is <code>-1</code>.
	 *
	 * @param framesDisplayDuration the framesDisplayDuration in milliseconds
	 */
	public void setFramesDisplayDuration(long framesDisplayDuration) {
		this.framesDisplayDuration = framesDisplayDuration;
	}

	private long framesDisplayDuration = -1;

	/**
	 * Starts the animation thread.
	 */
	public void startAnimation() {
		// animating is set first, but a worker starts only when a decoder exists and no thread is
		// running.
		animating = true;

		if (shouldStartAnimation()) {
			animationThread = new Thread(this);
			animationThread.start();
		}
	}

	public boolean isAnimating() {
		return animating;
	}

	/**
	 * Stop animation
	 */
	public void stopAnimation() {
		// The interrupt wakes the worker's sleep early. The worker leaves its loops once it sees
		// animating false.
		if (animationThread != null) {
			animationThread.interrupt();
			animationThread = null;
		}

		animating = false;
	}

	// Clear any resources in use
	public void clear() {
		// released lets a worker that starts later clean up. The field reset is posted to the main
		// thread.
		animating = false;
		released = true;
		stopAnimation();

		mainHandler.post(clearRunnable);
	}

	// Verify we have all required data to start
	private boolean shouldStartAnimation() {
		return animating && gifDecoder != null && animationThread == null;
	}

	// Width of the decoded gif
	public int getGifWidth() {
		// Valid only after setBytes has produced a decoder.
		return gifDecoder.getWidth();
	}

	// Height of the decoded gif
	public int getGifHeight() {
		return gifDecoder.getHeight();
	}

	// Animation manager thread
	public void run() {

		// Each frame is decoded, scaled to the icon size and posted to the main thread, and the
		// decoder advances. The worker then sleeps for the frame's delay, repeating until
		// frameUpdater marks the frame shown. After the 7th full pass it stops, and a failure on
		// any frame stops it at once.
		if (this.released) {
			mainHandler.post(clearRunnable);
		} else {
			int n = gifDecoder.getFrameCount();

			// Verify that we have frames to handle
			if (n > 0) {
				int repetitionCount = 0;
				// Animation main loop
				do {
					for (int i = 0; i < n && animating; i++) {
						try {
							// Show frame
							frameShown = false;

							// Decode current image frame
							int iconSize = Utilities.getIconSize();
							frameBitmap = gifDecoder.getNextFrame();
							frameBitmap = Bitmap.createScaledBitmap(frameBitmap, iconSize, iconSize, true);

							if (animating) {
								mainHandler.post(frameUpdater);

								// Advance decoder pointer to next frame
								gifDecoder.advance();

								// Try to put thread to sleep for gif desired
								// frame delay time

								while (animating) {
									try {
										// An interrupt from stopAnimation ends the sleep. It is
										// swallowed, and the loop then rechecks animating.
										Thread.sleep(gifDecoder.getNextDelay());
									} catch (Exception e) {
										// Ignore
									}
									// Wait until the frame has been shown
									if (frameShown) {
										break;
									}
								}
							} else {
								break;
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							LauncherLog.d(TAG,
									"Thread - ArrayIndexOutOfBoundsException : "
											+ e.getMessage());
							stopAnimation();
						} catch (IllegalArgumentException e) {
							LauncherLog.d(TAG,
									"Thread - IllegalArgumentException : "
											+ e.getMessage());
							stopAnimation();
						} catch (Exception e) {
							LauncherLog.d(TAG, "Thread - Exception : "
									+ e.getMessage());
							stopAnimation();
						}
					}

					// Check gif repeat count
					if (repetitionCount >= 6){
						stopAnimation();
					} else {
						repetitionCount++;
						// The decoder has advanced past the last frame, so the stored bytes are
						// decoded again. Without them the animation ends.
						if (animating && animationThread != null && gifBytes != null && gifBytes.length > 0) {
							setBytes(gifBytes);
						} else {
							stopAnimation();
						}
					}
				} while (animating);

				// The stop listener is called on the worker thread, not the main thread.
				if (animationStopListener != null)
					animationStopListener.onAnimationStop();

			} else {
				// No frames to display, abort animation
				stopAnimation();

				if (animationStopListener != null)
					animationStopListener.onAnimationStop();
			}
		}
	}

	// Shows the last decoded frame as the icon
	private final Runnable frameUpdater = new Runnable() {
		// Runs on the main thread. It skips a recycled bitmap, applies the current icon scale, and
		// sets frameShown to release the worker.
		public void run() {
			if (frameBitmap != null && !frameBitmap.isRecycled()) {
				final float scale = iconSetting != null ? iconSetting.getIconScale() : 1.0f;
				setCompoundDrawablesWithIntrinsicBounds(null, new ScaledIconDrawable(frameBitmap, scale), null, null);
				frameShown = true;
			}
		}
	};

	// Interface definition for a callbacks to be invoked when a frame is
	// available.
	public interface FrameAvailableListener {
		/**
		 * Called when a new frame bitmap is available.
		 *
		 * @param bitmap the bitmap of the frame.
		 * @return modified bitmap
		 */
		Bitmap onFrameAvailable(Bitmap bitmap);
	}

	/**
	 * Gets frame available listener.
	 *
	 * @return the onFrameAvailable
	 */
	public FrameAvailableListener getOnFrameAvailable() {
		return onFrameAvailable;
	}

	/**
	 * Sets frame available listener.
	 *
	 * @param onFrameAvailable the onFrameAvailable to set
	 */
	public void setOnFrameAvailable(FrameAvailableListener onFrameAvailable) {
		this.onFrameAvailable = onFrameAvailable;
	}

	// Listener for an animation after it stop
	private AnimationStopListener animationStopListener = null;

	/**
	 * Gets animation stop listener.
	 *
	 * @return the animationListener
	 */
	public AnimationStopListener getOnAnimationStop() {
		return animationStopListener;
	}

	/**
	 * Sets animation stop listener.
	 *
	 * @param animationStopListener the animationListener to set
	 */
	public void setOnAnimationStop(AnimationStopListener animationStopListener) {
		this.animationStopListener = animationStopListener;
	}

	// Reset gif data
	private final Runnable clearRunnable = new Runnable() {
		// Nulling these makes the next trigger reload the bytes and start a new worker. released
		// is reset so later animations can run.
		public void run() {
			frameBitmap = null;
			gifDecoder = null;
			animationThread = null;
			gifBytes = null;

			// Reset released flag
			released = false;
		}
	};

	/**
	 * Codes 0 to 12 each map to one raw resource name passed to setGifTextView. Any other code
	 * passes null.
	 */
	private Handler gifHandler = new Handler() {
		public void handleMessage(Message msg) {
			String resourceName = null;
			switch (msg.what) {
				case 0 :
					resourceName = "appicon_skpshop";
					break;
				case 1 :
					resourceName = "appicon_kakaotalk";
					break;
				case 2 :
					resourceName = "appicon_kakaostory";
					break;
				case 3 :
					resourceName = "appicon_band";
					break;
				case 4 :
					resourceName = "appicon_line";
					break;
				case 5 :
					resourceName = "appicon_tstore";
					break;
				case 6 :
					resourceName = "appicon_facebook";
					break;
				case 7 :
					resourceName = "appicon_whatsappmessenger";
					break;
				case 8 :
					resourceName = "appicon_gmail";
					break;
				case 9 :
					resourceName = "appicon_email";
					break;
				case 10 :
					resourceName = "appicon_phone";
					break;
				case 11 :
					resourceName = "appicon_messaging";
					break;
				case 12 :
					resourceName = "appicon_instagram";
					break;
				default:
					break;
			}
			setGifTextView(resourceName);



		}
	};

	/**
	 * Listener notified when the animation stops.
	 */
	public interface AnimationStopListener {
		/**
		 * Called when a animation is stop.
		 */
		public void onAnimationStop();
	}

	public void setGifTextView(String resourceName) {
		// Ignored while animating. Bytes are loaded only when none are cached, so bytes from an
		// earlier load are reused.
		if (!animating) {
			// Start animation
			if (gifBytes == null || gifBytes.length == 0) {
				gifBytes = setBytesGifImage(resourceName);
			}

			if (gifBytes != null) {
				setBytes(gifBytes);
				startAnimation();
			}
		}
	}

	/**
	 * Reads the named raw resource from the theme package into memory in 1024-byte chunks. Returns
	 * null when there is no gif theme, the package context fails, the resource is missing, or a
	 * read throws IOException.
	 */
	public byte[] setBytesGifImage(String gifName) {
		byte[] bytesGifImage = null;

		if (gifTheme && themePackage != null) {
			Context ctx = null;
			try {
				ctx = getContext().createPackageContext(themePackage, 0);
			} catch (Exception e) {
				LauncherLog.w(TAG, "Failed to get theme package", e);
			}

			if (ctx == null) {
				LauncherLog.w(TAG, "Returning null because of theme package context is null");
			}
			else {
				Resources resources = ctx.getResources();
				int resId = resources.getIdentifier(gifName, "raw", themePackage);
				if(resId <= 0) {
					LauncherLog.w(TAG, "Resource id is not valid. Returning...");
				}
				else {
					InputStream inputStream = resources.openRawResource(resId);
					// Read the raw resource into a byte array
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					int i;
					byte[] bytes = new byte[1024];
					try {
						while ((i = inputStream.read(bytes)) != -1) {
							byteArrayOutputStream.write(bytes, 0, i);
						}

						byteArrayOutputStream.close();
						inputStream.close();
					} catch (IOException e) {
						LauncherLog.w(TAG, "Failed to close stream", e);
						return bytesGifImage;
					}

					bytesGifImage = byteArrayOutputStream.toByteArray();
				}
			}
		}

		return bytesGifImage;
	}

	//Gif Related
	public void refresh() {
		// 0 differs from every positive count, so the next drawBadge with a count starts a gif.
		// Only gif themes are invalidated.
		lastBadgeCount = 0;
		if (gifTheme) {
			invalidate();
		}
	}

	public boolean isGifTheme() {
		return gifTheme;
	}
}
