package com.dream.DrLibrary.uDataSet;

import java.io.Serializable;

/** A node of the library's value tree: an object, an array, a value or null. */
public abstract class uValueElement implements Serializable {
	public boolean isValueObject() {
		return this instanceof uValueObject;
	}

	public boolean isValueArray() {
		return this instanceof uValueArray;
	}

	public boolean isValue() {
		return this instanceof uValue;
	}

	public boolean isValueNull() {
		return this instanceof uValueNull;
	}
}
