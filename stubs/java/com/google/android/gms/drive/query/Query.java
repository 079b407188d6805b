// Stand-in for a Google Drive query (part of the local Google Drive replacement).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public class Query {
	private final List<Filter> filters;
	private final String pageToken;

	private Query(List<Filter> filters, String pageToken) {
		this.filters = filters;
		this.pageToken = pageToken;
	}

	public String getPageToken() {
		return pageToken;
	}

	/**
	 * Unlike the Drive API, which filters on the service, this stub tests each item here.
	 */
	public boolean matches(Metadata metadata) {
		for (Filter filter : filters) {
			if (!filter.matches(metadata)) {
				return false;
			}
		}
		return true;
	}

	public static class Builder {
		private final List<Filter> filters = new ArrayList<Filter>();
		private String pageToken;

		public Builder addFilter(Filter filter) {
			filters.add(filter);
			return this;
		}

		public Builder setPageToken(String pageToken) {
			this.pageToken = pageToken;
			return this;
		}

		public Query build() {
			return new Query(filters, pageToken);
		}
	}
}
