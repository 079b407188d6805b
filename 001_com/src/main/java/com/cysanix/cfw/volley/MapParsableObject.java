/*
 * Flattens annotated public fields into a String-to-String map and fills them back from one by
 * reflection, using the same six scalar types as the JSON form. makeMapObject turns each value
 * into a string with String.valueOf. parse maps incoming keys to field names through the per-class
 * map in the shared sFieldList, then converts each string with the wrapper valueOf methods.
 */
package com.cysanix.cfw.volley;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class MapParsableObject extends ParsableBase {

    public Map<String, String> makeMapObject() {
        Map<String, String> map = new HashMap<String, String>();
        // For example, an int field with value 7 whose keyOf result is "n" yields the entry n ->
        // "7".
        Field[] fields = this.getClass().getFields();
        for (Field f : fields) {
            ParsableField parsableField = f.getAnnotation(ParsableField.class);
            if (parsableField == null) continue;
            String fieldKey = keyOf(parsableField);
            try {
                if (int.class == f.getType()) {
                    map.put(fieldKey, String.valueOf(f.getInt(this)));
                } else if (long.class == f.getType()) {
                    map.put(fieldKey, String.valueOf(f.getLong(this)));
                } else if (float.class == f.getType()) {
                    map.put(fieldKey, String.valueOf(f.getFloat(this)));
                } else if (double.class == f.getType()) {
                    map.put(fieldKey, String.valueOf(f.getDouble(this)));
                } else if (boolean.class == f.getType()) {
                    map.put(fieldKey, String.valueOf(f.getBoolean(this)));
                } else if (String.class == f.getType()) {
                    String fieldValue = (String) f.get(this);
                    // A null String becomes an empty string, so a later parse of this map sets
                    // that field to "" rather than null.
                    if (fieldValue == null) fieldValue = "";
                    map.put(fieldKey, fieldValue);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public void parse(HashMap<String, String> map) throws NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException {
        HashMap<String, String> fieldlist = null;
        // The map is looked up and created under the shared lock, keyed by simple class name. A
        // class with no entry yet gets an empty map, so this call matches nothing.
        synchronized (sFieldList) {
            fieldlist = sFieldList.get(this.getClass().getSimpleName());
            if (fieldlist == null) {
                fieldlist = new HashMap<String, String>();
                sFieldList.put(this.getClass().getSimpleName(), fieldlist);
            }
        }
        for (String key : map.keySet()) {
            String fieldKey = fieldlist.get(key);
            // keys without a mapped field are skipped
            if (fieldKey == null) continue;
            Field f = this.getClass().getField(fieldKey);
            if (int.class == f.getType()) {
                // A value that does not parse, such as "abc" for an int, throws
                // NumberFormatException and stops the loop, leaving earlier fields already set.
                f.setInt(this, Integer.valueOf(map.get(key)));
            } else if (long.class == f.getType()) {
                f.setLong(this, Long.valueOf(map.get(key)));
            } else if (float.class == f.getType()) {
                f.setFloat(this, Float.valueOf(map.get(key)));
            } else if (double.class == f.getType()) {
                f.setDouble(this, Double.valueOf(map.get(key)));
            } else if (String.class == f.getType()) {
                f.set(this, map.get(key));
            } else if (boolean.class == f.getType()) {
                // Boolean.valueOf gives true only for "true" in any letter case; every other
                // string, including "1", gives false.
                f.setBoolean(this, Boolean.valueOf(map.get(key)));
            }
        }
    }
}
