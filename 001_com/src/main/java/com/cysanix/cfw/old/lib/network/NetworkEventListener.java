/*
 * Callbacks for progress and completion of a network request, each carrying the DataParser
 * involved.
 */
package com.cysanix.cfw.old.lib.network;

import com.cysanix.cfw.old.lib.parser.DataParser;

public abstract interface NetworkEventListener
{
    public void onProgress(DataParser p_dataobj, int p_progress);
    
    public void onNetworkEvent(String p_eventname, int p_resultcode, DataParser p_datatObject);
}
