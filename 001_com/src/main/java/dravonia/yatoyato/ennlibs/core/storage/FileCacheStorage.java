package dravonia.yatoyato.ennlibs.core.storage;

import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.core.util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A file storage that manages its volume as an LRU cache of files.
 * 
 * <b>Files evicted from the cache are deleted.</b>
 **/
abstract public class FileCacheStorage<T> extends FileStorage<T> implements FileStorage.VolumeManager {
    private static final String TAG = FileCacheStorage.class.getSimpleName();

    /**
     * the cache of files keyed by their sub paths
     **/
    private LogicalLruCache<String, File> mFileCache;

    /**
     * @param directory
     *            holds management data of a directory that is managed in the filesystem
     **/
    public FileCacheStorage(FileDirectory directory) {
        // The parent constructor calls initVolume on the do-nothing manager, because mFileCache is
        // not built yet at that point.
        super(directory);
        /** Implements the value-management-logic: {@link LogicalLruCache#LogicalLruCache(long)} **/
        mFileCache = new LogicalLruCache<String, File>(directory.getLimitSize()) {

            @Override
            public void onTouch(String fileSubPath, File file) {
                super.onTouch(fileSubPath, file);
                StackLog.v(TAG, String.format("limitSize: %d, size: %d, count: %d, fileSubPath: %s",
                        getLimitSize(), size(), count(), fileSubPath));
            }

            /**
             * As the most important processing, <b>it DELETES a file on evicting</b>.
             **/
            @Override
            public void onEvict(String fileSubPath, File file) {
                // The parent's bookkeeping runs first, so the logged size and count already
                // exclude the evicted file.
                super.onEvict(fileSubPath, file);
                // delete file!!
                if (!file.delete()) {
                    // The entry is already gone from the cache, so the file stays on disk
                    // uncounted until initVolume lists the directory again.
                    StackLog.w(TAG, "Failed to delete file. fileSubPath: " + fileSubPath);
                }
                StackLog.v(TAG, String.format("limitSize: %d, size: %d, count: %d, fileSubPath: %s",
                        getLimitSize(), size(), count(), fileSubPath));
            }

            /** the size of a file is its length **/
            @Override
            public long sizeOf(File file) {
                // File.length() returns 0 for a missing file. This is why a file is put to the
                // volume only after it has been written.
                return file.length();
            }
        };
        // This must stay after mFileCache is assigned, because initVolume fills mFileCache with
        // the files already on disk.
        setVolumeManager(this);
    }

    @Override
    public void initVolume(FileDirectory directory) {
        // The list of files
        //// It excludes in case the file is a directory
        FileFilter fileFilter = new FileFilter() {

            @Override
            public boolean accept(File file) {
                // Only directory entries are skipped. Files inside sub directories still come back
                // from getAllFileList.
                return !file.isDirectory();
            }
        };
        // Sort files in ascending order of lastModified (oldest first)
        Comparator<File> oldestFirstComparator = new Comparator<File>() {

            @Override
            public int compare(File file1, File file2) {
                // The longs are compared rather than subtracted, because casting the difference to
                // int could overflow and flip the sign.
                if (file1.lastModified() > file2.lastModified()) {
                    return 1;
                }
                if (file1.lastModified() < file2.lastModified()) {
                    return -1;
                }
                return 0;
            }
        };
        List<File> fileList = directory.getAllFileList(fileFilter);
        // Files are put oldest first, so the cache's recency order matches lastModified. Any
        // evictions caused while loading therefore fall on the oldest files, which onEvict
        // deletes.
        Collections.sort(fileList, oldestFirstComparator);
        // Save files that are sorted in order of lastModified
        // to the volume
        String basePath = directory.makeDirectoryPath();
        // the sub path of a file is its key
        int beginIndex = basePath.length() + File.separator.length();
        for (File file : fileList) {
            mFileCache.put(file.getPath().substring(beginIndex), file);
        }
    }

    @Override
    public File getFileFromVolume(String subDirectoryName, String fileName) {
        File file = mFileCache.get(getFileSubPath(subDirectoryName, fileName));
        if (file != null) {
            // The on-disk time is kept in step with the cache order, so the next initVolume
            // rebuilds the same recency.
            file.setLastModified(System.currentTimeMillis());
        }
        return file;
    }

    @Override
    public void putFileToVolume(String subDirectoryName, String fileName, File file) {
        mFileCache.put(getFileSubPath(subDirectoryName, fileName), file);
        if (file != null) {
            file.setLastModified(System.currentTimeMillis());
        }
    }

    @Override
    public void removeFileInVolume(String subDirectoryName, String fileName) {
        mFileCache.remove(getFileSubPath(subDirectoryName, fileName));
    }

    /**
     * Clears the whole cache if subDirectoryName is empty, otherwise removes the entries whose sub path starts with
     * the sub directory.
     **/
    @Override
    public void clearVolume(String subDirectoryName) {
        if (StringUtils.isEmpty(subDirectoryName)) {
            mFileCache.clear();
        } else {
            // The empty file name leaves a trailing separator, "sub/", so keys under "sub2/" are
            // not matched.
            String fileSubPath = getFileSubPath(subDirectoryName, "");
            for (String key : mFileCache.keyCollection()) {
                if (key.startsWith(fileSubPath)) {
                    mFileCache.remove(key);
                }
            }
        }
    }
}
