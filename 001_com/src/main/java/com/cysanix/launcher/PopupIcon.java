/*
 * Icon-and-label LinearLayout whose icon image is tinted with a caller-supplied filter depending
 * on pressed state. Resource ids and text set before inflation are stored and applied in
 * onFinishInflate; setters called after that update the child views directly. With
 * iconPointColorEnabled on, the image is tinted while not pressed and plain while pressed; with it
 * off the reverse holds. The background filter is cleared in every case.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupIcon extends LinearLayout {

	private ImageView icon;
	private TextView text;

	private int iconBackgroundRes;
	private int iconRes;
	private int textRes; 
	private String textValue;
	
	private ColorFilter colorFilter;
	
	private boolean iconPointColorEnabled;
	
	public PopupIcon(Context context) {
		this(context, null);
	}

	public PopupIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PopupIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PopupIcon, defStyle, 0);
		// The attribute defaults to true when absent.
		iconPointColorEnabled = a.getBoolean(R.styleable.PopupIcon_iconPointColorEnabled, true);
        a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		this.icon = (ImageView) findViewById(R.id.icon);
		this.text = (TextView) findViewById(R.id.text);
		
		// Zero means nothing was set, so only positive resource ids are applied.
		if (iconBackgroundRes > 0) this.icon.setBackgroundResource(iconBackgroundRes);
		if (iconRes > 0) this.icon.setImageResource(iconRes);
		// A text resource wins over a string; each setText overload clears the other.
		if (textRes > 0) this.text.setText(textRes);
		else if (textValue != null) this.text.setText(textValue);
	}
	
	@Override
	protected void drawableStateChanged() {
		// Before the icon is found, only the default state handling runs.
		if (icon == null) super.drawableStateChanged();
		else {
			Drawable bg = icon.getBackground();
			Drawable fd = icon.getDrawable();
			
			// Tinting needs both the background and the image; if either is missing the view falls
			// back to default handling.
			if (bg == null || fd == null) {
				super.drawableStateChanged();
				return;
			}
			
			// colorFilter stays null until setColorFilter is called, so until then the tinting
			// branches clear the filter.
			if (isPressed()) {
				if(iconPointColorEnabled) {
					fd.setColorFilter(null);
					bg.setColorFilter(null);
				} else {
					fd.setColorFilter(colorFilter);
					bg.setColorFilter(null);
				}
			} else {
				if(iconPointColorEnabled) {
					fd.setColorFilter(colorFilter);
					bg.setColorFilter(null);
				} else {
					fd.setColorFilter(null);
					bg.setColorFilter(null);
				}
			}
			
			if (bg != null && bg.isStateful()) bg.setState(getDrawableState());
			
			super.drawableStateChanged();
		}
	}

	public void setIconPointColorEnabled(boolean enabled) {
		this.iconPointColorEnabled = enabled;
	}
	
	public void setIconBackground(int iconBackgroundId) {
		if (this.icon != null) this.icon.setBackgroundResource(iconBackgroundId);
		this.iconBackgroundRes = iconBackgroundId;
	}
	
	public void setIcon(int iconId) {
		if (this.icon != null) this.icon.setImageResource(iconId);
		this.iconRes = iconId;
	}
	
	public void setText(int textId) {
		if (this.text != null) this.text.setText(textId);
		this.textRes = textId;
		this.textValue = null;
	}
	
	public void setText(String text) {
		if (this.text != null) this.text.setText(text);
		this.textValue = text;
		this.textRes = 0;
	}
	
	public void setColorFilter(ColorFilter filter) {
		this.colorFilter = filter;
	}

	/**
	 * Replaces the child references without applying the stored resources or text.
	 */
	public void setViews(ImageView iv, TextView tv) {
		this.icon = iv;
		this.text = tv;
	}
	
}
