/*
 * Shows one launcher app or shortcut as a TextView, with its icon as the top compound drawable and
 * its title below it. The apply methods set the icon, title and tag. The tag is then read by draw,
 * which adds a count badge looked up through the hosting Launcher, and by onDraw, which adds an
 * edit-mode overlay and a delete badge. onDraw sets the delete badge's bounds, onTouchEvent tests
 * touches against them, and performClick uses the result. So a press that starts on the delete
 * badge goes to the delete listener instead of the normal click. onLayout may collapse the title
 * to one line, once per view.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * An icon on a PagedView, specifically for items in the launcher's paged view (with compound
 * drawables on the top).
 */
public class PagedViewIcon extends TextView {

    private boolean drawableStateLocked = false;
    /**
     * Both hold 0..255 values derived in setAlpha; onDraw skips the TextView's own drawing when
     * alpha is 0.
     */
    private int alpha = 255, highlightAlpha;
    private final Paint bitmapPaint = new Paint();
    private Bitmap iconBitmap;
    private Bitmap editModeOverlay;
    private IconPressedListener iconListener;
    private Utilities.IconTextStyle iconSetting;
    private Drawable deleteBadge;
    private android.view.View.OnClickListener deleteBadgeClickListener;
    /**
     * Set on ACTION_DOWN when the touch falls inside the delete badge bounds, and consumed by
     * performClick.
     */
    private boolean deleteBadgePressed = false;
    /**
     * One-shot flag, so onLayout measures and adjusts the title at most once per view.
     */
    private boolean textAdjusted = false;
    private boolean adjustTextOnLayout = true;

    public interface IconPressedListener {
        	void iconPressed(PagedViewIcon icon);
    }

    public PagedViewIcon(Context context) {
        this(context, null);
    }

    public PagedViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        LauncherApp.getInstance();
    }

    /**
     * Sizes the drawable as an allAppsIconSizePx square and tags the view with info, which
     * drawBadge and onDraw later read to find the intent and flags.
     */
    public void applyFromApplicationInfo(AppInfo info, boolean scaleUp,
            PagedViewIcon.IconPressedListener iconPressedListener) {
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();

        this.iconBitmap = info.iconBitmap;
        this.iconListener = iconPressedListener;

        // prepare icon drawable
        Drawable d = Utilities.createIconDrawable(iconBitmap);
        d.setBounds(0, 0, grid.allAppsIconSizePx, grid.allAppsIconSizePx);

        // update icon and text
        setCompoundDrawables(null, d, null, null);
        setCompoundDrawablePadding(grid.iconDrawablePaddingPx);
        setText(info.title);
        setTag(info);
    }

    /**
     * Same as the AppInfo variant, except the bitmap comes from the shortcut through the app's
     * icon cache.
     */
    public void applyFromApplicationInfo(ShortcutInfo info, boolean scaleUp,
            PagedViewIcon.IconPressedListener iconPressedListener) {
        LauncherApp app = LauncherApp.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();

        this.iconBitmap = info.getIcon(app.getIconCache());
        this.iconListener = iconPressedListener;

        // prepare icon drawable
        Drawable d = Utilities.createIconDrawable(iconBitmap);
        d.setBounds(0, 0, grid.allAppsIconSizePx, grid.allAppsIconSizePx);

        // update icon and text
        setCompoundDrawables(null, d, null, null);
        setCompoundDrawablePadding(grid.iconDrawablePaddingPx);
        setText(info.title);
        setTag(info);
    }

    public void lockDrawableState() {
        drawableStateLocked = true;
    }

    /**
     * The refresh is posted, so it runs on a later pass of the message loop rather than inside
     * this call.
     */
    public void resetDrawableState() {
        drawableStateLocked = false;
        post(new Runnable() {
                @Override
                public void run() {
                    refreshDrawableState();
                }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        // With transparent text the view clears the shadow and draws once with no badge, so no
        // shadow is painted under invisible text.
        if (getCurrentTextColor() == getResources().getColor(android.R.color.transparent)) {
            getPaint().clearShadowLayer();
            super.draw(canvas);
            return;
        }

        // Set when the text is clipped away and only the icon area is drawn
        boolean textVisible = false;
        Layout layout = this.getLayout();

        // Clip to the icon area when the text does not fit or must not be drawn
        if (layout != null && (layout.getLineBottom(0) + getCompoundPaddingTop() > getHeight()
                || iconSetting != null && !iconSetting.isDrawText())) {
            textVisible = true;
            canvas.clipRect(mScrollX, mScrollY, mScrollX + getWidth(), mScrollY
                 + getCompoundPaddingTop());
        } 
        super.draw(canvas);

        // The badge is drawn after the first pass, so it lands on top of the icon.
        drawBadge(canvas);

        if (textVisible)
            return;

        // Draw the text area again on top of the badge
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(getScrollX(),
                        getScrollY() + getExtendedPaddingTop(),
                        getScrollX() + getWidth(),
                        getScrollY() + getHeight(),
                        Region.Op.INTERSECT);
        super.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws only when badges are enabled, no delete badge is set, the context is a Launcher and
     * the tag carries a non-null intent with a positive count. The anchor is half the width across
     * and the icon's vertical middle. For example, width 100, top padding 10 and icon height 60
     * give (50, 40); offsetX 20 at scale 1.5 moves x to 80, plus scroll.
     */
    private void drawBadge(Canvas canvas) {
        if (Launcher.badgeEnabled) {
            // Delete badge has priority
            if (deleteBadge != null)
                return;

            Context context = getContext();
            Object tagObj = getTag();

            if (!(context instanceof Launcher)
                    || !(tagObj instanceof AppInfo || tagObj instanceof ShortcutInfo)) {
                return;
            }

            Intent intent;
            if (tagObj instanceof AppInfo) {
                intent = ((AppInfo)tagObj).intent;
            } else {
                intent = ((ShortcutInfo)tagObj).intent;
            }
            if (intent == null)
                return;

            int count = ((Launcher)context).getBadgeCountList().getBadgeCount(intent.getComponent());

            if (count <= 0)
                return;

            Drawable[] d = getCompoundDrawables();
            if (d[1] == null)
                return;

            int cx = getWidth() / 2;
            int cy = getPaddingTop() + d[1].getBounds().height() / 2;

            float scale = 1.0f;
            if (iconSetting != null) {
                scale = iconSetting.getIconScale();
            }

            BadgeDrawer badgeDrawer = ((Launcher)context).getBadgeCountPainter();
            badgeDrawer.drawBadge(canvas, count, mScrollX + cx +
                    (int)(Launcher.badgeOffsetX * scale),
                    cy + (int)(Launcher.badgeOffsetY * scale),
                    scale, getWidth());
        }
    }

    /**
     * Passing null removes the overlay; the invalidate makes the change show at once.
     */
    public void setEditModeOverlay(Bitmap overlay) {
        this.editModeOverlay = overlay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At alpha 0 the icon and text are skipped, but the overlay and delete badge below still
        // draw.
        if (alpha > 0)
        super.onDraw(canvas);

        Bitmap overlayToDraw = null;
        if (editModeOverlay != null) {
            overlayToDraw = editModeOverlay;
        }

        if (overlayToDraw != null) {
            int scrollX = getScrollX();
            int left = getCompoundPaddingLeft();
            int right = getCompoundPaddingRight();
            // Centers the overlay within the width between the compound paddings. For example,
            // width 100, paddings 10 and 10 and overlay width 40 give (80 - 40) / 2 = 20, so it is
            // drawn at scrollX + 30.
            int offset = ((getWidth() - right - left) - overlayToDraw.getWidth()) / 2;
            canvas.drawBitmap(overlayToDraw, scrollX + left + offset, mPaddingTop, bitmapPaint);
        }

        // Delete Badge
        if (deleteBadge != null) {
            Object tagObj = getTag();
            Drawable[] d = getCompoundDrawables();

            // The delete badge shows only for tags whose flags carry DOWNLOADED_FLAG and only when
            // a top drawable exists. The bounds set here are the ones onTouchEvent tests, so badge
            // hits are only detected after the badge has been drawn.
            if ((tagObj instanceof AppInfo || tagObj instanceof ItemInfo) && d[1] != null
                    && (tagObj instanceof AppInfo && (((AppInfo)tagObj).flags & AppInfo.DOWNLOADED_FLAG) != 0
                    || tagObj instanceof ShortcutInfo && (((ShortcutInfo)tagObj).flags & AppInfo.DOWNLOADED_FLAG) != 0)) {
                // Uses the same anchor as the count badge but with unscaled offsets, then
                // subtracts half the intrinsic size so the badge is centered on that point.
                int badgeX = mScrollX + getWidth() / 2 + (int)Launcher.badgeOffsetX -
                        deleteBadge.getIntrinsicWidth() / 2;
                int badgeY = getPaddingTop() + d[1].getBounds().height() / 2 +
                        (int)Launcher.badgeOffsetY - deleteBadge.getIntrinsicHeight() / 2;
                deleteBadge.setBounds(badgeX, badgeY,
                        badgeX + deleteBadge.getIntrinsicWidth(),
                        badgeY + deleteBadge.getIntrinsicHeight());
                deleteBadge.draw(canvas);
            }
        }
    }

    @Override
    public void setAlpha(float value) {
        // The value passes through two interpolators, and their 0..255 integer forms are compared.
        // For example, a view interpolation of 0.5 gives 127, so small fractional changes that
        // round to the same integers skip super.setAlpha.
        float viewAlpha = BlurHelper.viewAlphaInterpolator(value);
        float highlightInterp = BlurHelper.highlightAlphaInterpolator(value);
        int alphaInt = (int) (255 * viewAlpha);
        int highlightInt = (int) (255 * highlightInterp);

        // alpha can be set as fractional values, don't invalidate unless we
        // Are sure of a change
        if (alpha != alphaInt || highlightAlpha != highlightInt) {
            alpha = alphaInt;
            highlightAlpha = highlightInt;
            super.setAlpha(viewAlpha);
        }
    }

    public void setIconSetting(Utilities.IconTextStyle setting) {
        // Starts at 1, so the shadow is on by default; only a style with a non-zero text color
        // gets to choose it through getTextShadow.
        int shadowStyle = 1;

        iconSetting = setting;

        if (setting != null) {
            int color = setting.getTextColor();
            // A color of 0 keeps the current text color and the default shadow.
            if (color != 0) {
                setTextColor(color);
                shadowStyle = setting.getTextShadow();
            }
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, setting.getTextSizeDP());
        }

        if (shadowStyle > 0) {
            // Radius 4 and a downward offset of 2 pixels, in mostly opaque black.
            setShadowLayer(4, 0, 2, 0xDD000000);
        } else {
            setShadowLayer(0, 0, 0, 0);
        }
    }

    public Utilities.IconTextStyle getIconSetting() {
        return iconSetting;
    }

    /**
     * Loads the badge, stores the listener and clears any earlier press. No invalidate happens
     * here, so the badge appears on the next redraw.
     */
    public void drawDeleteBadge(android.view.View.OnClickListener deleteBadgeClickListener) {
        deleteBadge = getResources().getDrawable(R.drawable.appview_icon_delete);
        this.deleteBadgeClickListener = deleteBadgeClickListener;
        deleteBadgePressed = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN updates the flag, and scroll is added because the bounds were set in
        // scrolled coordinates. Every event still goes to super, so normal press and click
        // handling runs.
        if (deleteBadge != null && deleteBadgeClickListener != null) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int scrollX = mScrollX;
                Rect badgeBound = deleteBadge.getBounds();
                deleteBadgePressed = badgeBound.contains(scrollX + (int)event.getX(),
                        (int)event.getY());
            default:
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // The flag is cleared before the listener runs, so one badge press yields one delete
        // click. With no listener the call falls through to the normal click.
        if (deleteBadgePressed) {
            deleteBadgePressed = false;
            if (deleteBadgeClickListener != null) {
                deleteBadgeClickListener.onClick(PagedViewIcon.this);
                return true;
            }
        }
        return super.performClick();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The title is measured at the content width. If the bottom of its second line exceeds the
        // height left between the compound paddings, newlines become spaces and the view goes
        // single-line. For example, height 100 with paddings 70 and 5 leaves 25, so a second line
        // ending at 36 triggers this.
        if (adjustTextOnLayout && !textAdjusted) {
            // Adjust one line text to fit into the text view area
            StaticLayout layout = new StaticLayout(getText(), getPaint(),
                    getWidth() - getPaddingRight() - getPaddingLeft(),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            if (layout.getLineCount() > 1 && layout.getLineBottom(1) > getHeight() -
                    getCompoundPaddingTop() - getCompoundPaddingBottom()) {
                setText(getText().toString().replace("\n", " "));
                setSingleLine(true);
            }
            // Set even when nothing changed, so later layouts or text changes are never
            // re-measured.
            textAdjusted = true;
        }
    }

    /**
     * Enabling this after the first layout has no effect once textAdjusted is true.
     */
    public void setAdjustTextOnLayoutEnabled(boolean enabled) {
        adjustTextOnLayout = enabled;
    }
}
