/*
 * Holds one home's id, name, color and default flag; only the id is fixed once constructed, and
 * getTitle returns the same name as getName.
 */
package com.cysanix.cardviewer.controller.page;

/**
 * One card home: a row of the Home table.
 */
public class HomeInfo {
	private long id;
	private String name;
	private int color;
	/**
	 * The constructor leaves this false until setDefault is called;
	 * HomeInfoProvider.reloadHomeList copies it onto the home it reads again.
	 */
	private boolean isDefault;

	public HomeInfo(long id, String name, int color) {
		this.id = id;
		this.name = name;
		this.color = color;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The name (the home's title). */
	public String getTitle() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
