/*
 * Carries the single language value for a help-list request, tagged by ParsableField under the key
 * "language" for the MapParsableObject base.
 */
package com.cysanix.cardviewer.network.data.request;

import com.cysanix.cfw.volley.MapParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class RequestHelpListObject extends MapParsableObject {
    @ParsableField(key = "language")
    public String mLanguage;

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }
}
