package com.cysanix.cfw.old;

import com.cysanix.cfw.old.lib.network.NetworkEventListener;
import com.cysanix.cfw.old.lib.network.ProtocolParam;
import com.cysanix.cfw.old.lib.parser.DataParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * Interface for network requests
 *
 */
public interface INetworkManager extends IManager {

    /**
     * Request BCS
     *
     * @param aEventListener
     * @param aRequestUri
     * @param aTag
     * @param aKey
     * @param aParams {@link ProtocolParam}
     * @param aDataParser
     */
    public void reqBCS(NetworkEventListener aEventListener, String aRequestUri, String aTag, String aKey, ArrayList<ProtocolParam> aParams, DataParser aDataParser);

    /**
     * Request standard http or https
     *
     * @param aRequestUri
     * @param aTag
     * @param aKey
     * @param aMethod
     *            "GET" or "POST"
     * @param aHeader
     * @param aEventListener
     * @param aParams
     * @param aDataParser
     */
    public void reqStandard(String aRequestUri, String aTag, String aKey, String aMethod, Map<String, String> aHeader, NetworkEventListener aEventListener, ArrayList<ProtocolParam> aParams, DataParser aDataParser);
}
