/*
 * JSON record for one URL entry: each public field is tagged with its JSON key through InjectJson,
 * and parseDetail returns false for every key, adding no custom handling.
 */
package com.cysanix.card.urls.parser;

import com.cysanix.cfw.old.lib.data.InjectJson;
import com.cysanix.cfw.old.lib.data.ParsableData;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

public class CardUrlData extends ParsableData {
    @InjectJson("url_cd")
    public String mUrlCd;

    @InjectJson("url_title")
    public String mUrlTitle;

    @InjectJson("url")
    public String mUrl;

    @Override
    protected boolean parseDetail(String jsonKey, JsonParser parser)
            throws IOException {
        return false;
    }

}
