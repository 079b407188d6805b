/*
 * Null-tolerant string helpers: isNullSpace treats null or whitespace-only text such as "  " as
 * blank, and getNullToSpace turns null into "".
 */
package com.renvenix.cms.server;

public class CmsClientStringUtil {

    public static boolean isNullSpace(Object value) {
        if (value == null || value.toString().trim().equals("")) {
            return  true;
        }
        return false;
    }

    public static String getNullToSpace(Object value) {
        if(value == null)
            return "";
        else {
            return value.toString();
        }

    }
}
