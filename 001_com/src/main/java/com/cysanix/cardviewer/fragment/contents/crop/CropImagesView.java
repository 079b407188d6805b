package com.cysanix.cardviewer.fragment.contents.crop;

import android.content.Context;
import android.util.AttributeSet;

import com.cysanix.cardviewer.custom.gallery.HighlightView;
import com.cysanix.launcher.CropImageView;

import java.util.ArrayList;

/**
 * The photo crop screen's image view: the launcher's crop view, with the crop rectangles it holds
 * kept in mHighlightViews as the crop screen reads them.
 */
public class CropImagesView extends CropImageView {
	public ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();

	public CropImagesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void add(HighlightView hv) {
		mHighlightViews.add(hv);
		super.add(hv);
	}

	@Override
	public void clear() {
		mHighlightViews.clear();
		super.clear();
	}
}
