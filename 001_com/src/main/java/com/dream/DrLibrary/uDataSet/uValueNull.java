package com.dream.DrLibrary.uDataSet;

/** A null in the value tree. */
public class uValueNull extends uValueElement {
	public static final uValueNull INSTANCE = new uValueNull();

	@Override
	public String toString() {
		return "null";
	}
}
