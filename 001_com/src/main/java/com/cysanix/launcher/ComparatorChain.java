package com.cysanix.launcher;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Compares by its comparators in the order they were added: the first one that tells the two
 * apart decides, each one optionally reversed.
 */
public class ComparatorChain<T> implements Comparator<T> {

	private final ArrayList<Comparator<? super T>> comparators = new ArrayList<Comparator<? super T>>();
	private final ArrayList<Boolean> reversed = new ArrayList<Boolean>();

	public void add(Comparator<? super T> comparator) {
		add(comparator, false);
	}

	public void add(Comparator<? super T> comparator, boolean reverse) {
		comparators.add(comparator);
		reversed.add(reverse);
	}

	public void addComparator(Comparator<? super T> comparator) {
		add(comparator, false);
	}

	public void addComparator(Comparator<? super T> comparator, boolean reverse) {
		add(comparator, reverse);
	}

	@Override
	public int compare(T a, T b) {
		for (int i = 0; i < comparators.size(); i++) {
			int result = comparators.get(i).compare(a, b);
			if (result != 0) {
				return reversed.get(i) ? -result : result;
			}
		}
		return 0;
	}

	/** Compares items (or sections) by their titles through the collator. */
	public static <T> Comparator<T> fromCollator(final Collator collator) {
		return new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				return collator.compare(AppSectionHelper.titleOf(a), AppSectionHelper.titleOf(b));
			}
		};
	}

	/** The comparator, with null items ordered first. */
	public static <T> Comparator<T> wrap(final Comparator<T> comparator) {
		return new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				if (a == null || b == null) {
					return a == b ? 0 : (a == null ? -1 : 1);
				}
				return comparator.compare(a, b);
			}
		};
	}
}
