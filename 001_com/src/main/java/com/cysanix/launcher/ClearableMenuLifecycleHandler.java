package com.cysanix.launcher;

/**
 * A view with its own menu (a drawer folder's more menu) that is closed with the view.
 */
public interface ClearableMenuLifecycleHandler {
}
