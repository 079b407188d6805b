package com.cysanix.launcher.allapps;

/**
 * Tells the tray which mode is active: folder add, move or delete.
 */
public interface TrayModeProvider {
    public boolean isFolderAddMode();

    public boolean isMoveMode();

    public boolean isDeleteMode();
}
