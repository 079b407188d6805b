/*
 * A text view that tints its compound drawables to match its text color, and can paint a badge
 * over its top drawable. setColor builds a normal and a pressed color filter from one
 * ColorStateList. drawableStateChanged applies one of those filters to each compound drawable
 * whenever the view state changes. onDraw paints the badge after the normal text drawing.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cysanix.launcher.util.ResourceManager;

public class ColorTextView extends TextView {

    private ColorFilter normalFilter;

    private ColorFilter pressedFilter;

    private Drawable mBadge;

    public ColorTextView(Context context) {
        this(context, null);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColor(ColorStateList colorStateList) {
        setTextColor(colorStateList);
        // Until setColor runs, both filters are null, so drawableStateChanged passes null and
        // clears any tint instead of applying one.
        normalFilter = ResourceManager.getColorFilter(colorStateList.getDefaultColor());
        // If the list has no pressed entry, the default color is used, so pressed and normal tint
        // the same.
        pressedFilter = ResourceManager.getColorFilter(colorStateList.getColorForState(
                new int[] { android.R.attr.state_pressed }, colorStateList.getDefaultColor()));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null && drawables.length > 0) {
            for (Drawable d : drawables) {
                if (d == null) {
                    continue;
                }
                if (isPressed()) {
                    d.setColorFilter(pressedFilter);
                } else {
                    d.setColorFilter(normalFilter);
                }
                invalidate();
            }
        }
    }

    public void setBadgeDrawable(Drawable summaryBadge) {
        mBadge = summaryBadge;
        if (mBadge != null) {
            mBadge.setBounds(0, 0, mBadge.getIntrinsicWidth(), mBadge.getIntrinsicHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Drawable badge = mBadge;
        if (badge != null) {
            Drawable[] dr = getCompoundDrawables();

            // dr[1] is the top compound drawable. Without one, the badge keeps whatever bounds it
            // last had, which start at 0,0 from setBadgeDrawable.
            if (dr != null && dr[1] != null) {
                // align badge to the top compound drawable
                final int w = badge.getIntrinsicWidth();
                final int h = badge.getIntrinsicHeight();
                // Example: a 200 px wide view with a 96 px top icon gives l = 52, the left edge of
                // the centered icon. With 10 px top padding and a 20 px tall badge, t = 10 + 10 =
                // 20.
                int l = (getWidth() - dr[1].getIntrinsicWidth()) / 2;
                int t = getPaddingTop() + h / 2;
                badge.setBounds(l, t, l + w, t + h);
            }
            badge.draw(canvas);
        }
    }
}
