/*
 * Shows launcher icon labels that can drop from two lines to one when the second line does not
 * fit. It draws a count badge and an optional notify image near the top compound drawable, and
 * sends taps on that image to their own listener. onLayout and onTextChanged share layoutAdjusted
 * so the fit check runs once for each text. onTouchEvent records a press on the image, and
 * performClick consumes that press. setIconSetting supplies the scale used to place the badge.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

public class AbstractIconTextView extends TextView {
	protected Utilities.IconTextStyle iconSetting;
	protected Drawable notifyImage;
	protected OnClickListener notifyClickListener;
	
	private boolean layoutAdjusted = false;
	private boolean adjustTextOnLayout = false;
	
	protected boolean notifyPressed = false;
	
	public AbstractIconTextView(Context context) {
		super(context);
		init();
	}

	public AbstractIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AbstractIconTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
	}
	
	public void setAdjustTextOnLayoutEnabled(boolean enabled) {
		adjustTextOnLayout = enabled;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if (adjustTextOnLayout) {
			if (!layoutAdjusted) {
				// The text is wrapped at the content width, so a 200 px wide view with 10 px
				// padding on each side wraps at 180 px. For the check below, a height of 100 with
				// compound paddings of 60 and 0 leaves 40 px, so a second line ending at 44 px
				// turns the label into one line.
				StaticLayout layout = new StaticLayout(getText(), getPaint(), getWidth() - getPaddingRight() - getPaddingLeft(),
				        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				
				// Fall back to a single line when the second line does not fit
				if (layout.getLineCount() > 1 && layout.getLineBottom(1) > getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom()) {
					setText(getText().toString().replace("\n", " "));
					setSingleLine(true);
				}
				// This is set only after setText, so the onTextChanged call caused by the
				// replacement text still sees false and does not request another pass.
				layoutAdjusted = true;
			}
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		
		// New text re-arms the fit check, and the flag must be cleared before requestLayout or the
		// next onLayout would skip it.
		if (adjustTextOnLayout && layoutAdjusted) {
			layoutAdjusted = false;
			requestLayout();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (Launcher.badgeEnabled) {
			Context context = getContext();
			Object tag = getTag();
			if (context instanceof Launcher  && (tag instanceof AppInfo || tag instanceof ShortcutInfo)) {
				Intent intent;
				if (tag instanceof AppInfo)
					intent = ((AppInfo)tag).intent;
				else
					intent = ((ShortcutInfo) tag).intent;

				if (intent != null) {
					// A badge is drawn only for a positive count. Its centre is moved from the top
					// icon's centre by the badge offsets times the icon scale: width 200, no
					// scroll, badgeOffsetX 30 and scale 1.5 give x = 100 + 45 = 145. Adding
					// mScrollX keeps the badge on the icon when the text is scrolled.
					int count = ((Launcher) context).getBadgeCountList().getBadgeCount(intent.getComponent());
					if (count > 0) {
						Drawable[] drawables = getCompoundDrawables();
						if (drawables[1] != null) {
							int centerX = getWidth() / 2;
							int y = getPaddingTop() + drawables[1].getIntrinsicHeight() / 2;

							float scale = 1f;
							if (iconSetting != null)
								scale = iconSetting.getIconScale();
							
							((Launcher) context).getBadgeCountPainter().drawBadge(canvas, count, centerX + mScrollX + (int)(Launcher.badgeOffsetX * scale), y + (int)(Launcher.badgeOffsetY * scale), scale, mScrollX + getWidth());
						}
					}
				}
			}
		}
		
		if (notifyImage != null) {
			Object tag = getTag();
			Drawable[] drawables = getCompoundDrawables();
			// The image is drawn only for AppInfo tags whose flags have the lowest bit set,
			// centred at the unscaled badge offsets. The bounds set here are the ones onTouchEvent
			// tests against.
			if (tag instanceof AppInfo && drawables[1] != null && (((AppInfo)tag).flags & 1) != 0) {
				int centerX = getWidth() / 2;
				int x = centerX + mScrollX + (int)(Launcher.badgeOffsetX) - notifyImage.getIntrinsicWidth() / 2;
				int y = getPaddingTop() + drawables[1].getIntrinsicHeight() / 2;
				y += (int)(Launcher.badgeOffsetY) - notifyImage.getIntrinsicHeight() / 2;
				notifyImage.setBounds(x, y, x + notifyImage.getIntrinsicWidth(), y + notifyImage.getIntrinsicHeight());
				notifyImage.draw(canvas);
			}
		}
	}
	
	public void setIconSetting(Utilities.IconTextStyle s) {
		iconSetting = s;
		
		// With a null style these defaults apply: shadow on and 12 dp text. A text colour of 0
		// leaves the current colour unchanged.
		int shadowMode = 1;
		float textSize = 12.0f;
		
		if (s != null) {
			int textColor = s.getTextColor();
			if (textColor != 0) {
				setTextColor(textColor);
			}
			
			shadowMode = s.getTextShadow();
			textSize = s.getTextSizeDP();
		}

		if (shadowMode > 0) {
			setShadowLayer(4.0f, 0.0f, 2.0f, 0xDD000000);
		} else {
			setShadowLayer(0f, 0f, 0f, 0);
		}
		
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	}
	
	public Utilities.IconTextStyle getIconSetting() {
		return iconSetting;
	}
	
	public void setNotifyImage(Drawable image, OnClickListener onClickListener) {
		notifyImage = image;
		notifyClickListener = onClickListener;
		notifyPressed = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (notifyImage != null && notifyClickListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The touch is compared in the same scrolled coordinates that onDraw used for the
				// bounds, and performClick reads and clears the flag.
				notifyPressed = notifyImage.getBounds().contains(mScrollX + (int)event.getX(), (int)event.getY());
				break;
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean performClick() {
		// A press that began on the notify image goes to its listener and is consumed instead of
		// the normal click. Without a listener it falls through to super.
		if (notifyPressed) {
			notifyPressed = false;
			if (notifyClickListener != null) {
				notifyClickListener.onClick(this);
				
				return true;
			}
		}
		return super.performClick();
	}
}
