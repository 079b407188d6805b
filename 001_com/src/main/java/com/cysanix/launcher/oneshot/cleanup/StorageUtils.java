/*
 * Reports total, free and used byte counts for the internal data partition or for external
 * storage, using StatFs on the chosen root directory. Each public getter returns 0 for a null
 * type. It also returns 0 for EXTERNAL when the storage is not mounted at least read-only, so
 * StatFs never runs on an unmounted path. Byte counts use the long StatFs getters from API 18 and
 * the int getters widened to long before that.
 */
package com.cysanix.launcher.oneshot.cleanup;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

	public enum AccessMode {READABLE, WRITABLE};
	public enum StorageType {INTERNAL, EXTERNAL};

	public static final int NULL_VALUE = 0;

	@SuppressLint("NewApi") public long getTotalMemorySize(final StorageType type) {

		long out = 0;

		if (StorageType.INTERNAL.equals(type)) { 
			File dataRoot = Environment.getDataDirectory();
			StatFs stat = new StatFs(dataRoot.getAbsolutePath());
			out = getBlockTotalBytes(stat);

		} else if (StorageType.EXTERNAL.equals(type) && isEnableExternalStorage(AccessMode.READABLE)) {
			File dataRoot = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(dataRoot.getAbsolutePath());
			out = getBlockTotalBytes(stat);
		}
		
		return out; 
	}

	public long getFreeMemorySize(final StorageType type) {

		long out = 0;

		if (StorageType.INTERNAL.equals(type)) { 
			File dataRoot = Environment.getDataDirectory();
			StatFs stat = new StatFs(dataRoot.getAbsolutePath());
			out = getAvailableBytes(stat);

		} else if (StorageType.EXTERNAL.equals(type) && isEnableExternalStorage(AccessMode.READABLE)) {
			File dataRoot = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(dataRoot.getAbsolutePath());
			out = getAvailableBytes(stat);
		}
		return out;
	}

	public long getUsageMemorySize(final StorageType type) {

		long out = 0;

		if (StorageType.INTERNAL.equals(type)) { 
			File dataRoot = Environment.getDataDirectory();
			StatFs stat = new StatFs(dataRoot.getAbsolutePath());
			out = getUsedBytes(stat);

		} else if (StorageType.EXTERNAL.equals(type) && isEnableExternalStorage(AccessMode.READABLE)) {
			File dataRoot = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(dataRoot.getAbsolutePath());
			out = getUsedBytes(stat);
		}

		return out;
	}

	@SuppressLint("NewApi") private long getBlockTotalBytes(StatFs statFs) {
		
		long out = 0;

		if (Build.VERSION.SDK_INT >= 18) {
			out = statFs.getBlockSizeLong() * statFs.getBlockCountLong();
		} else {
			// The cast makes the product long. For example, 4096-byte blocks times 1,000,000
			// blocks is 4,096,000,000, which is above the int maximum of 2,147,483,647.
			out = (long)statFs.getBlockSize() * statFs.getBlockCount();
		}
		return out;
	}

	@SuppressLint("NewApi") private long getAvailableBytes(StatFs statFs) {
		
		long out = 0;

		if (Build.VERSION.SDK_INT >= 18) {
			// Available blocks are those free for applications, so this can be smaller than the
			// raw free space.
			out = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
		} else {
			out = (long)statFs.getBlockSize() * statFs.getAvailableBlocks();
		}
		return out;
	}

	private long getUsedBytes(StatFs statFs) {
		// Total minus available, so blocks that are free but not available to applications count
		// as used.
		return getBlockTotalBytes(statFs) - getAvailableBytes(statFs);
	}

	public boolean isEnableExternalStorage(AccessMode mode) {

		boolean out = false;

		String state = Environment.getExternalStorageState();
		// WRITABLE needs a full mount; READABLE also accepts a read-only mount. A null mode
		// returns false.
		if (AccessMode.WRITABLE.equals(mode)) {
			// We can read and write the media
			out = (Environment.MEDIA_MOUNTED.equals(state));
		} else if (AccessMode.READABLE.equals(mode)) {
			// We can at least read the media
			out = (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)); 
		}
		return out;
	}
}
