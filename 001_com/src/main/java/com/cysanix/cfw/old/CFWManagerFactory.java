/*
 * Maps a manager type constant to its singleton: NETWORK_MANAGER gives NetworkManager and
 * FONT_MANAGER gives FontManager. Any other value returns null, so callers must check the result
 * before casting it to the specific interface.
 */
package com.cysanix.cfw.old;

import com.cysanix.cfw.old.internal.FontManager;
import com.cysanix.cfw.old.internal.NetworkManager;

public class CFWManagerFactory {
    public static final int NETWORK_MANAGER = 4;
    public static final int FONT_MANAGER = 8;

    public static IManager getManager(int aManagerType) {
        IManager manager = null;

        switch (aManagerType) {
            case NETWORK_MANAGER:
                manager = NetworkManager.getInstance();
                break;
            case FONT_MANAGER:
                manager = FontManager.getInstance();
                break;
            default:
                break;
        }


        return manager;
    }
}
