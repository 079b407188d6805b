package com.cysanix.cfw.volley;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Base of the parsable objects: on construction the class's ParsableField annotations are read
 * once into sFieldList (simple class name -> key -> field name).
 */
public abstract class ParsableBase {
	protected static final HashMap<String, HashMap<String, String>> sFieldList = new HashMap<String, HashMap<String, String>>();

	public ParsableBase() {
		synchronized (sFieldList) {
			String name = getClass().getSimpleName();
			if (sFieldList.containsKey(name)) return;
			HashMap<String, String> fields = new HashMap<String, String>();
			for (Field f : getClass().getFields()) {
				ParsableField parsableField = f.getAnnotation(ParsableField.class);
				if (parsableField != null) {
					fields.put(keyOf(parsableField), f.getName());
				}
			}
			sFieldList.put(name, fields);
		}
	}

	/** The key a field is written under: key when given, else name. */
	protected static String keyOf(ParsableField parsableField) {
		return parsableField.key().length() > 0 ? parsableField.key() : parsableField.name();
	}
}
