/*
 * Hosts a row or column of app icons inside a scroll container and shows a drawn placeholder
 * message when it holds no items. onFinishInflate must run first: it finds the scroll and contents
 * views, sets the item gap and records whether the contents layout is vertical. addItem,
 * removeItem and removeAllItems keep the icon list and the empty-message flag in step. In vertical
 * mode the child at index 0 is not an item, so insertion, emptiness and clearing all skip it. Item
 * clicks go to one shared listener that passes the tagged AppInfo to the tray listener.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;

public class TrayLayout extends FrameLayout {

	public interface OnItemClickListener {
		void onItemClick(TrayLayout tray, AppInfo item);
	}

	/**
	 * Static scratch rect for setupDropAnimationFromTray, shared by every tray and reused on each
	 * call.
	 */
	private static final Rect sTempRect = new Rect();

	private ViewGroup scrollView;
	private LinearLayout contentsLayout;
	private OnItemClickListener trayListener;
	/**
	 * Read from the contents layout's orientation in onFinishInflate; until then it stays false
	 * and the horizontal paths are used.
	 */
	private boolean vertical = false;
	private Interpolator decelerateInterpolator = new DecelerateInterpolator();
	private Interpolator linearInterpolator = new LinearInterpolator();
	/**
	 * Scratch rect reused both as the target bounds of the add animation and as the container
	 * bounds in onDraw.
	 */
	private Rect dragBounds = new Rect();

	// empty message
	private boolean showEmptyMessage;
	private Bitmap emptyMessageBitmap;
	private Rect messageBounds = new Rect();

	// item click listener
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (trayListener != null) {
				// Each item view is tagged with its AppInfo in createItemView, so the cast gets
				// back the item that was clicked.
				trayListener.onItemClick(TrayLayout.this, (AppInfo) v.getTag());
			}
		}
	};

	public TrayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		scrollView = (ViewGroup) findViewById(R.id.trayScrollView);
		contentsLayout = (LinearLayout) findViewById(R.id.trayContents);
		// A fully transparent rect divider between children gives a fixed gap of
		// tray_item_gap_size in either orientation without any visible line.
		contentsLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		int tray_item_gap_size = getResources().getDimensionPixelSize(R.dimen.tray_item_gap_size);
		ShapeDrawable divider = new ShapeDrawable(new RectShape());
		divider.setAlpha(0);
		divider.setIntrinsicHeight(tray_item_gap_size);
		divider.setIntrinsicWidth(tray_item_gap_size);
		contentsLayout.setDividerDrawable(divider);

		vertical = contentsLayout.getOrientation() == LinearLayout.VERTICAL;

		// init for empty message
		emptyMessageBitmap = Utilities.createTextBitmap(
				getContext().getResources().getString(R.string.tray_empty_message),
				Typeface.DEFAULT,
				getContext().getResources().getDimensionPixelSize(R.dimen.tray_empty_msg_text_size),
				0xffa8a3a3,
				vertical);
		// The tray starts with no items, so the message is turned on here.
		setEmptyMessageVisible(true);
	}

	public int indexOfItem(AppInfo app) {
		if (app != null) {
			for (int i = 0, count = contentsLayout.getChildCount(); i < count; i++) {
				// The match is by reference, so a distinct AppInfo with equal contents is not
				// found and gives -1.
				if (contentsLayout.getChildAt(i).getTag() == app) {
					return i;
				}
			}
		}
		return -1;
	}

	public void addItem(AppInfo app, boolean animate) {
		addItem(app, animate, null);
	}

	public void addItem(AppInfo app, boolean animate, Rect dragRect) {
		// Adding an AppInfo instance already in the tray does nothing, not even clearing the empty
		// message.
		if (indexOfItem(app) == -1) {
			final View iconView = createItemView(app);
			iconView.setOnClickListener(itemClickListener);
			int tray_item_size = getResources().getDimensionPixelSize(R.dimen.tray_item_size);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tray_item_size, tray_item_size);
			if (vertical) {
				// Vertical trays insert at index 1, just after the fixed first child, so the
				// newest item comes first; horizontal trays append at the end.
				contentsLayout.addView(iconView, 1, lp);
				contentsLayout.requestLayout();
			} else {
				contentsLayout.addView(iconView, lp);
			}
			if (animate) {
				final Rect finalDragRect = dragRect;
				final DragLayer dragLayer = ((Launcher) getContext()).getDragLayer();
				// Positions are only known after layout, so the animation is set up in a one-shot
				// global layout listener that removes itself on its first call.
				iconView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						iconView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						Rect r1 = new Rect(
								iconView.getLeft(),
								iconView.getTop(),
								iconView.getRight(),
								iconView.getBottom());

						// Scrolls the container until the new icon's rect is in view before any
						// animation starts.
						scrollView.requestChildRectangleOnScreen(contentsLayout, r1, true);

						if (finalDragRect != null) {
							// If the icon's rect in drag-layer coordinates can't be found, the
							// code falls back to a plain fade-in.
							if (dragLayer.getViewRect(iconView, dragBounds)) {
								iconView.setVisibility(INVISIBLE);
								iconView.setAlpha(0.5f);
								int size = (int) getContext().getResources().getDimension(R.dimen.app_icon_size);
								// Centers the start rect on the target. For example, a drag rect
								// 120 wide and an icon 80 wide give dx = 20; an app_icon_size of
								// 96 and an icon 80 high give dy = 8.
								int dx = (finalDragRect.width() - dragBounds.width()) / 2;
								int dy = (size - dragBounds.height()) / 2;
								finalDragRect.offset(dx, dy);
								final View clone = dragLayer.createDropView(iconView);
								// A clone flies from the drag rect to the icon's slot while the
								// real icon stays hidden. The end runnable restores it to full
								// alpha and makes it visible.
								dragLayer.animateView(
										clone,
										finalDragRect,
										dragBounds,
										1,
										1,
										1,
										1,
										1,
										getContext().getResources().getInteger(android.R.integer.config_shortAnimTime),
										decelerateInterpolator,
										linearInterpolator,
										new Runnable() {
											@Override
											public void run() {
												iconView.setAlpha(1);
												iconView.setVisibility(VISIBLE);
											}
										},
										DragLayer.ANIMATION_END_DISAPPEAR,
										null);
							} else {
								iconView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
							}
						} else {
							iconView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
						}
					}
				});
			}

			setEmptyMessageVisible(false);
		}
	}

	public void removeItem(AppInfo app) {
		for (int i = 0, count = contentsLayout.getChildCount(); i < count; i++) {
			if (contentsLayout.getChildAt(i).getTag() == app) {
				((Launcher) getContext()).getDragLayer().clearAnimatedView();
				contentsLayout.removeViewAt(i);
				break;
			}
		}
		if (isEmpty()) {
			setEmptyMessageVisible(true);
		}
	}

	public void removeAllItems() {
		if (vertical) {
			// Removes from index 1 on, so the fixed first child of a vertical tray stays.
			while (contentsLayout.getChildCount() > 1) {
				contentsLayout.removeViewAt(1);
			}
		} else {
			contentsLayout.removeAllViews();
		}
		if (isEmpty()) {
			setEmptyMessageVisible(true);
		}
	}

	public boolean isEmpty() {
		if (vertical) {
			// In vertical mode one child still counts as empty because index 0 is never an item.
			return contentsLayout.getChildCount() <= 1;
		} else {
			return contentsLayout.getChildCount() == 0;
		}
	}

	private View createItemView(AppInfo app) {
		ImageView iconView = new ImageView(getContext());
		iconView.setTag(app);
		iconView.setImageBitmap(app.iconBitmap);
		iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Each item gets its own background instance, so press states don't share one drawable.
		iconView.setBackgroundDrawable(createItemBackground());
		return iconView;
	}

	@SuppressWarnings("deprecation")
	Drawable createItemBackground() {
		// The pressed state fills with the point color; the enabled state is transparent. The
		// pressed state is added first so it is matched before the plain enabled state.
		int color = LauncherApp.getInstance().getResourceManager().getPointColor();
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(View.PRESSED_ENABLED_STATE_SET, new ColorDrawable(color));
		drawable.addState(View.ENABLED_STATE_SET, new ColorDrawable(Color.TRANSPARENT));
		return drawable;
	}

	public void setTrayListener(OnItemClickListener trayListener) {
		this.trayListener = trayListener;
	}

	public String[] getFlattenAppInfos() {
		ArrayList<String> infos = new ArrayList<String>();
		for (int i = 0, count = contentsLayout.getChildCount(); i < count; i++) {
			Object tag = contentsLayout.getChildAt(i).getTag();
			// Skips children with no tag, such as a non-item first child.
			if (tag != null) {
				infos.add(((AppInfo) tag).componentName.flattenToString());
			}
		}
		if (vertical) {
			// Vertical trays keep the newest item first, so reversing gives oldest-first order,
			// the same order horizontal trays hold.
			Collections.reverse(infos);
		}
		return infos.toArray(new String[infos.size()]);
	}

	private void setEmptyMessageVisible(boolean show) {
		this.showEmptyMessage = show;
		// Drawing is turned off while the message is hidden, so onDraw only runs while it must
		// paint the message.
		setWillNotDraw(!show);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (showEmptyMessage) {
			dragBounds.top = dragBounds.left = 0;
			dragBounds.right = getWidth();
			dragBounds.bottom = getHeight();
			int gravity = vertical ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL | Gravity.LEFT;
			// Ten scaled pixels. For example, a scaledDensity of 2 gives padding 20, so a vertical
			// message is moved up by 20 + 10 = 30 and a horizontal one is moved right by 20.
			int padding = (int) (getContext().getResources().getDisplayMetrics().scaledDensity * 10);
			// Places the bitmap inside the full view bounds using the gravity chosen above, and
			// writes the result into messageBounds.
			Gravity.apply(
					gravity,
					emptyMessageBitmap.getWidth(),
					emptyMessageBitmap.getHeight(),
					dragBounds,
					messageBounds);
			if (vertical) {
				messageBounds.offset(0, -padding - padding / 2);
			} else {
				messageBounds.offset(padding, 0);
			}
			canvas.drawBitmap(emptyMessageBitmap, messageBounds.left, messageBounds.top, null);
		}
	}

	/**
	 * Animates a clone of dragView from bounds into iconView's laid-out slot over half the
	 * duration. The icon then appears at 1.2 scale and shrinks back to 1 over the other half.
	 * Nothing happens if bounds is empty or the icon's drag-layer rect can't be found.
	 */
	public static void setupDropAnimationFromTray(final View iconView,
			final View dragView, final Rect bounds, final DragLayer dragLayer, final int duration) {
		iconView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				iconView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (!bounds.isEmpty()) {
					if (dragLayer.getViewRect(iconView, sTempRect)) {
						View clone = dragLayer.createDropView(dragView);
						iconView.setVisibility(View.INVISIBLE);
						int size = (int) iconView.getContext().getResources().getDimension(R.dimen.app_icon_size);
						// Shifts the target so the clone centers on it. For example, a slot 100
						// wide and bounds 80 wide give dx = 10.
						int dx = (sTempRect.width() - bounds.width()) / 2;
						int dy = (size - bounds.height()) / 2;
						sTempRect.offset(dx, dy);
						dragLayer.animateView(
								clone,
								bounds,
								sTempRect,
								1,
								1,
								1,
								1,
								1,
								duration / 2,
								new DecelerateInterpolator(),
								new LinearInterpolator(),
								new Runnable() {
									@Override
									public void run() {
										iconView.setVisibility(View.VISIBLE);
										iconView.setScaleX(1.2f);
										iconView.setScaleY(1.2f);
										iconView.animate()
										.setStartDelay(0)
										.scaleX(1f)
										.scaleY(1f)
										.setDuration(duration / 2)
										.start();
									}
								},
								DragLayer.ANIMATION_END_DISAPPEAR,
								null);
					}
				}
			}
		});

	}

}
