package com.cysanix.cardviewer.attendancecheck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The check-in panel at the bottom of a full card: collapsed it shows panelHeight pixels of its
 * drag view (the event's title and period); expanded it shows all of it (the calendar). Its
 * members are asked for under short names: a(offset) expands, d() collapses, e() is expanded,
 * f() is anchored; b_2 is the slide listener (a(panel, offset) slid, b expanded, d collapsed, a
 * anchored, c hidden).
 */
public class SlidingUpPanelLayout extends FrameLayout {

	/** Told of the panel's moves. */
	public interface b_2 {
		void a(View panel, float slideOffset);

		void d(View panel);

		void b(View panel);

		void a(View panel);

		void c(View panel);
	}

	private int mPanelHeight;
	private boolean mExpanded;
	private b_2 mListener;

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

	public void setPanelSlideListener(b_2 listener) {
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
	public boolean a(float slideOffset) {
		mExpanded = true;
		applyHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		if (mListener != null) {
			mListener.a(getDragView(), slideOffset);
			mListener.b(getDragView());
		}
		return true;
	}

	/** Collapses the panel to its panel height. */
	public boolean d() {
		mExpanded = false;
		applyHeight(mPanelHeight);
		if (mListener != null) {
			mListener.a(getDragView(), 0f);
			mListener.d(getDragView());
		}
		return true;
	}

	/** Whether the panel is expanded. */
	public boolean e() {
		return mExpanded;
	}

	/** Whether the panel rests at an anchor between collapsed and expanded (it has none). */
	public boolean f() {
		return false;
	}
}
