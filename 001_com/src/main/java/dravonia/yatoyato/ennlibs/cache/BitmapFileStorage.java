/*
 * Gives FileCacheStorage its Bitmap-specific file steps: decoding a file into a bitmap when
 * reading, and writing a bitmap as PNG when storing.
 */
package dravonia.yatoyato.ennlibs.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.core.storage.FileCacheStorage;
import dravonia.yatoyato.ennlibs.core.storage.FileDirectory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Controls Bitmap caching in local storage.
 */
public class BitmapFileStorage extends FileCacheStorage<Bitmap> {
    /**
     * Constants
     */
    private static final String TAG = BitmapFileStorage.class.getSimpleName();

    /**
     * Constructor
     */
    public BitmapFileStorage(final FileDirectory directory) {
        super(directory);
    }

    /**
     * Decodes the bitmap stored in the file.
     */
    @Override
    protected Bitmap processToGetFile(final File file) {
        // A null or missing file yields null, and BitmapFactory.decodeFile also returns null for
        // data it cannot decode.
        return (file != null && file.exists())
                ? BitmapFactory.decodeFile(file.getPath())
                : null;
    }

    /**
     * Stores the bitmap to the file as PNG.
     */
    @Override
    protected void processToPutFile(final File file, final Bitmap bitmap) {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output; compress
            // returns false on failure, which is only logged.
            boolean result = bitmap.compress(
                    Bitmap.CompressFormat.PNG,
                    100,
                    fos
            );

            if (!result) {
                StackLog.e(TAG, "The storing bitmap to file is failed.");
            }
        } catch (FileNotFoundException e) {
            // A file that cannot be opened is logged and not rethrown, so the method returns
            // normally.
            StackLog.e(TAG, e);
        } finally {
            try {
                // If the stream constructor threw, fos is still null and close() raises the
                // NullPointerException caught below.
                fos.close();
            } catch (IOException e) {
                StackLog.e(TAG, e);
            } catch (NullPointerException e) {
                StackLog.e(TAG, e);
            }
        }
    }
}
