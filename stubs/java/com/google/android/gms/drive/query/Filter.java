// Stand-in for a Google Drive query condition (part of the local Google Drive replacement).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {
	boolean matches(Metadata metadata);
}
