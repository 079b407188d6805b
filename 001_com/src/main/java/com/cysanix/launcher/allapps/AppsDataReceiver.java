/*
 * Accepts app lists keyed by string, together with a list of folders, delivered in a single
 * setData call.
 */
package com.cysanix.launcher.allapps;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.FolderInfo;

import java.util.ArrayList;
import java.util.HashMap;

public interface AppsDataReceiver {
    public void setData(HashMap<String, ArrayList<AppInfo>> appsMap, ArrayList<FolderInfo> folderList);
}
