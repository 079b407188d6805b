/*
 * Lets a permission page report its results and close request to a controller.
 */
package com.cysanix.launcher.cardui.controller;

public interface PermissionCallback {
	
	public void closePermissionPage();

	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults);

}
