/*
 * Builds a FileDirectory whose root path comes from the app's cache storage, preferring the
 * external cache directory.
 */
package dravonia.yatoyato.ennlibs.cache;

import android.content.Context;

import dravonia.yatoyato.ennlibs.core.storage.FileDirectory;

import java.io.File;

/**
 * Represents a cache directory in android.
 */
public class AndroidFileCacheDirectory extends FileDirectory {
    /**
     * Constants
     */
    private static final String TAG = AndroidFileCacheDirectory.class.getSimpleName();

    /**
     * Constructor
     */
    public AndroidFileCacheDirectory(
            final String directoryName,
            long maxSize,
            final Context context) {
        super(directoryName, maxSize, new RootDirectoryFactory() {
            @Override
            public String getRootDirectoryPath() {
                // getExternalCacheDir returns null when shared storage is unavailable; the
                // internal cache directory is then used instead.
                File dir = context.getExternalCacheDir();
                if (dir == null) {
                    dir = context.getCacheDir();
                }
                return dir.getPath();
            }
        });
    }
}
