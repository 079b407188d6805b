/*
 * Text view that paints a badge drawable over its top compound drawable after normal drawing,
 * pinned near that icon's top-right corner.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class BadgeTextView extends TextView {
    private Drawable badgeDrawable;
    private int badgePadding = 0;

    public BadgeTextView(Context context) {
        super(context);
    }

    public BadgeTextView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public BadgeTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public void setBadgeDrawable(Drawable drawable) {
        badgeDrawable = drawable;
    }

    public void setBadgePadding(int badgePadding) {
        this.badgePadding = badgePadding;
    }

    /**
     * Nothing is drawn unless a badge is set and a top compound drawable (index 1) exists.
     * Example: width 120, a 48-wide icon and a 16-wide badge give iconLeft 36 and left 36 + 48 -
     * 16 = 68, so the badge's right edge meets the icon's; badgePadding then moves it right.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (badgeDrawable != null) {
            Drawable drawables[] = getCompoundDrawables();
            if (drawables != null) {
                Drawable icon = drawables[1];
                if (icon != null) {
                    int iconLeft = (getWidth() - icon.getIntrinsicWidth()) / 2;

                    int left = iconLeft + icon.getIntrinsicWidth() + mScrollX - badgeDrawable.getIntrinsicWidth();
                    // The scroll offsets are added because the canvas is in scrolled coordinates,
                    // which keeps the badge fixed relative to the view.
                    int top = getPaddingTop() + mScrollY;

                    left += badgePadding;

                    badgeDrawable.setBounds(
                            left,
                            top,
                            left + badgeDrawable.getIntrinsicWidth(),
                            top + badgeDrawable.getIntrinsicHeight()
                    );

                    badgeDrawable.draw(canvas);
                }
            }
        }
    }
}
