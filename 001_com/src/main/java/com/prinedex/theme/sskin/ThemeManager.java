/*
 * Owns one theme package and one ThemeResourceApplyManager per context, forwarding open, close and
 * isOpen to the package. It also keeps a folder of temporary PNG files, under external storage
 * when it is mounted and the app's files directory otherwise. writeTempFileFromInputStream copies
 * a stream into a file named from the resource name's hash code, getTmpFile finds that file again
 * only when its length matches, and deleteTempFiles empties the folder in both places.
 */
package com.prinedex.theme.sskin;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

public class ThemeManager {
    private static final boolean DEBUG = false;
    private static final String TAG = "ThemeManager";

    /** for tmp file cache, folder name */
    private static final String TMP_FILE_FOLDER = "homelauncher/tmp";
    /** for tmp file cache, prefix of file name */
    private static final String TMP_FILE_PREFIX = "tmpThemeFile";
    /** for tmp file cache name, useful logging */
    private final static boolean DEBUG_TMP_FILE = false;

    private final AbstractThemePackage mAtp;
    private final Context mContext;
    private final ThemeResourceApplyManager mTram;

    static final int BUFFER_SIZE = 256 * 1024;
    private static FilenameFilter mTmpFilenameFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".png");
        }
    };

    /**
     * This constructor always uses the ThmThemePackage implementation.
     */
    public ThemeManager(Context context) {
        mContext = context;
        mAtp = new ThmThemePackage(mContext);
        mTram = new ThemeResourceApplyManager(mContext);
    }

    public ThemeManager(Context context, boolean useApkTheme) {
        mContext = context;
        mAtp = useApkTheme ? new ApkThemePackage(mContext) : new ThmThemePackage(mContext);
        mTram = new ThemeResourceApplyManager(mContext);
    }
    
    public ThemeResourceApplyManager getThemeResourceApplyManager() {
        return mTram;
    }
    
    public AbstractThemePackage getThemePackage() {
        return mAtp;
    }
    
    public boolean isOpen() {
        return mAtp.isOpen();
    }    
    
    /**
     * Always asks the package to use its cache and passes this manager to it.
     */
    public boolean openTheme(final String packageName) {
        return mAtp.openTheme(packageName, true, this);
    }
    
    /**
     * close the theme package
     */
    public void closeTheme() {
        mAtp.close();
    }

    /**
     * get directory File for write tmp file of theme.
     */
    private File getTmpFileWriteFolderFile(boolean sdCard) {
        // true selects the external storage root, false the app-private files directory; callers
        // append TMP_FILE_FOLDER.
        return sdCard ? Environment.getExternalStorageDirectory() : mContext.getFilesDir();
    }

    /**
     * get directory File for write tmp file of theme.
     *
     * check if one of sdCard and nand storage.
     */
    private File getTmpFileWriteFolderFile() {
        // if mountState is mounted, return true
        final boolean mountState = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // The mount state is read on every call, so a write and a later lookup can resolve to
        // different storage roots.
        return getTmpFileWriteFolderFile(mountState);
    }

    public void deleteTempFiles() {
        // delete all files which have been generated before for caching
        final boolean[] tmpArrs = new boolean[] {true, false};
        // Both roots are cleared because files may have been written under either mount state.
        for (boolean isSdCard : tmpArrs) {
            File folder = new File(getTmpFileWriteFolderFile(isSdCard), TMP_FILE_FOLDER);
            if (folder.exists()) {
                File[] files = folder.listFiles(mTmpFilenameFilter);
                // listFiles returns null when the folder cannot be listed, so that root is
                // skipped.
                if (files == null) {
                    continue;
                }
                for (File f : files) {
                    // The filter matches names ending in ".png", which covers ".9.png" files but
                    // leaves ".nomedia" in place.
                    f.delete();
                }
            }
        }
    }

    File writeTempFileFromInputStream(InputStream inputStream, String name) {
        String extension = null;
        boolean isNinePatch = name.endsWith(".9.png");

        if (isNinePatch) {
            extension = ".9.png";
        } else {
            extension = ".png";
        }

        File tmpFile = null;
        BufferedOutputStream out = null;
        FileOutputStream fOut = null;
        File folder = null;

        folder = new File(getTmpFileWriteFolderFile(), TMP_FILE_FOLDER);
        folder.mkdirs();

        // An empty ".nomedia" file keeps media scanners from indexing the cached images;
        // createNewFile leaves an existing one alone.
        File nomediaFile = new File(folder, ".nomedia");
        try {
            nomediaFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The same name always yields the same file, so writing it again overwrites the earlier
        // copy.
        tmpFile = new File(folder, TMP_FILE_PREFIX + name.hashCode() + extension);
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            fOut = new FileOutputStream(tmpFile);
            out = new BufferedOutputStream(fOut, BUFFER_SIZE);
            int b;
            // Copies in chunks of up to BUFFER_SIZE until read returns -1; the input stream is
            // left open for the caller.
            while ((b = inputStream.read(buffer)) != -1){
                out.write(buffer, 0, b);
            }
        } catch (IOException e) {
            e.printStackTrace();

            // Any read or write failure returns null instead of the file.
            return null;
        } finally {
            // Closing the buffered stream also closes fOut; the second close then has no effect.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        return tmpFile;
    }

    /**
     * Rebuilds the path writeTempFileFromInputStream uses for fn and returns it only if that file
     * exists with a nonzero length equal to len; a 0-byte or truncated file counts as missing and
     * gives null.
     */
    public File getTmpFile(String fn,long len) {
        String extension = null;
        boolean isNinePatch = fn.endsWith(".9.png");

        if (isNinePatch) {
            extension = ".9.png";
        } else {
            extension = ".png";
        }

        // get writing storage file, to support sdcard storage or nand storage
        final File wsFile = getTmpFileWriteFolderFile();

        final File tmpFile = new File(wsFile, TMP_FILE_FOLDER + "/" + TMP_FILE_PREFIX + fn.hashCode() + extension);

        // if already is created file and length is same, it is available
        if (tmpFile.exists() && tmpFile.length() != 0
                && tmpFile.length() == len) {
            return tmpFile;
        }

        return null;
    }

}
