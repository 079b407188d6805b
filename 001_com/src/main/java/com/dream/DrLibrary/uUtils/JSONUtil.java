/*
 * Static helpers wrap org.json accessors so that a missing key, a JSON null or a wrong-typed value
 * gives back null or the caller's default instead of throwing. Caught exceptions are only printed.
 * The put helpers create the container when given null, so calls can start from nothing and be
 * chained. No state is kept between calls.
 */
package com.dream.DrLibrary.uUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtil {
    
    /**
     * @param json JSONObject
     * @param key
     * @return String
     * @Method 내용 : json에 key에 대한 데이터 반환
     */
    public static String getString(JSONObject json, String  key) {
        String value = null;
        try {
            // isNull is true both for an absent key and for JSONObject.NULL, so either case
            // returns null without an exception. Only this overload also catches a null json.
            if(!json.isNull(key)) {
                // Android's getString coerces non-string values, so a stored number 5 comes back
                // as "5".
                value = json.getString(key);    
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return value;
    }
    public static String getString(JSONObject json, String  key, String defaultValue) {
    	// Unlike the two-argument overload, a null json is not caught here and raises
    	// NullPointerException.
    	String value = defaultValue;
    	try {
    		if(!json.isNull(key)) {
    			value = json.getString(key);    
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	return value;
    }
    
    public static int getInt(JSONObject json, String  key, int defaultValue) {
    	int value = defaultValue;
    	try {
    		if(!json.isNull(key)) {
    			// Numeric strings are coerced, so "12" gives 12. A non-numeric string such as
    			// "abc" throws and the default is kept.
    			value = json.getInt(key);    
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	return value;
    }
    public static Boolean getBoolean(JSONObject json, String  key, Boolean defaultValue) {
    	Boolean value = defaultValue;
    	try {
    		if(!json.isNull(key)) {
    			// Accepts a Boolean or the strings "true" and "false". Anything else keeps the
    			// default.
    			value = json.getBoolean(key);    
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	return value;
    }
    public static JSONArray getArray(JSONObject json, String key){
        JSONArray jsonArr = null;
        try {
            if(!json.isNull(key)) {
                jsonArr = json.getJSONArray(key);    
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return jsonArr;
    }
    
    /**
     * @param jsonArray JSONArray
     * @param position
     * @return String
     * @Method 내용 : jsonArray 데이터를 반환
     */
    public static String getArrayString(JSONArray jsonArray, int position ){
        String value = null;
        try {
            // isNull is also true for an index out of range, so position 5 in a 3-element array
            // returns null.
            if(!jsonArray.isNull(position)) {
                value = jsonArray.getString(position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return value;
    }
    
    public static JSONObject getArrayJSONObject(JSONArray jsonArray, int position ){
        JSONObject value = null;
        try {
            if(!jsonArray.isNull(position)) {
                value = jsonArray.getJSONObject(position);    
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * @param jsonArray JSONArray
     * @param position
     * @param key
     * @return String
     * @Method 내용 : jsonArray에서 key로 json 오브젝트 반환
     */
    public static String getArrayString(JSONArray jsonArray, int position, String key ) {
        String value = null;
        try {
            if(!jsonArray.isNull(position)) {
                // The element must be an object holding key. Otherwise the exception leaves value
                // null.
                value = jsonArray.getJSONObject(position).getString(key);    
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
         
        // An empty string is folded into null, so "" and a missing value look the same to callers.
        // A null value also returns null here.
        if(!"".equals(value)) {
        	return value;
        } else {
        	return null;
        }
    }
    
    public static String getArrayString(JSONArray jsonArray, int position, String key, String defaultValue) {
    	String value = defaultValue;
    	try {
    		if(!jsonArray.isNull(position)) {
    			// Unlike the three-argument overload, "" is returned as is and not replaced by the
    			// default.
    			value = jsonArray.getJSONObject(position).getString(key);    
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return value;
    }
    
    /**
     * @param json JSONObject
     * @param key
     * @return JSONObject
     * @Method 내용 : json에서 key에 대한 json오브젝트 반환
     */
    public static JSONObject getJSONObject(JSONObject json, String key){
        JSONObject jsonObj = null;
        try {
            if(!json.isNull(key)) {
                jsonObj = json.getJSONObject(key);    
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        if(jsonObj != null) {
            return jsonObj;
        } else {
            return null;
        }
    }

    public static JSONObject getStringToJSON(String input) {
        JSONObject jsonObj = null;
        JSONTokener tokener = new JSONTokener(input);
        try {
            // Any top-level value other than an object fails this cast with ClassCastException,
            // which is caught below so that null is returned.
            jsonObj = (JSONObject) tokener.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        
        return jsonObj;
    }
    /**
     * @param obj JSONObject
     * @param key
     * @param value
     * @return JSONObject
     * @Method 내용 : json에 key값에 data를 넣음
     */
    public static JSONObject putJsonObject(JSONObject obj, String key, Object value) {
        
        if(obj == null) {
            // The new object is returned, so the caller must use the result when it passed null.
            obj = new JSONObject();
        }
        
        try {
            // In Android's org.json, putting a null value removes key. A non-finite double throws
            // and leaves obj unchanged.
            obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
    
    public static JSONArray putJsonArrayObject(JSONArray jsonArr, Object value) {
        
        if(jsonArr == null) {
            // Same lazy creation as putJsonObject. The value is appended at the end.
            jsonArr = new JSONArray();
        }
        try {
            jsonArr.put(value);    
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return jsonArr;
    }
    
    /**
     * @param json JSONObject
     * @param key
     * @return boolean 
     * @Method 내용 : json의 value가 json array 검사 O/X 
     */
    public static boolean IsArrayJson(JSONObject json, String key) {
        boolean isResult = false;
        JSONArray jsonArray = null;
        try {
            // getJSONArray does not coerce, so a missing key, a non-array value or a null json all
            // throw and give false.
            jsonArray = json.getJSONArray(key);
        } catch(Exception e) {
        }
        if(jsonArray != null) {
            isResult = true;
        }
            
        return isResult;
    }
    
    public static boolean IsJSONObject(JSONObject json, String key) {
        boolean isResult = false;
        JSONObject jsonObject = null;
        try {
        	// Same rule for objects: only a value already stored as a JSONObject gives true.
        	jsonObject = json.getJSONObject(key);
        } catch(Exception e) {
        }
        if(jsonObject != null) {
        	isResult = true;
        }
        
        return isResult;
    }
    
    
    
}
