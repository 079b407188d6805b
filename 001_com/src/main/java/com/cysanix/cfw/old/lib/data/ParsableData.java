/*
 * Fills public fields of subclasses from a streaming JSON object. The first construction of each
 * class scans its public fields for InjectJson and caches a JSON-key-to-field-name map. parse then
 * walks one object's tokens, converts each mapped value by the field's declared type, and recurses
 * for nested ParsableData objects and lists of them. Keys with no mapping, or whose conversion
 * throws, go to the subclass's parseDetail; if it declines, an object or array value is skipped
 * whole so the token stream stays aligned.
 */
package com.cysanix.cfw.old.lib.data;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public abstract class ParsableData
{
    /**
     * Shared by all subclasses and keyed by simple class name; every read and write happens under
     * a lock on this map.
     */
    private static HashMap<String, HashMap<String, String>> mJsonFieldList = new HashMap<String, HashMap<String, String>>();
 
    public ParsableData()
    {
        synchronized (mJsonFieldList)
        {
            // Only the first instance of a class builds its map; later instances reuse the cached
            // one.
            if (mJsonFieldList.containsKey(getClass().getSimpleName()) == false)
            {
                HashMap<String, String> jsonMap = new HashMap<String, String>();
                Field[] fields = getClass().getFields();
                for (Field field : fields)
                {
                    InjectJson injectJson = field.getAnnotation(InjectJson.class);
                    if (injectJson != null)
                    {
                        // Keys are split on commas and trimmed, so "name, object_name" maps both
                        // name and object_name to the same field.
                        String[] arrJsonKey = injectJson.value().split(",");
                        for (String jsonKey : arrJsonKey)
                        {
                            jsonMap.put(jsonKey.trim(), field.getName());
                        }
                    }
                }
                mJsonFieldList.put(getClass().getSimpleName(), jsonMap);
            }
        }
    }
    
    /**
     * The caller must leave the parser on the START_OBJECT of the object to read; on return the
     * parser sits on its matching END_OBJECT, which is what lets nested and list elements parse in
     * sequence. Always returns 0.
     */
    public final int parse(JsonParser jp) throws IOException
    {
        HashMap<String, String> jsonFields = null;
        
        synchronized (mJsonFieldList)
        {
            jsonFields = mJsonFieldList.get(getClass().getSimpleName());
            if (jsonFields == null)
            {
                // A class with no cached map gets an empty one, so every key falls through to
                // parseDetail.
                jsonFields = new HashMap<String, String>();
            }
        }
        
        while (jp.nextToken() != JsonToken.END_OBJECT)
        {
            String key = jp.getCurrentName();
            // Moves from the field name to its value, so every branch below starts on the value
            // token.
            jp.nextToken();
            
            // A JSON null leaves the field at its current value; a scalar null needs no skipping.
            if(jp.getCurrentToken() == JsonToken.VALUE_NULL)
            {
                continue;
            }
            
            boolean more = true;
            if(jsonFields.containsKey(key))
            {
                try
                {
                    // getField finds public fields only, matching the scan in the constructor.
                    Field field = getClass().getField(jsonFields.get(key));
                    if(field.getType() == Integer.class)
                    {
                        field.set(this, jp.getIntValue());
                    }
                    else if(field.getType() == int.class)
                    {
                        field.setInt(this, jp.getIntValue());
                    }
                    else if(field.getType() == Long.class)
                    {
                        field.set(this, jp.getLongValue());
                    }
                    else if(field.getType() == long.class)
                    {
                        field.setLong(this, jp.getLongValue());
                    }
                    else if(field.getType() == Float.class)
                    {
                        field.set(this, jp.getFloatValue());
                    }
                    else if(field.getType() == float.class)
                    {
                        field.setFloat(this, jp.getFloatValue());
                    }
                    else if(field.getType() == String.class)
                    {
                        field.set(this, jp.getText());
                    }
                    else if(field.getType() == Boolean.class)
                    {
                        field.set(this, jp.getBooleanValue());
                    }
                    else if(field.getType() == boolean.class)
                    {
                        field.setBoolean(this, jp.getBooleanValue());
                    }
                    else if(field.getType() == Date.class)
                    {
                        String strDate = jp.getText();
                        // A date-only value, at most 10 characters, becomes "yyyy-mm-dd 00:00:00",
                        // the form Timestamp.valueOf requires; the resulting Timestamp is a Date
                        // and so fits the field.
                        if(strDate.length() <= "yyyy-mm-dd".length())
                        {
                        	strDate += " 00:00:00";
                        }
                        
                        Timestamp ts = Timestamp.valueOf(strDate);
                        
                        field.set(this, ts);
                    }
                    else if(field.getType() == short.class)
                    {
                        field.setShort(this, jp.getShortValue());
                    }
                    else if(field.getType() == Short.class)
                    {
                        field.set(this, jp.getShortValue());
                    }
                    else if (List.class.isAssignableFrom(field.getType()))
                    {
                        // The element type comes from the field's generic declaration; the field's
                        // declared type itself is instantiated below, so it must be a concrete
                        // list class with a no-argument constructor, or newInstance throws into
                        // the catch.
                        Class<?> itemClass = (Class<?>)((ParameterizedType)field.getGenericType()).getActualTypeArguments()[0];
                        if (ParsableData.class.isAssignableFrom(itemClass))
                        {
                            List list = (List)field.getType().newInstance();
                            while (more && jp.nextToken() != JsonToken.END_ARRAY)
                            {
                                if (jp.getCurrentToken() == JsonToken.VALUE_NULL)
                                {
                                    continue;
                                }
                                
                                ParsableData value = null;
                                value = (ParsableData)itemClass.newInstance();
                                // Each element is entered on its START_OBJECT and left on its
                                // END_OBJECT, so the next nextToken reaches the following element
                                // or END_ARRAY.
                                value.parse(jp);
                                list.add(value);
                            }

                            field.set(this, list);
                        }
                        else if (String.class.isAssignableFrom(itemClass))
                        {
                            List list = (List)field.getType().newInstance();
                            while (more && jp.nextToken() != JsonToken.END_ARRAY)
                            {
                                if (jp.getCurrentToken() == JsonToken.VALUE_NULL)
                                {
                                    continue;
                                }
                                
                                String value = null;
                                value = (String)itemClass.newInstance();
                                
                                value = jp.getText();
                                list.add(value);
                            }

                            field.set(this, list);
                        }
                        else
                        {
                            jp.skipChildren();
                        }
                    }
                    else if (ParsableData.class.isAssignableFrom(field.getType()))
                    {
                        // An array where a single object is expected is skipped, leaving the field
                        // unchanged.
                        if(jp.getCurrentToken() == JsonToken.START_ARRAY )
                        {
                            jp.skipChildren();
                        }
                        else
                        {
                            ParsableData value = null;
                            value = (ParsableData)field.getType().newInstance();
                            value.parse(jp);
                            field.set(this, value);
                        }
                    }
                    // Reached only when no exception was thrown; a failed conversion keeps more
                    // true and hands the key to parseDetail.
                    more = false;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            // A subclass that returns true has consumed the value itself; on false, a container
            // value is skipped to its end, while a scalar is already fully read.
            if (more == true && parseDetail(key, jp) == false)
            {
                if (jp.getCurrentToken() == JsonToken.START_OBJECT || jp.getCurrentToken() == JsonToken.START_ARRAY)
                {
                    jp.skipChildren();
                }
            }

        }
        return 0;
    }

    /**
     * Called for unmapped or failed keys with the parser on the value token; return true only
     * after consuming that value entirely.
     */
    protected abstract boolean parseDetail(String p_key, JsonParser p_jp) throws IOException;

}
