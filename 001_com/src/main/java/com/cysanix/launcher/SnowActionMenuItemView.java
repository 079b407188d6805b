/*
 * A single action-bar menu entry shown as an icon button plus an optional title, bound to one menu
 * item record through initialize after inflation has found its child views. Clicks and long clicks
 * go to the invoker set by setItemInvoker; with no invoker the click is ignored. The checked state
 * is kept here, exposed to drawables as state_checked, and reported to an optional listener on
 * each change. An optional badge drawable is painted over the icon's top-right corner after the
 * children are drawn.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnowActionMenuItemView extends LinearLayout implements
		View.OnClickListener, View.OnLongClickListener, Checkable {

	private ImageButton iconView;
	private TextView titleView;
	private MenuItemImpl itemData;
	private MenuBuilder.Callback itemInvoker;
	private boolean showTitle;
	private boolean checkable;
	private boolean checked;
	private boolean dispatchingChange;

	private OnCheckedChangeListener checkedChangeListener;

	private Drawable badge;

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	public SnowActionMenuItemView(Context context) {
		super(context);
	}

	public SnowActionMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SnowActionMenuItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run after onFinishInflate, because setIcon, setText and setTextColor use the child
	 * views found there. setChecked runs before setCheckable, so an item marked checked but not
	 * checkable ends up unchecked. showTitle is set before updateTitleVisibility, so the title is
	 * hidden when it is empty or the item does not want it shown.
	 */
	public void initialize(MenuItemImpl itemData, int menuType) {
		this.itemData = itemData;
		setIcon(itemData.getIcon());
		setText(itemData.getTitle());
		setTextColor(itemData.getTitleColors(), itemData.getTitleColor());
		setVisibility(itemData.isVisible() ? VISIBLE : GONE);
		setChecked(itemData.isChecked());
		setCheckable(itemData.isCheckable());
		setEnabled(itemData.isEnabled());
		showTitle = itemData.shouldShowTitle();
		updateTitleVisibility();
		
		Drawable background = itemData.getBackground();
		// A null background keeps the inflated background instead of clearing it.
		if (background != null) setBackgroundDrawable(background);
		badge = itemData.getBadge();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		iconView = (ImageButton) findViewById(R.id.snowactionbar_item_image);
		titleView = (TextView) findViewById(R.id.snowactionbar_item_title);
		if (titleView != null) {
			// Soft glow around the title: radius 5, no offset, faint white.
			titleView.setShadowLayer(5.0f, 0.0f, 0.0f, 0x36ffffff);
		}
		
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (itemInvoker != null)
			itemInvoker.invokeItem(itemData);
	}

	@Override
	public boolean onLongClick(View v) {
		// With no invoker, returning false leaves the long press unhandled.
		return (itemInvoker != null) ? itemInvoker.invokeItemLongClick(itemData)
				: false;
	}

	public void setItemInvoker(MenuBuilder.Callback callback) {
		this.itemInvoker = callback;
	}

	public MenuItemImpl getItemData() {
		return itemData;
	}

	public void setText(CharSequence title) {
		titleView.setText(title);
	}

	/**
	 * A color state list, when present, takes priority over the single color.
	 */
	public void setTextColor(ColorStateList colors, int color) {
		if (colors != null)
			titleView.setTextColor(colors);
		else
			titleView.setTextColor(color);
	}

	public void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);

		if (icon != null)
			iconView.setVisibility(VISIBLE);
		else
			iconView.setVisibility(GONE);
	}

	private void updateTitleVisibility() {
		boolean visible = !TextUtils.isEmpty(titleView.getText()) && showTitle;
		titleView.setVisibility(visible ? VISIBLE : GONE);
	}

	@Override
	public void toggle() {
		if (isCheckable())
			setChecked(!checked);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	/**
	 * Only a real change refreshes the drawable state and notifies the listener. dispatchingChange
	 * stops a listener that calls setChecked again from being notified recursively, but the nested
	 * value is still stored.
	 */
	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
			if (!dispatchingChange) {
				dispatchingChange = true;
				if (checkedChangeListener != null)
					checkedChangeListener.onItemCheckedChanged(this,
							this.checked);
				dispatchingChange = false;
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.checkedChangeListener = listener;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so that state_checked can be merged in without overflowing
		// the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		invalidate();
	}

	public boolean isCheckable() {
		return checkable;
	}

	/**
	 * Unchecks before storing the flag, so turning off checkability also fires the listener if the
	 * item was checked.
	 */
	public void setCheckable(boolean checkable) {
		if (!checkable)
			setChecked(false);
		this.checkable = checkable;
	}

	public interface OnCheckedChangeListener {
		void onItemCheckedChanged(SnowActionMenuItemView view,
				boolean newValue);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (badge != null && iconView != null
				&& iconView.getVisibility() == View.VISIBLE) {
			// Aligns the right edges: if the icon ends at 100 and the badge is 20 wide, the badge
			// spans 80 to 100, starting at the icon's top.
			int x = iconView.getRight() - badge.getIntrinsicWidth();
			int y = iconView.getTop();
			badge.setBounds(x, y, x + badge.getIntrinsicWidth(), y
					+ badge.getIntrinsicHeight());
			badge.draw(canvas);
		}
	}
}
