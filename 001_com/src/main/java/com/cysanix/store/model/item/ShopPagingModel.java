package com.cysanix.store.model.item;

/**
 * Paging parameters that come with a page of theme contents: the page number, the page size and
 * the total count of contents on the server.
 */
public class ShopPagingModel {

	private int pageNum;
	private int pageSize;
	private long totalCount;

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
}
