package com.cysanix.cardviewer.custom.gallery;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The crop rectangle of the photo crop screen: the gallery's highlight view, with the handle
 * pictures the crop screen gives it (the gallery's view draws its own handles).
 */
public class HighlightView extends com.prinedex.gallery.HighlightView {
	private Drawable mHorizontalHandle;
	private Drawable mVerticalHandle;
	private Drawable mCornerHandle;

	public HighlightView(View context) {
		super(context);
	}

	/** Mode 0 is no change, 1 moving, 2 growing. */
	public void setMode(int mode) {
		setMode(mode == 1 ? ModifyMode.Move : mode == 2 ? ModifyMode.Grow : ModifyMode.None);
	}

	public void setHandles(Drawable horizontal, Drawable vertical, Drawable corner) {
		mHorizontalHandle = horizontal;
		mVerticalHandle = vertical;
		mCornerHandle = corner;
	}
}
