/*
 * Draws a count badge: the badge drawable at its intrinsic size centred on (cx, cy), optionally
 * scaled about that point, with white centred text on top. A count of NEW_BADGE_COUNT shows "N",
 * other counts are capped at MAX_BADGE_COUNT, and the text size shrinks as the count gains digits.
 */
package com.cysanix.launcher;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class BadgeDrawer {

	public static final int MAX_BADGE_COUNT = 999;
	public static final int NEW_BADGE_COUNT = 1000;
	
    private final Drawable badgeDrawable;
    private final int badgeWidth;
    private final int badgeHeight;
    private final int textSize;
    private final int smallTextSize;
    private final Paint textPaint;

    public BadgeDrawer(final Drawable badgeDrawable, final int textSize, final int smallTextSize) {
        if (badgeDrawable == null) {
            throw new NullPointerException("badgeDrawable is null");
        }

        this.badgeDrawable = badgeDrawable;

        this.badgeWidth = this.badgeDrawable.getIntrinsicWidth();
        this.badgeHeight = this.badgeDrawable.getIntrinsicHeight();

        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setARGB(255, 255, 255, 255);
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        this.textSize = textSize;
        this.smallTextSize = smallTextSize;
    }

    /**
     * scale starts as the caller's factor and is reduced further when the scaled badge would pass
     * rightEdge; text and drawable are drawn in unscaled coordinates and the canvas transform does
     * the scaling.
     */
    public void drawBadge(final Canvas canvas, final int badgeCount, final int cx, final int cy, float scale, final int rightEdge) {
        // Zero or negative counts draw nothing and leave the canvas untouched.
        if (badgeCount <= 0) {
            // do nothing
            return;
        }

        final int tx = cx - this.badgeWidth / 2;
        final int ty = cy - this.badgeHeight / 2;

        final int scaledBadgeWidth = (int) (this.badgeWidth * scale);
        final int badgeRightEdge = cx + scaledBadgeWidth / 2;

        // shrink the badge so it does not run past the right edge
        if (badgeRightEdge > rightEdge) {
            // Scales so the right side lands a twelfth of the badge width inside rightEdge; e.g.
            // width 48, scale 1, cx 100, rightEdge 110: right edge 124, overshoot 124 + 4 - 110 =
            // 18, so scale becomes 1 * (48 - 18) / 48 = 0.625.
            scale = scale * ((scaledBadgeWidth - (badgeRightEdge + this.badgeWidth / 12 - rightEdge)) / (float) scaledBadgeWidth);
        }

        int saveCount = 0;

        // The canvas is saved and scaled only when a scale is in effect, and the restore below is
        // guarded by the same saved count.
        if (scale != 1.0f) {
            saveCount = canvas.save();
            canvas.scale(scale, scale, cx, cy);
        }

        this.badgeDrawable.setBounds(tx, ty, tx + this.badgeWidth, ty + this.badgeHeight);
        this.badgeDrawable.draw(canvas);

        // draw text
        final String badgeString;

        if (badgeCount == BadgeDrawer.NEW_BADGE_COUNT) {
            badgeString = "N";
            this.textPaint.setTextSize(this.textSize);
        } else {
            final int clampedBadgeCount = Math.min(badgeCount, BadgeDrawer.MAX_BADGE_COUNT);
            badgeString = String.valueOf(clampedBadgeCount);

            if (clampedBadgeCount >= 100) {
                this.textPaint.setTextSize(this.smallTextSize);
            } else if (clampedBadgeCount >= 10) {
                // Two-digit counts use two pixels less than textSize, but never less than
                // smallTextSize.
                this.textPaint.setTextSize(Math.max(this.textSize - 2, this.smallTextSize));
            } else {
                this.textPaint.setTextSize(this.textSize);
            }
        }

        // Subtracting the mean of ascent (negative) and descent puts the text's vertical middle on
        // the badge centre rather than its baseline.
        canvas.drawText(badgeString, tx + this.badgeWidth / 2, ty + this.badgeHeight / 2 - ((this.textPaint.ascent() + this.textPaint.descent()) / 2f), this.textPaint);

        if (saveCount > 0) {
            canvas.restoreToCount(saveCount);
        }
    }

    public int getBadgeDrawableWidth() {
        return this.badgeWidth;
    }

    public int getBadgeDrawableHeight() {
        return this.badgeHeight;
    }
}
