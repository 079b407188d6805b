/*
 * Holds one card's state as plain mutable fields, each with a getter and setter; nothing is
 * checked or derived, so every value is whatever a caller last set, and a new instance starts with
 * id 0, a null name, both indices 0 and every flag false.
 */
package com.cysanix.cardviewer.controller.page;

/**
 * A full card attached to the current home, as the card management screen lists and reorders it.
 */
public class AttachedCard {
	private long id;
	private String name;
	private int pageIndex;
	/**
	 * index is kept apart from pageIndex, so setting one leaves the other unchanged.
	 */
	private int index;
	private boolean locked;
	private boolean deleted;
	private boolean attached;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isAttached() {
		return attached;
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
	}

}
