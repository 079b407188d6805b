package com.cysanix.cardviewer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * The pager adapter of the card pages. Pages are counted from offset (0 here: the home page is
 * position 0); getItem records each page's fragment by position. Pages inserted or removed make the
 * pager ask for all positions again.
 */
public abstract class OffsetPagerAdapter extends FragmentStatePagerAdapter {
	protected SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	protected int pageCount;

	public OffsetPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	/** The position of page 0. */
	public int getOffset() {
		return 0;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		fragments.remove(position);
	}

	/** How many page fragments are attached, counting the one at position. */
	public int getAttachedFragmentCount(int position) {
		int count = 0;
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.valueAt(i);
			if (fragment != null && fragment.isAdded()) {
				count++;
			}
		}
		return count;
	}

	public void insertPage(int position) {
		notifyDataSetChanged();
	}

	public void removePage(int position) {
		notifyDataSetChanged();
	}
}
