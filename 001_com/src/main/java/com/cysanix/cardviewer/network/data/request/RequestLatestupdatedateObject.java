/*
 * Holds one language string for a latest-update-date request, tagged by ParsableField under the
 * key "language"; the setter stores any value, null included.
 */
package com.cysanix.cardviewer.network.data.request;

import com.cysanix.cfw.volley.MapParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class RequestLatestupdatedateObject extends MapParsableObject {
    @ParsableField(key = "language")
    public String mLanguage;

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }
}
