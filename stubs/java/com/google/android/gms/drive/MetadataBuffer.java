// Stand-in for a page of Google Drive query results (part of the local Google Drive replacement).
package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {
	private final List<Metadata> items;
	private final String nextPageToken;

	MetadataBuffer(List<Metadata> items, String nextPageToken) {
		this.items = items;
		this.nextPageToken = nextPageToken;
	}

	@Override
	public Iterator<Metadata> iterator() {
		return items.iterator();
	}

	public int getCount() {
		return items.size();
	}

	public String getNextPageToken() {
		return nextPageToken;
	}

	public void release() {
		items.clear();
	}
}
