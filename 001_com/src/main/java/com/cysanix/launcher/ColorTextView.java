/*
 * Tints a TextView's text and compound drawables from one ColorStateList, and can paint a badge
 * drawable over the top compound drawable. setColor stores one filter from the default color and
 * one from the pressed color. drawableStateChanged then gives each compound drawable whichever
 * filter matches the current pressed state. Until setColor runs, both filters are null, and
 * setColorFilter(null) leaves the drawables unfiltered.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class ColorTextView extends TextView {
	private ColorFilter normalFilter;
	private ColorFilter pressedFilter;
	private Drawable badgeDrawable;

	public ColorTextView(Context context)
	{
		this(context, null);
	}
	public ColorTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ColorTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setColor(ColorStateList color)
	{
		setTextColor(color);
		normalFilter = com.cysanix.launcher.util.ResourceManager.getColorFilter(color.getDefaultColor());
		// getColorForState with only state_pressed falls back to the default color when the list
		// has no pressed entry, so both filters are then built from the same color.
		pressedFilter = com.cysanix.launcher.util.ResourceManager.getColorFilter(color.getColorForState(new int[] { android.R.attr.state_pressed }, color.getDefaultColor()));
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		Drawable[] d = getCompoundDrawables();
		if(d != null) {
			int count = d.length;
			if(count > 0) {
				for(int i=0;i<count;++i) {
					if(d[i] != null) {
						if(isPressed()) {
							d[i].setColorFilter(pressedFilter);
						}else {
							d[i].setColorFilter(normalFilter);
						}
						// The view is redrawn once per non-null drawable so that the newly set
						// filter shows.
						invalidate();
					}
				}
			}
		}
	}
	
	public void setBadgeDrawable(Drawable drawable){
		badgeDrawable = drawable;
		if (badgeDrawable != null)
		{
			// The bounds start at the origin with the badge's intrinsic size; onDraw moves them
			// only when a top drawable exists, otherwise the badge is drawn at the view's top-left
			// corner.
			badgeDrawable.setBounds(0,0,badgeDrawable.getIntrinsicWidth(),badgeDrawable.getIntrinsicHeight());
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (badgeDrawable != null)
		{
			Drawable drawable = badgeDrawable;
			int shortcutWidth = drawable.getIntrinsicWidth();
			int shortcutHeight = drawable.getIntrinsicHeight();
			Drawable[] drawables = getCompoundDrawables();
			// Place the badge at the top-left corner of the top compound drawable
			if (drawables != null && drawables[1] != null)
			{
				// This is the left edge of a horizontally centred top drawable, e.g. width 200 and
				// drawable 96 give x = 52; y sits half a badge height below the top padding, e.g.
				// badge 24 and padding 8 give 20.
				int maxWidth = (getWidth() - drawables[1].getIntrinsicWidth()) / 2;
				int maxHeight = shortcutHeight / 2 + getPaddingTop();
				drawable.setBounds(maxWidth, maxHeight, maxWidth + shortcutWidth, 
						maxHeight + shortcutHeight);
			}
			badgeDrawable.draw(canvas);
		}
	}
}
