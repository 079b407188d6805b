/*
 * An ordered list in the value tree: elements keep the order they were added in and are read by
 * index or by iteration.
 */
package com.dream.DrLibrary.uDataSet;

import java.util.ArrayList;
import java.util.Iterator;

/** An ordered list of values. */
public class uValueArray extends uValueElement implements Iterable<uValueElement> {
	private final ArrayList<uValueElement> elements = new ArrayList<uValueElement>();

	public void add(uValueElement element) {
		// A null is stored as uValueNull.INSTANCE, so get and the iterator never return null and
		// size counts it.
		elements.add(element == null ? uValueNull.INSTANCE : element);
	}

	public void add(String value) {
		add(value == null ? uValueNull.INSTANCE : new uValue(value));
	}

	public uValueElement get(int index) {
		return elements.get(index);
	}

	public int size() {
		return elements.size();
	}

	@Override
	public Iterator<uValueElement> iterator() {
		return elements.iterator();
	}
}
