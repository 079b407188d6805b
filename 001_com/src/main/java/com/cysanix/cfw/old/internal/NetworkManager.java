/*
 * A singleton that turns requests into a new NetworkProtocol2 per call and hands it the listener
 * and parser. reqBCS prefixes a fixed server base to a relative path and always sends a POST with
 * the JSON flag set. reqStandard uses the caller's full URI, choosing GET or POST from the method
 * string. Both helpers are synchronized on the instance, so request setup never overlaps.
 */
package com.cysanix.cfw.old.internal;

import android.util.Log;

import com.cysanix.cfw.old.INetworkManager;
import com.cysanix.cfw.old.internal.network.NetworkProtocol2;
import com.cysanix.cfw.old.lib.network.NetworkEventListener;
import com.cysanix.cfw.old.lib.network.ProtocolParam;
import com.cysanix.cfw.old.lib.parser.DataParser;

import java.util.ArrayList;
import java.util.Map;

public class NetworkManager implements INetworkManager {
    // Constants
    private static final String TAG = "NetworkManager";
    private static String BANNER_CARD_SERVER_URL_HTTP = "https://api.launcher.example";

    // Members
    private static NetworkManager sInstance;

    // Constructor
    public synchronized static NetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkManager();
        }
        return sInstance;
    }

    private NetworkManager() {
    }


    // Override Methods
    @Override
    public void reqBCS(NetworkEventListener aEventListener, String aRequestUri, String aTag, String aKey, ArrayList<ProtocolParam> aParams, DataParser aDataParser) {
        Log.d(TAG, "reqBCS : " + aRequestUri);
        reqBCS2(aRequestUri, aTag, aKey, aParams, aEventListener, aDataParser);
    }
    @Override
    public void reqStandard(String aRequestUri, String aTag, String aKey, String aMethod, Map<String, String> aHeader, NetworkEventListener aEventListener, ArrayList<ProtocolParam> aParams, DataParser aDataParser) {
        Log.d(TAG, "reqStandard : " + aRequestUri);
        reqStandard2(aRequestUri, aTag, aKey, aMethod, aHeader, aParams, aEventListener, aDataParser);
    }


    // Method 0 is GET, 1 is POST
    public synchronized void reqBCS2(String aRequestUri, String aTag, String aKey, ArrayList<ProtocolParam> aParams, NetworkEventListener aEventListener, DataParser aDataParser) {
        String requestUri = String.format("%s%s", BANNER_CARD_SERVER_URL_HTTP, aRequestUri);
        // Per the method comment above, 1 selects POST, so BCS requests are always POSTs.
        NetworkProtocol2 protocol = new NetworkProtocol2(requestUri, aTag, aKey, 1);
        // aParams must not be null here, since it is iterated without a check.
        for (ProtocolParam param : aParams) {
            protocol.addParam(param);
        }
        protocol.setJSONRequest(true);

        protocol.sendRequest(aEventListener, aDataParser);
    }
    public synchronized void reqStandard2(String aRequestUri, String aTag, String aKey, String aMethod, Map<String, String> aHeader, ArrayList<ProtocolParam> aParams, NetworkEventListener aEventListener, DataParser aDataParser) {
        // Only the exact string "GET" maps to 0, and any other value, such as "get" or "PUT", is
        // sent as POST. aMethod must not be null.
        NetworkProtocol2 protocol = new NetworkProtocol2(aRequestUri, aTag, aKey, aMethod.equals("GET") ? 0 : 1);
        // Headers and params are optional here, and null skips each of them.
        if (aHeader != null)
            protocol.setHeader(aHeader);
        if (aParams != null)
            for (ProtocolParam param : aParams) {
                protocol.addParam(param);
            }

        protocol.sendRequest(aEventListener, aDataParser);
    }
}
