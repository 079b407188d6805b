/*
 * Parses a URL-list response: for the card_url_list key it reads each array element into a
 * CardUrlData and appends it to mCardUrlList. Other keys leave the list unchanged, and the method
 * always returns 0.
 */
package com.cysanix.card.urls.parser;

import com.cysanix.cfw.old.lib.data.ParsableData;
import com.cysanix.cfw.old.lib.parser.DataParser;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class UrlResponseParser extends ParsableData implements DataParser {
    public ArrayList<CardUrlData> mCardUrlList = new ArrayList<CardUrlData>();
    public String mStMsg;
    public String mStCd;

    @Override
    public int parse(String jsonKey, JsonParser parser)  throws JsonParseException, IOException {
        parseDetail(jsonKey, parser);
        if (jsonKey.equals("card_url_list")) {
            // Expects the parser at the array's start; each nextToken moves to the next element,
            // relying on CardUrlData.parse to leave the parser on that element's last token. For
            // [{...}, null, {...}], two entries are added.
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                if(parser.getCurrentToken() != JsonToken.VALUE_NULL){
                    CardUrlData data = new CardUrlData();
                    data.parse(parser);
                    mCardUrlList.add(data);
                }
            }
        }
        return 0;
    }

    @Override
    protected boolean parseDetail(String jsonKey, JsonParser parser) throws IOException {
        return false;
    }
}
