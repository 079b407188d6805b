/*
 * A leaf of the value tree holding one String, Number or Boolean. The getAs methods convert
 * through Number when they can, and otherwise parse the value's text.
 */
package com.dream.DrLibrary.uDataSet;

/** A text, number or boolean in the value tree. */
public class uValue extends uValueElement {
	/**
	 * Null when a null is passed in; getAsString then returns null, and the numeric getters throw.
	 */
	private final Object value;

	public uValue(String value) {
		this.value = value;
	}

	public uValue(Number value) {
		this.value = value;
	}

	public uValue(Boolean value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public boolean isString() {
		return value instanceof String;
	}

	public boolean isNumber() {
		return value instanceof Number;
	}

	public boolean isBoolean() {
		return value instanceof Boolean;
	}

	public String getAsString() {
		return value == null ? null : value.toString();
	}

	public int getAsInt() {
		// A Number is narrowed, so 3.9 gives 3. Text must be a whole number such as "42", or
		// NumberFormatException is thrown; a Boolean also fails that way.
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(getAsString());
	}

	public long getAsLong() {
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(getAsString());
	}

	public double getAsDouble() {
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(getAsString());
	}

	public boolean getAsBoolean() {
		// Text is true only for "true" in any letter case; anything else, numbers included, gives
		// false.
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(getAsString());
	}

	@Override
	public String toString() {
		return getAsString();
	}
}
