/*
 * Keeps an object node's members in a LinkedHashMap, so iteration follows insertion order. Every
 * add path stores uValueNull.INSTANCE in place of a Java null, so get returns null only for a key
 * that is missing.
 */
package com.dream.DrLibrary.uDataSet;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Named members in the order they were added. */
public class uValueObject extends uValueElement {
	private final LinkedHashMap<String, uValueElement> members = new LinkedHashMap<String, uValueElement>();

	public void add(String key, uValueElement value) {
		// Putting a key that already exists replaces its value but keeps the key at its first
		// position in the order.
		members.put(key, value == null ? uValueNull.INSTANCE : value);
	}

	public void addProperty(String key, String value) {
		add(key, value == null ? uValueNull.INSTANCE : new uValue(value));
	}

	public void addProperty(String key, Number value) {
		add(key, value == null ? uValueNull.INSTANCE : new uValue(value));
	}

	public void addProperty(String key, Boolean value) {
		add(key, value == null ? uValueNull.INSTANCE : new uValue(value));
	}

	public uValueElement remove(String key) {
		return members.remove(key);
	}

	public boolean has(String key) {
		return members.containsKey(key);
	}

	public uValueElement get(String key) {
		return members.get(key);
	}

	public int size() {
		return members.size();
	}

	public Set<Map.Entry<String, uValueElement>> entrySet() {
		return members.entrySet();
	}
}
