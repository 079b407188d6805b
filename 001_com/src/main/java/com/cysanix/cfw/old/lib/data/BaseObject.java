/*
 * Shared base for named data objects. parse fills mName from either the name or object_name key
 * and mDesc from description. parseDetail claims no keys, so unmapped object or array values are
 * skipped.
 */
package com.cysanix.cfw.old.lib.data;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public abstract class BaseObject extends ParsableData
{
    @InjectJson("name, object_name") public String mName;
    @InjectJson("description") public String mDesc;
    
    /**
     * Neither this array nor mType has an InjectJson annotation, so parse never fills them; they
     * start as four null slots and null.
     */
    public String[] mImage = new String[4];

    public String mType;
    
    public String getDescription()
    {
        return mDesc;
    }
    
    public String getName()
    {
        return mName;
    }

	@Override
	protected boolean parseDetail(String p_key, JsonParser p_jp) throws IOException
	{
		if (p_jp.getCurrentToken() == JsonToken.VALUE_NULL)
        {
			return false;
        }
		
		return false;
	}
}
