package dravonia.yatoyato.ennlibs.core.storage;

import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.core.util.FileUtils;
import dravonia.yatoyato.ennlibs.core.util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Builds paths of the form root[/directoryName][/sub]/fileName. The make*Directory and get*Files
 * methods create missing directories as a side effect.
 */
public class FileDirectory {
    private static final String TAG = FileDirectory.class.getSimpleName();
    /**
     * the root file path
     */
    private String mRootDirectoryPath;
    /**
     * the name of subDirectory
     */
    private String mDirectoryName;
    /**
     * the size limit of the directory
     */
    private long mLimitSize;

    /**
     * make a directory class in Factory
     */
    public static interface RootDirectoryFactory {

        /**
         * get the root file path
         */
        public String getRootDirectoryPath();
    }

    /**
     * Constructor
     * @param directoryName
     *             the name of subDirectory
     */
    public FileDirectory(String directoryName, long limitSize,
            RootDirectoryFactory rootDirectoryFactory) {
        mDirectoryName = directoryName;
        // The root path is read once here. Later changes seen by the factory do not move this
        // directory.
        mRootDirectoryPath = rootDirectoryFactory.getRootDirectoryPath();
        setLimitSize(limitSize);
        StackLog.i(TAG, "rootDirectoryPath: " + mRootDirectoryPath);
    }

    /**
     * make a directory path
     * @return the path
     *         e.g. "/mnt/sdcard/cache/gif"
     */
    private static String makeDirectoryPath(String rootDirectoryPath, String directoryName) {
        // An empty or null directoryName means the root itself. Example: root "/mnt/sdcard/cache"
        // and name "gif" give "/mnt/sdcard/cache/gif".
        return StringUtils.isEmpty(directoryName) ? rootDirectoryPath : rootDirectoryPath
                + File.separator + directoryName;
    }

    /**
     * make a directory path
     * @return the path
     *         e.g. "/mnt/sdcard/cache/gif"
     */
    public String makeDirectoryPath() {
        return makeDirectoryPath(mRootDirectoryPath, mDirectoryName);
    }

    /**
     * makes a directory path
     * @return the path
     *         e.g. "/mnt/sdcard/cache/gif/sub"
     */
    public String makeSubDirectoryPath(String subDirectoryName) {
        return makeDirectoryPath(makeDirectoryPath(), subDirectoryName);
    }

    /**
     * make a directory
     */
    private static File makeDirectory(String directoryPath) {
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            // The result of mkdirs is not checked. The returned File may not exist, and listFiles
            // on it then returns null.
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * make a directory
     */
    public File makeDirectory() {
        return makeDirectory(makeDirectoryPath());
    }

    /**
     * make a subDirectory
     */
    public File makeSubDirectory(String subDirectoryName) {
        return makeDirectory(makeSubDirectoryPath(subDirectoryName));
    }

    /**
     * makes a file path
     */
    private static String makeFilePath(String directoryPath, String fileName) {
        // fileName is appended as given, with no empty check. FileStorage passes it already
        // URL-encoded.
        return directoryPath + File.separator + fileName;
    }

    /**
     * make a file path that is included in
     * {@link dravonia.yatoyato.ennlibs.core.storage.FileDirectory#mDirectoryName}
     */
    public String makeFilePath(String fileName) {
        return makeFilePath(makeDirectoryPath(), fileName);
    }

    /**
     * makes a file path that is included in {@link dravonia.yatoyato.ennlibs.core.storage.FileDirectory#mDirectoryName}
     **/
    public String makeChildFilePath(String childDirectoryName, String fileName) {
        // An empty childDirectoryName gives the same path as makeFilePath(fileName).
        return makeFilePath(makeSubDirectoryPath(childDirectoryName), fileName);
    }

    /**
     * make a file
     */
    public File makeFile(String fileName) {
        return new File(makeFilePath(fileName));
    }

    /**
     * make a file in a subDirectory that is a child in a directory
     */
    public File makeChildFile(String childDirectoryName, String fileName) {
        File file = new File(makeChildFilePath(childDirectoryName, fileName));
        return file;
    }

    /**
     * get the list of files
     * @param filter
     *            the filter of files
     */
    public File[] getFiles(FileFilter filter) {
        // A null filter accepts every entry. The result is null if the directory could not be
        // listed.
        return makeDirectory().listFiles(filter);
    }

    /**
     * get the list of files
     */
    public File[] getFiles() {
        return getFiles(null);
    }

    /**
     * get the list of files
     * @param filter
     *            the filter of files
     */
    public File[] getChildFiles(String childDirectoryName, FileFilter filter) {
        return makeSubDirectory(childDirectoryName).listFiles(filter);
    }

    /**
     * get the list of files that is included in {@link dravonia.yatoyato.ennlibs.core.storage.FileDirectory#mDirectoryName}
     */
    public File[] getChildFiles(String childDirectoryName) {
        return getChildFiles(childDirectoryName, null);
    }

    /**
     * get the list of files
     * @param filter
     *            the filter of files
     * @return the list of files in a directory that includes sub directories
     */
    public List<File> getAllFileList(FileFilter filter) {
        // Files in nested sub directories are included, and the directory is created first if
        // missing.
        return FileUtils.getAllFiles(makeDirectory(), filter);
    }

    /**
     * get the list of files
     * @return the list of files
     */
    public List<File> getAllFileList() {
        return getAllFileList(null);
    }

    /**
     * get size limit
     */
    public long getLimitSize() {
        return mLimitSize;
    }

    /**
     * get the name of subDirectory
     */
    public String getDirectoryName() {
        return mDirectoryName;
    }

    /**
     * set size limit; a negative limit means no limit
     * @param limitSize
     */
    public void setLimitSize(long limitSize) {
        if (limitSize < 0) {
            // A negative limit is stored as Long.MAX_VALUE, so the size never exceeds it. A limit
            // of 0 is kept as 0.
            this.mLimitSize = Long.MAX_VALUE;
        } else {
            this.mLimitSize = limitSize;
        }
    }

    /**
     * set the name of subDirectory
     * @param directoryName
     *            the name of subDirectory
     */
    public void setDirectoryName(String directoryName) {
        // Every path is rebuilt from this name on each call, so all later file operations use the
        // new directory.
        this.mDirectoryName = directoryName;
    }

}
