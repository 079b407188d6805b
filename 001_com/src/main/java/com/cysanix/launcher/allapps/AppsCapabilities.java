/*
 * Reports which app-list actions are possible: delete, move, folder add, search and auto folder.
 */
package com.cysanix.launcher.allapps;

public interface AppsCapabilities {
    public boolean isDeletePossible();

    public boolean isMovePossible();

    public boolean isFolderAddPossible();

    public boolean isSearchPossible();

    public boolean isAutoFolderPossible();
}
