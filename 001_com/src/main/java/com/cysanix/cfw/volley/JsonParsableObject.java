/*
 * Maps public fields annotated with ParsableField to and from JSON objects by reflection.
 * makeJSONObject copies each annotated field of the six supported scalar types into a new
 * JSONObject. parse goes the other way: it looks up each incoming key in a per-class
 * key-to-field-name map held in the shared sFieldList. It also recurses into nested objects and
 * lists whose element class is a JsonParsableObject subclass.
 */
package com.cysanix.cfw.volley;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParsableObject extends ParsableBase {

    /**
     * Only public fields are seen, since getFields is used. Fields of any other type, such as
     * lists or nested objects, are not written, so the output is flat.
     */
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        Field[] fields = this.getClass().getFields();
        for (Field f : fields) {
            ParsableField parsableField = f.getAnnotation(ParsableField.class);
            if (parsableField == null) continue;
            String fieldKey = keyOf(parsableField);
            try {
                if (int.class == f.getType()) {
                    json.put(fieldKey, f.getInt(this));
                } else if (long.class == f.getType()) {
                    json.put(fieldKey, f.getLong(this));
                } else if (float.class == f.getType()) {
                    json.put(fieldKey, f.getFloat(this));
                } else if (double.class == f.getType()) {
                    json.put(fieldKey, f.getDouble(this));
                } else if (boolean.class == f.getType()) {
                    json.put(fieldKey, f.getBoolean(this));
                } else if (String.class == f.getType()) {
                    String fieldValue = (String) f.get(this);
                    // A null String is written as an empty string rather than left out, so the key
                    // still appears for an annotated String field.
                    if (fieldValue == null) fieldValue = "";
                    json.put(fieldKey, fieldValue);
                }
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public void parse(JSONObject json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException, JSONException, InstantiationException {
        HashMap<String, String> fieldlist = null;
        // The map is shared across instances and threads and keyed by simple class name, so only
        // the lookup and first insertion are locked. If no map exists yet, an empty one is stored
        // and this call then matches no key.
        synchronized (sFieldList) {
            fieldlist = sFieldList.get(this.getClass().getSimpleName());
            if (fieldlist == null) {
                fieldlist = new HashMap<String, String>();
                sFieldList.put(this.getClass().getSimpleName(), fieldlist);
            }
        }
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String fieldKey = fieldlist.get(key);
            // Keys with no mapped field are skipped, as are JSON nulls, which leave the field at
            // its current value.
            if (fieldKey == null) continue;
            if (json.isNull(key)) continue;
            // getField throws NoSuchFieldException if the mapped name is not a public field, which
            // aborts the whole parse; fields set earlier keep their new values.
            Field f = this.getClass().getField(fieldKey);
            if (int.class == f.getType()) {
                f.setInt(this, json.getInt(key));
            } else if (long.class == f.getType()) {
                f.setLong(this, json.getLong(key));
            } else if (float.class == f.getType()) {
                // Floats and doubles are read through getString and then parsed, so a JSON number
                // 1.5 becomes the string "1.5" and then 1.5f.
                f.setFloat(this, Float.valueOf(json.getString(key)));
            } else if (double.class == f.getType()) {
                f.setDouble(this, Double.valueOf(json.getString(key)));
            } else if (String.class == f.getType()) {
                f.set(this, json.getString(key));
            } else if (boolean.class == f.getType()) {
                f.setBoolean(this, json.getBoolean(key));
            } else if (List.class.isAssignableFrom(f.getType())) {
                // Only lists whose first type argument is a JsonParsableObject subclass are
                // filled; any other list field is left as it was.
                if (JsonParsableObject.class.isAssignableFrom(((Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0]))) {
                    // The field's declared type itself is instantiated, so it must be a concrete
                    // List class with a public no-argument constructor.
                    List listObject = (List) f.getType().newInstance();
                    JSONArray jsonArray = json.getJSONArray(key);
                    Class<?> clazz = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                    for (int childIndex = 0; childIndex < jsonArray.length(); childIndex++) {
                        JSONObject childJson = jsonArray.getJSONObject(childIndex);
                        // Each array element must be a JSON object. It is parsed into a fresh
                        // instance of the element class by recursing through this same method.
                        JsonParsableObject parsableObject = (JsonParsableObject) clazz.newInstance();
                        parsableObject.parse(childJson);
                        listObject.add(parsableObject);
                    }
                    f.set(this, listObject);
                }
            } else if (JsonParsableObject.class.isAssignableFrom((Class<?>) f.getGenericType())) {
                JSONObject childJson = json.getJSONObject(key);
                Class<?> clazz = (Class<?>) f.getGenericType();
                JsonParsableObject parsableObject = (JsonParsableObject) clazz.newInstance();
                parsableObject.parse(childJson);
                f.set(this, parsableObject);
            }
        }
    }
}
