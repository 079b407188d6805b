/*
 * Request object for the downloadable card list, carrying only a locale under the field name
 * "locale".
 */
package com.cysanix.cfw.internal.network;

import com.cysanix.cfw.volley.MapParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class RequestDownloadableCardArrayObject extends MapParsableObject {

    // publics
    @ParsableField(name = "locale")
    public String mLocale = null;

    // constructor
    public RequestDownloadableCardArrayObject() {
        super();
    }
}
