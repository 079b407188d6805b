package com.cysanix.cardviewer.attendancecheck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The check-in panel at the bottom of a full card: collapsed it shows panelHeight pixels of its
 * drag view (the event's title and period); expanded it shows all of it (the calendar).
 */
public class SlidingUpPanelLayout extends FrameLayout {

	/** Told of the panel's moves. */
	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);

		void onPanelHidden(View panel);
	}

	private int mPanelHeight;
	private boolean mExpanded;
	private PanelSlideListener mListener;

	public SlidingUpPanelLayout(Context context) {
		super(context);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The panel's content: the first child. */
	public View getDragView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mListener = listener;
	}

	public void setPanelHeight(int height) {
		mPanelHeight = height;
		if (!mExpanded) {
			applyHeight(height);
		}
	}

	public int getPanelHeight() {
		return mPanelHeight;
	}

	private void applyHeight(int height) {
		View drag = getDragView();
		if (drag != null) {
			ViewGroup.LayoutParams params = drag.getLayoutParams();
			if (params != null) {
				params.height = height;
				drag.setLayoutParams(params);
			}
		}
	}

	/** Expands the panel to the share slideOffset of its content (1 is all). */
	public boolean expandPanel(float slideOffset) {
		mExpanded = true;
		applyHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		if (mListener != null) {
			mListener.onPanelSlide(getDragView(), slideOffset);
			mListener.onPanelExpanded(getDragView());
		}
		return true;
	}

	/** Collapses the panel to its panel height. */
	public boolean collapsePanel() {
		mExpanded = false;
		applyHeight(mPanelHeight);
		if (mListener != null) {
			mListener.onPanelSlide(getDragView(), 0f);
			mListener.onPanelCollapsed(getDragView());
		}
		return true;
	}

	/** Whether the panel is expanded. */
	public boolean isPanelExpanded() {
		return mExpanded;
	}

	/** Whether the panel rests at an anchor between collapsed and expanded (it has none). */
	public boolean isPanelAnchored() {
		return false;
	}
}
