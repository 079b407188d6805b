/*
 * Parsed response for the downloadable card list: a status code, a status message and a list of
 * card entries.
 */
package com.cysanix.cfw.internal.network;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

import java.util.ArrayList;

public class ResponseDownloadableCardArrayObject extends JsonParsableObject {

    // publics
    @ParsableField(name = "st_cd")
    public String mStCd = null;
    @ParsableField(name = "st_msg")
    public String mStMsg = null;
    /**
     * The list has no initializer, so it stays null unless parsing fills it.
     */
    @ParsableField(name = "card_list")
    public ArrayList<ResponseDownloadableCardObject> mCardObjectList;

    // constructor
    public ResponseDownloadableCardArrayObject() {
        super();
    }
}
