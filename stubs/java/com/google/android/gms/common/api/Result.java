// Stand-in for Google Play services' call result (part of the local Google Drive replacement).
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
