package com.cysanix.store.others;

/**
 * This listener handles application state changes when installed or removed.
 */
public interface PackageInstallationListener {

    /**
     * If an application is installed and removed, this method is called.
     *
     * @param packageName The package name of installed or removed application.
     */
    void onPackageInstallationStateChanged(String packageName);
}
