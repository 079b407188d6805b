package com.cysanix.card.call.data;

import android.content.Context;
import android.view.View;

import com.cysanix.card.R;
import com.cysanix.card.call.view.CallToolTipContainer.DirectionType;

/**
 * A tapped grid cell for the tooltip: the contact, the cell view, and the direction the
 * tooltip opens to from the cell's place in the three-column grid.
 */
public class ContactTooltipData {
	private final ContactData mClicked;
	private final View mAnchor;
	private final int mTargetIndex;
	private final int mImageSize;
	private final int mImageBaseX;

	public ContactTooltipData(Context context, ContactData clicked, View anchor, int targetIndex) {
		mClicked = clicked;
		mAnchor = anchor;
		mTargetIndex = targetIndex;
		mImageSize = context.getResources().getDimensionPixelSize(R.dimen.cv10_call_grid_contact_view_image_size);
		mImageBaseX = context.getResources().getDimensionPixelSize(R.dimen.cv10_call_grid_contact_view_image_base_x);
	}

	public ContactData getClickedContact() {
		return mClicked;
	}

	public View getAnchorView() {
		return mAnchor;
	}

	public boolean isFavorite() {
		return mClicked.isFavorite();
	}

	public int getImageSize() {
		return mImageSize;
	}

	public int getImageBaseX() {
		return mImageBaseX;
	}

	/** targetIndex counts cells from 1: columns left, middle, right; first, middle and last rows. */
	public DirectionType getToolTipType() {
		int column = (mTargetIndex - 1) % 3;
		int row = (mTargetIndex - 1) / 3;
		if (row == 0) return column == 0 ? DirectionType.A : column == 1 ? DirectionType.B : DirectionType.C;
		if (row >= 3) return column == 0 ? DirectionType.G : DirectionType.H;
		return column == 0 ? DirectionType.D : column == 1 ? DirectionType.E : DirectionType.F;
	}
}
